/*
 * Loads and keeps in sync the message list of one work-order chat. It reads cached messages from
 * the local database, fetches older history from the server, then polls the server for newer
 * messages and read states, and saves the list on destroy. Results go out through
 * DataRepositoryCallback and ServiceWorkOrderChatInfo. msgSet holds every chatId already handed
 * out, so cache, history and polling results are not repeated. workId must be set before any
 * request or cache access because it keys both, and withFragment must come before polling because
 * the loop runs in the fragment's lifecycleScope.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.data_base.LitePalHelper
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

class DataRepository {

    companion object {
        private const val TAG = "OnLineMsgListPaper"
    }

    private var mFragment: KBasePaper? = null
    var mUnfilledHeight: UnfilledHeight? = null
    private var mRepositoryCallback: DataRepositoryCallback? = null
    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null
    var info: OnLineBean? = null

    private var job: Job? = null
    var workId = ""
    /**
     * True until the first polling response is handled, so only that response skips the dataTime
     * delay.
     */
    private var isFirstReadStatusLoader = true

    /**
     * Every chatId already handed to the screen or read from cache; HashSet.add returning false is
     * how a duplicate is dropped.
     */
    private val msgSet = HashSet<String>()

    /**
     * Cache key per user and work order, e.g. user 42 with workId 7 gives OnLineMsgListPaper-42-7.
     */
    private fun onKeyTag(): String {
        return "$TAG-${AuthInfo.getUserid()}-$workId"
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper()
            .saveOnLineMsg(onKeyTag(), ls)
    }

    /**
     * Keeps only beans whose chatId is new to msgSet and which OnLineMsgBean.onCreate builds; a
     * chatId is marked seen even when onCreate returns null.
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        return mutableListOf<OnLineMsgBean>().apply {
            list?.forEach {
                Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
                if (msgSet.add(it.chatId)) {
                    OnLineMsgBean.onCreate(it)?.let(this::add)
                }
            }
        }
    }

    /**
     * 增量拉取
     */
    fun chatLsLooperFromService() {
        // Cancels any earlier loop, so repeated calls restart polling instead of stacking loops.
        job?.run {
            cancel()
        }
        // Seconds from the last chat info, or 2 when there is none, so 5 gives 5000 ms; this is
        // read once, so a later info change applies only when the loop restarts.
        val loopTime = (info?.onLoopTime() ?: 2) * 1000L
        // Runs on the IO dispatcher inside the fragment's lifecycleScope, so it ends with that
        // lifecycle; with no fragment set, job stays null and nothing polls.
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            for (i in 0 until Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService()
                delay(loopTime)
            }
        }
    }

    /**
     * 增量拉取
     */
    private fun onChatLsFromService() {
        // Asks for chats after the last one shown and sends the ids the screen still lists as
        // unread, comma-joined.
        val lastId = mRepositoryCallback?.getLastChat()?.chatId ?: ""
        val noreadList = mRepositoryCallback?.getChatListUnRead()?.map {
            it.chatId
        } ?: mutableListOf()
        post("/serviceWorkOrderChatListNext")
            .addParam("work_id", workId)
            .addParam("chat_id", lastId)
            .addParam("noreadList", noreadList.joinToString())
            .asyncObj(ModulesClazz(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    val readList = it.readList
                    val map = mutableMapOf<String, String>()
                    if (readList != null) {
                        // Round-trips readList through JSON into a Map<String, String>;
                        // TypeBuilder supplies the generic type that a plain class token cannot
                        // carry.
                        map.putAll(GsonUtils.fromJson<Map<String, String>>(GsonUtils.toJson(readList),
                            TypeBuilder.newInstance(Map::class.java).addTypeParam(String::class.java)
                                .addTypeParam(String::class.java).build()))
                    }
                    // Screen callbacks run on the main dispatcher.
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        mRepositoryCallback?.refreshReadList(map)
                        // Read states are applied at once, but new messages from later polls wait
                        // dataTime seconds, e.g. a dataTime of 3 gives 3000 ms.
                        if (!isFirstReadStatusLoader) {
                            delay(it.dataTime * 1000L)
                        }
                        isFirstReadStatusLoader = false
                        if (!it.list.isNullOrEmpty()) {
                            mRepositoryCallback?.chatListLooper(addChatLs(it.list))
                        }
                        // info is replaced by each response's value, and success is reported.
                        info = it.info
                        mServiceWorkOrderChatInfo?.onSuccess()
                    }
                }
                resultCall.failure {

                }
                resultCall.cancel {

                }
            }
    }

    /**
     * Loads cached messages for this user and work order and records their ids in msgSet, so
     * server results skip them.
     */
    fun getCacheFromLocal(res: (ls: List<OnLineMsgBean>) -> Unit) {
        val list = mutableListOf<OnLineMsgBean>()
        LitePalHelper.withLitePalHelper().findOnLineMsg(onKeyTag()) {
            it.forEach {
                msgSet.add(it.mChatModel?.chatId ?: "")
                list.add(it)
            }
            Log.d(TAG, "getCacheFromLocal: $list")
            res(list)
        }
    }

    fun getHistoryFromService(showToast: Boolean) {
        // Requests history older than the first chat shown.
        val firstId = mRepositoryCallback?.getFirstChat()?.chatId ?: ""
        post("/serviceWorkOrderChatListPre")
            .addParam("work_id", workId)
            .addParam("chat_id", firstId) // 起始id
            .asyncObj(ModulesClazz(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success {
                    // Sorted ascending by chatIdNum before duplicates are dropped.
                    mRepositoryCallback?.chatFormer(
                        addChatLs(it.list?.sortedBy { it.chatIdNum() })
                    )
                    // Success, failure and cancel each report to chatFormer and then start
                    // polling, so polling begins after the history request whatever its outcome.
                    chatLsLooperFromService()
                }
                resultCall.failure {
                    if (showToast) {
                        ToastView.toastInfo(LKAccording.getContext(), it.msg)
                    }
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFromService()
                }
                resultCall.cancel {
                    if (showToast) {
                        ToastView.toastInfo(
                            LKAccording.getContext(),
                            LKAccording.getContext().getString(R.string.lk_str_not_network)
                        )
                    }
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFromService()
                }
            }
    }

    fun getServiceWorkOrderChatInfo() {
        post("/serviceWorkOrderChatInfo")
            .addParam("work_id", workId)
            .asyncObj(ModulesClazz(OnLineBeanInfo::class.java)) { resultCall ->
                resultCall.success {
                    info = it.info
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
                resultCall.failure {
                    mServiceWorkOrderChatInfo?.onError(it.msg)
                }
                resultCall.cancel {
                    mServiceWorkOrderChatInfo?.onError(LKAccording.getContext()
                        .getString(R.string.lk_str_not_network))
                }
            }
    }

    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        // Clears the listener references; the save below still runs, but only for a non-empty
        // list.
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }

    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    fun withFragment(mFragment: KBasePaper) {
        this.mFragment = mFragment
    }
}

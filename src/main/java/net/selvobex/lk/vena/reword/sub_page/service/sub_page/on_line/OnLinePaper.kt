/*
 * Shows a customer-service chat for one work order and lets the user send text, emoji, image or
 * video messages and change the order's state. Title and work id come from the fragment arguments,
 * and the message list is an `OnLineMsgListPaper` child that this screen drives. A load shows the
 * `StateLayout` spinner and asks the child to fetch; results come back through `onSuccess` or
 * `onError`, and `onSuccess` reads the child's chat info to decide which controls are enabled.
 * Each send posts to `/serviceWorkOrderChatAdd` and appends the returned items to the child. A
 * `PanelSwitchHelper` switches between keyboard and emoji panel; the `EmojiView` is built only
 * while its panel has a positive height.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.emojis
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view.FileImageView
import net.selvobex.lk.vena.extra_helper.view.FileImageViewCallback
import net.selvobex.lk.vena.extra_helper.view.FileVideoView
import net.selvobex.lk.vena.extra_helper.view.FileVideoViewCallBack
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.EventNotify
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight

/**
 * Registers itself with the child as both the `UnfilledHeight` receiver and the
 * `ServiceWorkOrderChatInfo` callback, and as emoji click and backspace listener for the panel.
 */
class OnLinePaper : KBasePaper(), View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener,UnfilledHeight,ServiceWorkOrderChatInfo {

    companion object {
        private const val TAG = "OnLinePaper"

        /**
         * The bundle keys `"mTitle"` and `"work_id"` must match the keys read back in `onCreate`.
         */
        fun newInstance(
            mTitle: String,work_id:String
        ): OnLinePaper {
            return OnLinePaper().apply {
                arguments = bundleOf("mTitle" to mTitle,"work_id" to work_id)
            }
        }
    }

    private var mTitle = ""
    private var workId = ""

    /**
     * Guards `loadRootFragment` so the child is attached once, although `onSuccess` runs again
     * after every reload.
     */
    private var isListMsg = false

    /**
     * Built with the fragment itself, so `setWorkId` in `onCreate` always reaches it before any
     * fetch.
     */
    private val mMsgList = OnLineMsgListPaper.newInstance()

    private var mInputEd: EditText? = null
    private var emjIcon: View? = null

    private var mHelper: PanelSwitchHelper? = null

    private var emojiView: EmojiView? = null

    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mUploadLay: View? = null

    //点击变更工单状态后置为true，销毁时通知刷新
    private var isServiceChange: Boolean = false

    private var mServiceGoOn: View? = null
    private var mServiceEndUp: View? = null

    private var mChatOver: View? = null
    private var mChatFrame: View? = null

    /**
     * Height reported by the child through `setUnfilledHeight`. It is subtracted from the panel
     * helper's default scroll distance: a default of 600 with 200 unfilled scrolls the list by
     * 400.
     */
    private var unfilledHeight = 0

    private var sendMsg: View? = null

    private var mLoading: StateLayout? = null

    override fun getLayoutId() = R.layout.lk_on_line_fragment

    override fun lazyInit() {
        super.lazyInit()
        // Retry repeats the same fetch, so an error state can reload without leaving the screen.
        mLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    override fun onBackPressedSupport(): Boolean {
        // When the panel helper consumes back, the keyboard or panel is handled and the page
        // stays. Otherwise the page pops. Both paths return true, so the host never handles back
        // itself.
        if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            return true
        }
        pop()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves an empty string; `workId` is handed to the child before any
        // view exists.
        arguments?.let {
            mTitle = it.getString("mTitle", "")
            workId = it.getString("work_id", "")
        }
        mMsgList.setWorkId(workId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the upload callbacks so they no longer reach this destroyed fragment.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if (isServiceChange) {
            //发送订单状态变更信息
            EventNotify.getInstance().with(MyHistoryListBean.To_Refresh).postStickyData("")
        }
    }

    /**
     * This works on the end of the text, not the cursor position: an emoji there is removed whole,
     * else the last character. Empty text is left unchanged.
     */
    override fun onEmojiBackspaceClick() {
        val txt = mInputEd?.text?.toString() ?: ""
        if (txt.isNotEmpty()) {
            // Takes the start of the last emoji only if that emoji ends at the last index. For
            // `"hi😀"` the emoji spans 2..3, lastIndex is 3, so `end` is 2 and the result is
            // `"hi"`.
            val end = txt.emojis().lastOrNull()?.range?.takeIf { it.last == txt.lastIndex }?.first
            // Without a trailing emoji, it steps back one code point rather than one char, so a
            // surrogate pair is never split. For `"ab"` this gives index 1 and the text `"a"`.
            mInputEd?.setText(txt.substring(0, end ?: txt.offsetByCodePoints(txt.length, -1)))
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        // Always appends at the end of the text, whatever the cursor position, then moves the
        // cursor to the end.
        val txt = (mInputEd?.text?.toString() ?: "") + emoji.unicode
        mInputEd?.setText(txt)
        mInputEd?.setSelection(txt.length)
    }

    override fun onError(msg: String) {
        // The error text and the view share the retry action set in `lazyInit`.
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.july_service_go_on, R.id.july_end_up_service -> {
                //工单状态变更
                upDataService()
                isServiceChange = true
            }
            R.id.mNavBack -> {
                pop()
            }
            R.id.issue_title -> {
                // The key includes the view id, so repeat taps within 2000 ms do not push a second
                // issue page.
                if (DebouncingUtils.isValid("OnLinePaper-" + v?.id, 2000L)) {
                    start(IssuePaper.newInstance(LKAccording.getContext().getString(R.string.lk_issue_title)))
                }
            }
            R.id.sendMsg -> {
                // Gives the panel helper the same chance as back press to deal with an open panel
                // before sending.
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
        }

    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.mTitle)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        titleView?.text = mTitle
        // The same listener serves all five views. The issue entry is only hidden when logged out,
        // but it keeps its listener.
        for (id in intArrayOf(R.id.mNavBack, R.id.issue_title,R.id.july_service_go_on,R.id.july_end_up_service,R.id.sendMsg)) {
            val child = view.findViewById<View>(id)
            child.setOnClickListener(this)
            // 未登录时隐藏问题入口
            if (LKAccording.userEvent().isLogOut() && id == R.id.issue_title) {
                child.visibility = View.GONE
            }
        }
        // The helper must exist before it is handed to the child. A second call returns early and
        // keeps the first helper.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)
        mInputEd?.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            // Returning false lets the IME's default handling for the action still run after the
            // send.
            false
        }

        mUpLoadVideo?.setAttachFragment(this)
        mUpLoadImg?.setAttachFragment(this)
        // Only the first path is sent, as content type `"1"`. An empty result just hides the
        // upload overlay that `onShowLoading` showed.
        mUpLoadImg?.setCallBack(object : FileImageViewCallback {
            override fun onResult(ls: MutableList<String>) {
                ls.let {
                    if (it.isNotEmpty()) {
                        chatAdd("1", it[0])
                    } else mUploadLay?.visibility = View.GONE
                }
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })
        mUpLoadVideo?.setCallBack(object : FileVideoViewCallBack {

            // Same flow as images, with content type `"2"` for video.
            override fun onResult(ls: MutableList<String>) {
                ls.let {
                    if (it.isNotEmpty()) {
                        chatAdd("2", it[0])
                    } else mUploadLay?.visibility = View.GONE
                }
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })
    }

    override fun onSuccess() {
        mLoading?.showContent()
        // Runs after each reload, so control visibility always follows the latest order state.
        upData(mMsgList.getChatInfo())
        if (!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }

    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }

    /**
     * Sends the `work_id` from the child's chat info, not the `workId` field, so it is empty until
     * chat info has loaded. Every outcome hides the upload overlay and calls the panel helper.
     */
    private fun chatAdd(contentType: String, content: String) {
        "/serviceWorkOrderChatAdd".post()
            .addParam("contenttype", contentType)
            .addParam("content", content)
            .addParam("work_id",mMsgList.getChatInfo()?.work_id?:"")
            .asyncObj(null, ModulesClazz(ChatAddListBean::class.java)) { resultCall ->
                resultCall.success { response ->
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(response.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }
                resultCall.failure {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                }
            }
    }

    private fun getServiceWorkOrderChatInfo() {
        // Only shows loading and delegates; the fetch result comes back through `onSuccess` or
        // `onError`.
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    private fun onCreatePanelSwitchHelper() {
        if (mHelper != null) {
            return
        }
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                // Focusing the input scrolls the list to its newest message.
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        mMsgList.scrollToBottom()
                    }
                }
            }

            .addViewClickListener {
                onClickBefore { view ->
                    if (view?.id == emjIcon?.id) {
                        // Scrolls the list when the emoji icon is tapped, before the panel opens.
                        mMsgList.scrollToBottom()
                    }
                }
            }

            .addKeyboardStateListener {
                onKeyboardChange { visible, _ ->
                    if (visible) {
                        // The keyboard replaces the emoji panel, so the view is discarded; it is
                        // set up again on the next positive panel size.
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }

            .addPanelChangeListener {
                onKeyboard {
                    // The icon's selected state marks the emoji panel as open; the keyboard or no
                    // panel clears it.
                    emjIcon?.isSelected = false
                }
                onNone {
                    emjIcon?.isSelected = false
                }
                onPanel { view ->
                    emjIcon?.isSelected = view?.bindingTriggerViewId == emjIcon?.id
                }
                onPanelSizeChange { panelView, _, _, _, _, newHeight ->
                    if (panelView?.bindingTriggerViewId == emjIcon?.id && panelView is PanelView) {
                        // A height of zero or less means the emoji panel collapsed, so its view is
                        // torn down.
                        if (newHeight <= 0) {
                            emojiView?.tearDown()
                            emojiView = null
                        } else {
                            // The frame gets the new panel height before `setUp`, so the emoji
                            // grid is measured against it.
                            panelView.findViewById<View>(R.id.emojiViewFrame).let {
                                val layoutParams = it.layoutParams
                                layoutParams.height = newHeight
                                it.layoutParams = layoutParams
                            }

                            emojiView = panelView.findViewById(R.id.emojiView)
                            emojiView?.setUp(
                                panelView.findViewById(R.id.emojiViewFrame),
                                this@OnLinePaper,
                                this@OnLinePaper,
                                null,
                                EmojiTheming.from(requireContext()).copy(backgroundColor = 0),
                                NoRecentEmoji,
                                NoSearchEmoji
                            )
                        }
                    }
                }
            }

            .addContentScrollMeasurer {
                getScrollDistance { defaultDistance ->
                    defaultDistance - unfilledHeight
                }
                getScrollViewId {
                    R.id.listMsg
                }
            }
            .build()

    }

    private fun sendTxtMsg() {
        val str = mInputEd?.text?.toString() ?: ""
        // Empty input sends nothing.
        if (str.isEmpty()) {
            return
        }
        // Clears the input and hides the keyboard before the request is made; text messages use
        // content type `"0"`.
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0", str)
    }

    private fun upData(response: OnLineBean?) {
        // First resets every control to the open chat state, so each state branch only changes
        // what differs.
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        // Waiting and in-progress give the same layout. A null response or an unmatched state
        // leaves the two service buttons as they were.
        if(response?.onWaiting() == true){
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        }else if(response?.isHanding() == true){
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        }else if(response?.isHandOver() == true){
            mServiceGoOn?.visibility = View.VISIBLE
            // `TYPE_NULL` stops the soft keyboard from editing the field once the order is handed
            // over.
            mInputEd?.inputType = InputType.TYPE_NULL
            mServiceEndUp?.visibility = View.GONE
            mUpLoadImg?.visibility = View.GONE
            mUpLoadVideo?.visibility = View.GONE
            emjIcon?.visibility = View.INVISIBLE
            mChatOver?.visibility = View.VISIBLE
            mChatFrame?.isEnabled = false
            sendMsg?.visibility = View.GONE
        }
    }

    private fun upDataService() {

        //客户端(1="人工接待中/直接要求人工客服/机器人要求人工客服",2="客服接待结束/完结工单")
        "/serviceWorkOrderChatState".post()
            .addParam("work_id",mMsgList.getChatInfo()?.work_id?:"")
            .addParam("state",if(mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1)
            .asyncJsonString(null,true) { resultCall ->
                resultCall.successRaw {
                    // On success the chat info is fetched again, so the buttons and input follow
                    // the new state.
                    getServiceWorkOrderChatInfo()
                }
                resultCall.failure {
                   ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                }
            }
    }

}

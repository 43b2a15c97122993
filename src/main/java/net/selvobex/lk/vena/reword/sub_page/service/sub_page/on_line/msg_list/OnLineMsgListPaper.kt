/*
 * Shows a chat message list on a multi-type list base and lets a DataRepository feed it: the
 * repository loads the local cache, server history and polled updates, then calls back through the
 * DataRepositoryCallback methods, which replace, append to or prepend to the list. Two instances
 * of the same header view are kept in step. One scrolls as the list's first header, the other is
 * pinned in mContent, and exChanged moves the state between them as the list scrolls. The
 * repository is wired in onInitView before onUpData reads its info.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.ui.paper.MultiListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatAddBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.OnLineBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo

/**
 * 在线消息列表
 */
class OnLineMsgListPaper : MultiListPaper<OnLineMsgBean, KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>>(), DataRepositoryCallback {
    /**
     * 头部(固定型 添加至[mContent] （覆盖原来列表所在位置 */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    /**
     * Scrolling copy of the header, added as the adapter's header in addHeaderAndFooterInList, so
     * it sits at adapter position 0 and counts in headerLayoutCount.
     */
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null

    /**
     * 数据仓库
     */
    private val mRepository: DataRepository = DataRepository()

    /**
     * Its value is passed to OnLineMsgListTouchListener once in onInitView, so it must be set
     * before then; assigning it later does not reach that listener.
     */
    var mHelper: PanelSwitchHelper? = null

    override fun listItemProviderList(): List<KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>> {
        // Every chat bean is drawn by one of these eight providers: user text, image and video;
        // service text, more, image, video and emoji.
        return listOf(UserMsgProvider(), UserMsgImgProvider(), ServiceMsgProvider(), ServiceMoreMsgProvider(), ServiceMsgImgProvider(), UserMsgVideoProvider(), ServiceMsgVideoProvider(), ServiceMsgEmjProvider())
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mAdapter?.addHeaderView(mHeaderScrollTwo!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // Load-more is switched off, so rows are added only by the repository callbacks and
        // addChatModel below.
        addDividerItemDecoration = false
        enableLoadMore = false
        alwaysRefresh = true
    }

    override fun onDestroy() {
        // The repository gets the current data before super.onDestroy, while mData still holds the
        // messages.
        mRepository.onDestroy(mData)
        super.onDestroy()
        // Clears the repository's unfilled-height listener so it no longer holds the object set
        // from outside.
        setOnUnfilledHeight(null)
        mHelper = null
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.lk_cs_line_swiper)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.lk_cs_line,R.color.lk_cs_line,R.color.lk_cs_line)
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")

        // Pinned copy of the header, laid over the list's place in mContent and marked fixed by
        // onFixed.
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity).apply {
            onFixed()
        }.also {
            mContent?.addView(it)
            mContent?.visibility = View.VISIBLE
        }

        // 16dp padding on the left, top and right with none at the bottom; clipToPadding false
        // lets rows scroll through the padding.
        mRecyclerView?.setPadding(SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), SizeUtils.dp2px(16f), 0)
        mRecyclerView?.clipToPadding = false
        //禁止滑动到顶部出现蓝色背景
        mRecyclerView?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        //列表触摸交给面板切换助手处理
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        //无子控件点击事件
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    // Reports the empty space below the last visible child. For example, height
                    // 1000, paddingBottom 0 and a last child bottom of 700 give 300, and the value
                    // turns negative once content runs past the bottom.
                    val childCount = recyclerView.childCount
                    if (childCount > 0) {
                        val lastChildBottom: Int = recyclerView.getChildAt(childCount - 1).bottom
                        val recyclerBottom: Int = recyclerView.height - recyclerView.paddingBottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(recyclerBottom - lastChildBottom)
                    }
                }
            }
        })
        // Wiring must come before onUpData, which reads mRepository.info.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)

        onUpData()
    }

    //样式切换
    private fun exChanged() {
        val manager = mRecyclerView?.layoutManager as LinearLayoutManager
        val index = manager.findFirstVisibleItemPosition()
        val itemView = manager.findViewByPosition(index)
        val itemHeight = itemView?.height ?: 0
        // Estimates the scroll offset by treating every row as tall as the first visible one. At
        // index 0 (the header) with top -150, the offset is 150; at index 1 with a 400px row it is
        // at least 400.
        val totalOffset = itemHeight * index - (itemView?.top ?: 0)

        // The switch happens once the scrolled part reaches the header's height minus its content
        // strip. With height 400 and content 200, an offset of 150 keeps the scrolling header
        // active, while 200 or more hands its state to the pinned one.
        if (totalOffset >= itemHeight - (mHeaderScrollTwo?.contentFraHeight() ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // A non-empty cache is shown at once and the server poll is started. An empty cache,
            // or any exception, falls back to loading history from the server with false.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh resets paging and load-more, then asks the repository for history with
        // true.
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    /**
     * 聊天列表
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        // An empty result only ends the loading state through onEndUp. The list is scrolled to the
        // bottom in both cases.
        if (ls.isNotEmpty()) {
            loadListData(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
            return
        }
        // Checked before adding. New polled messages are followed only if the list was already at
        // the bottom, so a user reading older messages keeps their place.
        val isAtBottom: Boolean = mRecyclerView?.canScrollVertically(1) == false
        mAdapter?.addData(ls)
        if (isAtBottom) {
            scrollToBottom()
        }
    }

    /**
     * 添加聊天
     */
    fun addChatModel(list: MutableList<ChatAddBean>) {
        // The repository turns the added beans into list items. The list always jumps to the
        // bottom afterwards.
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    /**
     * 滚动到底部（数据 + 头部的最后一项）
     */
    fun scrollToBottom() {
        val layoutManager: RecyclerView.LayoutManager? = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Headers take adapter positions. With 10 messages and 1 header, size is 11 and the
            // last message is at position 10.
            val size: Int = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (size > 0) {
                layoutManager.scrollToPosition(size - 1)
            }
        }
    }

    fun onUpData() {
        // When the repository has no info yet, both headers are left unchanged.
        mRepository.info?.run {
            mHeaderScrollTwo?.upData(this)
            mHeaderFixTwo?.upData(this)
        }
    }

    //更新已读未读状态
    override fun refreshReadList(map: Map<String, String>) {
        // Each map entry marks every bean with a matching chatId as read, with the entry's value
        // as readContent. The row refreshed is the bean's stored uiPos, not its index in mData.
        map.entries.forEach { s ->
            mData.forEach {
                val chatModel = it.mChatModel
                if (s.key == (chatModel?.chatId ?: "")) {
                    chatModel?.read = "1"
                    chatModel?.readContent = s.value
                    mAdapter?.notifyItemChanged(chatModel?.uiPos ?: 0)
                }
            }
        }
    }

    companion object {
        private const val TAG = "OnLineMsgListPaper"

        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): OnLineMsgListPaper {
            val args = Bundle()
            val fragment = OnLineMsgListPaper()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getChatListUnRead(): MutableList<ChatListBean> {
        val list = mutableListOf<ChatListBean>()
        mData.forEach {
            it.mChatModel?.run {
                // Collects, in list order, the models flagged both isOnUserId and isUnRead.
                if (isOnUserId && isUnRead) {
                    list.add(this)
                }
            }
        }
        return list
    }

    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) {
            return null
        }
        // Null when the first item has no chat model, just as for an empty list.
        return mData.first().mChatModel
    }

    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) {
            return null
        }
        return mData.last().mChatModel
    }

    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        }else {
            // Older messages go in front. Scrolling to ls.size plus the header count lands on the
            // previously first message, for example 20 added plus 1 header gives position 21. The
            // 32dp upward scroll then shows part of the new block.
            mAdapter?.addData(0,ls)
            val addIndex = ls.size + (mAdapter?.headerLayoutCount?:0)
            mRecyclerView?.scrollToPosition(addIndex)
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        // Runs on both branches. On the empty-list branch, chatList may already have called it.
        onEndUp()
    }

    /**
     * The setters and calls below only forward to the repository, so they take effect in whatever
     * repository requests run after them.
     */
    fun getServiceWorkOrderChatInfo(){
        mRepository.getServiceWorkOrderChatInfo()
    }

    fun getChatInfo(): OnLineBean? =
        mRepository.info

    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setWorkId(workId: String) {
        mRepository.workId = workId
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }
}

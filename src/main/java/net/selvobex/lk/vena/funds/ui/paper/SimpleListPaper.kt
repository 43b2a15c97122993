/*
 * Base fragment for a paged list that finds the views of a fixed layout, sets up a RecyclerView
 * adapter with swipe-to-refresh and load-more, and leaves fetching to the subclass's onNetRequest.
 * lazyInit starts onFirstRequest, a refresh resets pageIndex to 1, and a load-more raises it;
 * results come back through loadListData or onFailed. Both branch on isFirstPage: for page 1 they
 * replace the list or show the empty or error view, and for later pages they append or end paging.
 * Both then call onEndUp to restore the refresh control. Subclasses supply the item layout and
 * convertItem, and may add fixed header, content and footer layouts.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.LuContext

/**
 *
 * 基础的列表分页基类
 *
 */
abstract class SimpleListPaper<T> : KBasePaper(), OnItemClickListener, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * 一般这里都是写逻辑的
     */
    abstract fun onNetRequest()

    /**
     * 请求第一次数据
     */
    protected open fun onFirstRequest() {
        // Shows the full-screen loading state and turns off refresh and load-more while the first
        // request runs, so the user cannot start another request; the retry listener reruns this
        // same sequence.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false

        mLoading?.setRetryListener {
            onFirstRequest()
        }
        onNetRequest()
    }

    protected open fun addHeaderAndFooterInList() {

    }

    /**
     * 添加分割线
     */
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        // The default divider is drawn with a transparent drawable, so no visible line appears
        // between items.
        val dividerItem = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        dividerItem.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return dividerItem
    }

    /**
     * item的布局
     */
    abstract fun getItemLayout(): Int

    /**
     * 布局方式
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * 列表点击事件
     */
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
    }


    final override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }


    protected var mAdapter: KBaseQuickAdapter<T>? = null
    /**
     * lazy caches the first lookup, so addBagLayout must not run before the fragment's view
     * exists, or null is kept for later calls.
     */
    private val mBag: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.mBag)
    }

    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    /**
     * 添加内容布局
     */


    protected fun addFixedContent(layoutId: Int) {
        // mContent, headerFixed and footerFixed are only found in onInitView, so these helpers
        // belong in the onInitView(savedInstanceState) hook or later; before that the inflated
        // layout is attached nowhere.
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * 添加header
     */
    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    /**
     * 添加Foot
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    protected open var headerFixed: LinearLayout? = null

    /**
     * 添加内容
     */
    protected open var mContent: FrameLayout? = null
    protected open var footerFixed: LinearLayout? = null


    /**
     * 加载布局
     */
    protected open var mLoading: LoadingLayout? = null

    /**
     * 列表
     */
    protected open var mRecyclerView: RecyclerView? = null
    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    private var mInitView = false

    /**
     * These two flags are read only in onInitView, so changing them afterwards does not alter
     * decoration or load-more setup.
     */
    protected open var isAddDividerItemDecoration = true
    protected open var isEnableLoadMore = true

    protected var mData: MutableList<T> = ArrayList()
    protected open var mFirstRequest = true

    /**
     * Page numbering starts at 1; isFirstPage compares against this value and onRefresh resets to
     * it.
     */
    private val mPrimaryPageIndex: Int = 1

    // 是否需要一直处理刷新控件
    protected open var isAlwaysRefresh = true
    override fun onLoadMore() {
        // pageIndex is raised before onNetRequest so the subclass reads the page to fetch. For
        // example, after page 1 loads it becomes 2, isFirstPage is false, and loadListData appends
        // instead of replacing. Swipe refresh stays off until onEndUp.
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false

        pageIndex++
        onNetRequest()
    }

    protected open fun onInitView(savedInstanceState: Bundle?) {
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)

        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)


        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()
        if (isAddDividerItemDecoration) {
            val divider = addItemDecoration()
            val count = mRecyclerView?.itemDecorationCount ?: 0
            if (count > 0) {
                for (i in 0 until count) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }

            mRecyclerView?.addItemDecoration(divider)
        }
        mRecyclerView?.setHasFixedSize(true)

        // The adapter is built over mData, and addHeaderAndFooterInList runs before the adapter is
        // attached, so subclasses can add list headers and footers there.
        mAdapter = getAdapter()
        addHeaderAndFooterInList()
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true

        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Lets load-more fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true

        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh

        // 动画
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)


        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(LuContext.getContext(), R.color.g_base_primary_color)
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // This subclass hook runs after the adapter and refresh control are set up but before the
        // empty view is inflated, so listEmptyView is still null inside it.
        onInitView(savedInstanceState)
        // The root view is passed as parent only for layout params; the view is not attached here
        // but handed to the adapter as its empty view.
        val emptyEmptyView =
            LayoutInflater.from(_mActivity).inflate(
                getListEmptyView(),
                view as ViewGroup, false
            ) as ViewGroup
        listEmptyView = emptyEmptyView
        mAdapter?.setEmptyView(listEmptyView!!)
        // The empty view stays off until a first-page result is empty or fails, so it does not
        // appear while the first request is loading.
        mAdapter?.isUseEmpty = false
    }


    override fun lazyInit() {
        super.lazyInit()
        onFirstRequest()
    }

    //EndUp顾名思义，就是获取到数据后，请求结束收场动作，
    private fun onEndUp() {
        // Stops the pull-to-refresh spinner and re-enables pulling only when isAlwaysRefresh is
        // set, undoing what onFirstRequest, onLoadMore and onRefresh switched off.
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
    }

    override fun onRefresh() {
        mFirstRequest = false
        // Load-more is switched off and old items are cleared before page 1 is fetched again, so
        // load-more is not triggered while the list is being rebuilt.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        // 这里其实请求的是第1页数据
        onNetRequest()
    }


    protected var pageIndex = 1

    /**
     * 失败时的处理
     */
    protected open fun onFailed(msg: String?=null) {
        mLoading?.showContent()
        // A failure on the first page shows the error inside the list's empty view. On later pages
        // it only ends paging. Either way the request is over, as in loadListData.
        if (isFirstPage()) {
            // A null message becomes an empty string, which preFailedView replaces with the
            // default text.
            preFailedView(msg?:"")
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
        onEndUp()
    }

    protected open fun loadListData(ls: Collection<T>?) {
        mLoading?.showContent()

        // Null and empty results both go to onEmpty. On page 1 a non-empty result replaces the
        // list; on later pages it is appended and the load-more footer is reset for the next page.
        if (ls.isNullOrEmpty()) {
            onEmpty()
        } else if (isFirstPage()) {
            mAdapter?.setList(ls)
        } else {
            mAdapter?.addData(ls)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        onEndUp()
    }

    protected open fun getAdapter(): KBaseQuickAdapter<T> {
        // The adapter holds mData as its list, and each row is bound by the base convert first and
        // then by the subclass's convertItem.
        return object : KBaseQuickAdapter<T>(getItemLayout(), mData) {
            override fun convert(holder: KBaseViewHolder, item: T) {
                super.convert(holder, item)

                convertItem(holder, item)
            }
        }
    }

    /*是否是第一页*/
    open fun isFirstPage(): Boolean {
        // True while pageIndex is 1. After one load-more pageIndex is 2, so this is false until
        // onRefresh resets it.
        return pageIndex == mPrimaryPageIndex
    }


    /*列表为空时的处理*/
    private fun onEmpty() {
        // An empty page 1 sets the empty text, turns on the empty view and clears the list so that
        // view shows. An empty later page ends paging with loadMoreEnd(false), which keeps the end
        // footer visible instead of hiding it.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true

            mAdapter?.setList(emptyList())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    abstract fun convertItem(
        holder: KBaseViewHolder?,
        item: T
    )

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
    }


    protected open fun preEmptyView() {
        // Looks up the LoadingLayout inside listEmptyView, which exists only after onInitView has
        // inflated it; before that this does nothing.
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)?.apply {
            mEmptyText = LuContext.getContext().getString(R.string.g_base_no_msg)

        }?.showEmpty()
    }

    protected open fun preFailedView(msg: String?=null) {
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        loadingLayout?.apply {
            // A null, empty or literal "null" message is replaced by the default text.
            mErrorText =
                if (msg.isNullOrEmpty() || "null" == msg) LuContext.getContext().getString(R.string.g_base_no_msg) else msg

        }?.showError()
        // The network check answers asynchronously; if the device is offline, it overwrites the
        // error text set above with the no-network message.
        NetworkUtils.isAvailableAsync { isAvailable ->
            if (!isAvailable) {
                loadingLayout?.mErrorText =
                    LuContext.getContext().getString(R.string.g_base_str_not_network)
                loadingLayout?.showError()
            }
        }
    }


    /*空view*/
    protected open var listEmptyView: ViewGroup? = null

    /**
     * A subclass may return another layout, but preEmptyView and preFailedView look for a
     * LoadingLayout with id mListLoadingLayout in it and do nothing if it is absent.
     */
    protected open fun getListEmptyView(): Int {
        return R.layout.g_base_list_empty_view
    }

    companion object {
        private const val TAG = "SimpleListPaper"
    }
}

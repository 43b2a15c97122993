/*
 * Base of a pull-to-refresh, load-more list page. onInitView wires the RecyclerView, a multi-type
 * adapter built on mData, and the refresh layout; lazyInit then makes the first request. Every
 * request runs through onNetRequest with pageIndex already set, and must end in loadListData or
 * onFailed, both of which call onEndUp. While one request runs, the other way of starting a
 * request is switched off, which keeps refresh and load-more apart.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.KNewMultiItemEntity
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseProviderMultiAdapter
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * A paged list page like SimpleListPaper whose rows are of several types: each item's itemType
 * picks the provider (from listItemProviderList) that lays it out and binds it.
 */
abstract class MultiListPaper<T : KNewMultiItemEntity, P : KBaseItemProvider<T, KBaseViewHolder>> : KBasePaper(),
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each provider is registered on the adapter in list order and serves the item type it
     * reports.
     */
    abstract fun listItemProviderList(): List<P>

    /**
     * Loads the page pageIndex; the answer goes to loadListData or onFailed.
     */
    abstract fun onNetRequest()

    /**
     * Runs after the adapter is built but before it is set on the RecyclerView, so headers and
     * footers can be added to mAdapter here.
     */
    protected open fun addHeaderAndFooterInList() {
    }

    protected open fun onInitView(savedInstanceState: Bundle?) {
    }

    final override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    protected var mAdapter: KBaseProviderMultiAdapter<T, KBaseViewHolder>? = null
    protected var mRecyclerView: RecyclerView? = null
    protected var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    protected var mContent: FrameLayout? = null

    /**
     * onInitView reads these three flags, so a subclass must set them before it runs, for example
     * in its initializer. alwaysRefresh is read again in onEndUp, and enableLoadMore again in
     * loadListData.
     */
    protected var addDividerItemDecoration = true
    protected var enableLoadMore = true
    protected var alwaysRefresh = true

    protected var mData: MutableList<T> = ArrayList()
    protected var mFirstRequest = true
    protected val mPrimaryPageIndex: Int = 1
    protected var pageIndex = 1

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        mContent = view.findViewById(R.id.content_frame)
        // The list shows at once; its own rows tell loading apart.
        view.findViewById<LoadingLayout>(R.id.mLoading)?.showContent()

        mRecyclerView?.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
        if (addDividerItemDecoration) {
            val divider = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
            divider.setDrawable(ColorDrawable(Color.TRANSPARENT))
            mRecyclerView?.addItemDecoration(divider)
        }

        val providers = listItemProviderList()
        mAdapter = object : KBaseProviderMultiAdapter<T, KBaseViewHolder>(mData) {
            override fun getItemType(data: MutableList<out T>, position: Int): Int {
                return data[position].itemType
            }
        }.apply {
            providers.forEach { addItemProvider(it) }
            attachFragment(this@MultiListPaper)
        }
        addHeaderAndFooterInList()
        mRecyclerView?.adapter = mAdapter
        if (enableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        mAdapter?.loadMoreModule?.isEnableLoadMore = enableLoadMore

        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(LuContext.getContext(), R.color.g_base_primary_color)
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        onInitView(savedInstanceState)
    }

    override fun lazyInit() {
        super.lazyInit()
        onFirstRequest()
    }

    /**
     * Refresh and load-more are both off during the first request. Data on page 1 turns load-more
     * back on in loadListData. An empty or failed first page leaves it off, and onEndUp reopens
     * only refresh.
     */
    protected open fun onFirstRequest() {
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        onNetRequest()
    }

    /**
     * pageIndex is raised before the request, for example from 1 to 2, so onNetRequest reads the
     * page to load; refresh stays off until onEndUp.
     */
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * Starts over at page 1. Load-more is paused, the old rows are cleared at once, and the
     * adapter built on mData is told of this before the new request goes out.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mData.clear()
        mAdapter?.notifyDataSetChanged()
        onNetRequest()
    }

    /**
     * The first page replaces the list, later pages go after it; an empty later page ends paging.
     */
    protected open fun loadListData(ls: Collection<T>?) {
        // An empty or null first page changes no rows and leaves load-more as it was, which after
        // onFirstRequest or onRefresh means off. A later page with data is appended and that load
        // is marked complete.
        if (ls.isNullOrEmpty()) {
            if (!isFirstPage()) {
                mAdapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else if (isFirstPage()) {
            mAdapter?.setList(ls)
            mAdapter?.loadMoreModule?.isEnableLoadMore = enableLoadMore
        } else {
            mAdapter?.addData(ls)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        onEndUp()
    }

    protected open fun onFailed(msg: String? = null) {
        // A failed first page only ends the request. A failed later page is reported to the
        // load-more module, while pageIndex keeps the failed page's number.
        if (!isFirstPage()) {
            mAdapter?.loadMoreModule?.loadMoreFail()
        }
        onEndUp()
    }

    open fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * A request is over: the refresh spinner stops and pull-to-refresh is on again if wanted.
     */
    protected fun onEndUp() {
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the attachFragment made in onInitView.
        mAdapter?.detachFragment()
    }
}

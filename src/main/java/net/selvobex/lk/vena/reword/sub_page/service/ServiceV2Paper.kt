/*
 * Shows a customer-service entry list as a grid under a banner header and handles taps on its
 * entries. onNetRequest posts to one of two endpoints chosen by the logout state. On success it
 * passes the list to loadListData, which narrows the grid's span count on the first page before
 * the base class binds rows through convertItem, and then passes the banner to the header. A tap
 * is routed by the item's id: it opens a history or issue page, copies text behind a popup that
 * can launch an external app, or copies text and shows a toast. The grid layout manager is created
 * lazily, reused while the view lives, and dropped in onDestroy.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPageIdeal
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import net.selvobex.lk.vena.util.JumpToThirdApp

/**
 * 客服列表页
 */
class ServiceV2Paper : SimpleListPaper<GiftFloatServiceItemList>(), PresentPackSubPageIdeal {
    /**
     * Assigned only in addHeaderAndFooterInList; while it is still null, onHeader has nothing to
     * update and the banner is skipped.
     */
    private var mHeader: ServiceFragmentHeader? = null
    private var mLayoutManager: GridLayoutManager? = null
    /**
     * Starts true, is overwritten by onPageOpenedStatus, and is what isPageOpened reports back to
     * the host.
     */
    private var onViewOpened: Boolean = true

    private fun onHeader(response: GiftFloatServiceList?) {
        mHeader?.onShowImg(response?.banner)
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    override fun convertItem(holder: KBaseViewHolder?, item: GiftFloatServiceItemList) {
        // Caches the adapter layout position, which counts the header view, so onItemClick can
        // later refresh this exact row; the value is -1 when there is no holder.
        item.uiPos = holder?.layoutPosition ?: -1

        holder?.apply {

            setText(R.id.mTitle, item.name)
                ?.setText(R.id.mTitleEx, item.description)
                ?.setImageNetUrl(R.id.mLeftIcon, item.images)
                ?.setViewVisible(R.id.mReadIcon, item.isOnMessage())
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_service_fragment_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // The manager is created once and reused, so loadListData can change spanCount on the same
        // instance that the list uses.
        return mLayoutManager ?: let {
            val lManager = GridLayoutManager(requireContext(), 3)
            mLayoutManager = lManager
            lManager
        }
    }

    override fun icon(): Int {
        return R.drawable.lk_gift_floating_service
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun loadListData(ls: Collection<GiftFloatServiceItemList>?) {
        // The span count is adjusted only for the first page of data.
        if (isFirstPage()) {
            val size = ls?.size ?: 0
            // Example: with 2 entries spanCount becomes 2, so both cells share the row width. With
            // 5 entries, or with 0 or a null list, the span count is left as it is.
            if (size in 1..3) {
                mLayoutManager?.spanCount = size
            }
        }
        // Called after the span change so rows are laid out with the new column count.
        super.loadListData(ls)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags are read by the base list page: no paging at the bottom, no forced refresh,
        // and the base back-press handling is turned off.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
        // Dropping the manager makes getLayoutManager build a new 3-column one next time instead
        // of reusing one tied to the destroyed list.
        mLayoutManager = null
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.lk_service_fragment_fixed_header)
        // Nullable lookup, because the layout may not contain an mTitle view.
        val titleView: TextView? = view.findViewById(R.id.mTitle)
        titleView?.setText(title())
        mAdapter?.apply {
            footerWithEmptyEnable = false
            headerWithEmptyEnable = false
            headerViewAsFlow = false
            footerViewAsFlow = false
        }
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        // The position comes from the adapter's click callback and is used directly as the data
        // index.
        val item: GiftFloatServiceItemList? = mAdapter?.getItem(position)
        val click = item?.id ?: let {
            null
        }
        // A null item or a null id skips the id dispatch and falls through to the plain copy
        // branch at the end.
        if (click != null && item != null) {
            when (click) {
                GiftFloatServiceItemList.ON_LINE_ID -> {
                    //访问
                    if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                        item.clearMsg()
                        val uiPos = item.uiPos
                        // Guards the refresh: a uiPos of -1 fails the check, and with no adapter
                        // the range 0 until -2 is empty, so nothing is notified.
                        if (uiPos in 0 until (mAdapter?.itemCount ?: -2)) {
                            //清除消息标示
                            mAdapter?.notifyItemChanged(uiPos)
                        }
                        start(MyHistoryPaper.newInstance(item.name))
                    }
                }
                GiftFloatServiceItemList.ISSUE_ID -> {
                    //提交问题
                    if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                        start(IssuePaper.newInstance(item.name))
                    }
                }
                GiftFloatServiceItemList.Line_ID -> {
                    //复制Line号码 点击跳转到Line
                    val pop: ServiceCopyPop = ServiceCopyPop(_mActivity)
                    pop.mTitle = item.name
                    ClipboardUtils.copyText(item.description)
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                super.onDismiss(popupView)
                                if (pop.onIntent) {
                                    //跳转第三方
                                    try {
                                        // Any exception from the jump is caught and printed, so a
                                        // failure to open the other app leaves the page running.
                                        JumpToThirdApp.onJumpToLineAdd(item.description)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })
                        .asCustom(pop)
                        .show()
                }
                GiftFloatServiceItemList.Email_ID -> {
                    //复制内容并提示
                    ClipboardUtils.copyText(item.description)
                    // The toast uses the context from LKAccording rather than the fragment's
                    // context.
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_july_copy)
                    )
                }
                GiftFloatServiceItemList.WE_CHAT_ID -> {
                    //复制微信号码 点击跳转到微信
                    val pop: ServiceCopyPop = ServiceCopyPop(_mActivity)
                    pop.mTitle = item.name
                    ClipboardUtils.copyText(item.description)
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                super.onDismiss(popupView)
                                if (pop.onIntent) {
                                    //跳转第三方
                                    try {
                                        JumpToThirdApp.onJumpToWechatAdd(item.description)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })
                        .asCustom(pop)
                        .show()
                }
                else -> {
                    //copy
                    val content = item?.description ?: ""
                    // Any id not matched above copies the description, or an empty string if it is
                    // null, and shows the same toast.
                    ClipboardUtils.copyText(content)
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_july_copy)
                    )
                }
            }
        } else {
            //copy
            val content = item?.description ?: ""
            // Reached when the item or its id is null; with a null item an empty string is copied.
            ClipboardUtils.copyText(content)
            ToastView.toastInfo(
                LKAccording.getContext(),
                LKAccording.getContext().getString(R.string.lk_july_copy)
            )
        }
    }

    override fun onNetRequest() {
        //用户退出登录后，获取新接口
        val url = if (LKAccording.userEvent().isLogOut) "/serviceMainListNew" else "/serviceMainList"
        url.post()
            .asyncObj(clazz = ModulesClazz<GiftFloatServiceList>(GiftFloatServiceList::class.java)) { resultCall ->
                resultCall.success { response ->
                    loadListData(response.list)
                    onHeader(response)
                }
                resultCall.failure {
                    // A failure shows the server's message in the loading view. A cancel shows the
                    // no-network text instead.
                    mLoading?.setErrorText(it.msg)
                    mLoading?.showError()
                }
                resultCall.cancel {
                    mLoading?.setErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // The host pushes the open state here, and isPageOpened reads it back.
        onViewOpened = mOpenedStatus
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Forwards fragment visibility changes to the PresentPackSubPageIdeal hooks after the base
        // handling has run.
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun onRootView(): View {
        // requireView throws if it is called before the view exists or after it is destroyed.
        return requireView()
    }

    override fun pageId(): Int {
        return 2
    }

    override fun title(): Int {
        return R.string.lk_gift_floating_service
    }

    companion object {
        private const val TAG = "ServiceV2Paper"

        fun newInstance(): ServiceV2Paper {
            // The arguments bundle is empty; newInstance only gives the fragment a non-null
            // bundle.
            val args = Bundle()
            val fragment = ServiceV2Paper()
            fragment.arguments = args
            return fragment
        }
    }


}

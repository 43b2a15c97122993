/*
 * Shows the page-by-page list fetched from "/transferPayList" as a table inside a pull-to-refresh
 * layout, with loading, empty and error states. A request starts from onFirstLoading, a
 * pull-to-refresh (both reset pageIndex to pageIndexPri) or a load-more (pageIndex goes up by
 * one). onNetRequest posts the current page and sends the result to loadListData, or to the
 * failure and cancel branches. Page 1 replaces the table rows, and later pages append to them.
 * pageIndex, isEmpty and isFirstLoading are shared by all these paths, and each view is looked up
 * in initView, so any view call made before that does nothing because of the null-safe calls.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.SmartTableFrame
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeBeanWrapper
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeOrderStatus
import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeTab
import net.selvobex.lk.vena.reword.sub_page.charge.view.OrderStatusDrawFormat

/**
 * @Description 转运单记录
 */
@SuppressLint("ViewConstructor")
class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    /**
     * Called with the response's submitName after every successful response, even when the
     * returned list is empty.
     */
    var mApplyOrderText: ((String) -> Unit)? = null

    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Holds the page the next request sends. Load-more raises it before the request, and a failed
     * load-more lowers it again.
     */
    private var pageIndex = pageIndexPri
    /**
     * Records whether the last page-1 result had no rows. doRefresh passes it to setSelected
     * before reloading.
     */
    private var isEmpty: Boolean = false
    //首次加载
    private var isFirstLoading: Boolean = true

    /**
     * Raises the page first, so the request already carries the next index. For example, with
     * pageIndex 1 the request is sent with page 2.
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        pageIndex += 1
        onNetRequest()
    }

    private fun doRefresh() {
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    /**
     * Titles each column through StoreExChangeTab.getColumnTitle. Only the column with id 5 gets
     * the custom OrderStatusDrawFormat; every other column keeps the default drawing.
     */
    private fun handColumn(
        column: Column<StoreExChangeOrderStatus>?,
    ) {
        column?.setColumnName(StoreExChangeTab.getColumnTitle(column.id))
        if (column != null && 5 == column.getId()) {
            column.setDrawFormat(OrderStatusDrawFormat())
        }
    }

    /**
     * 刷新头尾文案
     */
    private fun iniRefresh() {
        // These are static fields shared by every ClassicsHeader and ClassicsFooter in the
        // process. initView sets them before it builds its own header and footer, so those pick up
        // the localized strings.
        ClassicsFooter.REFRESH_FOOTER_PULLING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_footer_nothing)
        ClassicsHeader.REFRESH_HEADER_PULLING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY =
            LKAccording.getContext().getString(R.string.lk_july_refresh_header_secondary)
    }

    private fun iniTable() {
        mTable?.setColumnsHandler { column, s ->
            column ?: return@setColumnsHandler
            handColumn(column = column)
        }
        // Returns the measured width and height unchanged, only cut down to Int.
        mTable?.setViewSizeChange { viewWidth, viewHeight -> viewWidth.toInt() to viewHeight.toInt() }
        mTable?.setTableInitExtra {
            // Enables isFixedXSequence on the table config.
            it.getConfig()?.isFixedXSequence = true
            it.getConfig()?.setTableGridFormat(object : BaseGridFormat() {
                override fun drawContentGrid(
                    canvas: Canvas?, col: Int, row: Int, rect: Rect?,
                    cellInfo: CellInfo<*>?, paint: Paint?,
                ) {
                    // The plain .let also runs when cellInfo is null. A null column fails the `is
                    // Column<*>` check, so no divider is drawn for that cell.
                    if (cellInfo?.column.let { column ->
                            if (column is Column<*>) {
                                // Only cells in column 5 whose top is not negative get a divider.
                                5 == column.id
                                        && (rect?.top ?: 0) >= 0
                            } else {
                                false
                            }
                        }
                    ) {
                        // Sets a 1dp-high band starting at the cell's top and running from x 0 to
                        // the cell's right edge. Only the top edge is drawn. For example, with top
                        // 120, right 900 and dp2px(1) = 3, mRect becomes (0,120,900,123) and the
                        // line runs along y=120 from 0 to 900.
                        mRect.set(
                            0,
                            rect?.top ?: 0,
                            rect?.right ?: 0,
                            (rect?.top ?: 0) + SizeUtils.dp2px(1F)
                        )
                        // This changes the paint object passed in by the caller, setting its color
                        // and style on every call that draws.
                        paint?.color = ContextCompat.getColor(mContext, R.color.lk_cs_line)
                        paint?.style = Paint.Style.FILL
                        if (paint != null) {
                            canvas?.drawLine(
                                mRect.left * 1.0F,
                                mRect.top * 1.0F,
                                mRect.right * 1.0F,
                                mRect.top * 1.0F,
                                paint
                            )
                        }
                    }
                }

                override fun isShowHorizontalLine(
                    col: Int, row: Int,
                    cellInfo: CellInfo<*>?,
                ): Boolean {
                    // Turns off every default horizontal grid line, so the only horizontal lines
                    // are the column 5 dividers drawn above.
                    return false
                }
            })
        }
    }

    /**
     * A single Rect reused on every drawContentGrid call instead of creating a new one for each
     * cell.
     */
    var mRect: Rect = Rect()

    /**
     * True while pageIndex equals pageIndexPri (1). The response handlers use it to tell a
     * first-page result from a load-more result.
     */
    private fun isFirstPage(): Boolean = pageIndexPri == pageIndex

    /**
     * 加载表格数据
     */
    private fun loadListData(data: List<StoreExChangeBean>?) {
        // Leaves the loading state before choosing between the empty, replace and append branches.
        mLoading?.showContent()
        if (data.isNullOrEmpty()) {
            onEmpty()
            isEmpty = true
            return
        } else {
            if (isFirstPage()) {
                //设置表格数据
                mTable?.upTableData(data
                    .map { StoreExChangeTab.create(it) }
                    .toMutableList())
                refreshLayout?.finishRefresh()
                // Turns load-more and refresh back on, because onFirstLoading disables both until
                // page 1 has shown rows.
                refreshLayout?.setEnableLoadMore(true)
                refreshLayout?.setEnableRefresh(true)
                isEmpty = false
                mTable?.setSelected(false)
            } else {
                // Appends the later page to the rows already in the table.
                mTable?.addTableData(data.map { StoreExChangeTab.create(it) }
                    .toMutableList(), true)
                mTable?.setSelected(false)
                refreshLayout?.finishLoadMore()
            }
        }
    }

    /**
     * setEmptyView
     */
    private fun onEmpty() {
        // On page 1 an empty list shows the empty view with the no-message text. On a later page
        // it only ends the load-more as unsuccessful and leaves pageIndex where it is.
        if (isFirstPage()) {
            mTable?.setSelected(true)
            mLoading?.setEmptyText(
                LKAccording.getContext().getString(R.string.lk_july_no_msg)
            )
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_store_exchange_v3_content_view_holder
    }

    override fun initView() {
        // Every view this panel uses is found here. Each one stays null if its id is missing from
        // the layout.
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)
        mLoading?.setLoading(R.layout.lk_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.lk_store_ex_change_v3_content_view_holder_empty)
        // The table starts in the selected state, the same state set whenever no rows are shown.
        mTable?.setSelected(true)
        iniTable()
        // Must run before the ClassicsHeader and ClassicsFooter below are built, so they read the
        // updated static strings.
        iniRefresh()
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout?.setOnRefreshListener { doRefresh() }
        refreshLayout?.setOnLoadMoreListener { doLoadMore() }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val tempParams = super.layoutParams()
        // Both width and height fill the parent.
        tempParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        tempParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        return tempParams
    }

    fun onFirstLoading() {
        // Runs at most once until resetFirstLoading() resets the flag. Every response (success,
        // failure or cancel) resets it, so a later call requests page 1 again.
        if (!isFirstLoading) return
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        // Refresh and load-more stay disabled until page 1 returns rows, so no gesture can start a
        // second request while this one is running.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        onNetRequest()
    }

    fun resetFirstLoading() {
        isFirstLoading = true
    }

    /**
     * 网络请求
     */
    private fun onNetRequest() {
        "/transferPayList".post()
            .addParam("page", pageIndex)
            .asyncObj(ModulesClazz(StoreExChangeBeanWrapper::class.java)) { resultCall ->
                resetFirstLoading()
                resultCall.success { response: StoreExChangeBeanWrapper ->
                    loadListData(response.list)
                    mApplyOrderText?.invoke(response.submitName)
                }
                // On page 1 the error replaces the whole view and a pull-to-refresh ends. On later
                // pages a toast is shown, the loaded rows are kept and the page index steps back.
                resultCall.failure {
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(it.msg)
                        mLoading?.showError()
                        mTable?.setSelected(true)
                        refreshLayout?.finishRefresh(false)
                    } else {
                        loadMoreFailed()
                        ToastView.toastInfo(LKAccording.getContext(), it.msg)
                    }
                }
                // A cancelled request is shown as a no-network error, following the same page-1
                // and later-page split as failure.
                resultCall.cancel {
                    if (isFirstPage()) {
                        mTable?.setSelected(true)
                        mLoading?.setMErrorText(
                            LKAccording.getContext().getString(R.string.lk_str_not_network)
                        )
                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        loadMoreFailed()
                        ToastView.toastInfo(
                            LKAccording.getContext(),
                            LKAccording.getContext().getString(R.string.lk_str_not_network)
                        )
                    }
                }
            }
    }

    /**
     * Lowers pageIndex after a failed later page, so the next load-more asks for the same page
     * again. For example, a failure on page 3 sets it back to 2, and the next load-more raises it
     * to 3.
     */
    private fun loadMoreFailed() {
        pageIndex -= 1
        mLoading?.showContent()
        refreshLayout?.finishLoadMore(false)
    }

    companion object {
        /**
         * The index of the first page. Both page resets and isFirstPage compare against it.
         */
        const val pageIndexPri = 1
    }
}

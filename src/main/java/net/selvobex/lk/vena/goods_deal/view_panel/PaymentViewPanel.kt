/*
 * Shows a payment panel that loads the available pay channels for `mParam` through `DealHelper`,
 * lists them, and lets the user pick one and optionally a voucher before handing `mParam` back to
 * `DealHelper.toPay`. `mCurrentPos` indexes `mDataLs`, and the adapter, `upDataVouchers`, `toPay`
 * and the voucher popup all read it. `initView` reads `mParam` and starts the fetch, so `setParam`
 * needs to run before it. Outcomes arrive through the `OnGoodsDealListener` callbacks:
 * `onShowDialog` toggles the overlay, and `onResult` reports to the paying listener and finishes
 * the host Activity.
 */
package net.selvobex.lk.vena.goods_deal.view_panel

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.DealHelper
import net.selvobex.lk.vena.extra_helper.trade.model.AndroidDealBeanListItem
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.JssSpannableString
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.goods_deal.pop.VouchersListPop
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.WebViewBroad
import okhttp3.internal.toImmutableList

/**
 * 聚合支付
 */
class PaymentViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView),
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    OnGoodsDealListener {

    companion object {
        /**
         * Fallback prefix used in the order text and the real-pay text whenever `mParam.ext` is
         * null.
         */
        private const val UNIT: String = "\$"

        private const val TAG: String = "PaymentViewPanel"
    }

    /**
     * `toPay` writes `payType` and `vouchersId` into this same object before passing it on, and
     * `onResult` serializes it on success.
     */
    private var mParam: DealParam? = null
    /**
     * Starts at 0, so the first channel is selected by default once the list loads; every reader
     * checks the range because the list may be empty or not loaded yet.
     */
    private var mCurrentPos = 0

    private var tabMode: TextView? = null
    private var mLoading: LoadingLayout? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<GoodsDealBean>? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * The adapter is built on this list, and `getPayListChanel` clears and refills it in place so
     * the adapter shows the new rows after `notifyDataSetChanged`.
     */
    private val mDataLs = mutableListOf<GoodsDealBean>()

    /**
     * Fades in the `mPayDialog` overlay when `onShowDialog(true)` is received.
     */
    private fun createDialogV2() {
        //弹窗
        mPayDialog?.apply {
            this.visibleAlphaAnimation()
        }
    }

    private fun dismissDialogV2() {
        mPayDialog?.apply {
            this.goneAlphaAnimation()
        }
    }

    //获取支付序列
    private fun getPayListChanel() {
        mLoading?.showLoading()

        // In immediate-pay mode the content is hidden and payment starts at once, so the channel
        // list is never requested.
        if (DealHelper.getInstance().isImmediacyToPay()) {
            mContentView?.visibility = View.GONE
            DealHelper.getInstance().toPay(mContext, mParam)
            return
        }

        DealHelper.getInstance().getPayListChanel(mParam, { result ->
            result?.list?.forEach { it.parent = result }
            mDataLs.clear()
            mDataLs.addAll((result?.list ?: listOf()).toImmutableList())
            mListViewAdapter?.notifyDataSetChanged()
            mLoading?.showContent()
            upDataVouchers()

            // An empty list replaces the content state with the empty state; a null result makes
            // this check false, so the content state stays with no rows.
            if (result?.list?.isEmpty() == true) {
                mLoading?.showEmpty()
            }
        }, { code: Int, msg: String ->
            mLoading?.mErrorText = msg
            mLoading?.showError()
        })
    }

    /**
     * Non-null while a popup is open, which blocks a second popup; `onDismiss` resets it.
     */
    private var mListPop: VouchersListPop? = null

    private fun showVouchersListPop() {
        if (mListPop != null) return

        mListPop = VouchersListPop(mContext)

        val count = mDataLs.size
        // Only `AndroidDealBeanListItem` rows carry vouchers, so other row types leave `mItem`
        // unset.
        if (mCurrentPos in 0 until count) {
            (mListViewAdapter?.getItem(mCurrentPos) as? AndroidDealBeanListItem)?.apply {
                mListPop?.mItem = this
            }
        }
        mListPop?.mPayParam = mParam

        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)

                    // After the popup closes, the voucher held by the popup's item is copied onto
                    // the selected row and the voucher section is redrawn.
                    mContext.hideSysUI()
                    val count = mDataLs.size
                    if (mCurrentPos in 0 until count) {
                        (mListViewAdapter?.getItem(mCurrentPos) as? AndroidDealBeanListItem)?.apply {
                            this.mVouchers = mListPop?.mItem?.mVouchers
                            mListViewAdapter?.notifyDataSetChanged()
                        }
                    }
                    upDataVouchers()
                    mListPop = null
                }
            })
            .hasShadowBg(false)
            .hasNavigationBar(false)
            .asCustom(mListPop)
            .show()
    }

    private fun toPay() {
        // Covers the empty or unloaded list, e.g. `mDataLs.size` of 0 with `mCurrentPos` 0.
        if (mCurrentPos !in 0 until mDataLs.size) {
            ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_choose_pay))
            return
        }

        val item = mDataLs[mCurrentPos]
        mParam?.payType = item.payTypeName
        if (item is AndroidDealBeanListItem) {
            // Becomes an empty string when no voucher is chosen; for other row types the earlier
            // value is kept.
            mParam?.vouchersId = item.mVouchers?.id ?: ""
            Log.d(TAG, "toPay: ${mParam?.vouchersId}")
        }
        DealHelper.getInstance().toPay(mContext, mParam)
    }

    /**
     * Redraws the voucher section and real-pay line from the selected row; only
     * `AndroidDealBeanListItem` rows change anything.
     */
    private fun upDataVouchers() {
        val count = mDataLs.size
        if (mCurrentPos !in 0 until count) {
            return
        }
        val item = mListViewAdapter?.getItem(mCurrentPos)

        val view = mContentView?.findViewById<View>(R.id.mVouchers)
        val mVouchersIcon = mContentView?.findViewById<ImageView>(R.id.mVouchersIcon)
        val mVouchersTitle = mContentView?.findViewById<TextView>(R.id.mVouchersTitle)
        val mVouchersDes = mContentView?.findViewById<TextView>(R.id.mVouchersDes)
        val mVouchersDropPop = mContentView?.findViewById<TextView>(R.id.mVouchersDropPop)
        val mRealPay = mContentView?.findViewById<TextView>(R.id.mRealPayTxt)

        if (item is AndroidDealBeanListItem) {
            if (item.isOnVouchers) {
                view?.visibleAlphaAnimation()
            } else {
                view?.goneAlphaAnimation()
            }

            if (item.parent?.isPayISShow() == true) {
                mRealPay?.visibleAlphaAnimation()
            } else {
                mRealPay?.goneAlphaAnimation()
            }

            mVouchersIcon?.apply {
                val url = item.parent?.vouchersIcon ?: ""
                netUrl(url)
            }
            mVouchersTitle?.apply {
                this.text = item.parent?.vouchersname
            }
            mVouchersDes?.apply {
                this.text = item.parent?.vouchersDec
            }
            mVouchersDropPop?.apply {
                this.text = item.mVouchers?.name ?: ""
            }

            var realPay: Double = item.parent?.money() ?: 0.0
            // Example: `money()` 10.0 minus voucher 2.5 gives 7.5, shown as "payname $7.5".
            // `BigDecimal` is built from each Double's decimal text, so 0.3 − 0.1 gives 0.2 rather
            // than a binary rounding residue.
            realPay = realPay.toBigDecimal().subtract((item.mVouchers?.money ?: 0.0).toBigDecimal()).toDouble()

            // When the voucher covers the full amount the line is hidden, but its text is still
            // updated below.
            if (realPay <= 0) {
                mRealPay?.goneAlphaAnimation()
            }

            mRealPay?.apply {
                this.text = item.parent?.payname + " " + (mParam?.ext ?: UNIT) + realPay
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // In immediate-pay mode the previous panel stays visible and this content stays hidden.
        if (!DealHelper.getInstance().isImmediacyToPay()) {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_july_paying_view_holder

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Clears earlier `DealHelper` state before this panel registers itself as the result
        // listener.
        DealHelper.getInstance().onDestroy()
        DealHelper.getInstance().setPlayResultListener(this)

        mLoading = mContentView?.findViewById(R.id.mLoading)

        tabMode = mContentView?.findViewById(R.id.tabMode)
        mPayDialog = mContentView?.findViewById(R.id.mPayDialog)
        mPayOrder = mContentView?.findViewById(R.id.pay_order_tv)

        // Tapping the root closes the panel; child views with their own click listeners handle
        // their own taps.
        mContentView?.setOnClickListener {
            removeFromParent()
        }

        tabMode?.text = LKAccording.getConfigurator().getGameBackground()?.getCompanyInformation() ?: ""

        // Converted with `toString`, so a null `mParam` shows as "null".
        val amount = mParam?.money.toString()
        mPayOrder?.text = JssSpannableString(mContext, "${mParam?.info + "\t" + (mParam?.ext ?: UNIT) + amount}")
            .first(amount)
            .bold()

        mListView = mContentView?.findViewById(R.id.mListView)

        mListViewAdapter =
            object : CommonListviewAdapter<GoodsDealBean>(
                mContext,
                R.layout.lk_july_paying_view_holder_list_item,
                mDataLs
            ) {
                override fun convert(holder: ListviewViewHolder?, item: GoodsDealBean?, position: Int) {

                    // Only `NorGoodsDealBeanListItem` rows are bound. The "gopay" image key uses
                    // the bundled Google icon, and any other key is loaded as a URL. The check
                    // mark follows `mCurrentPos`, so a `notifyDataSetChanged` call moves it.
                    if (item is GoodsDealBean.NorGoodsDealBeanListItem) {
                        if ("gopay" == item.getPayImg()) {
                            holder?.setImageResource(R.id.img7, R.drawable.lk_google_icon)
                        } else {
                            holder?.setImageByNorUrl(R.id.img7, item.getPayImg())
                        }
                        holder?.setText(R.id.title, item.getPayName())?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                    }
                }
            }
        mListView?.adapter = mListViewAdapter
        mListView?.onItemClickListener = this

        intArrayOf(
            R.id.iv_close,
            R.id.pay_btn,
            R.id.july_pay_tip,
            R.id.mContactSever,
            R.id.mVouchersDropPop
        ).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

        mLoading?.setRetryListener {
            getPayListChanel()
        }
        getPayListChanel()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val param = super.layoutParams()
        param.gravity = Gravity.CENTER
        // Example: a screen height of 2000 px gives a height of 1720 px.
        param.height = (ScreenUtils.getScreenHeight() * 0.86).toInt()
        param.width = ViewGroup.LayoutParams.MATCH_PARENT
        return param
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_close -> {
                removeFromParent()
            }
            R.id.pay_btn -> {
                toPay()
            }
            R.id.mVouchersDropPop -> {
                showVouchersListPop()
            }
            R.id.july_pay_tip -> {
                // 服务条款
                WebViewBroad.entry(mContext, LKAccording.getContext().getString(R.string.lk_str_service_terms), url = LKPath.serviceUrl())
            }
            R.id.mContactSever -> {
                // 客服中心
                mContext.let { LKAccording.userEvent().enterServiceCenter(it as Activity) }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stores the new selection, redraws the check marks, and refreshes the voucher section for
        // the chosen channel.
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
        upDataVouchers()
        mListView?.smoothScrollToPosition(position)
    }

    /**
     * Shows the message. On success it passes the JSON of `mParam`, including any `payType` and
     * `vouchersId` set by `toPay`, or of an empty `DealParam` if none was set. It then finishes
     * the Activity either way.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(mContext, msg)
        if (notifyStatus) {
            LKAccording.onPaying().iPayListener?.success(GsonUtils.toJson(mParam ?: DealParam()))
        } else {
            LKAccording.onPaying().iPayListener?.error()
        }

        onVanish()
    }

    override fun onShowDialog(isShowDialog: Boolean) {

        if (isShowDialog) {
            createDialogV2()
        } else {
            dismissDialogV2()
        }
    }

    /**
     * Requires an Activity context and ends the whole screen, not just this panel.
     */
    override fun onVanish() {
        (mContext as Activity).finish()
    }

    /**
     * This path and `removeFromParent` both release the launcher and clear `DealHelper` state
     * after the view is removed.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        DealHelper.getInstance().onDestroy()
    }

    /**
     * Must be called before `initView`, which reads the order info, amount and currency from this
     * value.
     */
    fun setParam(mParam: DealParam) {
        this.mParam = mParam
    }

}

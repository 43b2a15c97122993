/*
 * Runs a charge screen: it loads options from "/payMain", shows each account type's money items in
 * a six-column grid under a fixed header, and submits the chosen items with uploaded images to
 * "/payAddNew". The header (ChargeFragmentHeader) holds the selected account type and its selected
 * items, and reads mChargeBean lazily, so onFills must store the bean before the header redraws.
 * Taps on the grid change that selection, quantities or a custom amount; a custom amount is priced
 * through "/payRate" first. The footer panel in the list holds the images, and every selection or
 * image change ends in handOverBtnRefresh so the submit button reflects both.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view_poss.ChargeFragmentFooterViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem
import net.selvobex.lk.vena.reword.sub_page.charge.viewholder.ChargeFragmentHeader

class ChargePaper : SimpleListPaper<ChargeItem>(), ViewPanelProxy, OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargePaper"
        /**
         * Column count of the GridLayoutManager that getLayoutManager builds; each list item takes
         * one cell.
         */
        private const val spanCount = 6
        fun newInstance(): ChargePaper {
            val args = Bundle()
            val fragment = ChargePaper()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until the first successful "/payMain" reply reaches onFills; the header's mEntityIdeal
     * lambda and the description popup both read it from here.
     */
    private var mChargeBean: ChargeBean? = null
    /**
     * Created in addHeaderAndFooterInList; its imgSize feeds the submit button state and its
     * uploadImg starts submission.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    internal var mListHeader: ChargeFragmentHeader? = null

    /**
     * Set on the first call to showDesPop, so a repeated successful request does not open the
     * description popup a second time for this fragment instance.
     */
    private var isShowDesPop = false

    private var mHandOver: View? = null

    /**
     * Marks the submit button selected only when the header's current account type has at least
     * one selected item and the footer holds at least one image. For example, two selected items
     * with zero images gives false. A missing header or footer also gives false.
     */
    private fun handOverBtnRefresh() {
        val imgSize = mFooterViewHolder?.imgSize ?: 0
        val item = mListHeader?.accountTypeSelectedItem()
        val handOver = mHandOver
        if (handOver != null) {
            handOver.isSelected = (item?.chargeItemSelectedList?.isNotEmpty() ?: false) && imgSize > 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These base-class switches are set in onCreate, before onInitView builds the list, so the
        // list is created with them already off.
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.lk_charge_fragment_header)
        view.findViewById<TextView?>(R.id.mTitle)?.setText(R.string.lk_gift_floating_charge)
        view.findViewById<TextView?>(R.id.mNavBack)?.setOnClickListener { pop() }
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        // Taps on these four ids inside a grid cell go to onItemChildClick instead of onItemClick.
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)
        // A zero change duration stops the cross-fade on rows after notifyItem redraws the whole
        // grid.
        mRecyclerView?.itemAnimator?.changeDuration = 0L
        // The lambda returns mChargeBean at the moment it is called, so the header sees data that
        // arrives later without being handed it again.
        mListHeader = ChargeFragmentHeader(_mActivity).apply {
            mEntityIdeal = {
                mChargeBean
            }
        }
        headerFixed?.addView(mListHeader)
        // Runs when the header's account type selection changes. It reloads the grid with that
        // type's moneyList, scrolls back to the first row, and recomputes the button. An index of
        // -1 leaves the current grid data in place.
        mListHeader?.mCallback = {
            // 同步底部列表选中
            val accountTypeListIndexOfSelected = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (accountTypeListIndexOfSelected >= 0)
                loadListData(mChargeBean?.info?.accountTypeList?.get(accountTypeListIndexOfSelected)?.moneyList)
            val list = mAdapter?.data
            if (list != null && list.isNotEmpty()) {
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }
        addFixedFoot(R.layout.lk_charge_fragment_footer_submit)
        // The lookup needs the fixed footer added just above, so this step must stay after
        // addFixedFoot.
        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            // DebouncingUtils rejects a second click on the same view within its interval, which
            // prevents a double submit.
            if (DebouncingUtils.isValid(it))
                onHandOver()
        }
        // A loading overlay that stays hidden until onHandOver shows it; each outcome of submitted
        // hides it again.
        addFixedContent(R.layout.lk_charge_fragment_footer_submit_loading)
        mContent?.visibility = View.GONE
        addBagLayout(R.layout.lk_cs_bg_layout)
    }

    /**
     * Adds a footer that scrolls inside the list, after the base class adds its own parts. The
     * panel's callback recomputes the submit button when images change, and the panel is
     * registered with its root view against this fragment.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val rootView = requireView() as ViewGroup
        // Passing rootView with attachToRoot false only supplies layout parameters; the view is
        // attached by addFooterView.
        val inflate = LayoutInflater.from(_mActivity).inflate(R.layout.lk_charge_fragment_footer, rootView, false)
        mAdapter?.addFooterView(inflate)
        val rootViewPanel = inflate.findViewById<ViewPanelRootView>(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, rootViewPanel).apply {
            mCallback = {
                handOverBtnRefresh()
            }
        }.apply {
            attachFragment = this@ChargePaper
        }.apply {
            rootViewPanel.addViewHolder(this@ChargePaper, this)
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_charge_fragment_list_item
    }

    /**
     * Custom items show the amount layout and hide the quantity layout; other items do the
     * reverse. The highlight comes from the header's current selection, not from the item itself.
     */
    override fun convertItem(helper: KBaseViewHolder?, item: ChargeItem) {
        helper?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text, item.goodsNumText())
            ?.setText(R.id.mCusTv, item.money.toString())
            ?.setViewVisible(R.id.mCusLay, item.isCus())
            ?.setViewVisible(R.id.num_lay, !item.isCus())
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position counts header views, so headerLayoutCount is subtracted to get the data
        // index, and a position at or past the data size (the footer) is ignored. For example,
        // with 1 header and 6 items, position 7 gives 6 and returns, while position 3 gives item
        // 2.
        val itemPosition = if (position - (mAdapter?.headerLayoutCount ?: 0) >= (mAdapter?.data?.size ?: 0)) {
            return
        } else {
            position - (mAdapter?.headerLayoutCount ?: 0)
        }
        val mItem = mAdapter?.getItem(itemPosition)
        // Keeps the adapter position, header offset included, so that upDataCus can later refresh
        // just this row with notifyItemChanged.
        mItem?.ui_pos = position
        when (view.id) {
            R.id.mCusLay -> {
                if (DebouncingUtils.isValid(view)) {
                    setCustom(mItem)
                }
            }
            R.id.dis_num -> {
                // The quantity drops by one. The item is then added to the header selection again
                // and the header total is recomputed.
                mItem?.goods_num = mItem?.goods_num?.minus(1)?:0
                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
            R.id.add_num -> {
                mItem?.goods_num = mItem?.goods_num?.plus(1)?:0
                mListHeader?.addItem(mItem)
                mListHeader?.upDataMoney(mItem)
                notifyItem(mItem)
            }
            R.id.num_text -> {
                if (DebouncingUtils.isValid(view)) {
                    // The "GoodsNum" type makes this popup a quantity input. On dismiss its text
                    // is applied through setGoodsNum whatever it contains, unlike setCustom, which
                    // skips empty text.
                    val pop = NumberInputPop(_mActivity).apply {
                        mSelectedItem = mItem
                        mType = "GoodsNum"
                    }
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().width)
                        .autoOpenSoftInput(true)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                super.onDismiss(popupView)
                                mItem?.setGoodsNum(pop.text)
                                mListHeader?.addItem(mItem)
                                mListHeader?.upDataMoney(mItem)
                                notifyItem(mItem)
                            }
                        })
                        .asCustom(pop).show()
                }
            }
        }
    }

    /**
     * A tap on the footer only recomputes the button. A custom item whose amount is zero opens the
     * amount input instead of toggling. Any other item is toggled in the header selection, and
     * removing it resets goods_num to 0.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val itemPosition = if (position - (mAdapter?.headerLayoutCount ?: 0) >= (mAdapter?.data?.size ?: 0)) {
            handOverBtnRefresh()
            return
        } else {
            position - (mAdapter?.headerLayoutCount ?: 0)
        }
        val mItem = mAdapter?.getItem(itemPosition)
        mItem?.ui_pos = position
        if (mItem?.isCus() == true && mItem.isCusMoneyZero()) {
            setCustom(mItem)
            return
        } else {
            if (mListHeader?.containItem(mItem) == true) {
                mListHeader?.removeItem(mItem)
                mItem?.goods_num = 0
            } else
                mListHeader?.addItem(mItem)
            mListHeader?.upDataMoney(mItem)
            notifyItem(mItem)
        }
        handOverBtnRefresh()
    }

    /**
     * The argument is not used; the whole grid is redrawn so every cell's highlight is checked
     * again against the header.
     */
    internal fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    override fun onNetRequest() {

        // On success, the data is stored and the header and fixed footer become visible; failure
        // and cancel show the error in the loading view and hide both.
        post("/payMain")
            .asyncObj(null, ModulesClazz(ChargeBean::class.java)) { resultCall ->
                resultCall.successRaw {
                }
                resultCall.success {
                    onFills(it)
                    mListHeader?.visibility = View.VISIBLE
                    footerFixed?.visibility = View.VISIBLE
                    // Called after onFills so the popup receives the newly stored bean.
                    showDesPop()
                }
                resultCall.failure {
                    // 网络异常自己消化了！只通知页面进行展示，不在向上层传递。
                    mLoading?.mErrorText = it.msg
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
                resultCall.cancel {
                    mLoading?.mErrorText = LKAccording.getContext().getString(R.string.lk_str_not_network)
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
            }

    }

    /**
     * For each account type with a non-empty moneyList, the first non-custom item is preselected,
     * and every item gets the account type as parent. For example, a list of [custom, 10, 20]
     * preselects 10. The bean is stored before upData because the header reads it through
     * mEntityIdeal.
     */
    private fun onFills(response: ChargeBean?) {
        // 数据解析，预先解析好关系。
        response?.info?.accountTypeList?.forEach { accountType ->
            val moneyList = accountType.moneyList
            if (moneyList != null && moneyList.isNotEmpty()) {
                for (mItem: ChargeItem in moneyList) {
                    if (!mItem.isCus()) {
                        accountType.addItem(mItem)
                        break
                    }
                }
                moneyList.forEach { mItem ->
                    mItem.parent = accountType
                }
            }
        }
        this.mChargeBean = response
        mListHeader?.upData()
    }

    /**
     * Opens the description popup with a blurred background the first time data loads.
     */
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true
        val pop = ChargeFragmentDesPop(_mActivity)
        pop.mChargeBean = mChargeBean
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .hasBlurBg(true)
            .asCustom(pop).show()
    }

    /**
     * An empty selection shows a toast and stops. Otherwise the loading overlay is shown and the
     * footer uploads its images, passing the resulting list to submitted.
     */
    private fun onHandOver() {
        val accountTypeSelectedItem = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = accountTypeSelectedItem?.chargeItemSelectedList
        if (chargeItemSelectedList?.isEmpty() == true) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_game_leve))
            return
        }

        mContent?.visibility = View.VISIBLE
        mFooterViewHolder?.uploadImg {
            submitted(it)
        }
    }

    /**
     * Each selected item becomes "payId():goodsNumText()", and the entries are joined by commas;
     * if these return 5 and 2 for one item and 7 and 1 for another, the result is "5:2,7:1". When
     * the account type has a custom item, pay_id is only that item's payId and money carries its
     * mCusMoney; otherwise money is sent empty.
     */
    private fun submitted(imgLs: List<String>) {
        val accountTypeSelectedItem = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = accountTypeSelectedItem?.chargeItemSelectedList
        val ids = mutableListOf<String>()
        chargeItemSelectedList?.forEach {
            ids.add("${it.payId()}:${it.goodsNumText()}")
        }
        val pay_id = if (accountTypeSelectedItem?.cusItem() == null) ids.joinToString(",") else accountTypeSelectedItem.cusItem()?.payId() ?: ""
        post("/payAddNew")
            .addParam("transfer_id", accountTypeSelectedItem?.transfer_id ?: "")
            .addParam("pay_id", pay_id)
            .addParam("money", accountTypeSelectedItem?.cusItem()?.mCusMoney ?: "")
            .addParam("pic", imgLs.joinToString(","))
            .asyncJsonString(requireContext()) { resultCall ->
                resultCall.successRaw {
                    // 上传成功
                    mContent?.visibility = View.GONE
                    // After a successful upload the footer images are cleared before the fragment
                    // is popped.
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_send_success))
                }
                resultCall.failure {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_str_not_network))
                }
            }
    }

    /**
     * Opens the amount input with no mType set. Empty text on dismiss is ignored; any other text
     * is priced through upDataCus.
     */
    private fun setCustom(mItem: ChargeItem?) {
        val pop = NumberInputPop(_mActivity).apply {
            mSelectedItem = mItem
        }
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .maxWidth(requireView().width)
            .autoOpenSoftInput(true)
            .setPopupCallback(object : SimpleCallback (){
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    if (pop.text.isNotEmpty()) {
                        upDataCus(pop.text, mItem)
                    }
                }
            })
            .asCustom(pop).show()
    }

    /**
     * Reads info.usdMoney and info.currencyUsd as strings. A missing field or a non-object body
     * throws here, and the catch in upDataCus handles that. The entered text, the rate and the
     * unit are stored on the item, and the item is then added to the selection.
     */
    private fun onParse(response: String, text: String, mItem: ChargeItem?) {
        val info = JsonParser().parse(response).asJsonObject.get("info").asJsonObject
        val usdMoney = info.get("usdMoney").asString
        val currencyUsd = info.get("currencyUsd").asString
        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()
    }

    /**
     * Posts the selected account type's currency and the entered amount to "/payRate". A parse
     * error, a failure or a cancel clears mCusMoney and mCusMoneyRate (mCusMoneyUnit is kept),
     * updates the header total, redraws only the stored row and recomputes the button.
     */
    internal fun upDataCus(text: String, mItem: ChargeItem?) {
        val accountTypeSelectedItem = mListHeader?.accountTypeSelectedItem()
        post("/payRate")
            .addParam("currency", accountTypeSelectedItem?.currency ?: "")
            .addParam("money", text)
            .asyncJsonString(_mActivity) { resultCall ->
                resultCall.successRaw {
                    try {
                        onParse(it, text, mItem)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        // ui_pos defaults to -1 when the item is null, and that value skips the
                        // row refresh.
                        if ((mItem?.ui_pos ?: -1) >= 0)
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: -1)
                        handOverBtnRefresh()
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0)
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: -1)
                    handOverBtnRefresh()
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0)
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: -1)
                    handOverBtnRefresh()
                }
            }
    }
}

/*
 * Bottom popup that lists vouchers for a payment and lets the user pick one or clear the pick.
 * onCreate wires the views and adapter, then requestInfo posts to the voucher list endpoint with
 * mItem's payType. It keeps only vouchers the amount in mPayParam can absorb and refills the
 * mListData list the adapter renders. The chosen voucher is written into mItem.mVouchers before
 * dismissing, so mPayParam and mItem must be set before the popup is created. The loading layout
 * moves between loading, content, empty and error states, and retry calls requestInfo again.
 */
package net.selvobex.lk.vena.goods_deal.pop

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ListView
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.model.AndroidDealBeanListItem
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.util.listview_adapter.CommonListviewAdapter
import net.selvobex.lk.vena.funds.util.listview_adapter.ListviewViewHolder
import net.selvobex.lk.vena.hook.LKAccording

class VouchersListPop(context: Context) : BottomPopupView(context) {
    companion object {
        private const val TAG = "VouchersListPop"
    }

    var mPayParam: DealParam? = null
    var mItem: AndroidDealBeanListItem? = null

    /**
     * True only for a one-item list whose amount leaves the payment unchanged, as a 0.0 voucher
     * does. Such a list has nothing selectable, so it is shown as empty.
     */
    private fun invalid(mLs: List<VouchersItem>): Boolean {
        if (mLs.size == 1) {
            val vou = mLs[0]
            val d = VouchersItem().getPayParamMoney(mPayParam?.money ?: "")
            return d - vou.money == d
        }
        return false
    }

    private var mLoading: LoadingLayout? = null
    private var mList: ListView? = null
    private var mListData = ArrayList<VouchersItem>()

    private var mAdapter: CommonListviewAdapter<VouchersItem>? = null
    override fun getImplLayoutId(): Int {
        return R.layout.pop_vouchers_list
    }

    override fun getPopupHeight(): Int {
        return SizeUtils.dp2px(240f)
    }

    override fun getPopupWidth(): Int {
        return LKAccording.onScreenWidth()
    }

    override fun onCreate() {
        super.onCreate()
        val mBackgroundView = findViewById<View>(R.id.mBackground)
        mBackgroundView?.setOnClickListener { dismiss() }

        val mFrameView = findViewById<View>(R.id.mFrame)
        mFrameView?.apply {
            val layoutParams = layoutParams
            // The frame takes 60% of the screen width, for example 648 px on a 1080 px screen.
            layoutParams.width = (LKAccording.onScreenWidth() * 0.6).toInt()
            this.layoutParams = layoutParams
        }

        mLoading = findViewById<LoadingLayout>(R.id.mLoading)

        mList = findViewById(R.id.mListView)
        mAdapter = object : CommonListviewAdapter<VouchersItem>(
            context, R.layout.pop_vouchers_list_item, mListData
        ) {
            // Both text views get the name. mText shows for vouchers with an amount and mText2 for
            // zero-amount ones. mText is marked selected only when the ids match and are
            // non-empty, so blank ids never count as selected.
            override fun convert(viewHolder: ListviewViewHolder?, item: VouchersItem?, position: Int) {
                viewHolder?.setText(R.id.mText, item?.name?:"")
                    ?.setText(R.id.mText2, item?.name?:"")
                    ?.setVisible(R.id.mText, item?.money != 0.0)
                    ?.setVisible(R.id.mText2, item?.money == 0.0)
                    ?.setViewSelected(R.id.mText,(item?.id ?: "") == (mItem?.mVouchers?.id ?: "")&&(item?.id?.length?:0)>0)
            }
        }
        mList?.adapter = mAdapter

        mList?.setOnItemClickListener { _, _, position, _ ->
            val item = mListData[position]
            // Zero-amount vouchers are display-only and ignore taps.
            if (item.money==0.0)return@setOnItemClickListener
            // Tapping the already selected voucher clears the selection
            if ((item.id?:"") == (mItem?.mVouchers?.id ?: "")&&(item.id?.length?:0)>0) {
                mItem?.mVouchers = null
                dismiss()
                return@setOnItemClickListener
            }
            // The pick is stored on the shared mItem rather than returned.
            mItem?.mVouchers = item
            dismiss()
        }

        requestInfo()
        mLoading?.setRetryListener {
            requestInfo()
        }
    }
    private fun requestInfo() {
        // The amount is parsed once per request; a missing or malformed amount gives 0.0.
        val d = VouchersItem().getPayParamMoney(mPayParam?.money ?: "")
        mLoading?.showLoading()
        post("/vouchersList")
            .addParam("payType", mItem?.payType ?: "")
            .asyncObj<VouchersWrapper>(ModulesClazz(VouchersWrapper::class.java)) { res ->
                mLoading?.showContent()
                res.successRaw { json ->
                    if (json.length==0){
                        Log.d(TAG, "requestInfo: successRaw showEmpty")
                        mLoading?.mEmptyText = LKAccording.getContext().getString(R.string.no_vouchers)
                        mLoading?.showEmpty()
                    }
                }
                res.success<VouchersWrapper> { model ->
                    // Keep only vouchers usable for the current amount
                    val newList = ArrayList<VouchersItem>()
                    val origin = model.list ?: emptyList()
                    origin.forEach {
                        // Keeps vouchers smaller than the amount and zero-amount ones. With d =
                        // 100, a 30 voucher stays (70 > 0), a 100 voucher is dropped (0), and a 0
                        // voucher stays (100 == 100). With d = 0, only zero-amount vouchers
                        // survive.
                        if (d - it.money > 0 || d - it.money == d) {
                            newList.add(it)
                        }
                    }
                    // This is the same list instance the adapter was built with, so refilling it
                    // in place keeps them in sync and notifyDataSetChanged redraws.
                    mListData.clear()
                    mListData.addAll(newList)
                    mAdapter?.notifyDataSetChanged()
                    if (newList.isEmpty() || invalid(newList)) {
                        Log.d(TAG, "requestInfo: ")
                        mLoading?.mEmptyText = LKAccording.getContext().getString(R.string.no_vouchers)
                        mLoading?.showEmpty()
                    }
                }
                res.failure {
                    Log.d(TAG, "requestInfo: failure")
                    mLoading?.showError()
                }
            }
    }
}

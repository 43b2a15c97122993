/*
 * Shows the header of the charge list: a horizontal strip of account types and the receiving,
 * account, remark and money details of the selected type. The data and the selected index live on
 * the `info` of the bean returned by `mEntityIdeal`, so every lookup calls that supplier again and
 * sees whatever the caller holds. The caller sets `mEntityIdeal`, then calls `upData`. A click
 * stores the new index, redraws the strip, calls `mCallback` and refreshes the texts. Item add,
 * remove and query calls all delegate to the selected type.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.xview.LineLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBeanFameAccountType
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem

class ChargeFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    LineLayout(context, attrs, defStyle),
    OnItemClickListener {

    private val receiving: TextView
    private val account: TextView
    private val remark: TextView

    private val money: TextView
    private val to_money: TextView

    private val accountTypeList: RecyclerView
    private var mAccountTypeAdapter: KBaseQuickAdapter<ChargeBeanFameAccountType>? = null

    /**
     * This supplies the bean. While it is unset, the selected index is -1 and most calls do
     * nothing.
     */
    var mEntityIdeal: (() -> ChargeBean?)? = null
    /**
     * This is invoked after `upData` and after each account-type click.
     */
    var mCallback: (() -> Unit)? = null

    init {
        inflate(context, R.layout.lk_charge_fragment_list_header, this)
        receiving = findViewById(R.id.receiving)
        account = findViewById(R.id.account)
        remark = findViewById(R.id.remark)
        money = findViewById(R.id.money)
        to_money = findViewById(R.id.to_money)
        // 首页 充值打赏 选择  余额宝 等 选项
        accountTypeList = findViewById(R.id.accountTypeList)
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList?.setHasFixedSize(true)
        mAccountTypeAdapter = object : KBaseQuickAdapter<ChargeBeanFameAccountType>(
            R.layout.lk_charge_fragment_money_type
        ) {
            // A row is highlighted when its position equals the stored index, so changing the
            // index requires rebinding every row.
            override fun convert(holder: KBaseViewHolder?, item: ChargeBeanFameAccountType?) {
                super.convert(holder, item)
                holder
                    ?.setText(R.id.mAccountTv, item?.name)
                    ?.setViewSelect(
                        R.id.mAccountTv,
                        accountTypeListIndexOfSelected() == holder?.layoutPosition
                    )
            }
        }
        accountTypeList?.adapter = mAccountTypeAdapter
        mAccountTypeAdapter?.setOnItemClickListener(this)
        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener {
            onCopy()
        }
    }

    private fun onCopy() {
        // Inside `apply`, `account` resolves to the selected type's account string, not the
        // `TextView` field. With no selection, nothing is copied.
        accountTypeSelectedItem()?.apply {
            ClipboardUtils.copyText(account)
            ToastView.toastInfo(
                LKAccording.getContext(),
                LKAccording.getContext().getString(R.string.lk_july_copy)
            )
        }
    }

    private fun refreshTv() {
        // With no selection, the texts keep their previous values.
        if (accountTypeListIndexOfSelected() < 0) return
        val type = accountTypeSelectedItem()
        receiving.text = type?.receiving
        account.text = type?.account
        remark.text = type?.remark
        // A null or empty list clears the money.
        upDataMoney(type?.chargeItemSelectedList?.firstOrNull())
    }

    @Suppress("Unused")
    fun upData() {
        // Inside `apply`, `accountTypeList` and the index belong to `info`. Every item with
        // `isDefault` "1" overwrites the index, so defaults at 0 and 2 select 2. With no default,
        // the previous index remains.
        mEntityIdeal?.invoke()?.info?.apply {
            accountTypeList?.forEachIndexed { index, chargeBeanFameAccountType ->
                if (chargeBeanFameAccountType.isDefault == "1") {
                    accountTypeListIndexOfSelected = index
                }
            }
            // The list reaches the adapter only when an index is set. Otherwise the strip keeps
            // its old rows.
            if (accountTypeListIndexOfSelected() >= 0)
                mAccountTypeAdapter?.setList(accountTypeList)
        }
        refreshTv()
        mCallback?.invoke()
    }

    fun upDataMoney(item: ChargeItem?) {
        // Only `money` is cleared. `to_money` keeps its last text.
        if (item == null) {
            money.text = ""
            return
        }
        val accountType = accountTypeSelectedItem()
        // The item is linked to the selected type before that type computes the amounts.
        item.parent = accountType
        try {
            money.text = accountType?.toAccountNum()
            to_money.text = accountType?.toMoney()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This returns -1 when the supplier, the bean or `info` is null.
     */
    fun accountTypeListIndexOfSelected(): Int =
        mEntityIdeal?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1

    fun accountTypeSelectedItem(): ChargeBeanFameAccountType? {
        val accountTypeListIndexOfSelected = accountTypeListIndexOfSelected()
        if (accountTypeListIndexOfSelected >= 0) {
            // The index comes from the bean but the item comes from the adapter, so both must hold
            // the same list as set by `upData`.
            return mAccountTypeAdapter?.getItem(accountTypeListIndexOfSelected)
        }
        return null
    }

    fun addItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.addItem(item)
    }

    fun removeItem(item: ChargeItem?) {
        accountTypeSelectedItem()?.remove(item)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // With a null `info`, the position is not stored and the selection stays unchanged.
        mEntityIdeal?.invoke()?.apply {
            info?.accountTypeListIndexOfSelected = position
        }
        mAccountTypeAdapter?.notifyDataSetChanged()
        // The callback runs before `refreshTv`, so it sees the new index but the old texts.
        mCallback?.invoke()
        refreshTv()
    }

    /**
     * This is false when no type is selected.
     */
    fun containItem(item: ChargeItem?): Boolean =
        accountTypeSelectedItem()?.containsItem(item) ?: false

    fun isHaveAddCus(): Boolean =
        accountTypeSelectedItem()?.isHaveCus() ?: false
}

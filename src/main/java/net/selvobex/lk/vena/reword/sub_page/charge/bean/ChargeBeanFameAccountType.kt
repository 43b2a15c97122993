/*
 * Holds one transfer option and the payment items chosen from it, and totals those items. Each
 * method reads the selection through chargeItemSelectedList, which creates an empty list when
 * mChargeItemSelected is null. addItem enforces the selection rules. Picking the custom item (pay
 * id "-1") clears every other item, and picking a regular item drops the custom one. An item whose
 * pay id is already selected replaces the old entry instead of being added twice. toMoney and
 * toAccountNum then add up the selection as local-currency and dollar strings.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * 动账模块
 */
data class ChargeBeanFameAccountType(

  /**
   * 记录id
   */
  @SerializedName("transfer_id")
  val transfer_id: String? = null,

  /**
   * 名字
   */
  @SerializedName("name")
  val name: String? = null,

  /**
   * 地址
   */
  @SerializedName("address")
  val address: String? = null,

  /**
   * 收款人名字
   */
  @SerializedName("receiving")
  val receiving: String? = null,

  /**
   * 账号
   */
  @SerializedName("account")
  val account: String? = null,

  /**
   * 备注
   */
  @SerializedName("remark")
  val remark: String? = null,

  /**
   * 是否是默认展示
   */
  @SerializedName("isDefault")
  val isDefault: String? = null,

  /**
   * 币种
   */
  @SerializedName("currency")
  val currency: String? = null,

  /**
   * 选中的支付方式
   */
  @SerializedName("mChargeItemSelected")
  var mChargeItemSelected: MutableList<ChargeItem>? = ArrayList(),

  /**
   * 可选择的钱的列表
   */
  @SerializedName("moneyList")
  val moneyList: List<ChargeItem>? = null,
) {

  /**
   * A null item leaves the selection unchanged.
   */
  fun addItem(item: ChargeItem?) {
    if (null == item) {
      return
    }

    //添加不可维护
    if (item.isCus()) {
      //添加不可维护
      chargeItemSelectedList.clear()
    } else {
      // A regular item and the custom item never stay selected together, so adding a regular item
      // removes the custom one first.
      val pos = itemCusIndex()
      val chargeItemSelected = chargeItemSelectedList
      //判断是否有不可维护
      if (pos >= 0) {
        //删除不可维护
        remove(chargeItemSelected[pos])
      }
    }

    //是否已经存在了
    if (!containsItem(item)) {
      chargeItemSelectedList.add(item)
    } else {//如果已经存在了，则更换
      val chargeItemSelected = chargeItemSelectedList
      // run with return@run stops at the first matching pay id. containsItem has already found
      // that id, so pos ends at a valid index.
      var pos = -1
      run {
        chargeItemSelected.forEachIndexed { i, bean ->
          if (bean.payId() == item.payId()) {
            pos = i
            return@run
          }
        }
      }

      if (pos >= 0) {
        //替换为新的
        chargeItemSelected[pos] = item
      }
    }
  }

  /**
   * 检查是否包含自定义了
   */
  fun isHaveCus(): Boolean {
    return itemCusIndex() >= 0
  }

  /**
   * 自定义的id是-1
   */
  private fun itemCusIndex(): Int {
    val chargeItemSelected = chargeItemSelectedList

    chargeItemSelected.forEachIndexed { _index: Int, bean: ChargeItem ->
      if (bean.isCus()) {
        return _index
      }
    }
    return -1
  }

  fun containsItem(item: ChargeItem?): Boolean {
    chargeItemSelectedList.forEach { bean ->
      if (bean.payId() == item?.payId()) {
        return true
      }
    }
    return false
  }

  fun remove(item: ChargeItem?) {
    if (null == item) return
    // containsItem compares pay ids, while the list removal matches by equality of the whole item.
    if (!containsItem(item)) return

    chargeItemSelectedList.remove(item)
  }

  /**
   * Example: two of an item at money "5.5" plus a custom item with mCusMoney "3" gives 11.0 + 3.0,
   * shown as "14.00" followed by currency.
   */
  fun toMoney(): String {
    var moneyTotal = 0.0
    for (bean in chargeItemSelectedList) {
      moneyTotal += if (bean.isCus()) {
        val money = bean.mCusMoney
        money?.toDouble() ?: 0.0
      } else {
        // goodsNumText raises counts below 1 to 1 before they are multiplied.
        val number = bean.goodsNumText().toInt()
        val money = bean.money
        number * (money?.toDouble() ?: 0.0)
      }
    }

    return "${String.format("%.2f", moneyTotal)}${currency}"
  }

  fun toAccountNum(): String {
    var moneyTotal = 0.0
    for (bean in chargeItemSelectedList) {
      moneyTotal += if (bean.isCus()) {
        val usdMoney = bean.mCusMoneyRate
        usdMoney?.toDouble() ?: 0.0
      } else {
        val number = bean.goodsNumText().toInt()
        val usdMoney = bean.usdMoney
        number * (usdMoney?.toDouble() ?: 0.0)
      }
    }

    // Unlike toMoney, a total of zero or less gives an empty string instead of "0.00$".
    if (moneyTotal > 0) {
      return "${String.format("%.2f", moneyTotal)}$"
    }

    return ""
  }

  fun cusItem(): ChargeItem? {
    val pos = itemCusIndex()
    if (pos >= 0) return chargeItemSelectedList[pos]
    return null
  }

  /**
   * The getter stores the new list back into mChargeItemSelected, so later changes land in the
   * field.
   */
  val chargeItemSelectedList: MutableList<ChargeItem>
    get() = mChargeItemSelected ?: ArrayList<ChargeItem>().also { mChargeItemSelected = it }
}

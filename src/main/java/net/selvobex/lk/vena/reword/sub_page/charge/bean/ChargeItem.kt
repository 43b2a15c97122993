/*
 * One payment entry in a transfer option. It is either a regular item priced by money and usdMoney
 * times goods_num, or the custom item carrying user-entered amounts. parent supplies the currency
 * suffix that onMoney appends.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * 动账模块中的支付方式类
 */
data class ChargeItem(

  /**
   * 父亲列表（动账活动）
   */
  @SerializedName("parent")
  var parent: ChargeBeanFameAccountType? = null,

  /**
   * 支付id（自定义的是-1）
   */
  @SerializedName("pay_id")
  val pay_id: String? = null,

  /**
   * 支付名
   */
  @SerializedName("name")
  val name: String? = null,

  /**
   * 钱
   */
  @SerializedName("money")
  var money: String? = null,

  /**
   * 美元钱
   */
  @SerializedName("usdMoney")
  var usdMoney: String? = "0",

  /**
   * 自定义钱
   */
  @SerializedName("mCusMoney")
  var mCusMoney: String? = "0",

  /**
   * 自定义美元
   */
  @SerializedName("mCusMoneyRate")
  var mCusMoneyRate: String? = "0",

  /**
   * 自定义单位兑率
   */
  @SerializedName("mCusMoneyUnit")
  var mCusMoneyUnit: String? = "0",

  /**
   * 数量
   */
  @SerializedName("goods_num")
  var goods_num: Int = 1,

  /**
   * UI使用参数
   */
  @SerializedName("ui_pos")
  var ui_pos: Int = -1,
) {

  companion object {
    private val TAG = "ChargeBeanFile"
  }

  /**
   * 是不是自定义的编码
   */
  fun isCus(): Boolean {
    // A null or empty pay_id also counts as custom, because payId maps it to "-1".
    return "-1" == payId()
  }

  /**
   * 自定义的钱是否为空或0
   */
  fun isCusMoneyZero(): Boolean {
    // Only the literal "0" counts as zero, so "0.00" does not.
    return mCusMoney == null || "" == mCusMoney || "0" == mCusMoney
  }

  /**
   * 获取钱的格式
   */
  fun onMoney(): String {
    return if (!isCus()) {
      "${money}${parent?.currency}"
    } else {
      // A custom item with no amount entered shows nothing instead of a bare currency.
      if (isCusMoneyZero()) {
        return ""
      }
      "${mCusMoney}${parent?.currency}"
    }
  }

  /**
   * 获取支付id
   */
  fun payId(): String {
    return if (!pay_id.isNullOrEmpty()) {
      pay_id
    } else {
      "-1"
    }
  }

  /**
   * 获取商品数目String
   */
  fun goodsNumText(): String {
    // Reading the count also repairs it: a stored 0 or negative value is saved as 1.
    if (goods_num < 1) {
      goods_num = 1
    }
    return goods_num.toString()
  }

  /**
   * 设置商品的数量
   */
  fun setGoodsNum(num: String?) {
    if (num?.isNotEmpty() == true) {
      // Non-numeric text such as "abc" leaves goods_num unchanged. "0" is stored as 0, and
      // goodsNumText later turns it into 1.
      try {
        goods_num = num.toInt()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}

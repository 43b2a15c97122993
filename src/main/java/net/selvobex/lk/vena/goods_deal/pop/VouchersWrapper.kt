/*
 * Gson wrapper for the voucher list response; list is null when absent.
 */
package net.selvobex.lk.vena.goods_deal.pop

import com.google.gson.annotations.SerializedName

data class VouchersWrapper(
    @SerializedName("list")
    val list: List<VouchersItem>? = null
)

/*
 * Gson model for a payment panel: a list of AndroidDealBeanListItem plus voucher and payment
 * display strings. The amount and visibility come as strings, and money() and isPayISShow() turn
 * them into a number and a flag.
 */
package net.selvobex.lk.vena.extra_helper.trade.model

import com.google.gson.annotations.SerializedName

data class PayBeanList(
    @SerializedName("list") val list: List<AndroidDealBeanListItem>,
    @SerializedName("vouchersname") val vouchersname: String? = "",
    @SerializedName("vouchersselect") val vouchersSelect: String? = "",
    @SerializedName("vouchersdec") val vouchersDec: String? = "",
    @SerializedName("vouchersicon") val vouchersIcon: String? = "",
    @SerializedName("paymoney") val paymoney: String? = "",
    @SerializedName("payname") val payname: String? = "",
    @SerializedName("payisshow") val payisshow: String? = "",
) {
    /**
     * Anything that fails the pattern or the parse becomes 0.0, so callers never see an exception.
     */
    private fun getPayParamMoney(payParam: String): Double {
        return if (payParam.isNumberOrDotOnly()) {
            try {
                payParam.toDouble()
            } catch (e: Exception) {
                0.0
            }
        } else {
            0.0
        }
    }

    private fun String.isNumberOrDotOnly(): Boolean {
        return this.matches("^(?=.*\\d)[0-9.]+$".toRegex())
    }

    fun isPayISShow(): Boolean {
        // Only the exact string "1" counts as shown. Null, "" or "true" all give false.
        return "1" == payisshow
    }

    fun money(): Double {
        return getPayParamMoney(paymoney ?: "")
    }
}

/*
 * Gson-mapped voucher record whose string amount is turned into a Double, with 0.0 for anything
 * that is not purely digits and dots.
 */
package net.selvobex.lk.vena.goods_deal.pop

import com.google.gson.annotations.SerializedName

data class VouchersItem(
    @SerializedName("vname")
    val name: String? = "",
    @SerializedName("vouchersid")
    val id: String? = "",
    @SerializedName("vmoney")
    val vmoney: String? = ""
){
    private fun isNumberOrDotOnly(str: String): Boolean {
        val regex = "^(?=.*\\d)[0-9.]+$".toRegex()
        return regex.matches(str)
    }
    val money get() = getPayParamMoney(vmoney?:"")
    fun getPayParamMoney(str: String): Double {
        return if (isNumberOrDotOnly(str)) {
            try {
                str.toDouble()
            } catch (e: Exception) {
                return 0.0
            }
        } else {
            0.0
        }
    }
}

/*
 * Gson model of the charge info: a payment description title and text, an account type list, and a
 * mutable selected index into it, which stays -1 when absent.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFame(
    @SerializedName("payDescriptionTitle") val payDescriptionTitle: String? = null,
    @SerializedName("payDescription") val payDescription: String? = null,
    @SerializedName(
        "accountTypeListIndexOfSelected"
    ) var accountTypeListIndexOfSelected: Int = -1,
    @SerializedName("accountTypeList") val accountTypeList: List<ChargeBeanFameAccountType>? = null
)

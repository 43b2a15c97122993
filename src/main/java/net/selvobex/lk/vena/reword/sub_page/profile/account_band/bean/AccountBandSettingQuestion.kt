/*
 * Gson-mapped question entry that carries an id, a title and a description, each kept as a String.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
)

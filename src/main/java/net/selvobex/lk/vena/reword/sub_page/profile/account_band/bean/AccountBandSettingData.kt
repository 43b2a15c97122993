/*
 * Gson-mapped response holding two optional lists, bind-setting entries and question entries;
 * either stays null when its key is missing.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list")
    val list: List<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList: List<AccountBandSettingQuestion>? = null,
)

/*
 * Gson-mapped bind-setting entry in which every field is kept as a String, with String constants
 * held in its companion.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingList(
    @SerializedName("id")
    val id: String,
    @SerializedName("noLogin")
    val noLogin: String,
    @SerializedName("logined")
    val logIn: String,
    @SerializedName("islogin")
    val isLogin: String,
    @SerializedName("name")
    val name: String,
) {
    companion object {
        /**
         * 当前账号是否已绑定 已绑定
         */
        const val onBandOver = "1"
        const val Line = "2"
        const val Google = "3"
        const val Mobile = "4"
        const val Twitter = "5"
        const val FaceBook = "1"
    }
}

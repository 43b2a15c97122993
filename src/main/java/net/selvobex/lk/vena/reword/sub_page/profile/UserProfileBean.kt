/*
 * Gson-mapped profile payload: image strings, an unread message count, nickname, currency and
 * money as text, uid, and an optional list of UserProfileFun entries.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import com.google.gson.annotations.SerializedName

data class UserProfileBean(
        @SerializedName("userAvatarImages") val userAvatarImages: String,
        @SerializedName("systemMessageImages") val systemMessageImages: String,
        @SerializedName("messageNum") val messageNum: Int,
        @SerializedName("backgroundImages") val backgroundImages: String,
        @SerializedName("nick") val nick: String,
        @SerializedName("currency") val currency: String,
        @SerializedName("money") val money: String,
        @SerializedName("uid") val uid: String,
        @SerializedName("list") val list: List<UserProfileFun>? = null
)

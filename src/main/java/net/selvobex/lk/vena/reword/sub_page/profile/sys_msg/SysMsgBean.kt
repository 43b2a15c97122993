/*
 * Holds one system message as parsed by Gson, with each JSON key mapped to the property of the
 * same name.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
    @SerializedName("title") val title: String,
    @SerializedName("avatarImages") val avatarImages: String,
    @SerializedName("date") val date: String,
    @SerializedName("content") val content: String
) {
}

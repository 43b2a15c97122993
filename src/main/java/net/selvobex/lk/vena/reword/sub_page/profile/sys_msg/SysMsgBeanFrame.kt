/*
 * A Gson wrapper that holds the system message list taken from a response's list key.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
    @SerializedName("list") val list: List<SysMsgBean>
) {

}

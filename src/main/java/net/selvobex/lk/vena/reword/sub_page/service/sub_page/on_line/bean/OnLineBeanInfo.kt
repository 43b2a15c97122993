package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /serviceWorkOrderChatInfo.
 */
data class OnLineBeanInfo(
    @SerializedName("info")
    val info: OnLineBean?,
)

package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /serviceWorkOrderChatAdd.
 */
data class ChatAddListBean(
    @SerializedName("list")
    val list: MutableList<ChatAddBean>,
)

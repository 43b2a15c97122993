package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /serviceWorkOrderChatListPre and /serviceWorkOrderChatListNext. readList maps chat id to
 * read-status text; dataTime is in seconds.
 */
data class ChatListBeanLs(
    @SerializedName("list")
    val list: List<ChatListBean>?,
    @SerializedName("readList")
    val readList: Any?,
    @SerializedName("dataTime")
    val dataTime: Int,
    @SerializedName("info")
    val info: OnLineBean?,
)

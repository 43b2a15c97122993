package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

data class ServiceMsgVideoBean(@SerializedName("mChatModel")
                                   override var mChatModel: ChatListBean?
                               ) :OnLineMsgBean {
    // Written by Gson as "itemType": the chat cache reads it back to pick this class.
    private val itemType = onItemType()
    /**
     * Item types must stay unique across beans, since onCreate takes the first bean that matches.
     */
    override fun getItemType(): Int= onItemType()

    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMsgVideo
    }
}

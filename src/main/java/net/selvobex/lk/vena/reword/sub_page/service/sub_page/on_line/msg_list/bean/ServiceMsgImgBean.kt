package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * This is not a data class, so equality is by identity even when two beans share a model.
 */
class ServiceMsgImgBean(@SerializedName("mChatModel")
                        override var mChatModel: ChatListBean?
                        ) : OnLineMsgBean {
    // Written by Gson as "itemType": the chat cache reads it back to pick this class.
    private val itemType = onItemType()
    override fun getItemType(): Int = onItemType()


    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMsgImg
    }

}

package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

data class UserMsgImgBean(@SerializedName("mChatModel")
                          override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    // Written by Gson as "itemType": the chat cache reads it back to pick this class.
    private val itemType = onItemType()


    companion object {
        fun onItemType() = OnLineMsgBean.UserMsgImg
    }


    /**
     * Only user messages that pass isImg get this type, and isImg is checked before isTxt.
     */
    override fun getItemType()= onItemType()

}

/*
 * Row bean for a user text message, reporting type 1000 through a field set at construction.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean

data class UserMsgBean(@SerializedName("mChatModel")
                       override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    /**
     * Filled from onItemType at construction; getItemType reads this field rather than calling
     * onItemType.
     */
    private val itemType = onItemType()

    override fun getItemType(): Int = itemType
    companion object {
        fun onItemType() = OnLineMsgBean.UserMsg
    }

}

/*
 * Contract the chat screen implements for DataRepository: it receives new messages, older messages
 * and read states, and returns the first, last and unread chats used to build requests.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean.ChatListBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

interface DataRepositoryCallback {

    fun chatListLooper(ls: List<OnLineMsgBean>)

    fun chatFormer(ls: List<OnLineMsgBean>)

    fun chatList(ls: List<OnLineMsgBean>)

    fun refreshReadList(readList: Map<String, String>)

    fun getChatListUnRead(): List<ChatListBean>

    fun getLastChat(): ChatListBean?

    fun getFirstChat(): ChatListBean?
}

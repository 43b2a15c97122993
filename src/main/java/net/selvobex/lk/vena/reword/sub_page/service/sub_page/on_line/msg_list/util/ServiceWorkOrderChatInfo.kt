/*
 * Told when chat info has loaded, or given the error message.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {

    fun onSuccess()

    fun onError(msg: String)
}

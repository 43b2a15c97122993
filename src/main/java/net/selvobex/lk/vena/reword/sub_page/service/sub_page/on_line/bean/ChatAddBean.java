package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean;

/**
 * A message just added by /serviceWorkOrderChatAdd; read like any chat message.
 */
public class ChatAddBean extends ChatListBean {
}

/*
 * Binds an emoji message row: the trimmed content is loaded as an image URL into mEmj, beside the
 * sender nick, time and avatar. It registers no clickable children, so this provider handles no
 * taps on these rows.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean

/**
 * 描述：Conv答复数据类型
 */
class ServiceMsgEmjProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_emj_msg_bean
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // With no holder, the position stored on the model falls back to 0. A null model leaves
        // the emoji URL empty.
        chatModel?.uiPos = helper?.layoutPosition ?: 0
        val s = chatModel?.content ?: ""
        helper?.setImageNetUrl(R.id.mEmj, s.trim())
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }
}

/*
 * Binds a plain text message row and copies its text to the clipboard on a long press of that
 * text. convert shows the trimmed content with sender nick, time and avatar, and tags the bubble
 * with that text. onChildLongClick acts only on mTitle, the id registered in init.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bubble.BubbleLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean

/**
 * 描述：Conv答复数据类型
 */
class ServiceMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

  init {
      addChildLongClickViewIds(R.id.mTitle)
  }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_msg_bean
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        chatModel?.uiPos = helper?.layoutPosition ?: 0
        val s = chatModel?.content ?: ""
        helper?.setText(R.id.mTitle, s.trim())
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider ${s.trim()}"
    }

    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    /**
     * Copies the trimmed content field, which is the same text the title view shows; a null model
     * copies an empty string. The return value comes from the superclass call, so whether the long
     * press is consumed is decided there.
     */
    override fun onChildLongClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int): Boolean {
        when (view.id) {
            R.id.mTitle -> {
                val chatModel = data.mChatModel
                ClipboardUtils.copyText((chatModel?.content ?: "").trim())
                ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
            }
        }
        return super.onChildLongClick(helper, view, data, position)
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // measure(0, 0) gives unspecified specs on both axes, so the bubble is measured at its
        // content size on each attach.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }
}

/*
 * Shows a message row for text the user sent, and copies that text on a long press. convert binds
 * the trimmed content, the time, the read status and the avatar, saves the layout position on the
 * chat model, and tags the bubble with the content. Because init registers mTitle, long presses on
 * the title reach onChildLongClick. That method copies the same trimmed text and shows a toast.
 * Each time a row is attached to the window, its bubble layout is measured again.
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
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean

/**
 * @ClassName: 用户端消息
 */
class UserMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    init {
        // Without this registration, long presses on the title would never reach onChildLongClick.
        addChildLongClickViewIds(R.id.mTitle)
    }

    override fun getItemViewType(): Int =
        UserMsgBean.onItemType()

    override fun getLayoutId(): Int =
        R.layout.lk_july_provider_user_msg


    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // With no holder, the position falls back to 0.
        chatModel?.uiPos = helper?.layoutPosition ?: 0

        val contentStr = (chatModel?.content ?: "").trim()

        // 通常是转换数据
        helper?.setText(R.id.mTitle, contentStr)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, chatModel?.readStatusText)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.run {
            // The tag is the provider name, a space and the text; for example, content " hi "
            // gives "UserMsgProvider hi".
            tag = "UserMsgProvider $contentStr"
        }
    }

    override fun onChildLongClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ): Boolean {
        when (view.id) {
            R.id.mTitle -> {
                // 长按复制内容
                val mChatModel = data.mChatModel
                val contentStr = (mChatModel?.content ?: "").trim()
                // Copies exactly the text shown in mTitle, trimmed in the same way as in convert.
                ClipboardUtils.copyText(contentStr)
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_july_copy)
                )
            }
        }
        // The method returns the superclass result instead of true, so KBaseItemProvider decides
        // whether the long press counts as consumed.
        return super.onChildLongClick(helper, view, data, position)
    }


    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the bubble measures
        // to its content size each time it is attached.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }
}

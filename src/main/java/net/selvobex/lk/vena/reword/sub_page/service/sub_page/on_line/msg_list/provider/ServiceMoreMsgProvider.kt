/*
 * Binds a message card row showing title, sender nick, time, description and avatar, and opens a
 * ServiceMoreMsgPop for the message's questionId when the card or its pop text is tapped. convert
 * fills the views from mChatModel and records the row position on it. onChildClick handles just
 * the two ids registered in init. onViewAttachedToWindow re-measures the bubble each time the row
 * is attached.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bubble.BubbleLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop

/**
 * 描述：Conv答复数据类型
 */
class ServiceMoreMsgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }
  /**
   * onChildClick is only called for ids registered here, so a new tappable view must be added to
   * this list too.
   */
  init {
      addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
  }
    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_more_msg_bean
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // With no holder, the position stored on the model falls back to 0.
        chatModel?.uiPos = helper?.layoutPosition ?: 0
        // An empty title falls back to the trimmed content
        val s = if (chatModel != null && chatModel.title?.isEmpty() == true) {
            chatModel.content.trim()
        } else {
            // A null title, or a null model, leaves s null, so the title view is set to null and
            // the content is not used.
            chatModel?.title
        }
        helper?.setText(R.id.mTitle, s)?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setText(R.id.mDes, chatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
        // The tag holds the shown title: for example "ServiceMoreMsgProvider Hi" when the title is
        // empty and the content is " Hi ".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMoreMsgProvider $s"
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mBubbleLayout,
            R.id.mPopTv-> {
                Log.d(TAG, "onChildClick: ")
                // Debounced, so a quick double tap opens one popup, not two.
                if (DebouncingUtils.isValid(view)) {
                    val chatModel = data.mChatModel
                    val popView = ServiceMoreMsgPop(context).apply {
                        this.questionId = chatModel?.questionId ?: ""
                    }
                    // The bounds come from the attach fragment's view when there is one. Otherwise
                    // the width is 70% of the app screen width (1080 px gives 756) and the height
                    // is the full screen height. Either way, 42 dp is taken off the height.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(
                            if (adapter != null && adapter?.getAttachFragment() != null && adapter?.getAttachFragment()?.requireView() != null) {
                                adapter?.getAttachFragment()?.requireView()?.width ?: 0
                            } else {
                                (ScreenUtils.getAppScreenWidth() * 0.7F).toInt()
                            }
                        ).maxHeight(
                            ((if (adapter != null && adapter?.getAttachFragment() != null && adapter?.getAttachFragment()?.requireView() != null) {
                                adapter?.getAttachFragment()?.requireView()?.height ?: 0
                            } else {
                                ScreenUtils.getAppScreenHeight()
                            })  - SizeUtils.dp2px(42F))
                        )
                        .asCustom(popView)
                        .show()
                }
            }
        }
    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun onViewAttachedToWindow(holder: KBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // measure(0, 0) passes unspecified specs on both axes, so the bubble is measured at its
        // content size.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }

}

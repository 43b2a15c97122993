/*
 * Binds a video message row, loading the trimmed content into mVideo as an image, and opens a
 * VideoViewPop when that view is tapped. convert records the row position on the model and fills
 * the sender nick, time and avatar. onChildClick handles only mVideo, the one id registered in
 * init.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop

/**
 * 描述：Conv答复数据类型
 */
class ServiceMsgVideoProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_video_bean
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        chatModel?.uiPos = helper?.layoutPosition ?: 0
        val s = chatModel?.content ?: ""
        // The thumbnail comes from the content field, while the popup below reads the separate
        // video field.
        helper?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)?.setImageNetUrlNor(R.id.mVideo, s.trim())
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mVideo -> {
                val attachFragment = adapter?.getAttachFragment()
                // The tap is ignored unless the adapter has an attach fragment, because the popup
                // width is taken from that fragment's view. There is no screen-width fallback
                // here.
                if (DebouncingUtils.isValid(view) && attachFragment != null) {
                    val popView = VideoViewPop(context).apply {
                        val chatModel = data.mChatModel
                        // The cover and the playback path are both set from the trimmed video
                        // field; a null model or null field gives empty strings.
                        this.mVideoCoverPath = (chatModel?.video?: "").trim()
                        this.mVideoPath = (chatModel?.video?: "").trim()
                    }
                    // The height is fixed to the full app screen height, and the width is capped
                    // at the width of the fragment's view.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(attachFragment.requireView().width)
                        .maxHeight(ScreenUtils.getAppScreenHeight())
                        .popupHeight(ScreenUtils.getAppScreenHeight())
                        .asCustom(popView)
                        .show()
                }
            }
        }
    }
}

/*
 * Shows a message row for a video the user sent, and opens a video popup when its thumbnail is
 * tapped. The adapter uses this provider for items whose view type equals
 * UserVideoBean.onItemType(). convert loads the message content as the thumbnail image and saves
 * the layout position on the chat model. A tap on mVideo does nothing if it is a debounced repeat
 * or if the adapter has no attached fragment. Otherwise it builds a VideoViewPop from the model's
 * video field, as wide as the fragment's view and as tall as the app screen.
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
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop

/**
 * @ClassName: 用户端视频
 */
class UserMsgVideoProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    init {
        // Registers the thumbnail so that its taps reach onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getLayoutId(): Int =
        R.layout.lk_july_provider_user_video

    override fun getItemViewType(): Int =
        UserVideoBean.onItemType()


    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // With no holder, the position falls back to 0.
        chatModel?.uiPos = helper?.layoutPosition ?: 0

        // 通常是转换数据
        helper?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, chatModel?.readStatusText)
            ?.setImageNetUrlNor(R.id.mVideo, (chatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {

            R.id.mVideo -> {
                // 点击图标（放大）

                val attachFragment: KBasePaper? = adapter?.getAttachFragment()

                if (!DebouncingUtils.isValid(view)) return
                // Unlike the image row, there is no fallback to screen width, so without an
                // attached fragment the tap is ignored.
                if (attachFragment == null) return

                val width = attachFragment.requireView().width
                // The full app screen height is used here, with no 40dp margin taken off as in the
                // image preview.
                val height = ScreenUtils.getAppScreenHeight()

                val pop = VideoViewPop(context)
                val mChatModel = data.mChatModel
                // The cover path and the playback path both come from the same trimmed video
                // string.
                pop.mVideoCoverPath = (mChatModel?.video ?: "").trim()
                pop.mVideoPath = (mChatModel?.video ?: "").trim()

                // The height is used as both the cap and the fixed popup height, and the status
                // bar and navigation bar are turned off.
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(width)
                    .maxHeight(height)
                    .popupHeight(height)
                    .asCustom(pop)
                    .show()
            }

        }

    }

}

/*
 * Shows a message row for an image the user sent in a multi-type chat list, and opens a large
 * preview when the image is tapped. The adapter uses this provider for items whose view type
 * equals UserMsgImgBean.onItemType(). convert binds the time, the read status, the image and the
 * avatar, and saves the row's layout position on the chat model. Tapping mImg, which init
 * registers, builds an ImgPreviewPop for the same trimmed content URL. The popup is sized from the
 * attached fragment's view, or from the screen when there is none.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.list.multi.basic.KBaseItemProvider
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop

/**
 * @ClassName: 用户端图片
 */
class UserMsgImgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {

    init {
        // Only child views registered here are sent to onChildClick, so without this line taps on
        // the image would open nothing.
        addChildClickViewIds(R.id.mImg)
    }


    override fun getLayoutId(): Int =
        R.layout.lk_july_provider_user_msg_img

    override fun getItemViewType(): Int =
        UserMsgImgBean.onItemType()

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // With no holder, the position falls back to 0.
        chatModel?.uiPos = helper?.layoutPosition ?: 0

        // 通常是转换数据
        helper?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setText(R.id.mReadingStatus, chatModel?.readStatusText)
            ?.setImageNetUrlNor(R.id.mImg, (chatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ) {
        super.onChildClick(helper, view, data, position)

        if (view.id == R.id.mImg) {
            // 点击图标（放大）

            val mChatModel = data.mChatModel

            // isValid returns false for a repeat click on the same view inside the debounce
            // window, so fast double taps open a single preview.
            if (!DebouncingUtils.isValid(view)) return

            val pop = ImgPreviewPop(context)
            pop.imgUrl = (mChatModel?.content ?: "").trim()

            val attachFragment: KBasePaper? = adapter?.getAttachFragment()

            // The width is the fragment root view's width, or else 70% of the app screen width;
            // for example 1080 px gives 756 px.
            val width = attachFragment?.run {
                requireView().width
            } ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
            // For example, a 2340 px screen at density 3 leaves 2340 - 120 = 2220 px.
            val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f) // 40dp

            // The same height is used as the cap and as the fixed popup height, so the preview
            // always uses the full computed height.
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

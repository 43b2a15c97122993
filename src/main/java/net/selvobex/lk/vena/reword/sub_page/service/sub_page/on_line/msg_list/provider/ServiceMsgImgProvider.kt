/*
 * Binds an image message row whose content holds the image URL, and opens an ImgPreviewPop for
 * that URL when the image is tapped. convert loads the trimmed content into mImg and the avatar
 * into mAvatar, and records the row position on the model. onChildClick handles only mImg, the one
 * id registered in init.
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
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop

/**
 * 描述：Conv答复数据类型
 */
class ServiceMsgImgProvider : KBaseItemProvider<OnLineMsgBean, KBaseViewHolder>() {
    init {
        addChildClickViewIds(R.id.mImg)
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_provider_service_img_msg_bean
    }

    override fun convert(helper: KBaseViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        chatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, chatModel?.content?.trim() ?: "")
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun onChildClick(helper: BaseViewHolder, view: View, data: OnLineMsgBean, position: Int) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {
                // Debounced, so repeated taps within the window open no second preview.
                if (DebouncingUtils.isValid(view)) {
                    val chatModel = data.mChatModel
                    val popView = ImgPreviewPop(context).apply {
                        this.imgUrl = (chatModel?.content ?: "").trim()
                    }
                    // The width is bounded by the attach fragment's view, or by 70% of the app
                    // screen width when there is none (1080 px gives 756). The height is fixed to
                    // the screen height less 40 dp whatever the fragment is: for example, 2400 px
                    // at density 3 gives 2280.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(
                            if (adapter != null && adapter?.getAttachFragment() != null && adapter?.getAttachFragment()?.requireView() != null) {
                                adapter?.getAttachFragment()?.requireView()?.width ?: 0
                            } else {
                                (ScreenUtils.getAppScreenWidth() * 0.7F).toInt()
                            }
                        ).maxHeight(ScreenUtils.getAppScreenHeight() -  SizeUtils.dp2px(40F))
                        .popupHeight(ScreenUtils.getAppScreenHeight() -  SizeUtils.dp2px(40F))
                        .asCustom(popView)
                        .show()
                }
            }
        }
    }
}

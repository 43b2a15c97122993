/*
 * Shows a paged list of system messages under a fixed header, with a background layout behind it.
 * onNetRequest posts the current pageIndex to the message list endpoint. On success it hands the
 * parsed list to loadListData from SimpleListPaper. On failure or cancellation it switches the
 * loading view to an error with a message. The header's toolbar pops the screen, and the empty and
 * failed states rewrite the tip text in the empty view.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.hook.LKAccording

class SysMsgPaper : SimpleListPaper<SysMsgBean>() {

    override fun convertItem(helper: KBaseViewHolder?, item: SysMsgBean) {
        // Binds each row in order: the avatar from its image URL, then the title, date and content
        // text. The safe-call chain stops at the first null return.
        helper?.setImageNetUrl(R.id.mAvatar, item.avatarImages)?.setText(R.id.mTitle, item.title)?.setText(
            R.id.mDate,
            item.date
        )?.setText(R.id.mDes, item.content)
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_sys_msg_fragment_item
    }

    override fun getListEmptyView(): Int {
        return R.layout.lk_sys_msg_fragment_empty_view
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.lk_sys_msg_fragment_header)
        addBagLayout(R.layout.lk_cs_bg_layout)

        // Clicking the toolbar view pops this screen. If the header or the view is missing, no
        // listener is set.
        headerFixed?.findViewById<TextView?>(R.id.mToolbar)?.let {
            it.setOnClickListener {
                pop()
            }
        }
    }

    /**
     * Requests the current page index; success shows content before passing the page to
     * loadListData.
     */
    override fun onNetRequest() {
        "/systemMessageList".post().addParam("page", pageIndex)
            .asyncObj(modulesClazz = ModulesClazz(SysMsgBeanFrame::class.java)) { resultCall ->

                resultCall.success { response: SysMsgBeanFrame ->
                    mLoading?.showContent()
                    loadListData(response.list)
                }

                resultCall.failure {
                    // Shows the failure's own message, while a cancel always shows the fixed
                    // no-network string.
                    mLoading?.setMErrorText(it.msg)
                    mLoading?.showError()
                }
                resultCall.cancel {
                    // A cancelled request is reported with the no-network text from the app
                    // context's resources.
                    mLoading?.setMErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }

            }
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView?>(R.id.mTipTv)?.let {
            it.text = LKAccording.getContext().getText(R.string.lk_july_no_msg)
        }
    }

    override fun preFailedView(message: String?) {
        listEmptyView?.findViewById<TextView?>(R.id.mTipTv)?.let {
            // The message passed in is ignored, so the tip always reads the no-network string.
            it.text = LKAccording.getContext().getText(R.string.lk_str_not_network)
        }
    }

    companion object {
        fun newInstance(): SysMsgPaper {
            val args = Bundle()
            val fragment = SysMsgPaper()
            // The arguments bundle is empty, so the screen takes no parameters.
            fragment.arguments = args
            return fragment
        }
    }
}

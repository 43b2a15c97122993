/*
 * Lets the user type an issue, optionally attach pictures through MyIssueSendViewPanel, and submit
 * both as a work order to /serviceWorkOrderAdd. onInitView reads the title argument, filters the
 * input, builds the picture panel and routes both clickable views to onClick. Submitting shows the
 * mUpLoad view, uploads pictures first when the panel holds any, and only then posts the text plus
 * the returned picture list. A reply with a readable info.work_id replaces this screen with
 * OnLinePaper for that id; otherwise onNotify fires and the screen pops. onDestroy drops onNotify
 * and clears and detaches the panel.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.view_poss.MyIssueSendViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper

class MyIssueSendPaper : KBasePaper(), View.OnClickListener, ViewPanelProxy {

    private var mIssuePicAre: ViewPanelRootView? = null
    private var mInputEd: EditText? = null
    private var mViewHolder: MyIssueSendViewPanel? = null

    private var mTitle = ""

    /**
     * Invoked only when a successful reply has no readable work id, just before popping; set to
     * null in onDestroy.
     */
    var onNotify: (() -> Unit)? = null

    companion object {
        private const val TAG = "MyIssueSendPaper"
        private const val maxPicItem = 3

        /**
         * Stores the title under the "mTitle" key, which onInitView reads back as the back-button
         * text.
         */
        fun newInstance(mTitle: String): MyIssueSendPaper {
            val fragment = MyIssueSendPaper()
            fragment.arguments = bundleOf("mTitle" to mTitle)
            return fragment
        }
    }

    /**
     * Progress view shown when submitting starts and hidden again in the post's success, failure
     * and cancel callbacks.
     */
    private var mUpLoad: View? = null

    override fun getLayoutId(): Int {
        return R.layout.lk_my_issue_send_fragment
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // 1 上传图片
                if (mViewHolder?.imgSize?:0 > 0) {
                    mViewHolder?.uploadImg { ls ->
                        // 2 发送请求
                        onUpLoadMsg(ls)
                    }
                } else {
                    onUpLoadMsg(emptyList())
                }

            }
        }
    }

    /**
     * Sends the typed text (empty when the field is missing) and the pictures joined with the
     * default ", " separator, so ["a","b"] becomes "a, b" and no pictures becomes an empty string.
     */
    private fun onUpLoadMsg(ls: List<String>) {
        val content: String = mInputEd?.text?.toString() ?: ""
        "/serviceWorkOrderAdd".post()
            .addParam("content", content)
            .addParam("media", ls.joinToString())
            .asyncJsonString { call ->
                call.successRaw { ret ->
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_send_success))
                    mUpLoad?.visibility = View.GONE
                    try {
                        // A missing field, non-object value or non-numeric work_id throws here and
                        // takes the catch path instead of opening OnLinePaper.
                        val workId = JsonParser().parse(ret).asJsonObject.get("info").asJsonObject
                            .get("work_id").asNumber
                        val mNav = LKAccording.getContext().getString(R.string.lk_m_on_line_issue)
                        startWithPop(OnLinePaper.newInstance(mNav, workId.toString()))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        onNotify?.invoke()
                        pop()
                    }
                }
                call.failure {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                call.cancel {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // A missing argument falls back to an empty title.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        mUpLoad = view.findViewById(R.id.mUpLoad)
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById(R.id.mInputEd)
        mInputEd?.filters = arrayOf(CharFilter.issueInputFilter())
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.let {
            val panel = MyIssueSendViewPanel(_mActivity, it)
            mViewHolder = panel
            mIssuePicAre?.addViewHolder(this, panel)
        }
        mViewHolder?.attachFragment = this
        intArrayOf(
            R.id.mNavBack,
            R.id.history_hand_over
        ).forEach {
            // Ids absent from the layout are skipped by the safe call.
            view.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }
}

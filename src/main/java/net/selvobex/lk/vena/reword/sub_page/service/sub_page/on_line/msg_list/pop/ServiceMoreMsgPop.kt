/*
 * Displays the title and HTML content of one service question in a bottom popup capped at 70% of
 * the app screen height. onCreate binds the views, makes mClear dismiss the popup, then posts
 * /serviceQuestionInfo with questionId. The response is parsed into mTitle and mContent, while
 * mLoading moves from loading to either content or an error. questionId must be set before the
 * popup is created, since the request reads it at that point.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject

class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {

    /**
     * Sent as the question_id parameter of the request made from onCreate.
     */
    var questionId = ""

    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null

    override fun getImplLayoutId(): Int = R.layout.lk_july_service_more_msg_pop

    /**
     * For example, an app screen height of 2000 pixels gives a cap of 1400, and toInt drops any
     * fraction.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight()*0.7f).toInt()

    override fun onCreate() {
        super.onCreate()

        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)
        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }
        // Called after the views are bound, so the callbacks have targets to update.
        getServiceMoreMsgMore()
    }

    private fun getServiceMoreMsgMore() {
        //加载数据
        mLoading?.showLoading()
        // Each outcome leaves mLoading in one final state: content after a successful parse, or an
        // error showing either the failure message, the data exception string or, on cancel, the
        // no-network string.
        post("/serviceQuestionInfo")
            .addParam("question_id",questionId)
            .asyncJsonString { call ->
                call.successRaw { response ->
                    try {
                        // showContent runs only if parseData finishes; any exception from it, such
                        // as a body without an info object, shows the data exception text instead
                        // of crashing.
                        parseData(response)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_data_exception))
                        mLoading?.showError()
                    }
                }
                call.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                call.cancel {
                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }

    /**
     * getJSONObject throws when info is missing, which the caller turns into an error state, while
     * optString tolerates a missing title or content.
     */
    private fun parseData(json : String){
        val jsonObject = JSONObject(json).getJSONObject("info")
        mTitle?.text = jsonObject.optString("title")
        val s = jsonObject.optString("content")
        mContent?.let {
            // HtmlHttpImageGetter is given the same TextView so images in the HTML can be loaded
            // into it.
            mContent?.text = HtmlFormatter.formatHtml(
                HtmlFormatterBuilder()
                    .setHtml(s)
                    .setImageGetter(HtmlHttpImageGetter(mContent,true))
            )
        }
    }
}

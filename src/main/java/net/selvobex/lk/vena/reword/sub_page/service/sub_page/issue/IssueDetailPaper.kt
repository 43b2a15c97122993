/*
 * Shows one help question's title and HTML body, then lets the user rate it helpful or not
 * helpful. The question id arrives through the arguments set by newInstance and is read in
 * onCreate; onLazyInitView wires the clicks and calls getInfo, which fetches the question and
 * passes the JSON to parseData. A rating click calls submit, which posts the choice and, on
 * success, reloads through getInfo so that parseData redraws the buttons from the server's answer.
 * The StateLayout switches between loading, content and error throughout.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording

import org.json.JSONObject

class IssueDetailPaper : KBasePaper(), View.OnClickListener {

    /**
     * Stays empty when no argument was set, and is still sent as question_id.
     */
    private var questionId = ""

    private var mDes: TextView? = null
    private var mTitle: TextView? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mZone: View? = null

    private var mLoading: StateLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)

        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)

        // The spinner is shown right away so the screen is never blank before getInfo has an
        // answer.
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Each id is looked up in the root view and given this as its click handler; onClick then
        // tells the buttons apart by id.
        intArrayOf(R.id.mNavBack, mHelpful?.id ?: 0, mNoHelpful?.id ?: 0)
            .forEach {
                view?.findViewById<View>(it)?.setOnClickListener(this)
            }
        // Retry from the error state runs the same request again.
        mLoading?.setMRetryAction { getInfo() }
        getInfo()
    }

    /**
     * Each call resets the view to loading; on success it shows content, and on failure or cancel
     * it shows an error with text.
     */
    private fun getInfo() {
        mLoading?.showLoading()

        "/serviceQuestionInfo".post()
            .addParam("question_id", questionId)
            .asyncJsonString {
                successRaw {
                    // A missing "info" object or malformed JSON makes parseData throw, and the
                    // catch turns that into the error state with a fixed message instead of a
                    // crash.
                    try {
                        parseData(it)
                        mLoading?.showContent();
                    } catch (ex: Exception) {
                        ex.printStackTrace()

                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
                failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }

                cancel {
                    // A cancel is shown to the user as the no-network string.
                    mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mLoading?.showError()
                }
            }

    }

    /**
     * Missing "title" or "content" become empty text through optString. The body is rendered as
     * HTML, with its images loaded over HTTP into mDes.
     */
    private fun parseData(it: String) {
        val jsonObject = JSONObject(it).getJSONObject("info")

        mTitle?.text = jsonObject.optString("title")

        val content = jsonObject.optString("content")
        mDes?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder()
                .setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mDes, true))
        )

        // "1": already rated helpful, "2": already rated not helpful
        when (jsonObject.optString("types")) {
            "1" -> {
                // Once rated helpful, the other button is hidden and both are made unclickable, so
                // the rating can't be sent again.
                mNoHelpful?.visibility = View.GONE

                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false

                mHelpful?.isSelected = true

                mZone?.visibility = View.GONE
            }
            "2" -> {
                mHelpful?.visibility = View.GONE

                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false

                mNoHelpful?.isSelected = true

                mZone?.visibility = View.GONE
            }
        }
    }

    /**
     * The tag uses the same codes that parseData reads back from "types": "1" is helpful, "2" is
     * not helpful.
     */
    private fun submit(tag: String) {
        "/serviceQuestionInfoOperate".post()
            .addParam("question_id", questionId)
            .addParam("types", tag)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    // Reloading lets parseData lock the buttons according to what the server
                    // recorded.
                    getInfo()
                }
                failure {
                    // On failure or cancel only a toast is shown; the buttons stay clickable, so
                    // the user can try again.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_str_not_network))
                }
            }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.main_helpful -> {
                submit("1")
            }
            R.id.mNoHelpful -> {
                submit("2")
            }
        }
    }

    override fun getLayoutId() = R.layout.lk_july_issue_detail_fragment

    companion object {
        /**
         * Puts the id under the same "questionId" key that onCreate reads.
         */
        fun newInstance(questionId: String) = IssueDetailPaper()
            .apply {
                arguments = Bundle().apply { putString("questionId", questionId) }
            }
    }
}

/*
 * Shows a web page in a panel with an app icon, a title, a back button and an optional right-hand
 * text button. Callers set the URL and title through the chaining setters, which only store the
 * values. Those values reach the views when initView runs setUi and loads url. After loading,
 * initView polls until the page reports finished and then fades out the progress bar. Both removal
 * paths destroy the web view, and the back button triggers a removal.
 */
package com.kk.sdk.steer.web.view_holder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mWebView: KKWebView? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mProgressBar: ProgressBar? = null
    private var isHalfWidth: Boolean = false
    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = when {
            // On a 1080 px wide screen, for example, the panel is 540 px wide; the height always
            // fills the parent.
            isHalfWidth -> (ScreenUtils.getScreenWidth().times(0.5f)).toInt()
            else -> ViewGroup.LayoutParams.MATCH_PARENT
        }
        return layoutParams
    }


    companion object {
        private const val TAG = "V2WebViewViewHold"
    }


    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    fun setWebUrl(url: String): KKV2WebViewViewPanel {
        // Only stored, so it takes effect only if set before initView loads the page.
        this.url = url;
        return this
    }

    fun setTitleTxt(leftTitle: String): KKV2WebViewViewPanel {
        this.leftTitle = leftTitle
        return this
    }

    init {
        // The content starts hidden, and enterInAnim runs visibleFromLeftAnimation on it while
        // fading out the previous panel.
        mContentView?.isVisible = false
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        // Fills the icon and titles from the fields as they are at this moment.
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw,
        ).forEach { id ->
            mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
        }
        // Errors from starting the poll are printed and swallowed, so initView still finishes.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* 页面未加载完成时每 500ms 重试，完成后隐藏进度条 */
    private fun onWebViewStyle() {
        // A null web view skips polling and hides the progress bar at once. Otherwise the check
        // repeats on the web view's queue every 500 ms until isPageFinished is true.
        if (mWebView?.isPageFinished == false && mWebView != null) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        when {
            // The right-hand button is hidden while rightTitle is empty, which is its starting
            // value.
            rightTitle.isEmpty() -> mWebViewSw?.visibility = View.GONE
            else -> mWebViewSw?.visibility = View.VISIBLE
        }

    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // Both casts require the panel's context to be an Activity, and the user data is
                // cleared before that Activity finishes.
                LKAccording.userEvent().userClear(mContext as Activity)
                (mContext as Activity).finish()
            }
        }
    }


}

/*
 * Shows a web page in a panel over a parent view, with the app icon, a left title, an optional
 * right-hand action and a back button. Callers set leftTitle, rightTitle, url and isHalfWidth
 * before initView runs, because initView reads the first three once to fill the header and load
 * the page. layoutParams reads isHalfWidth to choose the panel width. Back removes the panel, and
 * the right action clears the user and finishes the host Activity. Both removal paths destroy the
 * WebView.
 */
package net.selvobex.lk.vena.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

/**
 * 通用全屏WebView
 */
class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) :
        AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null

    var leftTitle = ""
    var rightTitle = ""
    var url = ""

    /**
     * 是否只取半个屏幕宽度
     */
    var isHalfWidth = false

    init {
        // The content is kept hidden from construction until enterInAnim runs its slide-from-left
        // animation.
        mContentView?.visibility = View.GONE
    }

    override fun initView() {

        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        setUi()

        // The url is loaded only here, so assigning it after initView has no effect on this panel.
        mWebView?.withLoad(url)

        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

    }

    /**
     * 设置顶部图标和标题文本
     */
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        // An empty rightTitle hides the right action entirely, so it cannot be tapped.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE

        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleFromLeftAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
            if (isHalfWidth) {
                // Half the screen width, truncated: a 1080 px screen gives 540 px.
                width = (ScreenUtils.getScreenWidth() * 0.5f).toInt()
            } else {
                width = FrameLayout.LayoutParams.MATCH_PARENT
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_july_web_view_1
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // The cast requires the panel to be built with an Activity context; any other
                // Context throws ClassCastException here.
                val activity = mContext as Activity
                LKAccording.userEvent().userClear(activity)
                activity.finish()
            }
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The WebView is destroyed after the base removal on this path as well as in
        // removeAllFromParent.
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }
}

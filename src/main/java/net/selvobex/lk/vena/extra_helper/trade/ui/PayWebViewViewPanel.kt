/*
 * Shows a pay web view in a panel, with the app icon and name as a header and a back button.
 * Callers chain setUrl, setReferer, setPayType and isByHalf to store values. initView and
 * layoutParams only read these values, so the setters must run before those methods are called.
 * initView builds a PayWebView, adds it to the container and loads it. Back asks a
 * PayWebViewActivityIdeal host to go back, then removes the panel, and both removal paths destroy
 * the web view.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.PayWebViewActivityIdeal
import net.selvobex.lk.vena.extra_helper.trade.ui.widgets.PayWebView
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    /**
     * When true, layoutParams gives the panel half the screen width, pinned to the start edge.
     */
    private var isHalf: Boolean = false
    private var mPayWebView: PayWebView? = null
    private var mReferer: String = ""
    private var mPayType: String = ""
    private var mUrl: String = ""

    private fun setOnResult(flag: Boolean) {
        val activity = mContext as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", flag)
        activity.setResult(55, intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_chanel_seven_play_pay_web_view
    }

    /**
     * The referer, pay type and URL are read once here, so setter calls made later do not reload
     * the page.
     */
    override fun initView() {
        val webViewIcon = mContentView?.findViewById<ImageView>(R.id.web_view_icon)
        webViewIcon?.setImageResource(AppUtils.getAppIconId())

        val webViewTitle = mContentView?.findViewById<TextView>(R.id.web_view_title)
        webViewTitle?.text = AppUtils.getAppName()

        val mWebContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)

        // A new web view is made on each call, and the field keeps it so removal can destroy it.
        val payWebView = PayWebView(mContext)
        mPayWebView = payWebView
        // The web view fills the container both ways.
        mWebContainer?.addView(payWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        mPayWebView?.withLoad(mReferer, mPayType, mUrl)

        mContentView?.findViewById<View>(R.id.img_web_view_back)?.setOnClickListener(this)
    }

    /**
     * This only affects later calls to layoutParams.
     */
    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    /**
     * Both modes use the full app screen height. Half mode halves the width and truncates, so a
     * 1081-pixel-wide screen gives 540.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        if (isHalf) {
            layoutParams.gravity = Gravity.START
            layoutParams.height = ScreenUtils.getAppScreenHeight()
            layoutParams.width = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
        } else {
            layoutParams.height = ScreenUtils.getAppScreenHeight()
            layoutParams.width = ScreenUtils.getAppScreenWidth()
        }
        return layoutParams
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.img_web_view_back) {
            // With a host of any other type, the panel is removed without going back a page.
            if (mContext is PayWebViewActivityIdeal) {
                (mContext as PayWebViewActivityIdeal).pageBack()
            }
            // This goes through the override below, which also destroys the web view.
            removeFromParent()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    /**
     * The base removal runs first. If initView never ran, mPayWebView is null and nothing is
     * destroyed.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }

    /**
     * Each setter returns the panel so calls can be chained.
     */
    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }
}

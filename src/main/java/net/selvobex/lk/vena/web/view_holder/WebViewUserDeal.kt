/*
 * Shows a user agreement page in a centred card over a dimmed backdrop and recolours the loaded
 * page. Callers chain setTitleTxt and setWebUrl before initView. initView sizes the card from
 * landscape screen dimensions, loads the url and polls until the page finishes. It then hides the
 * progress bar and injects background and text colours into the page body. Tapping the backdrop or
 * back removes the panel, and the right action clears the user and finishes the Activity.
 */
package net.selvobex.lk.vena.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleVerticalTranBottomAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.widget.KKWebView

/**
 * 开放式用户协议
 */
class WebViewUserDeal(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener {

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }


    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mProgressBar: ProgressBar? = null
    private var mWebViewSw: TextView? = null

    private var mZone: View? = null

    private var leftTitle = ""
    /**
     * No setter assigns rightTitle, so it stays empty and setUi always hides the right action.
     */
    private var rightTitle = ""
    private var url = ""

    /**
     * Max and min give landscape dimensions whatever the current orientation: a 1080 by 2400
     * screen yields width 2400 and height 1080.
     */
    private val mScreenWidth = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private val mScreenHeight = Math.min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())


    init {
        mContentView?.visibility = View.GONE
    }

    /**
     * 获取带#的颜色字符串
     */
    private fun getColorString(colorId: Int): String {
        var colorString = LKAccording.getContext().resources.getString(colorId)
        // Keeps only the last six characters and prefixes "#": a nine-character "#AARRGGBB"
        // becomes "#RRGGBB", dropping the leading alpha pair. Strings of six characters or fewer
        // are returned unchanged.
        if (colorString.length > 6) {
            colorString = colorString.substring(colorString.length - 6, colorString.length)
            colorString = "#$colorString"
        }
        return colorString
    }

    /**
     * webView颜色注入
     */
    private fun injectJs() {
        val colorStringC6D9E9 = getColorString(R.color.lk_cs_C6D9E9)
        val color5B6786 = getColorString(R.color.lk_cs_5B6786)
        // Overrides the page body's background and text colours inline; the null callback discards
        // the script result.
        mWebView?.evaluateJavascript(
            """document.body.style.backgroundColor="$colorStringC6D9E9";document.body.style.color="$color5B6786";""",
            null
        )
    }

    /**
     * webView样式处理
     */
    private fun onWebViewStyle() {
        // Retries every 500 ms with no limit until the page reports finished. If mWebView is null
        // the comparison is false, so execution falls straight through.
        if (mWebView?.isPageFinished() == false) {
            // These delayed retries run outside the try block in initView, so exceptions thrown in
            // them are not caught there.
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()
        injectJs()
    }

    /**
     * 设置顶部图标和标题文本
     */
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE

        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleVerticalTranBottomAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_user_deal_web_view
    }

    override fun initView() {

        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)

        // The backdrop dim is applied after a 500 ms delay rather than at inflation.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(
                ContextCompat.getColor(
                    LKAccording.getContext(),
                    R.color.lk_blackAlpha55
                )
            )
        }, 500)

        val content: View? = mContentView?.findViewById(R.id.mUserContent)
        if (content != null) {
            val layoutParams = content.layoutParams
            // The card takes 80% of the short side and 60% of the long side: 1080 by 2400 gives
            // 864 by 1440 px.
            layoutParams?.height = (mScreenHeight * 0.8f).toInt()
            layoutParams?.width = (mScreenWidth * 0.6f).toInt()
            content.layoutParams = layoutParams
        }

        // Both the background colour and the background drawable are made transparent, so the
        // WebView paints nothing behind the page.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        mWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        setUi()

        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)

        // mZone is also a click target, so tapping the backdrop dismisses the panel just like
        // back.
        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw, R.id.mZone).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                removeFromParent()
            }
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // The cast requires an Activity context; any other Context throws
                // ClassCastException.
                val activity = mContext as Activity
                LKAccording.userEvent().userClear(activity)
                activity.finish()
            }
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }


    /**
     * Stores the header title and returns this for chaining. It must be called before initView,
     * which reads the title once through setUi.
     */
    fun setTitleTxt(leftTitle: String): WebViewUserDeal {
        this.leftTitle = leftTitle
        return this
    }

    /**
     * Sets the page to load; like the title, it only takes effect if set before initView.
     */
    fun setWebUrl(url: String): WebViewUserDeal {
        this.url = url
        return this
    }


}

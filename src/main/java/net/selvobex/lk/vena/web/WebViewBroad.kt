/*
 * Shows a web page in a panel inside its own activity, taking the url, the left and right titles
 * and the half-width flag from intent extras that the companion builders write under the same
 * keys. onCreate builds the KKWebViewViewPanel on the layout's root container, copies the extras
 * into it and attaches it, and a click on mFrame closes the screen. Back presses reach super only
 * while the container's last content view has no mPreView, and removeAllFromParent ends the
 * activity.
 */
package net.selvobex.lk.vena.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlin.jvm.JvmStatic
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.web.view_holder.KKWebViewViewPanel


class WebViewBroad() : KBaseBroad(), ViewPanelProxy {

    private var mWebViewPanel : KKWebViewViewPanel? = null
    private var mRootContainer : ViewPanelRootView? = null

    override fun onBackPressedSupport() {
        val lastViewHolderContentView = mRootContainer?.getLastViewHolderContentView()
        // let runs even when view is null, so a missing container or content view falls through to
        // super, while a non-null mPreView makes the press do nothing here.
        lastViewHolderContentView.let {view ->
            if (view?.mPreView != null) {
                return
            }

            super.onBackPressedSupport()
        }



    }

    /**
     * Removing the panel from its parent means closing the whole activity.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_web_view_frame)
        // The panel is only created when the layout has this container. Without it every later
        // call on mWebViewPanel does nothing.
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        mRootContainer?.let {root ->
            mWebViewPanel = KKWebViewViewPanel(this, root)
        }

        // Missing extras become empty strings or false, so the panel always receives a value.
        mWebViewPanel?.url = intent.getStringExtra("url")?:""

        mWebViewPanel?.rightTitle = intent.getStringExtra("rightTitle")?:""

        mWebViewPanel?.leftTitle = intent.getStringExtra("leftTitle")?:""

        mWebViewPanel?.isHalfWidth = intent.getBooleanExtra("isHalfWidth", false)

        mWebViewPanel?.addToParent(this)


        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }


    companion object {

        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = ""
        ): Intent {

            // These keys must match the ones onCreate reads.
            return Intent(mContext, WebViewBroad::class.java).apply {
                this.putExtra("leftTitle", leftTitle)
                this.putExtra("rightTitle", rightTitle)
                this.putExtra("url", url)
                this.putExtra("isHalfWidth", isHalfWidth)

                // This flag lets a plain Context that is not an Activity start the screen.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }


        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            // Always opens at full width, since isHalfWidth is passed as false.
            mContext.startActivity(
                createIntent(
                    mContext,
                    leftTitle,
                    rightTitle,
                    false,
                    url
                )
            )
        }

        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            mActivity.startActivityForResult(
                createIntent(
                    mActivity, leftTitle, rightTitle, isHalfWidth, url
                ).apply {
                    putExtra("isHalfWidth", isHalfWidth)
                    // A screen started into a new task answers its caller at once with a cancel.
                    removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }, requestCode
            )
        }
    }

}

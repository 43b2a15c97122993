/*
 * Activity that hosts a PayWebViewViewPanel inside a ViewPanelRootView. Callers start it through
 * entry, or through createIntent when they want a result. These pass the referer, pay type, URL
 * and half flag as extras, and onCreate reads them back into the panel. On a back press it sets
 * result code 55 with a PAY_WEB_VIEW_BACK extra, and removeAllFromParent closes the activity.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.trade.PayWebViewActivityIdeal
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad

class PayWebViewBroadPanel : KBaseBroad(), ViewPanelProxy, PayWebViewActivityIdeal {
    private var mRootContainer: ViewPanelRootView? = null
    override fun onBackPressedSupport() {
        val lastContentView =
            mRootContainer?.lastViewHolderContentView
        // When the last content view has an mPreView, this returns without setting a result or
        // leaving the activity.
        if (lastContentView?.mPreView != null) {
            return
        }
        // The result is set before super, so it is in place when the activity finishes.
        pageBack()
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mRootContainer?.let {
            // Missing extras become "" and false, so the panel never gets null.
            PayWebViewViewPanel(this, it).setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }
    }

    companion object {
        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ) {
            mContext.startActivity(createIntent(mContext, mReferer, mPayType, mUrl, isHalf))
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            val intent = Intent(mContext, PayWebViewBroadPanel::class.java)
            intent.putExtra("mReferer", mReferer)
            intent.putExtra("mPayType", mPayType)
            intent.putExtra("mUrl", mUrl)
            intent.putExtra("isHalf", isHalf)
            return intent
        }
    }

    override fun pageBack() {
        val intent = Intent()
        intent.putExtra("PAY_WEB_VIEW_BACK", true)
        // The code is 55, not RESULT_OK, so the caller has to compare it against 55.
        setResult(55, intent)
    }

    override fun removeAllFromParent() {
        finish()
    }
}

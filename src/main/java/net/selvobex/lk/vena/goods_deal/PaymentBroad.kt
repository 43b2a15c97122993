/*
 * Hosts a payment flow as its own screen. entry packs a DealParam into the Intent, and onCreate
 * reads it back, logs the amount and mounts a PaymentViewPanel inside the root container. Both the
 * panel's removal and a tap on the outer zone finish the screen, and destroying it signals the end
 * of paying through LKAccording.
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.goods_deal.view_panel.PaymentViewPanel
import net.selvobex.lk.vena.hook.LKAccording

class PaymentBroad : KBaseBroad(), ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null

    /**
     * Back is swallowed while the topmost panel holder has an mPreView; otherwise the default back
     * handling runs.
     */
    override fun onBackPressedSupport() {
        val lastViewHolder = mRootContainer?.lastViewHolderContentView
        if (lastViewHolder?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_pay_activity_frame)
        // The key must match the one entry writes, or the extra is not found.
        val param = intent.getSerializableExtra("mParam") as DealParam
        val money = param.money
        // A null amount is logged as an empty string.
        AnalyticsEventAid.instance.clickPayDialog(money ?: "")
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.let {
            PaymentViewPanel(this, it).apply {
                this.setParam(param)
                addToParent(this@PaymentBroad)
            }
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        LKAccording.onPaying().payingEnd()
    }

    /**
     * Called through ViewPanelProxy, so removing the panel closes the whole screen.
     */
    override fun removeAllFromParent() {
        finish()
    }

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity, mParam: DealParam) {
            val intent = Intent(mActivity, PaymentBroad::class.java)
            intent.putExtra("mParam", mParam)
            mActivity.startActivity(intent)
        }
    }
}

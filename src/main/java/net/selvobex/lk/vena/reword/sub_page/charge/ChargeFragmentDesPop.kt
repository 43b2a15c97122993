/*
 * Shows a centered, scrollable-size popup with the pay description from mChargeBean.info: a plain
 * title and an HTML body whose images are fetched over HTTP into the text view. mChargeBean has to
 * be set before the popup is created; if it is null, both texts end up empty. Only the read_over
 * button sets readOver to true before dismissing, so a caller can tell that path apart from other
 * dismissals.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatter
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlFormatterBuilder
import net.selvobex.lk.vena.funds.components.htmltextview.HtmlHttpImageGetter
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeBean

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    var readOver = false

    override fun getImplLayoutId(): Int {
        return R.layout.lk_charge_fragment_des_pop
    }

    var mChargeBean: ChargeBean? = null

    override fun getMaxWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    override fun getMaxHeight(): Int {
        // Height is capped at 80% of the app screen height, e.g. 2000 px gives 1600.
        return (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }
        findViewById<TextView>(R.id.mTitle).text = mChargeBean?.info?.payDescriptionTitle
        findViewById<TextView>(R.id.mDesTv).apply {
            text = HtmlFormatter.formatHtml(
                HtmlFormatterBuilder()
                    .setHtml(mChargeBean?.info?.payDescription)
                    .setImageGetter(HtmlHttpImageGetter(this,true))
            )
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

}

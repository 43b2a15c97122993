/*
 * Shows a country-code picker as a drawer popup that is half the app screen wide and the full
 * screen tall. onCreate builds a CountryCodePanelViewPanel inside mPopContainer and gives it
 * anchorHeight and mCurrentCountryCode. It routes the panel's selection to callback and then
 * dismisses the popup. onShow sizes the panel's top anchor to the status bar height, and onDismiss
 * calls hideSysUI.
 */
package net.selvobex.lk.vena.util.country_code

import android.content.Context
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.util.hideSysUI

class CountryCodePanelPop(context: Context) : DrawerPopupView(context),
    ViewPanelProxy {

    private var mCountryCodePanel: CountryCodePanelViewPanel? = null

    private val h = SizeUtils.dp2px(180F)
    var w = SizeUtils.dp2px(80F)

    var callback: (( updateCountryCode: CountryCodingV2) -> Unit)? = null

    var mCurrentCountryCode: CountryCodingV2? = null

    var anchorHeight = 0

    override fun getImplLayoutId(): Int {
        return R.layout.lk_dialog_country_picker_pop
    }

    override fun getMaxWidth(): Int {
        // Half the app screen width, so 1080 px gives 540; getPopupWidth returns the same value.
        return (ScreenUtils.getAppScreenWidth() * .50F).toInt()
    }

    override fun getPopupWidth(): Int {
        return (ScreenUtils.getAppScreenWidth() * .50F).toInt()
    }

    override fun getPopupHeight(): Int {
        return ScreenUtils.getAppScreenHeight()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ViewPanelRootView>(R.id.mPopContainer)
            .apply {

                mCountryCodePanel = CountryCodePanelViewPanel(this@CountryCodePanelPop.context, this)
                    .apply { anchorHeight = this@CountryCodePanelPop.anchorHeight }
                    .apply {
                        // Inside this apply the left side is the panel's own property, so the
                        // current code is copied only once, here; set it on the popup before
                        // onCreate runs.
                        mCurrentCountryCode = this@CountryCodePanelPop.mCurrentCountryCode
                    }
                    .also { addViewHolder(this@CountryCodePanelPop, it) }
                    .apply { isAutoDis = false }
                    .apply {
                        setCallback {
                            // callback is read when a row is chosen rather than copied, so it may
                            // be assigned after the popup is created.
                            this@CountryCodePanelPop.callback?.invoke(it)
                            this@CountryCodePanelPop.dismiss()
                        }
                    }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }


    override fun onShow() {
        super.onShow()
        // Uses 0 when there is no host window, which leaves the anchor with no height.
        val mStatusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.onStatusBar(mStatusBarHeight)
    }

}

/*
 * Centered popup with two views, exit and tips_pw, and either one dismisses it. Tapping tips_pw
 * first sets the public tips_pw flag, and AccountSettingPaper's dismiss callback reads that flag
 * to choose the next screen.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI

class AccountSettingPop(context: Context) : CenterPopupView(context) {
    /**
     * Stays false unless the tips_pw view is tapped, so any other way of dismissing counts as
     * exit.
     */
    var tips_pw: Boolean = false

    override fun getImplLayoutId(): Int {
        return R.layout.lk_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 60% of the app screen width, for example 648 px on a screen 1080 px
        // wide.
        return (ScreenUtils.getAppScreenWidth() * 0.6F).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.exit).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tips_pw).setOnClickListener {
            tips_pw = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }
}

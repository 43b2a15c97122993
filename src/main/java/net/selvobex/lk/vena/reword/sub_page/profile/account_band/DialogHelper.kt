/*
 * Styles a dialog's window. The transparent background leaves only the layout's own drawing
 * visible, MATCH_PARENT makes the window fill the screen, and the flags hide the status and
 * navigation bars, with sticky immersive mode bringing them back only briefly on a swipe.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * 绑定手机弹窗的窗口样式：透明背景、铺满、隐藏系统栏
 */
object DialogHelper {

    @JvmStatic
    fun setDialogTheme(window: Window?) {
        // A null window is ignored, so callers can pass getWindow() directly.
        window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}

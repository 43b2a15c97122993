/*
 * A base screen class that pins the font scale to 1 and applies AutoSize global density
 * adaptation. The design size comes from integer resources: the height value in portrait and the
 * width value in landscape, with isBaseOnWidth switching to match. Density is reapplied in
 * onCreate and after configuration changes, and also in getResources whenever it is called on the
 * main thread. onResume hides the system UI, and onLowMemory forwards the event to Glide.
 */
package net.selvobex.lk.vena.funds.ui.braod

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager

import com.bumptech.glide.Glide

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.LuContext

open class KBaseBroad : SupportBroad(), CustomAdapt {

    private fun hideSysUIs() {
        hideSysUI()
    }

    override fun getResources(): Resources {
        val r = super.getResources()
        // Resources that report a font scale other than 1 are reset to 1, so text size ignores the
        // user's system font setting.
        if (r.configuration.fontScale != 1f) {
            val config = Configuration()
            config.fontScale = 1f
            r.updateConfiguration(config, r.displayMetrics)
        }
        AutoSizeConfig.getInstance().screenWidth
        AutoSizeConfig.getInstance().screenHeight
        // Density conversion is only applied on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(r)
        }
        return r
    }

    /**
     * 单位 dp
     */
    override fun getSizeInDp(): Float {
        // In portrait this reads g_base_screen_height, and in landscape g_base_screen_width.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LuContext.getContext().resources.getInteger(R.integer.g_base_screen_height) * 1f
        } else {
            LuContext.getContext().resources.getInteger(R.integer.g_base_screen_width) * 1f
        }
    }

    /**
     * Portrait adapts by height, landscape by width.
     */
    override fun isBaseOnWidth(): Boolean {
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The font scale is reset before super is called, so the rest of configuration handling
        // sees a scale of 1.
        if (newConfig.fontScale != 1f) {
            newConfig.fontScale = 1f
        }
        super.onConfigurationChanged(newConfig)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pans the window to keep the focused input visible, instead of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwards the low-memory event to Glide so it can shrink its memory caches.
        Glide.with(this).onLowMemory()
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }
}

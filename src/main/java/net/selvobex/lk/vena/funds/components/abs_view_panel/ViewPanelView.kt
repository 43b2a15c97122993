/*
 * Container for one panel's content: mPreView is the panel below it, mCurrentProxy handles removal
 * and mProxy is the owning panel. It starts GONE until shown.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class ViewPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs,defStyle) {
    var mPreView: ViewPanelView? = null
    var mCurrentProxy: ViewPanelProxy? = null
    var mProxy: ViewPanelProxy? = null

    init {
        visibility = View.GONE
    }
}

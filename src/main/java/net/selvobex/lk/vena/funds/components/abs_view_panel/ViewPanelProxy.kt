/*
 * Declares the panel attach, removal and reshow calls with no-op defaults, so implementers
 * override only what they handle; all but onReViews are marked main-thread.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import androidx.annotation.MainThread

interface ViewPanelProxy : ViewPanelLifecycleOb {

    @MainThread
    fun removeAllFromParent() {
        return
    }

    @MainThread
    fun addToParent(mProxy: ViewPanelProxy? = null) {
        return
    }

    @MainThread
    fun addToParent(mPreView: ViewPanelView? = null) {
        return
    }

    @MainThread
    fun removeFromParent() {
        return
    }

    fun onReViews() {
        return
    }
}

/*
 * Gives panels a no-op lifecycle callback, so they can register as observers and override
 * onStateChanged only when they need it.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A panel hears its activity's lifecycle; by default it ignores it.
 */
interface ViewPanelLifecycleOb : LifecycleEventObserver {

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        return
    }
}

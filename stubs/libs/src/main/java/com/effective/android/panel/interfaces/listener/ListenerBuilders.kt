// Stand-in for PanelSwitchHelper's listener DSL builders (com.effective.android.panel.interfaces.listener).
package com.effective.android.panel.interfaces.listener

import android.view.View

import com.effective.android.panel.view.panel.IPanelView

/** `onFocusChange { view, hasFocus -> }`: the input gained or lost focus. */
class OnEditFocusChangeListenerBuilder {
    internal var focusChange: ((view: View?, hasFocus: Boolean) -> Unit)? = null

    fun onFocusChange(block: (view: View?, hasFocus: Boolean) -> Unit) {
        focusChange = block
    }
}

/** `onClickBefore { view -> }`: a trigger view or the input was clicked, before the switch. */
class OnViewClickListenerBuilder {
    internal var clickBefore: ((view: View?) -> Unit)? = null

    fun onClickBefore(block: (view: View?) -> Unit) {
        clickBefore = block
    }
}

/** `onKeyboardChange { visible, height -> }`: the soft keyboard showed or hid. */
class OnKeyboardStateListenerBuilder {
    internal var keyboardChange: ((visible: Boolean, height: Int) -> Unit)? = null

    fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) {
        keyboardChange = block
    }
}

/** What the bottom area switched to: the keyboard, nothing, or a panel (and the panel's size). */
class OnPanelChangeListenerBuilder {
    internal var keyboard: (() -> Unit)? = null
    internal var none: (() -> Unit)? = null
    internal var panel: ((view: IPanelView?) -> Unit)? = null
    internal var panelSizeChange: ((panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int,
                                    width: Int, height: Int) -> Unit)? = null

    fun onKeyboard(block: () -> Unit) {
        keyboard = block
    }

    fun onNone(block: () -> Unit) {
        none = block
    }

    fun onPanel(block: (view: IPanelView?) -> Unit) {
        panel = block
    }

    fun onPanelSizeChange(block: (panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int,
                                  width: Int, height: Int) -> Unit) {
        panelSizeChange = block
    }
}

/** How far the content's scroll view moves when the bottom area opens (by default as far as the area is tall). */
class ContentScrollMeasurerBuilder {
    internal var scrollDistance: ((defaultDistance: Int) -> Int)? = null
    internal var scrollViewId: (() -> Int)? = null

    fun getScrollDistance(block: (defaultDistance: Int) -> Int) {
        scrollDistance = block
    }

    fun getScrollViewId(block: () -> Int) {
        scrollViewId = block
    }
}

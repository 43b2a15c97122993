// Stand-in for PanelSwitchHelper's com.effective.android.panel.PanelSwitchHelper: switches keyboard / panels under an input.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.effective.android.panel.interfaces.listener.ContentScrollMeasurerBuilder
import com.effective.android.panel.interfaces.listener.OnEditFocusChangeListenerBuilder
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListenerBuilder
import com.effective.android.panel.interfaces.listener.OnPanelChangeListenerBuilder
import com.effective.android.panel.interfaces.listener.OnViewClickListenerBuilder
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.panel.PanelView

/**
 * Works on the PanelSwitchLayout in the fragment's view: the bottom area is nothing, the keyboard (the input, the
 * first EditText of the content, has focus and the keyboard is asked for), or one PanelView (opened by a click on its
 * trigger view, as tall as the keyboard last was, else 260dp). A panel lifts the content by its height; the measurer's
 * scroll view moves only getScrollDistance of that. Clicking the trigger of the open panel, or the input, goes back to
 * the keyboard.
 */
class PanelSwitchHelper private constructor(builder: Builder) {

    private val fragment = builder.fragment
    private val editFocus = builder.editFocus.toList()
    private val viewClick = builder.viewClick.toList()
    private val keyboardState = builder.keyboardState.toList()
    private val panelChange = builder.panelChange.toList()
    private val scrollMeasurers = builder.scrollMeasurers.toList()
    private val contentScrollOutside = builder.contentScrollOutside

    private var layout: PanelSwitchLayout? = null
    private var input: EditText? = null
    private var state = NONE
    private var panel: PanelView? = null
    private var keyboardVisible = false
    private var keyboardHeight = 0
    private var panelWidth = 0
    private var panelHeight = 0

    init {
        val root = fragment.view
        layout = root?.let { findLayout(it) }
        layout?.let { bind(root!!, it) }
    }

    /** Closes an open panel or the keyboard: true if one was open. */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (state == NONE) return false
        switchTo(NONE, null)
        return true
    }

    private fun bind(root: View, layout: PanelSwitchLayout) {
        input = (layout.contentContainer as? ViewGroup)?.let { firstEditText(it) }
        input?.setOnFocusChangeListener { v, hasFocus ->
            editFocus.forEach { it.focusChange?.invoke(v, hasFocus) }
            if (hasFocus && state == PANEL) switchTo(KEYBOARD, null)
        }
        input?.setOnClickListener { v ->
            viewClick.forEach { it.clickBefore?.invoke(v) }
            if (state != KEYBOARD) switchTo(KEYBOARD, null)
        }
        layout.panelContainer?.panels?.forEach { p ->
            if (p.bindingTriggerViewId == View.NO_ID) return@forEach
            root.findViewById<View>(p.bindingTriggerViewId)?.setOnClickListener { v ->
                viewClick.forEach { it.clickBefore?.invoke(v) }
                if (state == PANEL && panel === p) switchTo(KEYBOARD, null) else switchTo(PANEL, p)
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(layout) { _, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (visible != keyboardVisible) {
                keyboardVisible = visible
                if (visible && height > 0) keyboardHeight = height
                keyboardState.forEach { it.keyboardChange?.invoke(visible, height) }
                if (visible && state != KEYBOARD) {
                    switchTo(KEYBOARD, null, showKeyboard = false)
                } else if (!visible && state == KEYBOARD) {
                    switchTo(NONE, null, hideKeyboard = false)
                }
            }
            insets
        }
    }

    private fun switchTo(to: Int, newPanel: PanelView?, showKeyboard: Boolean = true, hideKeyboard: Boolean = true) {
        val layout = layout ?: return
        state = to
        panel = newPanel
        when (to) {
            PANEL -> {
                if (hideKeyboard) hideKeyboard()
                val height = if (keyboardHeight > 0) keyboardHeight else dp(260)
                layout.panelContainer?.showPanel(newPanel)
                layout.setPanelHeight(height)
                lift(height)
                panelChange.forEach { it.panel?.invoke(newPanel) }
                val width = layout.width
                val portrait = fragment.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
                panelChange.forEach { it.panelSizeChange?.invoke(newPanel, portrait, panelWidth, panelHeight, width, height) }
                panelWidth = width
                panelHeight = height
            }
            KEYBOARD -> {
                layout.panelContainer?.showPanel(null)
                lift(0)
                if (showKeyboard) showKeyboard()
                panelChange.forEach { it.keyboard?.invoke() }
            }
            else -> {
                layout.panelContainer?.showPanel(null)
                lift(0)
                if (hideKeyboard) hideKeyboard()
                panelChange.forEach { it.none?.invoke() }
            }
        }
    }

    private fun lift(height: Int) {
        var scrollViewId = View.NO_ID
        var distance = height
        if (contentScrollOutside) {
            scrollMeasurers.forEach { m ->
                m.scrollViewId?.let { scrollViewId = it() }
                m.scrollDistance?.let { distance = it(height) }
            }
        }
        layout?.lift(height, scrollViewId, distance)
    }

    private fun showKeyboard() {
        val edit = input ?: return
        edit.requestFocus()
        imm()?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val token = (input ?: layout)?.windowToken ?: return
        imm()?.hideSoftInputFromWindow(token, 0)
    }

    private fun imm(): InputMethodManager? =
        fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    private fun dp(value: Int): Int = (value * fragment.resources.displayMetrics.density).toInt()

    /**
     * This stub accepts only a Fragment; the library's Builder also has constructors for an
     * activity, a DialogFragment and a window with its root view.
     */
    class Builder(internal val fragment: Fragment) {
        internal val editFocus = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val viewClick = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboardState = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelChange = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = mutableListOf<ContentScrollMeasurerBuilder>()
        internal var contentScrollOutside = true

        /** true: the content is lifted (partly out of view) when the bottom area opens. */
        fun contentScrollOutsideEnable(enable: Boolean): Builder = apply { contentScrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit): Builder =
            apply { editFocus += OnEditFocusChangeListenerBuilder().apply(block) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit): Builder =
            apply { viewClick += OnViewClickListenerBuilder().apply(block) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit): Builder =
            apply { keyboardState += OnKeyboardStateListenerBuilder().apply(block) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit): Builder =
            apply { panelChange += OnPanelChangeListenerBuilder().apply(block) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit): Builder =
            apply { scrollMeasurers += ContentScrollMeasurerBuilder().apply(block) }

        /** Binds to the PanelSwitchLayout in the fragment's view (call once the view exists). */
        fun build(): PanelSwitchHelper = PanelSwitchHelper(this)
    }

    private companion object {
        const val NONE = 0
        const val KEYBOARD = 1
        const val PANEL = 2

        fun findLayout(view: View): PanelSwitchLayout? {
            if (view is PanelSwitchLayout) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) findLayout(view.getChildAt(i))?.let { return it }
            }
            return null
        }

        fun firstEditText(view: View): EditText? {
            if (view is EditText) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) firstEditText(view.getChildAt(i))?.let { return it }
            }
            return null
        }
    }
}

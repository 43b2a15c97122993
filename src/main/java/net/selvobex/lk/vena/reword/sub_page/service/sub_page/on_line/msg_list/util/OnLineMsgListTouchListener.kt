/*
 * Only ACTION_DOWN calls the helper, so it runs once per gesture. Returning false never claims the
 * touch, so scrolling and item clicks work as before, and a null helper does nothing.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.PanelSwitchHelper

/**
 * Hands list touches to the panel helper: a touch on the message list folds away the keyboard or
 * an open panel. The touch itself goes on to the list.
 */
class OnLineMsgListTouchListener(private val mHelper: PanelSwitchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            mHelper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }

    /**
     * Never called, because onInterceptTouchEvent never returns true.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}

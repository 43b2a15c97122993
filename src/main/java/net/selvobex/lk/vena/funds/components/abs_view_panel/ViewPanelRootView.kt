/*
 * A FrameLayout that hosts panels, builds them reflectively and finds the topmost panel container
 * among its children.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

open class ViewPanelRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs,defStyle) {

    fun removeObserver(observer: LifecycleObserver) {
        val context = this@ViewPanelRootView.context
        if (context is AppCompatActivity){
            context.lifecycle.removeObserver(observer)
        }
    }

    fun getLastViewHolderContentView(): ViewPanelView? {
        val count = childCount
        // Scans from the last child, the one drawn on top: with children [panel A, plain view B]
        // it returns A, and it returns null when no child is a ViewPanelView.
        for (i in count -1 downTo 0){
            val childAt = getChildAt(i)
            if (childAt is ViewPanelView){
                return childAt
            }
        }
        return null
    }

    val lastViewHolderContentView: ViewPanelView? @JvmName("lastViewHolderContentView") get() = getLastViewHolderContentView()

    fun addViewHolder(mProxy: ViewPanelProxy?, mClazz: Class<out AbsViewPanel?>) {
        try {
            // The class needs a public (Context, ViewGroup) constructor, and the root passes
            // itself as the parent. Any failure, including one thrown from the panel's init, is
            // printed and no panel is added.
            val panel: AbsViewPanel = mClazz.getConstructor(Context::class.java, ViewGroup::class.java)
                .newInstance(context, this) as AbsViewPanel
            panel.addToParent(mProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    fun addViewHolder(mProxy: ViewPanelProxy?, mAbsViewPanel: AbsViewPanel) {
        mAbsViewPanel.addToParent(mProxy)
    }

}

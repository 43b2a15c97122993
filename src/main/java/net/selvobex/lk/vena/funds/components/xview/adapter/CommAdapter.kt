/*
 * Feeds an XGridLayout or XFlowLayout. Each position gets a freshly inflated layoutId view, bound
 * through convert with an XQuickViewHolder. Every change to the list calls notifyDataSetChanged,
 * which makes the attached layout rebuild all its children.
 */
package net.selvobex.lk.vena.funds.components.xview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * List adapter for XGridLayout / XFlowLayout: one view of layoutId per item, bound in convert.
 * Every change of the data notifies the layout, which rebuilds its children.
 */
abstract class CommAdapter<T>(context: Context, @LayoutRes private val layoutId: Int) : XBaseAdapter() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    val data: MutableList<T> = mutableListOf()

    abstract fun convert(holder: XQuickViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = data.size

    override fun getView(position: Int, convertView: ViewGroup?): View {
        // The parent is passed so that layout params come from it. attachToRoot is false because
        // the layout adds the view itself.
        val view = mInflater.inflate(layoutId, convertView, false)
        // getOrNull gives convert a null item when the position is outside the data.
        convert(XQuickViewHolder(view), data.getOrNull(position), position)
        return view
    }

    /**
     * A null list leaves the data empty. Either way the layout gets one change notification.
     */
    fun replaceAll(list: List<T>?) {
        data.clear()
        if (list != null) {
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addFirst(item: T) {
        data.add(0, item)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }
}

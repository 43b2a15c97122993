package net.selvobex.lk.vena.funds.components.xview.adapter

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.netUrl

/**
 * Holder of one item view made by a CommAdapter; every setter returns the holder for chaining and
 * skips ids the item layout doesn't have.
 */
class XQuickViewHolder(val itemView: View) {

    /**
     * Caches lookups by id. A missing id stores null, which get returns the same as absent, so its
     * lookup repeats on every call.
     */
    private val mViews = SparseArray<View>()

    fun <T : View> getView(@IdRes viewId: Int): T? {
        var view = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // The type is not checked here. If the view has another class, it fails where the caller
        // uses it as T.
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    fun setText(@IdRes viewId: Int, text: CharSequence?): XQuickViewHolder {
        getView<TextView>(viewId)?.text = text
        return this
    }

    fun setImgNet(@IdRes viewId: Int, url: String): XQuickViewHolder {
        getView<ImageView>(viewId)?.netUrl(url)
        return this
    }

    fun setImgNet(@IdRes viewId: Int, url: String, callback: ImgLoaderCallback): XQuickViewHolder {
        getView<ImageView>(viewId)?.netUrl(url, callback)
        return this
    }

    fun setVisible(@IdRes viewId: Int, visible: Boolean): XQuickViewHolder {
        // GONE, so a hidden view gives up its room in the item layout.
        getView<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setOnClickListener(@IdRes viewId: Int, onClick: View.OnClickListener): XQuickViewHolder {
        getView<View>(viewId)?.setOnClickListener(onClick)
        return this
    }

    /** A click on the whole item. */
    fun setOnClickListener(listener: View.OnClickListener): XQuickViewHolder {
        itemView.setOnClickListener(listener)
        return this
    }
}

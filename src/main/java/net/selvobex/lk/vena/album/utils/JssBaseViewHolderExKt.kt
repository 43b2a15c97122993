/*
 * ViewHolder extensions look up an ImageView by id and load a path into it, mapping a null path to
 * empty so no load starts, and return the holder for chaining.
 */
package net.selvobex.lk.vena.album.utils

import android.widget.ImageView
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder

fun KBaseViewHolder?.setImageLocalUrl(viewId: Int, path: String?): KBaseViewHolder? {
    this?.getView<ImageView>(viewId)?.localUrl(path ?: "")
    return this
}
fun KBaseViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): KBaseViewHolder? {
    this?.getView<ImageView>(viewId)?.videoLocalUrl(path ?: "")
    return this
}

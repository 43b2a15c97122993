/*
 * Extends the issue panel only by watching the adapter of its picture list and forwarding every
 * change to one optional callback.
 */
package net.selvobex.lk.vena.extra_helper.view_poss

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.selvobex.lk.vena.R

/**
 * Proof pictures of a top-up: the same picture slots and upload as an issue's, and mCallback runs
 * whenever the pictures change.
 */
class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) :
    MyIssueSendViewPanel(context, mParentView) {

    /**
     * Read at each notification, so it can be set after initView; while it is null, changes are
     * ignored.
     */
    var mCallback: (() -> Unit)? = null

    override fun initView() {
        super.initView()
        // Runs after super.initView() so the parent's content view and its adapter can be looked
        // up. If the content view, the RecyclerView or its adapter is null, no observer is
        // registered and mCallback never fires. Moves (onItemRangeMoved) are not forwarded.
        mContentView?.findViewById<RecyclerView>(R.id.mImageLs)?.adapter
            ?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    mCallback?.invoke()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    mCallback?.invoke()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    mCallback?.invoke()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    mCallback?.invoke()
                }
            })
    }
}

/*
 * Shows a horizontal strip of thumbnails for the files being previewed, with the row at
 * currentIndex drawn as current. Items come in only through addData, which feeds both mCheckItem
 * and the adapter's list. The size of mCheckItem bounds every index change, and any out-of-range
 * index falls back to 0. A tap moves the current row, scrolls to it, redraws the strip and hands
 * the tapped item to mListItemClick. setCurrentIndexCheck lets the outer preview move the current
 * row and set its checked flag without that callback.
 */
package net.selvobex.lk.vena.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.album.utils.setVideoLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

class AlbumPreviewFooterListPaper : SimpleListPaper<AlbumFile>() {
    /**
     * Files added through addData; its size is the range that every currentIndex assignment is
     * checked against.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()
    private var currentIndex = 0
    /**
     * Called with the newly current item after a tap changes the position; the item is null if the
     * adapter is absent.
     */
    var mListItemClick: ((albumFile: AlbumFile?) -> Unit)? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        // Brings an index set earlier by setCurrentIndex into view once the list exists.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun getItemLayout(): Int =
        R.layout.lk_album_fragment_preview_footer_list_item

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        //添加间隔
        val dividerItemDecoration = DividerItemDecoration(
            _mActivity, DividerItemDecoration.HORIZONTAL
        )
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                _mActivity, R.drawable.lk_album_preview_list_shap
            ) ?: ColorDrawable()
        )
        return dividerItemDecoration
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        // An edited copy's path wins over the original whenever one is set.
        val path = if (TextUtils.isEmpty(item.editorPath)) item.path else item.editorPath
        // 2: video
        if (item.mediaType == 2) {
            holder?.setVideoLocalUrl(R.id.preViewImg, path)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == holder.layoutPosition)
        } else {
            holder?.setImageLocalUrl(R.id.preViewImg, path)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == holder.layoutPosition)
        }
    }

    override fun onFirstRequest() {}
    override fun onNetRequest() {}
    fun addData(newData: List<AlbumFile>) {
        mCheckItem.addAll(newData)
        // Appends the whole of mCheckItem, not only newData, to the adapter's backing list.
        super.mData.addAll(mCheckItem)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        if (currentIndex != position) {
            // For example, with five items a position of 7 makes row 0 current.
            currentIndex = if (position < 0 || position >= mCheckItem.size) {
                0
            } else {
                position
            }
            mRecyclerView?.scrollToPosition(currentIndex)
            val item = mAdapter?.getItem(currentIndex)
            // A full redraw is used so that both the old row and the new row update their current
            // marker.
            mAdapter?.notifyDataSetChanged()
            mListItemClick?.invoke(item)
        }
    }

    fun notifyItemChanged(item: AlbumFile) {
        // Throws IndexOutOfBoundsException if mCheckItem is empty.
        mCheckItem[currentIndex] = item
        mAdapter?.notifyItemChanged(currentIndex)
    }

    /**
     * 设置当前位置
     */
    fun setCurrentIndex(index: Int) {
        // Only stores the index; no scroll or redraw happens until the view is built or the list
        // is rebound.
        currentIndex = if (index < 0 || index >= mCheckItem.size) {
            0
        } else {
            index
        }
    }

    /**
     * @param index 选择的位置
     * @param check
     */
    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        if (this.currentIndex != index) {
            this.currentIndex = if (index < 0 || index >= mCheckItem.size) {
                0
            } else {
                index
            }
            mRecyclerView?.scrollToPosition(this.currentIndex)
        }
        val adapter = mAdapter ?: return
        // Checks against the adapter's own list, which can differ in size from mCheckItem.
        if (this.currentIndex < adapter.data.size) {
            mAdapter?.getItem(this.currentIndex)?.isChecked = check
            mAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        fun newInstance(): AlbumPreviewFooterListPaper {
            val args = Bundle()
            val fragment = AlbumPreviewFooterListPaper()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Lists album folders vertically. Each row shows the folder's first file as its picture, the
 * folder name, and a selector that is marked only on the row at selectedPos. Nothing is fetched
 * here: the rows and the marked position arrive together through loadListData. A tap on a row's
 * selector view is passed by position to the registered AlbumFolderSelector, and the marking
 * itself does not move on tap.
 */
package net.selvobex.lk.vena.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

class AlbumFolderPaper : SimpleListPaper<AlbumFolder>(), OnItemChildClickListener {
    /**
     * Receives folder taps; until setAlbumFolderSelector is called it stays null and taps are
     * ignored.
     */
    private var albumFolderSelector: AlbumFolderSelector? = null
    /**
     * Adapter position whose selector is drawn selected; it is read on every bind, so it must be
     * set before the rows are bound.
     */
    private var selectedPos = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // The adapter only reports child clicks for view ids added here, so without this the
        // selector view would never reach onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    override fun getItemLayout(): Int =
        R.layout.lk_album_folder_fragment_item_layout

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        //添加间隔
        val dividerItemDecoration = DividerItemDecoration(
            _mActivity, DividerItemDecoration.VERTICAL
        )
        dividerItemDecoration.setDrawable(
            ColorDrawable(
                ContextCompat.getColor(_mActivity, R.color.lk_black_06)
            )
        )
        return dividerItemDecoration
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFolder) {
        // Folders with no files leave the row's views unfilled, because the picture path comes
        // from the first file.
        if (!item.albumFiles.isNullOrEmpty()) {
            val path = item.albumFiles?.get(0)?.path
            holder?.setImageLocalUrl(R.id.albumFolderAvatar, path)
                ?.setText(R.id.albumFolderName, item.name)
                ?.setViewSelect(R.id.albumFolderSelector, holder.layoutPosition == selectedPos)
        }
    }

    override fun onNetRequest() {}
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (albumFolderSelector != null) {
            albumFolderSelector!!.onSelector(position)
        }
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Set before loading so that the rows bound by the load already compare against the new
        // position.
        this.selectedPos = selectedPos
        loadListData(data)
    }

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderPaper {
            val args = Bundle()
            val fragment = AlbumFolderPaper()
            fragment.arguments = args
            return fragment
        }
    }
}

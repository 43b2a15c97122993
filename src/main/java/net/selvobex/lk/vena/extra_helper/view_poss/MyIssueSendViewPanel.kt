/*
 * Shows a horizontal row of picture slots, lets the user fill or replace a slot with one image
 * from the album picker, and uploads the picked images. initView creates the adapter and seeds it
 * with maxPicCount() null slots, and clear() returns to that same state later. A tap on a slot
 * checks the free count, opens the picker and writes the picked file into the adapter, while
 * mCurrentAlbumFiles records the files already placed so the same file is not placed twice.
 * imgSize and uploadImg read the adapter's non-null items in slot order, and attachFragment
 * supplies both the picker's host and the upload scope.
 */
package net.selvobex.lk.vena.extra_helper.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.Album
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.extra_helper.instrue.UploadImgUtil
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.list.ls.KBaseQuickAdapter
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import kotlin.math.abs

/**
 * Row of image slots. A null item is an empty slot and a non-null item is a picked file. Slot
 * count starts at maxPicCount().
 */
open class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), OnItemChildClickListener {
    /**
     * Passed to the picker's execute and used for the upload's lifecycleScope; while it is null,
     * uploadImg passes a null scope.
     */
    var attachFragment: KBasePaper? = null
    private var mImageLs: RecyclerView? = null
    private var mAdapter: KBaseQuickAdapter<AlbumFile>? = null
    /**
     * Files currently placed in slots, used only to reject a pick that is already present; a
     * replaced file is removed so it can be picked again.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    private fun maxPicCount(): Int {
        return 3
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_chanel_my_issue_send_view_holder
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter =
            object : KBaseQuickAdapter<AlbumFile>(R.layout.lk_chanel_my_issue_send_fragment_item_album) {
                override fun convert(holder: KBaseViewHolder, item: AlbumFile?) {
                    super.convert(holder, item)
                    onItemConvert(holder, item)
                }
            }

        // One null item per slot, so the row shows maxPicCount() empty slots from the start.
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter

        // Taps on the delete view or the picture view of any row are reported to onItemChildClick
        // with the row position.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * 当前还可以上传的可用图片数量
     */
    private fun currentAvailableCount(): Int {
        val max = maxPicCount()
        val currentCount = imgSize
        // Free slots are the distance between the filled count and the maximum, e.g. 1 filled of 3
        // gives abs(1 - 3) = 2, and 3 filled gives 0.
        return abs(currentCount - max)
    }

    private fun onItemConvert(holder: KBaseViewHolder?, item: AlbumFile?) {
        // Passes whether the slot is filled to setJsVisible on the picture view, then loads the
        // file's local path, which is null for an empty slot.
        holder?.setJsVisible(R.id.mPic, item != null)?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {

            }

            R.id.my_send_issue_pic -> {
                // Drops repeated taps on the same view that arrive too quickly.
                if (!DebouncingUtils.isValid(view)) return
                val availableCount = currentAvailableCount()
                // With every slot filled, only a tap on a filled slot (to replace it) goes on.
                if (availableCount <= 0 && mAdapter?.getItem(position) == null) return
                // The picker allows only one image per tap.
                Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(1)
                    .onSuccess { pics: List<AlbumFile>? ->
                        pics?.forEach {
                            // add returns false for a file already in the set, so picking a file
                            // that is already shown changes nothing.
                            if (mCurrentAlbumFiles.add(it)) {
                                if (mAdapter?.getItem(position) != null) {
                                    // Replacing a filled slot drops the old file from the set, so
                                    // it can be picked again later.
                                    mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                    mAdapter?.setData(position, it)
                                } else {
                                    // An empty slot was tapped, so the file goes into the first
                                    // empty slot rather than the tapped one, keeping filled slots
                                    // at the front; e.g. tapping slot 2 while slots 0 and 1 are
                                    // empty fills slot 0.
                                    val nullIndex = nullIndex()
                                    if (nullIndex >= 0) {
                                        mAdapter?.setData(nullIndex, it)
                                    } else {
                                        mAdapter?.setData(position, it)
                                    }
                                }
                            }
                        }
                    }.execute(attachFragment)
            }
        }
    }

    /**
     * Index of the first empty slot, or -1 when every slot is filled.
     */
    private fun nullIndex(): Int {
        val itemCount = mAdapter?.itemCount ?: 0
        for (index in 0 until itemCount) {
            if (mAdapter?.getItem(index) == null) {
                return index
            }
        }
        return -1
    }

    /**
     * Number of filled slots; null items are not counted.
     */
    val imgSize: Int
        get() {
            val itemCount = mAdapter?.itemCount ?: 0
            var count = 0
            for (index in 0 until itemCount) {
                if (mAdapter?.getItem(index) != null) {
                    count++
                }
            }
            return count
        }

    /**
     * Collects the paths of filled slots in slot order and uploads them, then passes the results
     * to res.
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        val picResources = arrayListOf<String>()
        val itemCount = mAdapter?.itemCount ?: 0
        for (index in 0 until itemCount) {
            val item = mAdapter?.getItem(index)
            if (item != null) {
                picResources.add(item.path ?: "")
            }
        }
        UploadImgUtil.instance.onUploadImg(
            mContext,
            picResources,
            attachFragment?.lifecycleScope
        ) {
            // Fewer results than paths sent counts as failure, so the caller gets an empty list
            // rather than a partial one; with no filled slots the check is 0 >= 0, so any result
            // passes.
            if (it.size >= picResources.size) {
                res(it)
            } else {
                res(emptyList())
            }
        }
    }

    /**
     * Empties both the adapter and the set, then seeds the null slots again as initView does, so
     * the row once more shows maxPicCount() empty slots.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }
}

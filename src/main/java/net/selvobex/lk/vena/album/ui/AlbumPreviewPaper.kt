/*
 * Shows the files already chosen in the parent album panel as a horizontally snapping pager, with
 * a checkbox to deselect each one, a footer thumbnail list kept in step and a header that confirms
 * the selection. onCreate copies the parent's FunctionBean checked files into mCheckItem and the
 * list data before any view exists, and onInitView then builds the header and footer and attaches
 * paging. The index callback set on GalleryDecoration keeps currentIndex, the title and the
 * checkbox in sync. Confirming passes the still-checked files to the bean's success callback,
 * while going back writes them into the bean's checkedFiles and calls mChangedListener.
 */
package net.selvobex.lk.vena.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import kotlin.Unit
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.utils.GalleryDecoration
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper

class AlbumPreviewPaper : SimpleListPaper<AlbumFile>(), View.OnClickListener {
    private val mPreviewFooterList: AlbumPreviewFooterListPaper = AlbumPreviewFooterListPaper.newInstance()

    private var mToolbar: TextView? = null

    private var editorImg: TextView? = null

    private var mCheckBox: CheckBox? = null

    /**
     * Counts files unchecked on this screen, so the header total is mCheckItem.size minus this
     * value, and computeCheckItemList filters by isChecked only when it is above zero.
     */
    private var unCheckItemCount: Int = 0

    /**
     * Index into mCheckItem of the page on screen; checkbox clicks toggle the file at this index.
     */
    private var currentIndex: Int = 0
    private var funBean: FunctionBean? = null

    /**
     * Invoked from onBackPressedSupport after the bean's checkedFiles have been rewritten.
     */
    var mChangedListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false

        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.functionBean
            // Keeps the current limit when the bean supplies no value.
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            val checkedFiles = funBean?.checkedFiles ?: emptyList()

            mCheckItem.addAll(checkedFiles)

            // mData is filled from mCheckItem in the same order, so a page position is also an
            // index into mCheckItem.
            mData.addAll(mCheckItem)

            mPreviewFooterList.addData(mData)
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        this.mSwipeRefreshLayout?.isEnabled = false

        initHeaderView()

        initContentFrameView()

        // Applies any position given through setCurrentIndex before the view was built.
        this.mRecyclerView?.scrollToPosition(currentIndex)

        val helper = PagerSnapHelper()
        // Clears any existing fling listener, since attachToRecyclerView throws
        // IllegalStateException when one is already set.
        this.mRecyclerView?.onFlingListener = null
        helper.attachToRecyclerView(this.mRecyclerView)

        mPreviewFooterList.mListItemClick = {
            var index = 0
            mCheckItem.forEach { value ->
                if (it == value) {
                    // The last equal match wins, and if no file matches, currentIndex keeps its
                    // old value.
                    currentIndex = index
                }
                index++
            }

            mToolbar?.text = _mActivity.getString(
                    R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            this.mRecyclerView?.scrollToPosition(currentIndex)
        }


    }

    override fun onFirstRequest() {
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val decoration = GalleryDecoration()

        // For index 2 of total 5 the title reads "3/5", and the checkbox mirrors
        // mCheckItem[2].isChecked.
        decoration.indexIndicator = { index: Int, total: Int ->
            mToolbar?.text = _mActivity.getString(
                    R.string.lk_album_preview_title, "${index + 1}/$total")
            currentIndex = index
            mCheckBox?.isChecked = mCheckItem[index].isChecked

            mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
        }
        return decoration
    }

    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        // An edited copy takes precedence over the original path whenever editorPath is non-empty.
        val localUrl = if (TextUtils.isEmpty(item.editorPath)) {
            item.path
        } else {
            item.editorPath
        }

        localUrl.let { holder?.setImageLocalUrl(R.id.mPhotoView, localUrl) }

    }

    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_preview_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onNetRequest() {
    }

    fun setCurrentIndex(value: Int) {
        // Out-of-range values reset to 0, which is every value when mCheckItem is empty.
        currentIndex = if (value < 0 || value >= mCheckItem.size) {
            0
        } else {
            value
        }

        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    private var mCheckItemTextView: TextView? = null
    /**
     * Default limit shown in the header until onCreate reads the bean's selectCount.
     */
    private var maxSelectedCount = 1
    private val mCheckItem: MutableList<AlbumFile> = ArrayList()

    private fun initHeaderView() {
        addFixedHeader(R.layout.lk_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size}/$maxSelectedCount")

        mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")


        mToolbar?.setOnClickListener(this)

        mCheckItemTextView?.setOnClickListener(this)


    }

    private fun initContentFrameView() {

        // The footer layout hosts the thumbnail list, the checkbox and the edit button.
        addFixedContent(R.layout.lk_album_fragment_preview_footer)

        mContent?.visibility = View.VISIBLE

        loadRootFragment(R.id.selected_List, mPreviewFooterList)

        editorImg = mContent?.findViewById(R.id.editorImg)

        mCheckBox = mContent?.findViewById(R.id.mCheckBox)

        // The edit button starts hidden.
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)

        mCheckBox?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }

            R.id.mCheckItemTextView -> {
                // Hands back only the still-checked files, then closes the parent panel.
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }

            R.id.mCheckBox -> {
                // With 4 files, unchecking one makes the count 1 and the header "3/max". Checking
                // it again brings the count back to 0.
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }

                mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector,
                        "${mCheckItem.size - unCheckItemCount}/$maxSelectedCount")
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }

            R.id.editorImg -> {
            }

            else -> {
            }
        }


    }

    /**
     * Applies edited paths and returns the files that are still checked.
     */
    private fun computeCheckItemList(): List<AlbumFile> {

        // Overwrites path on the shared file objects, so every holder of these files sees the
        // edited path, not just the returned list.
        for (file in mCheckItem) {
            if (!TextUtils.isEmpty(file.editorPath)) {
                file.path = file.editorPath
            }
        }

        val resultList: ArrayList<AlbumFile> = ArrayList()

        // When nothing was unchecked, every file is returned without testing isChecked.
        if (unCheckItemCount > 0) {
            mCheckItem.let {
                for (item in it) {
                    if (item.isChecked) {
                        resultList.add(item)
                    }
                }
            }

        } else {
            resultList.addAll(mCheckItem)
        }

        return resultList
    }

    override fun onBackPressedSupport(): Boolean {
        // Refills the bean's existing list in place rather than replacing it, so code that holds
        // that list sees the new selection.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())

        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    companion object {
        fun newInstance(): AlbumPreviewPaper {
            // The argument bundle is empty, because all state comes from the parent panel in
            // onCreate.
            val args = Bundle()
            val fragment = AlbumPreviewPaper()
            fragment.arguments = args
            return fragment
        }
    }
}

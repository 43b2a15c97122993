/*
 * Shows the local media of one album folder in a four-column grid, lets the user check files up to
 * a limit, and returns the checked files through the parent's function bean. onCreate reads the
 * bean and limit from an AlbumPanelNode parent and registers a rescan receiver; onInitView builds
 * the fixed header, footer and folder panel; onNetRequest loads folders asynchronously and
 * reloadData shows the current folder. The checked set lives in mCheckItem and is copied into
 * funBean.checkedFiles after every toggle, while preview screens and rescans rebuild mCheckItem
 * from that list. A folder picked in AlbumFolderPaper comes back through onSelector, which reloads
 * the same folder data at the new index.
 */
package net.selvobex.lk.vena.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.constant.FILE_SCAN
import net.selvobex.lk.vena.album.global.AlbumAppGlobals
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.media_reader.task.MediaSuspendingTask
import net.selvobex.lk.vena.album.utils.localUrl
import net.selvobex.lk.vena.album.utils.setImageLocalUrl
import net.selvobex.lk.vena.album.utils.setVideoLocalUrl
import net.selvobex.lk.vena.album.view.AlbumFolderLayout
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.decoration.GridSpacingItemDecoration

/**
 * A list screen of AlbumFile items that takes item check-box taps, footer and camera clicks, and
 * folder choices from its embedded AlbumFolderPaper.
 */
class AlbumPaper : SimpleListPaper<AlbumFile>(),
    OnItemChildClickListener,
    View.OnClickListener,
    AlbumFolderPaper.AlbumFolderSelector {

    /**
     * Folders from the latest load; reloadData clears and refills it, so callers hand it copies
     * rather than this list itself.
     */
    private var mAlbumFolderData: MutableList<AlbumFolder> = mutableListOf()

    //当前的相册文件夹
    private var currentFolder: Int = 0
    /**
     * Shared by the layout manager and the spacing decoration so both agree on four columns.
     */
    private val spanCount = 4

    /**
     * Title view in the fixed header; a tap on it acts as back.
     */
    private var mToolbar: TextView? = null
    /**
     * Footer preview button; its label and enabled state come from presentData.
     */
    private var mPreViewTextView: TextView? = null
    /**
     * Header confirm button showing "checked/limit"; a tap hands the checked files to the success
     * callback.
     */
    private var mCheckItemTextView: TextView? = null

    //预览，文件名
    private var albumFolderAvatar: ImageView? = null
    /**
     * Its selected state follows whether the folder panel is open, set in the mask's toggle
     * listener.
     */
    private var albumFolderName: TextView? = null

    //根布局遮罩
    private var albumFolderMask: AlbumFolderLayout? = null

    //菜单数据
    private var funBean: FunctionBean? = null
    /**
     * Checked files; as a HashSet, AlbumFile equality decides duplicates, and its size is what the
     * limit is checked against.
     */
    private val mCheckItem = HashSet<AlbumFile>()

    //相册文件夹列表
    private val albumFolderFragment: AlbumFolderPaper = AlbumFolderPaper.newInstance()

    //最多选择数
    private var maxSelectedCount = 1

    /**
     * On a FILE_SCAN broadcast, clears the inherited isLoaded flag and rebuilds the checked set
     * from funBean.checkedFiles, then refreshes the count labels.
     */
    private val mFileReScan = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            // A null intent gives a null action, which never equals FILE_SCAN, so such broadcasts
            // are ignored.
            if (FILE_SCAN == intent?.action) {
                isLoaded = false
                mCheckItem.clear()
                // With no bean or no checkedFiles list, the checked set ends up empty.
                mCheckItem.addAll(funBean?.checkedFiles?:emptyList())
                presentData()
            }
        }
    }

    companion object {
        private const val TAG = "AlbumPaper"
        private const val TAG_ID = 1000

        /**
         * Creates the fragment with an empty arguments Bundle; all setup data comes from the
         * parent in onCreate.
         */
        @JvmStatic
        fun newInstance(): AlbumPaper {
            val args = Bundle()
            val fragment = AlbumPaper()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_item
    }

    /**
     * mediaType 2 goes through the video cover loader and every other type through the image
     * loader; both paths show the size formatted for display and draw the overlay and check mark
     * from item.isChecked.
     */
    override fun convertItem(helper: KBaseViewHolder?, item: AlbumFile) {
        // 2 为视频
        if (item.mediaType == 2) {
            // The safe-call chain stops at the first null, so a null holder binds nothing.
            helper?.setVideoLocalUrl(R.id.bg_cover, item.path)
                ?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size))
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            helper?.setImageLocalUrl(R.id.bg_cover, item.path)
                ?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size))
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }

    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        // Item spacing is 2dp converted to pixels for the current screen density.
        return GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(2f), true)
    }

    /**
     * Only albumChecked is handled; initListHeader registers it as a child-click view.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.albumChecked -> {
                val albumItem = mAdapter?.getItem(position)
                // Count taken before the toggle, so the limit test sees the state before this tap.
                val itemCount = mCheckItem.size
                //全局控制 最大选择数量
                if (itemCount >= maxSelectedCount && albumItem != null && !albumItem.isChecked) {
                    Toast.makeText(_mActivity, "最多选" + maxSelectedCount, Toast.LENGTH_SHORT).show()
                    return
                }
                //check
                if (albumItem != null) albumItem.isChecked = !albumItem.isChecked
                if (albumItem != null && albumItem.isChecked) {
                    mCheckItem.add(albumItem)
                } else if (albumItem != null) {
                    mCheckItem.remove(albumItem)
                }
                // The bean's list is replaced with the whole set, in the set's iteration order, so
                // preview screens and the confirm callback see the same selection.
                funBean?.checkedFiles?.clear()
                funBean?.checkedFiles?.addAll(mCheckItem)
                presentData()

                // position is a data index, while notifyItemChanged wants an adapter position;
                // with the camera header present, data item 0 sits at adapter position 1.
                val itemPosition = position + (mAdapter?.headerLayoutCount ?: 0)
                mAdapter?.notifyItemChanged(itemPosition)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //camera
            R.id.mCameraCover -> {

            }
            // Opens or closes the folder panel and gives it a copy of the folders plus the current
            // index to highlight.
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val list: MutableList<AlbumFolder> = mutableListOf()
                list.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(list, currentFolder)
            }
        }
    }

    /**
     * Registration here and in onDestroy brackets the whole fragment lifetime, so rescans also
     * arrive while the view is rebuilt.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with the unregister in onDestroy. Moving either side to
        // another lifecycle callback breaks the pairing.
        // From API 33 an app-only receiver says so (required when targeting 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) _mActivity.registerReceiver(mFileReScan, IntentFilter(FILE_SCAN), Context.RECEIVER_NOT_EXPORTED)
        else _mActivity.registerReceiver(mFileReScan, IntentFilter(FILE_SCAN))
        // Makes the folder panel report picks back to onSelector.
        albumFolderFragment.setAlbumFolderSelector(this)

        isEnableLoadMore = false
        isAlwaysRefresh = false

        val parentFragment = parentFragment
        // Without an AlbumPanelNode parent, funBean stays null and the limit stays 1, so the
        // confirm tap reaches no callback.
        if (parentFragment is AlbumPanelNode) {
            funBean = parentFragment.functionBean
            // A null selectCount keeps the default limit of 1.
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _mActivity.unregisterReceiver(mFileReScan)
    }

    /**
     * Header and footer are built before presentData so the count labels exist when it writes
     * them.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        // Keeps the list header (the camera tile) visible even while the empty view is shown.
        mAdapter?.headerWithEmptyEnable = true

        initRootHeader()
        initRootFooter()
        initCenter()

        presentData()
    }

    /**
     * Adds the folder panel layer over the list; while the panel is open, swipe-to-refresh is
     * disabled so a pull acts on the panel, not on the list underneath.
     */
    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.lk_album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isOpen() ?: false)
            albumFolderName?.isSelected = albumFolderMask?.isOpen() ?: false
        }
        // Hosts AlbumFolderPaper inside the mask's popup container; with no mask the id falls back
        // to 0.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    /**
     * Called through addHeaderAndFooterInList; it removes existing headers before adding the
     * camera header, so repeated calls never stack duplicates.
     */
    private fun initListHeader() {
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)

        if (funBean?.isUseCamera == true) {
            val headerView: View =
                LayoutInflater.from(_mActivity).inflate(R.layout.lk_album_fragment_list_header, view as ViewGroup, false)
            mAdapter?.removeAllHeaderView()
            mAdapter?.addHeaderView(headerView)
            val mCameraCover: ImageView = headerView.findViewById<ImageView>(R.id.mCameraCover)
            mCameraCover.setOnClickListener(this)
            mCameraCover.setImageResource(R.drawable.lk_album_camera_icon)
        }
    }

    /**
     * Empty text follows funBean.mediaType: "video" and "image" get specific messages, and any
     * other value or a null bean gets the generic one.
     */
    override fun preEmptyView() {
        val mStateLayout: LoadingLayout? = listEmptyView?.findViewById(R.id.mStateLayout)
        mStateLayout?.setMEmptyText(
            when (funBean?.mediaType) {
                "video" -> AlbumAppGlobals.getContext().getString(R.string.lk_album_no_video)
                "image" -> AlbumAppGlobals.getContext().getString(R.string.lk_album_no_img)
                else -> AlbumAppGlobals.getContext().getString(R.string.lk_album_no_media)
            }
        )
        mStateLayout?.showEmpty()
    }

    /**
     * Lets the base class add its header and footer first, then adds this screen's click wiring
     * and camera header.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        initListHeader()
    }

    private fun initRootHeader() {
        // 头部抬头文字
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.lk_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mToolbar?.let {
            // "all", "image" and "video" each get a title; any other value, including no bean,
            // falls back to the generic file title.
            it.text = when (funBean?.mediaType) {
                "all" -> AlbumAppGlobals.getContext().getString(R.string.lk_album_media)
                "image" -> AlbumAppGlobals.getContext().getString(R.string.lk_album_pic)
                "video" -> AlbumAppGlobals.getContext().getString(R.string.lk_album_video)
                else -> AlbumAppGlobals.getContext().getString(R.string.lk_album_file)
            }
        }
        mToolbar?.setOnClickListener(View.OnClickListener { onBackPressedSupport() })
        mCheckItemTextView = headerFixed?.findViewById<TextView>(R.id.mCheckItemTextView)
        // Sends a list copy of the checked set to the success callback, then closes the parent
        // panel when there is one.
        mCheckItemTextView?.setOnClickListener {
            funBean?.successCallback?.onSuccess(listOf(*mCheckItem.toTypedArray()))
            val parentFragment = parentFragment
            if (parentFragment is AlbumPanelNode) {
                parentFragment.finish()
            }
        }
    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.lk_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        mPreViewTextView?.setOnClickListener {
            // Nothing checked means nothing to preview; presentData also disables the button in
            // that case.
            if (mCheckItem.isEmpty())
                return@setOnClickListener
            // Only "image" opens the image preview; "video", "all" and any other value open the
            // video preview.
            if (funBean?.mediaType == "image") {
                supportDelegate.start(
                    AlbumPreviewPaper.newInstance().apply {
                        setCurrentIndex(0)
                        // The preview edits funBean.checkedFiles, so on return the set is rebuilt
                        // from that list and every row is redrawn to match.
                        mChangedListener = {
                            mCheckItem.clear()
                            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                            mAdapter?.notifyDataSetChanged()
                            presentData()
                        }
                    }
                )
            } else {
                supportDelegate.start(
                    AlbumVideoPreviewPaper.newInstance().apply {
                        setCurrentIndex(0)
                        mChangedListener = {
                            mCheckItem.clear()
                            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                            mAdapter?.notifyDataSetChanged()
                            presentData()
                        }
                    }
                )
            }
        }
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    /**
     * The load runs in lifecycleScope, so it is cancelled with the fragment's lifecycle; the
     * callback gets the folder collection.
     */
    private fun loadMedia() {
        MediaSuspendingTask.instance.getMediaList(
            lifecycleScope,
            funBean) {
            mLoading?.showContent()
            reloadData(it)
        }
    }


    /**
     * 选中数量展示，以及确认、预览按钮状态
     */
    private fun presentData() {
        // Writes "checked/limit" into the confirm label, e.g. 2 of 9 gives "2/9"; both buttons are
        // enabled only when at least one file is checked.
        mCheckItemTextView?.text =
            _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size}/$maxSelectedCount");
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0
        mPreViewTextView?.text =
            _mActivity.getString(R.string.lk_album_selector_preview, mCheckItem.size.toString());
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }

    /**
     * Replaces the folder list, shows the current folder's files, and sets the footer avatar from
     * the folder's first file.
     */
    private fun reloadData(it: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(it)
        // currentFolder is set through onSelector, which takes its position from the folder list.
        // A rescan that returns fewer folders falls back to the first one, and no folder at all
        // shows an empty one until the checks below hide the folder views.
        if (currentFolder >= mAlbumFolderData.size) currentFolder = 0
        // An empty AlbumFolder lets the calls below run with no files and its default name.
        val folder = mAlbumFolderData.getOrNull(currentFolder) ?: AlbumFolder()
        loadListData(folder.albumFiles)
        // With no files in the folder, "#" is passed to the avatar loader instead of a path.
        val path = if (folder.albumFiles.isNotEmpty()) folder.albumFiles[0].path else "#"
        albumFolderAvatar?.localUrl(path)
        albumFolderName?.text = folder.name

        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")

        // Both branches hide the footer, content and confirm button, so any result with zero or
        // one folder hides them.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE

        } else if (mAlbumFolderData.size <= 1) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        }
    }

    /**
     * Back first closes an open folder panel; otherwise it is passed to an AlbumPanelNode parent.
     * It always reports the press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        val parentFragment = parentFragment
        if (albumFolderMask != null && albumFolderMask?.isOpen() == true) {
            albumFolderMask?.toggle()
        } else if (parentFragment is AlbumPanelNode) {
            parentFragment.onBackPressed()
        }
        return true
    }

    /**
     * Picking the folder already shown does nothing and leaves the panel open; otherwise a copy is
     * passed on, since reloadData clears mAlbumFolderData before refilling it and passing the list
     * itself would leave it empty. The panel then closes.
     */
    override fun onSelector(position: Int) {
        if (currentFolder != position) {
            currentFolder = position
            val list: MutableList<AlbumFolder> = mutableListOf()
            list.addAll(mAlbumFolderData)
            reloadData(list)
            albumFolderMask?.toggle()
        }
    }

}

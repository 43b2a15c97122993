/*
 * Shows the videos that the parent album panel already has selected as a horizontal, page-by-page
 * list, one autoplaying looping player per page. A fixed header shows the selection count and the
 * page position, and a footer list mirrors the same items. onCreate copies the parent's
 * FunctionBean checked files into mCheckItem and mData, so the checkbox, header, footer and
 * adapter all index the same list through currentIndex. Back writes the kept items into the bean
 * and calls mChangedListener, and confirm sends them to successCallback and finishes the parent.
 * Paging, detaching and pausing release the shared Jzvd player.
 */
package net.selvobex.lk.vena.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.example.qiwan.video_player.jzvd.JzvdStd
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.interfaces.AlbumPanelNode
import net.selvobex.lk.vena.album.utils.GalleryDecoration
import net.selvobex.lk.vena.album.utils.JZMediaExo
import net.selvobex.lk.vena.album.utils.OnViewPagerListener
import net.selvobex.lk.vena.album.utils.ViewPagerLayoutManager
import net.selvobex.lk.vena.album.utils.videoLocalUrl
import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem
import net.selvobex.lk.vena.album.utils.videolist.visibility.scroll.ItemsProvider
import net.selvobex.lk.vena.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import net.selvobex.lk.vena.funds.list.ls.KBaseViewHolder
import net.selvobex.lk.vena.funds.ui.paper.SimpleListPaper
import net.selvobex.lk.vena.funds.util.netVideoUrl

class AlbumVideoPreviewPaper : SimpleListPaper<AlbumFile>(), View.OnClickListener, OnViewPagerListener, ItemsProvider {

    var mChangedListener: (() -> Unit)? = null

    private var funBean: FunctionBean? = null
    private val mCheckItem = mutableListOf<AlbumFile>()

    /**
     * Counts the items unchecked in this screen: it goes up when the checkbox clears an item and
     * down when it sets one again, so mCheckItem.size minus this is the kept count.
     */
    private var unCheckItemCount = 0

    private var currentIndex = 0

    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    private var editorImg: TextView? = null
    private var mCheckBox: CheckBox? = null

    private var maxSelectedCount = 1

    private var mPreviewFooterList: AlbumPreviewFooterListPaper = AlbumPreviewFooterListPaper.newInstance()


    private fun autoPlayVideo(position: Int) {
        if (mRecyclerView != null) {
            if (mRecyclerView!!.getChildAt(0) != null) {
                val view1 = mRecyclerView!!.getChildAt(0)
                val mVideoView = view1?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                mVideoView?.startVideoAfterPreloading()
            }
        }
    }


    /**
     * Copies any non-empty editorPath into path first. Then, if anything was unchecked here,
     * returns only the items whose isChecked is set; otherwise it returns every item. For example,
     * with 3 items and 1 unchecked, it returns the 2 that stay checked.
     */
    private fun computeCheckItemList(): MutableList<AlbumFile> {
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }
        val checkItemList = mutableListOf<AlbumFile>()
        //未选中item个数大于0  证明有淘汰的图片 那么选中集合就要拿取本地选中的
        if (unCheckItemCount > 0) {
            mCheckItem.forEach {
                if (it.isChecked) checkItemList.add(it)
            }
        } else {
            //没有淘汰的图片  有可能本地选中  也可能返回AlbumList本身自带的选中
            checkItemList.addAll(mCheckItem)
        }
        return checkItemList
    }

    /**
     * Loads the footer list into R.id.selected_List and wires the checkbox and the editor button,
     * which stays hidden.
     */
    private fun initContentFrameView() {
        addFixedContent(R.layout.lk_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)


        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.lk_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        // Shows the starting kept count against the limit, for example "3/9" for 3 items with
        // selectCount 9.
        mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size}/${maxSelectedCount}")
        mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val galleryDecoration = GalleryDecoration()
        // Runs when the visible page changes: it updates the title, makes currentIndex follow the
        // page, loads that item's isChecked into the checkbox and marks the same index in the
        // footer.
        galleryDecoration.setIndexIndicator { indexInContainer, containerItemCount ->
            mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${indexInContainer + 1}/$containerItemCount")
            currentIndex = indexInContainer
            mCheckBox?.isChecked = mCheckItem[currentIndex].isChecked
            mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
        }
        return galleryDecoration
    }

    /**
     * Binds each page's player to the item path as a looping source using JZMediaExo, and loads
     * the poster through the local or network video helper chosen by isFromLocal.
     */
    override fun convertItem(holder: KBaseViewHolder?, item: AlbumFile) {
        val mPlayer = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        mPlayer?.setUp(JZDataSource(item.path).apply {
            isLocal = item.isFromLocal
            looping = true
        }, JzvdStd.SCREEN_NORMAL, JZMediaExo::class.java)
        if (item.isFromLocal)
            mPlayer?.posterImageView?.videoLocalUrl(item.path)
        else
            mPlayer?.posterImageView?.netVideoUrl(item.path)

    }

    override fun getItemLayout(): Int {
        return R.layout.lk_album_fragment_video_preview_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Horizontal pager manager; its page select and release callbacks come back to
        // onPageSelected and onPageRelease.
        val linearLayoutManager = ViewPagerLayoutManager(_mActivity, LinearLayout.HORIZONTAL, false)
        linearLayoutManager.setOnViewPagerListener(this)
        return linearLayoutManager
    }

    override fun listItemSize(): Int = mData.size

    /**
     * Returns null when no KBaseViewHolder is bound at that position, or when its mVideoFrame view
     * is not a ListItem.
     */
    override fun getListItem(position: Int): ListItem? {
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (holder !is KBaseViewHolder) return null
        return holder.getView<View>(R.id.mVideoFrame) as? ListItem
    }

    //单击返回按钮
    override fun onBackPressedSupport(): Boolean {
        // If the player takes the back press itself, nothing else happens; otherwise the bean's
        // checked files are replaced with the computed list before the listener and the default
        // back handling run.
        if (Jzvd.backPress()) return true
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                //点击确定
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }
            R.id.mCheckBox -> {
                //选中取消
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                // Toggling to unchecked raises the count, and toggling back lowers it, so the
                // header shows size minus count, for example "2/9" after unchecking one of 3.
                when {
                    !mCheckItem[currentIndex].isChecked -> unCheckItemCount++
                    else -> unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(R.string.lk_album_selector, "${mCheckItem.size - unCheckItemCount}/${maxSelectedCount}")
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)

            }
            R.id.editorImg ->{

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false

        isEnableLoadMore = false
        isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.functionBean
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            // Both mCheckItem and mData get the same AlbumFile objects, so checkbox changes are
            // seen through the adapter and the footer too.
            mCheckItem.addAll((funBean?.checkedFiles ?: mutableListOf()))
            //绑定Adapter
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)

        }
    }

    override fun onFirstRequest() {

    }

    override fun onInitComplete() {
        // Starts playback once the list has finished setting up.
        autoPlayVideo(currentIndex)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Opens on the index given earlier through setCurrentIndex.
        mRecyclerView?.scrollToPosition(currentIndex)

        // A tap in the footer finds the tapped item's index by equality in mCheckItem, then moves
        // the pager and the title there.
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, albumFile ->
                if (it == albumFile) currentIndex = index
            }
            mToolbar?.text = _mActivity.getString(R.string.lk_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }

        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Releases playback only when the detached page's player holds the URL that is playing
            // now and that player is not full screen.
            override fun onChildViewDetachedFromWindow(view: View) {
                val itemChildAt = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                if (itemChildAt == null
                        || Jzvd.CURRENT_JZVD == null
                        || itemChildAt.jzDataSource == null
                        || !itemChildAt.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
                        || Jzvd.CURRENT_JZVD == null
                        || Jzvd.CURRENT_JZVD.screen == Jzvd.SCREEN_FULLSCREEN) {
                    return
                }
                Jzvd.releaseAllVideos()
            }

        })
    }


    override fun onNetRequest() {

    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Only releasing the current page stops playback, so neighbouring pages being recycled
        // leave it running.
        if (currentIndex == position) Jzvd.releaseAllVideos()
    }

    override fun onPageSelected(position: Int, bottom: Boolean) {
        // Repeated selection of the same page is ignored so the video does not restart.
        if (currentIndex == position) return
        //播放当前视频
        autoPlayVideo(position)
        currentIndex = position

    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    fun setCurrentIndex(index: Int) {
        // Any out-of-range index becomes 0. Because mCheckItem is filled in onCreate, a call
        // before then sees size 0 and always gets 0; for example, 5 with 3 items also gives 0.
        currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }


    companion object {
        fun newInstance(): AlbumVideoPreviewPaper {
            return AlbumVideoPreviewPaper().apply {
                arguments = Bundle()
            }
        }
    }


}

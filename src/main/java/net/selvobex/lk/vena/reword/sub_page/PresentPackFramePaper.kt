/*
 * Hosts the gift-pack sub-pages in a ViewPager2 with a BottomBar of tabs. newInstance stores a
 * page id in the arguments and onCreate reads it back. onInitView then builds the pages, filters
 * and orders them by the configured button list, adds one tab with a red-dot state per page, and
 * selects the tab whose page id matches. The pager's page callback and onTabSelected each push a
 * new position to the other widget, and their equality checks stop the two from echoing it back
 * and forth.
 */
package net.selvobex.lk.vena.reword.sub_page

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.bottom_bar.BottomBar
import net.selvobex.lk.vena.funds.components.bottom_bar.BottomBarTab
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackPaper
import net.selvobex.lk.vena.reword.sub_page.charge.StoreExChangeV2Paper
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper

/**
 * 礼包框架
 */
class PresentPackFramePaper : KBasePaper(), BottomBar.OnTabSelectedListener {

    companion object {
        fun newInstance(pageIndex: Int) = PresentPackFramePaper().apply {
            arguments = Bundle().apply {
                putInt("mPageIndex", pageIndex)
            }
        }
    }

    private var mAdapter: ViewPagerAdapter? = null
    private var mBottomBar: BottomBar? = null
    /**
     * Position in mFragments to select first, derived from mPageIndex.
     */
    private var mShowIndex = 0
    private var mViewPager: ViewPager2? = null
    private val mFragments = mutableListOf<KBasePaper>()
    /**
     * A page id, not a position.
     */
    private var mPageIndex: Int = 1

    @LayoutRes
    override fun getLayoutId() = R.layout.lk_gift_bag_v2_frame_fragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key fall back to page id 1.
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
    }

    private val changeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if ((mBottomBar?.currentItemPosition ?: -1) != position) {
                    mBottomBar?.setCurrentItem(position)
                }
            }

        }

    override fun onDestroy() {
        super.onDestroy()
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this@PresentPackFramePaper)

        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        // A logged-out user gets only the service page and no bottom bar.
        val isLogOut = LKAccording.userEvent().isLogOut
        val ls = if (isLogOut) {
            logOutLs()
        } else pageLs()

        mBottomBar?.isVisible = !isLogOut
        //组装菜单
        val buttonConfig = LKAccording.getConfigurator().gameBackground
        // Pages follow the order of the configured button list, not pageLs. A page is kept only if
        // a non-hidden button carries its id, so with no configuration the list stays empty. Every
        // page must implement PresentPackSubPageIdeal or the cast throws.
        buttonConfig?.buttonConfigLs?.forEach { btId ->
            ls.forEach { presentPackSubPageIdeal ->
                if ((presentPackSubPageIdeal as PresentPackSubPageIdeal).pageId() == btId.id && !btId.isOnHide)
                    mFragments.add(
                        presentPackSubPageIdeal
                    )
            }
        }

        //动态添加红点
        val readStatus = LKAccording.getConfigurator().gameRedStatus?.toMap() ?: mapOf()
        // Counts positions so that mShowIndex lands on the index of the page whose id equals
        // mPageIndex. With ids [3,1,2] and mPageIndex 1 it becomes 1; with no match it keeps its
        // earlier value.
        var showIndex = mShowIndex
        mFragments.forEach { fm->
            val packPage = fm as PresentPackSubPageIdeal
            if (mPageIndex == packPage.pageId()) {
                mShowIndex = showIndex
            }
            showIndex++
            _mActivity?.let {
                mBottomBar?.addItem(BottomBarTab(it)
                    .setIconRes(packPage.icon())
                    .setTitleRes(packPage.title())
                    .setUnreadCountVisible(readStatus[packPage.pageId().toString()] != "0"))
            }
        }

        // The pager is filled before the initial selection so that it has a page to move to.
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this@PresentPackFramePaper)
        // The listener is attached just before this call, so any tab selection this raises also
        // reaches the pager.
        mBottomBar?.setCurrentItem(mShowIndex)
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        if ((mViewPager?.currentItem ?: -1) != position) {
            // Jumps straight to the page with no scroll animation.
            mViewPager?.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(position: Int) {}

    override fun onTabReselected(position: Int) {}

    private fun pageLs(): List<KBasePaper> {
        return listOf(
            PresentPackPaper.newInstance(),
            ServiceV2Paper.newInstance(),
            StoreExChangeV2Paper.newInstance(),
            ProfilePaper.newInstance()
        )
    }

    private fun logOutLs(): List<KBasePaper> = listOf(ServiceV2Paper.newInstance())
}

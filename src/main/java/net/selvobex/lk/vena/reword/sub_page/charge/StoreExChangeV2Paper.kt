/*
 * Hosts a StoreExChangeV3ViewPanel inside a ViewPanelRootView as one sub-page of the present-pack
 * pager, with a bottom button that opens ChargePaper. Both onLazyInitView and onResume call
 * initView, and the isInit flag makes its setup run only once. That setup finds the views, creates
 * the panel, lets the panel set the button text through its mApplyOrderText callback, registers
 * the panel with the root container and starts its first load. Visibility changes are forwarded to
 * the PresentPackSubPageIdeal hooks, and they reset or restart the panel's first load.
 */
package net.selvobex.lk.vena.reword.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.DebouncingUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.reword.sub_page.PresentPackSubPageIdeal
import net.selvobex.lk.vena.reword.sub_page.charge.viewholder.StoreExChangeV3ViewPanel

class StoreExChangeV2Paper : KBasePaper(),
    PresentPackSubPageIdeal, ViewPanelProxy {
    companion object {

        fun newInstance(): StoreExChangeV2Paper {
            val args = Bundle()
            val fragment = StoreExChangeV2Paper()
            fragment.arguments = args
            return fragment
        }
    }

    override fun icon(): Int = R.drawable.lk_gift_floating_charge

    override fun pageId(): Int = 3

    override fun title(): Int = R.string.lk_gift_floating_charge

    override fun getLayoutId(): Int = R.layout.lk_store_exchange_v2_fragment_layout

    /**
     * Set at the start of initView so the view lookups and panel creation are not repeated on
     * later resumes.
     */
    private var isInit: Boolean = false
    private var mRootContainer: ViewPanelRootView? = null
    private var mViewHolder: StoreExChangeV3ViewPanel? = null
    private var mMainApplyOrder: Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mSuperBackPressedSupport = false
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
    }

    override fun removeFromParent() {
        super.removeFromParent()
    }

    private fun initView() {
        if (!isInit) {
            isInit = true
            // The found view is null-checked, so the title is set only when the layout holds an
            // mTitle view.
            this.requireView().findViewById<TextView>(R.id.mTitle)
                ?.let { it.setText(title()) }
            mRootContainer =
                this.requireView().findViewById<ViewPanelRootView>(R.id.mRootContainer)
            mMainApplyOrder = this.requireView().findViewById<Button>(R.id.main_apply_order)
            // The panel is created only when the root container is found; otherwise mViewHolder
            // stays null and every later ?. step, including the first load, does nothing.
            mRootContainer?.run {
                mViewHolder = StoreExChangeV3ViewPanel(this@StoreExChangeV2Paper._mActivity, this)
            }
            // The panel reports the text for the bottom order button
            mViewHolder?.mApplyOrderText = {
                mMainApplyOrder?.text = it
            }
            mViewHolder?.also {
                mRootContainer?.addViewHolder(this@StoreExChangeV2Paper, it)
            }
            mMainApplyOrder?.apply {
                setOnClickListener {
                    // DebouncingUtils.isValid rejects rapid repeat clicks on the same view, so a
                    // quick double tap pushes ChargePaper once.
                    if (DebouncingUtils.isValid(it)) start(ChargePaper.newInstance())
                }
            }
            // Runs after the text callback is set and the panel is registered, so any button text
            // the load reports has a target.
            mViewHolder?.onFirstLoading()
        }
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    /**
     * Holds whatever onPageOpenedStatus last passed in, and isPageOpened returns it; false until
     * the host reports a status.
     */
    private var onViewOpened: Boolean = false

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    /**
     * requireView throws if called before the fragment's view exists or after it is destroyed.
     */
    override fun onRootView(): View = requireView()
    override fun animateDuration(): Long = super<PresentPackSubPageIdeal>.animateDuration()

    override fun onPageSupportInvisible() {
        super<PresentPackSubPageIdeal>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPageIdeal>.onPageSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        // Resetting the first-load state when hidden lets onSupportVisible load the panel again
        // each time the page is shown.
        mViewHolder?.resetFirstLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        mViewHolder?.onFirstLoading()
    }
}

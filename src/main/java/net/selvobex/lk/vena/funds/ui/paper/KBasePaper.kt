/*
 * Base fragment that inflates the layout a subclass names and runs onInitView once per instance.
 * It calls lazyInit once, when the fragment is both resumed and visible. onResume,
 * onHiddenChanged, onSupportVisible and onSupportInvisible update the shared visibility and resume
 * flags, and each of them then calls judgeLazyInit. It also picks the screen-size base by
 * orientation, and it passes back presses and start requests up to parent fragments or to a
 * KBaseBroad activity.
 */
package net.selvobex.lk.vena.funds.ui.paper

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.bumptech.glide.Glide

import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.LuContext

/**
 * 基础 Fragment
 */
abstract class KBasePaper: SupportPaper(), CustomAdapt {

    /**
     * Set on the first onResume and never cleared, so lazy init cannot run before the fragment has
     * resumed once.
     */
    protected var isCallResume = false

    private var isVisibleToUser : Boolean = false
    protected var isLoaded      : Boolean = false

    protected var mSuperBackPressedSupport : Boolean = true

    protected open var isInitView = false

    /**
     * Once either support-visibility callback has run, onResume stops deriving visibility from
     * isHidden and leaves that flag to those callbacks.
     */
    private var isCallUserVisibleHint = false

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Paired with isBaseOnWidth: portrait sizes against the height resource, and landscape sizes
     * against the width resource.
     */
    override fun getSizeInDp(): Float {
        val orientation = resources.configuration.orientation
        val baseScreen  = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LuContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            LuContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        }

        return baseScreen * 1.0f
    }

    override fun isBaseOnWidth(): Boolean {
        val orientation = resources.configuration.orientation
        return orientation != Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * A child back stack deeper than one entry is popped first; otherwise a parent
     * ISupportFragment handles the press and its result is returned directly, skipping the flag
     * logic below.
     */
    override fun onBackPressedSupport(): Boolean {
        val childManager  = childFragmentManager
        val activeManager = _mActivity.supportFragmentManager
        val count         = activeManager.backStackEntryCount
        val childCount    = childManager.backStackEntryCount

        return if (mSuperBackPressedSupport) {
            when {
                childCount > 1 -> {
                    popChild()
                }

                count > 1 -> {
                    val parent = parentFragment as? ISupportFragment
                    parent?.let { return it.onBackPressedSupport() }
                    if (_mActivity is KBaseBroad) {
                        (_mActivity as KBaseBroad).onBackPressedSupport()
                    } else {
                        pop()
                    }
                }

                else -> {
                    val parent = parentFragment as? ISupportFragment
                    parent?.let { return it.onBackPressedSupport() }
                    if (_mActivity is KBaseBroad) {
                        (_mActivity as KBaseBroad).onBackPressedSupport()
                    } else {
                        pop()
                    }

                    // At root level the first handled press returns false; every later press takes
                    // the branch below, which returns true.
                    mSuperBackPressedSupport = false
                }
            }

            mSuperBackPressedSupport
        } else {
            val parent = parentFragment as? ISupportFragment
            parent?.let { return it.onBackPressedSupport() }
            if (_mActivity is KBaseBroad) {
                (_mActivity as KBaseBroad).onBackPressedSupport()
            } else {
                pop()
            }

            true
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Final, so subclasses supply their view only through getLayoutId.
     */
    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.isVisibleToUser = !hidden
        judgeLazyInit()
    }

    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {}

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.with(LuContext.getContext()).onLowMemory()
    }

    override fun onResume() {
        super.onResume()

        hideSysUI()

        isCallResume = true
        // Example: if the fragment resumes while hidden and no support callback has run,
        // visibility stays false, and lazyInit waits for onHiddenChanged(false).
        if (!isCallUserVisibleHint) {
            this.isVisibleToUser = !isHidden
        }

        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()

        this.isVisibleToUser    = false
        this.isCallUserVisibleHint = true

        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        this.isVisibleToUser  = true
        this.isCallUserVisibleHint = true

        judgeLazyInit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches itself instead of letting them reach views stacked
        // underneath.
        view.isClickable = true

        // isInitView lives on the instance, so a recreated view does not run onInitView again.
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    override fun start(toFragment: ISupportFragment) {
        (parentFragment as? KBasePaper)?.start(toFragment) ?: run {
            super.start(toFragment)
        }
    }

    /**
     * 懒加载
     */
    protected open fun lazyInit() {}

    private fun judgeLazyInit() {
        // All three conditions must hold, and isLoaded then stays true, so a second
        // visible-and-resumed event does nothing.
        if (!isLoaded && isVisibleToUser && isCallResume) {
            lazyInit()
            isLoaded = true
        }
    }

    private fun hideSysUI() {
        _mActivity.hideSysUI()
    }

}

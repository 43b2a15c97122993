/*
 * Wraps a subclass's inflated layout in a clickable ViewPanelView container and stacks it on a
 * parent ViewGroup, fading it in as the panel below fades out. Each container records the previous
 * container, the proxy that handles removal and its owning panel, and removal follows these links
 * either to reveal the panel beneath or to clear the stack. initView runs after the first attach,
 * and the panel observes the activity lifecycle while attached.
 */
package net.selvobex.lk.vena.funds.components.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation

abstract class AbsViewPanel(mContext: Context, @JvmField protected val mParentView: ViewGroup) : ViewPanelProxy {
    /**
     * Created in init; its fields hold the stack links that the add and remove methods read and
     * write.
     */
    @JvmField protected var mContentView: ViewPanelView? = null
    private var isInitView: Boolean = false
    private var mTag = ""

    @JvmField val mContext: Context = mContext

    fun getMContext(): Context = mContext
    protected fun getMContentView(): ViewPanelView? = mContentView
    protected fun getMParentView(): ViewGroup = mParentView

    /**
     * getLayoutId is called here from the base constructor, before subclass properties are
     * initialized, so it must not read them.
     */
    init {
        this@AbsViewPanel.mTag = this@AbsViewPanel.javaClass.simpleName
        this@AbsViewPanel.mContentView = ViewPanelView(mContext)
        if (mContentView != null) {
            mContentView!!.isClickable = true
        }
        // Inflated against the parent only for layout params and not attached; the container is
        // what gets added to the parent.
        val view = LayoutInflater.from(mContext).inflate(this.getLayoutId(), mParentView, false)
        mContentView?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun addObserver() {
        val context: Context? = this@AbsViewPanel.mContext
        // Only an AppCompatActivity context supplies a lifecycle; with any other context the panel
        // gets no lifecycle events.
        if (context is AppCompatActivity){
            context.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver() {
        val context = this@AbsViewPanel.mContext
        if (context is AppCompatActivity){
            context.lifecycle.removeObserver(this)
        }
    }

    /**
     * The container must have no parent here, since ViewGroup.addView throws for a view that is
     * already attached. The passed proxy becomes the one removeAllFromParent delegates to.
     */
    override fun addToParent( mProxy: ViewPanelProxy?) {
        this.mContentView?.mCurrentProxy = mProxy
        this.mContentView?.mProxy = this@AbsViewPanel
        mContentView?.run {
            this@AbsViewPanel.mParentView.addView(this,layoutParams())
        }
        this.enterInAnim(null)
        // initView runs once per instance, on the first attach only; the observer is registered on
        // every attach, as removal unregisters it.
        if (!this.isInitView) {
            this.initView()
            this.isInitView = true
        }
        this.addObserver()
    }

    /**
     * Stacks this panel over mPreView, which fades out as this one fades in; here the panel is its
     * own current proxy.
     */
    override fun addToParent(mPreView: ViewPanelView?) {
        this.mContentView?.mPreView = mPreView
        this.mContentView?.mCurrentProxy = this
        this.mContentView?.mProxy = this@AbsViewPanel

        // Attach the content view only if it is not already attached
        mContentView?.run {
            if (null == parent) {
                val layoutParams = layoutParams()
                this.layoutParams=layoutParams
                this@AbsViewPanel.mParentView.addView(mContentView, layoutParams)
            }
        }

        this.enterInAnim(mPreView)
        if (!this.isInitView) {
            this.initView()
            this.isInitView = true
        }
        this.addObserver()
    }

    protected open fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.run {
            this.goneAlphaAnimation()
        }
        mContentView?.run {
            this.visibleAlphaAnimation()
        }
    }

    protected open fun exitAnim() {
        this.mContentView?.mPreView?.visibleAlphaAnimation()
        this.mContentView?.goneAlphaAnimation()
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    /**
     * Detaches the container from whatever parent holds it and drops its current proxy, so
     * afterwards the null-preview branches of both remove methods do nothing for it.
     */
    protected open fun onRemove() {
        val parent: ViewParent? = this.mContentView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(this.mContentView)
        }

        this.mContentView?.mCurrentProxy = null
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun removeAllFromParent() {
        this.removeObserver()
        // With a previous panel, the request passes to that panel's current proxy, walking down
        // toward the bottom of the stack. A panel attached with a null previous view is its own
        // proxy and just detaches.
        if (this.mContentView?.mPreView == null) {
            // When the proxy is another object, such as one passed to addToParent(mProxy), that
            // object handles the removal instead.
            if (this.mContentView?.mCurrentProxy === this) this.onRemove()
            else this.mContentView?.mCurrentProxy?.removeAllFromParent()
        } else {
            this.mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            this.mContentView?.mCurrentProxy = null
        }

    }

    /**
     * Without a previous panel this is a full stack removal; otherwise only this panel leaves: the
     * one below fades back in, its owner gets onReViews, and this container is detached.
     */
    override fun removeFromParent() {
        this.removeObserver()
        if (this.mContentView?.mPreView == null) {
            this.mContentView?.mCurrentProxy?.removeAllFromParent()
            this.mContentView?.mCurrentProxy = null
        } else {
            this.exitAnim()
            val preView = this.mContentView?.mPreView
            val proxy = preView?.mProxy
            proxy?.onReViews()
            this.onRemove()
        }

    }

    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Called once, on the first attach, after the container is in the parent and its enter
     * animation has started.
     */
    abstract fun initView()
}

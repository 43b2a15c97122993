/*
 * Provides the bottom "load more" view for the pull-to-refresh layout. It inflates a layout that
 * holds one loading image. The only reaction to the refresh layout's callbacks is starting that
 * image's frame animation.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.lcodecore.tkrefreshlayout.IBottomView

import net.selvobex.lk.vena.R

/**
 * 下拉刷新 上拉加载
 */
@SuppressLint("ViewConstructor", "InflateParams")
class SevenPlayLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IBottomView {

    private val loadingView: ImageView

    init {
        // This inflates into `this`, so `iv_loading` must exist in the layout or `findViewById`
        // returns null for the non-null field.
        View.inflate(context, R.layout.lk_july_refresh_loading_view, this)
        loadingView = findViewById(R.id.iv_loading)
    }

    override fun getView(): View = this
    /**
     * Finish, pull progress and reset leave the view unchanged, so nothing here stops an animation
     * once it has started.
     */
    override fun onFinish() {}
    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {}
    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {}
    override fun reset() {}
    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        // Only an `AnimationDrawable` is started. Any other drawable stays static.
        when (val drawable = loadingView.drawable) {
            is AnimationDrawable -> drawable.start()
        }
    }
}

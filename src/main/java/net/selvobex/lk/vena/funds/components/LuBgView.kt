/*
 * A FrameLayout that inflates a layout holding a loading spinner and a background ImageView, then
 * loads the game background URL from GameConfigHolder's config. Loading is tried after inflation
 * and on attach. If the config is still missing at attach time, it registers a callback under TAG
 * with CallbackManager and tries again when that callback receives true. mIsLoadImg and
 * mIsErrorImg end further attempts once a load has succeeded or failed, and subclasses can replace
 * onGameBackground.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.GameConfigHolder
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.callback.CallbackManager
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.funds.util.netUrl

open class LuBgView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        const val TAG = "BgView"
    }

    protected val mLoadingIcon: LoadingIcon

    protected var mIsLoadImg = false

    protected var mIsErrorImg = false

    init {
        inflate(this, R.layout.g_base_july_bg_layout_1, true)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }

    /**
     * Registers only while the config is null; the key is TAG, which removeCall uses to undo it on
     * detach.
     */
    private fun addCall() {
        val config = GameConfigHolder.instance.config
        if (config != null) {
            return
        }

        CallbackManager.getInstance().addCallback(TAG) {
            if (it is Boolean && it) {
                gameBackgroundImage()
            }
        }
    }

    private fun gameBackgroundImage() {
        // Once a load has succeeded or failed, later triggers do nothing, so a failed image is not
        // retried through this path.
        if (!mIsLoadImg && !mIsErrorImg) {
            onGameBackground()
        }
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback(TAG)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) return

        addCall()

        gameBackgroundImage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (isInEditMode) return

        gameBackgroundImage()
    }

    /**
     * 加载背景图
     */
    protected open fun onGameBackground() {
        val findViewById = findViewById<ImageView>(R.id.mBgImageView)

        // The spinner is shown first and hidden only when a config exists; with a null config it
        // stays visible until a later call finds one.
        mLoadingIcon.visibility = VISIBLE
        val config = GameConfigHolder.instance.config
        if (config != null) {
            mLoadingIcon.visibility = GONE
            if (findViewById != null) {
                // A null gameBackground is passed on as an empty string.
                findViewById.netUrl(config.gameBackground ?: "", object : ImgLoaderCallback {
                    override fun onError(e: Exception?) {
                        mIsErrorImg = true
                    }

                    override fun onSuccess() {
                        mIsLoadImg = true
                    }
                })
            }
        }
    }

}

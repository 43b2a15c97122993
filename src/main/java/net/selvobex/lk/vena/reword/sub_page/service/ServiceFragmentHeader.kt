/*
 * Header view that inflates its layout, finds the banner ImageView and loads a remote image into
 * it. The banner fades in when loading succeeds. It fades out when the URL is null or loading
 * fails.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.netUrl
import net.selvobex.lk.vena.funds.util.visibleAlphaAnimation

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, set, defStyle) {

    init {
        inflate(context, R.layout.lk_service_fragment_header, this)
    }

    private lateinit var mBanner: ImageView

    /**
     * Init blocks run in declaration order, so the layout is already inflated here. If this block
     * ran before the inflate block, findViewById would find no view and the assignment would fail.
     */
    init {
        mBanner = findViewById(R.id.mBanner)
    }

    fun onShowImg(banner: String?) {
        // Only null skips loading. Any non-null string is passed to netUrl, and a bad URL is then
        // hidden through onError.
        if (null == banner) {
            mBanner.goneAlphaAnimation()
        } else {
            Log.d(TAG, "onShowImg: banner ${banner}")
            mBanner.netUrl(banner, object : ImgLoaderCallback {
                override fun onSuccess() {
                    mBanner.visibleAlphaAnimation()
                }

                override fun onError(e: Exception) {
                    mBanner.goneAlphaAnimation()
                }
            })
        }
    }

    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }

}

/*
 * Kotlin helpers for views, exposed to Java as static methods of ViewEx. They cover full-screen
 * system UI, 250 ms show and hide animations, layout inflation, Glide image loading and prefetch,
 * and video thumbnails. Video frames are decoded one at a time on a single background thread.
 * mVideoFrameUrls, touched only on the main thread, remembers each view's latest video, so a late
 * frame for an earlier one is dropped.
 */
@file:JvmName("ViewEx")

package net.selvobex.lk.vena.funds.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.WeakHashMap
import java.util.concurrent.Executors

private const val ANIMATION_DURATION = 250L

/**
 * Created on first use; with one thread, frames are decoded in request order.
 */
private val mVideoFrameExecutor by lazy { Executors.newSingleThreadExecutor() }

/** The video each view was last asked to show (main thread only). */
private val mVideoFrameUrls = WeakHashMap<ImageView, String>()

/**
 * Immersive full screen for the activity behind this context: status and navigation bars hidden
 * until swiped in. A context with no activity behind it is left alone.
 */
fun Context.hideSysUI() {
    // Unwraps wrappers such as a ContextThemeWrapper until an Activity shows up. An Application
    // context ends at a base that is not a wrapper, so the function returns without changes.
    var context: Context? = this
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    val window = (context as? Activity)?.window ?: return
    @Suppress("DEPRECATION")
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}

/**
 * The extension above also compiles to a static hideSysUI(Context), so this Java-facing twin needs
 * a different JVM name.
 */
@JvmName("hideSysUIOf")
fun hideSysUI(context: Context) {
    context.hideSysUI()
}

/**
 * Fades out, then GONE (alpha back to 1 for the next show).
 */
fun View.goneAlphaAnimation() {
    // Cancelling first stops a running show. A cancelled hide skips its end action, so a view
    // shown in mid-fade is not set GONE afterwards.
    animate().cancel()
    animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }.start()
}

/**
 * VISIBLE, then fades in.
 */
fun View.visibleAlphaAnimation() {
    animate().cancel()
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
}

/**
 * VISIBLE, sliding in from the left edge.
 */
fun View.visibleFromLeftAnimation() {
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
    // Before the first layout the width is 0, so the screen width is used to start fully off to
    // the left; for example, a 300 px view starts at -300.
    val distance = if (width > 0) width else resources.displayMetrics.widthPixels
    translationX = -distance.toFloat()
    animate().translationX(0f).setDuration(ANIMATION_DURATION).start()
}

/**
 * VISIBLE, sliding up from the bottom edge.
 */
fun View.visibleVerticalTranBottomAnimation() {
    animate().cancel()
    alpha = 1f
    visibility = View.VISIBLE
    val distance = if (height > 0) height else resources.displayMetrics.heightPixels
    translationY = distance.toFloat()
    animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
}

fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

/**
 * Same clash as hideSysUIOf: the extension compiles to inflate(ViewGroup, int, boolean).
 */
@JvmName("inflateInto")
fun inflate(parent: ViewGroup, @LayoutRes layoutId: Int, attachToRoot: Boolean): View {
    return parent.inflate(layoutId, attachToRoot)
}

/**
 * Loads a network image into this view; the callback hears how it went.
 */
fun ImageView.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    Glide.with(context.applicationContext)
        .load(url)
        .withLoadCallback(callback) { rq ->
            rq.into(this)
        }
}

/**
 * Shows a frame of the video at url (a network address or a local path) in this view.
 */
fun ImageView.netVideoUrl(url: String) {
    if (url.isEmpty()) return
    // Recorded before the work starts, so a frame for an earlier url is dropped when it arrives.
    mVideoFrameUrls[this] = url
    mVideoFrameExecutor.execute {
        val frame: Bitmap? = try {
            val retriever = MediaMetadataRetriever()
            try {
                // Network addresses use the overload that takes request headers, here none, and
                // anything else is passed as a path. The retriever is released even on failure,
                // and a failed decode only prints the error.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    retriever.setDataSource(url, HashMap())
                } else {
                    retriever.setDataSource(url)
                }
                retriever.frameAtTime
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (frame != null) {
            Handler(Looper.getMainLooper()).post {
                // The view may have been bound to another video meanwhile.
                if (mVideoFrameUrls[this] == url) setImageBitmap(frame)
            }
        }
    }
}

/**
 * Fetches an image into Glide's disk cache, so a later load shows it at once.
 */
fun onCacheImg(url: String) {
    if (url.isEmpty()) return
    Glide.with(LuContext.getContext())
        .load(url)
        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
}

/**
 * Reports the request's outcome to callback, then hands the request to block to start it.
 */
fun <M> DrawableRequestBuilder<M>.withLoadCallback(
    callback: ImgLoaderCallback?,
    block: (DrawableRequestBuilder<M>) -> Unit
) {
    block(listener(object : RequestListener<M, GlideDrawable> {
        override fun onException(
            e: Exception?, model: M, target: Target<GlideDrawable>?, isFirstResource: Boolean
        ): Boolean {
            // Glide may pass no exception, so one naming the model is made and onError always gets
            // a cause.
            callback?.onError(e ?: Exception("image load failed: $model"))
            // Returning false lets Glide carry on with its normal handling of the target.
            return false
        }

        override fun onResourceReady(
            resource: GlideDrawable?, model: M, target: Target<GlideDrawable>?,
            isFromMemoryCache: Boolean, isFirstResource: Boolean
        ): Boolean {
            callback?.onSuccess()
            return false
        }
    }))
}

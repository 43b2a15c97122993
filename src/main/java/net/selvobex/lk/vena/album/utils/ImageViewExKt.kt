/*
 * Extension functions load a local file path into an ImageView with Glide, turning the path into a
 * Uri through FileProviderHelper and loading with the context from AlbumAppGlobals. localUrl
 * reports the outcome through withLoadCallback, while videoLocalUrl wires the callback through its
 * own RequestListener. Both return early on an empty path.
 */
package net.selvobex.lk.vena.album.utils

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import net.selvobex.lk.vena.album.global.AlbumAppGlobals
import net.selvobex.lk.vena.album.provider.FileProviderHelper
import net.selvobex.lk.vena.funds.util.ImgLoaderCallback
import net.selvobex.lk.vena.funds.util.withLoadCallback
import java.io.File

fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    Log.d("convertItem", "item.path " + url)
    // A null receiver skips the load, though the empty check and the log above have already run.
    this?.let {
        Glide.with(AlbumAppGlobals.getContext())
                .load(FileProviderHelper.getUriFromFile(File(url)))
                .withLoadCallback(callback) { rq ->
                    rq.into(it)
                }
    }
}

/**
 * Same load as localUrl, but the callback is driven by a RequestListener rather than withLoadCallback.
 */
fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    Glide.with(AlbumAppGlobals.getContext())
            .load(FileProviderHelper.getUriFromFile(File(url)))
            .listener(object : RequestListener<Uri, GlideDrawable> {
                override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    if (callback != null) {
                        callback.onSuccess()
                    }
                    // Returning false leaves Glide to set the resource on the target as usual; the
                    // callback only observes the result.
                    return false
                }

                override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                    if (callback != null) {
                        callback.onError(e)
                    }
                    // Returning false lets Glide carry on with its own failure handling for the
                    // target after the callback runs.
                    return false
                }
            })
            .into(this)
}

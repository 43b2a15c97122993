/*
 * The video twin of FileImageView: after the debounce check it opens a VideoAlbum from the
 * attached fragment. On a non-empty pick it calls onShowLoading and uploads through
 * UploadImgUtil.onUpLoadVideo in the fragment's lifecycleScope, passing the result list to
 * onResult. With no fragment the tap is ignored, and with no usable path neither callback runs.
 * Unlike the image upload, no context is passed.
 */
package net.selvobex.lk.vena.extra_helper.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import net.selvobex.lk.vena.album.impl.VideoAlbum
import net.selvobex.lk.vena.extra_helper.instrue.UploadImgUtil
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * A button that picks one video with the album, uploads it as it is, and hands the uploaded name to
 * its callback. It needs the fragment that opens the album (setAttachFragment).
 */
class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mAttachFragment: KBasePaper? = null
    private var mCallBack: FileVideoViewCallBack? = null

    init {
        setOnClickListener {
            // The debounce check means a rapid double tap opens one picker.
            if (DebouncingUtils.isValid(it)) onPick()
        }
    }

    fun setAttachFragment(fragment: KBasePaper?) {
        mAttachFragment = fragment
    }

    fun setCallBack(callBack: FileVideoViewCallBack?) {
        mCallBack = callBack
    }

    private fun onPick() {
        val fragment = mAttachFragment ?: return
        VideoAlbum(false)
            .onSuccess { files ->
                // One video per message: only the first picked file is sent.
                val paths = files?.mapNotNull { it.path }?.take(1) ?: emptyList()
                if (paths.isEmpty()) return@onSuccess
                mCallBack?.onShowLoading()
                UploadImgUtil.instance.onUpLoadVideo(paths, fragment.lifecycleScope) {
                    // The uploaded names are copied into a mutable list for the callback.
                    mCallBack?.onResult(it.toMutableList())
                }
            }.execute(fragment)
    }
}

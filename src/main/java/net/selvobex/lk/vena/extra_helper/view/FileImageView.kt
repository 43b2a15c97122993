/*
 * A click that passes the debounce check opens a one-picture album from the attached fragment. On
 * a pick it calls onShowLoading and hands the paths to UploadImgUtil in the fragment's
 * lifecycleScope, and the upload's result list goes to onResult. Without an attached fragment the
 * click does nothing, and an empty pick ends with neither callback.
 */
package net.selvobex.lk.vena.extra_helper.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import net.selvobex.lk.vena.album.Album
import net.selvobex.lk.vena.extra_helper.instrue.UploadImgUtil
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper

/**
 * A button that picks one picture with the album, compresses and uploads it, and hands the uploaded
 * name to its callback. It needs the fragment that opens the album (setAttachFragment).
 */
class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var mAttachFragment: KBasePaper? = null
    private var mCallBack: FileImageViewCallback? = null

    init {
        setOnClickListener {
            // Ignores rapid repeat taps so the album is not opened twice.
            if (DebouncingUtils.isValid(it)) onPick()
        }
    }

    fun setAttachFragment(fragment: KBasePaper?) {
        mAttachFragment = fragment
    }

    fun setCallBack(callBack: FileImageViewCallback?) {
        mCallBack = callBack
    }

    private fun onPick() {
        // With no fragment attached, the tap is dropped.
        val fragment = mAttachFragment ?: return
        Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(1)
            .onSuccess { files ->
                val paths = files?.mapNotNull { it.path } ?: emptyList()
                if (paths.isEmpty()) return@onSuccess
                mCallBack?.onShowLoading()
                // Work launched in this scope is cancelled when the fragment is destroyed; the
                // result is copied into a mutable list for the callback.
                UploadImgUtil.instance.onUploadImg(context, paths, fragment.lifecycleScope) {
                    mCallBack?.onResult(it.toMutableList())
                }
            }.execute(fragment)
    }
}

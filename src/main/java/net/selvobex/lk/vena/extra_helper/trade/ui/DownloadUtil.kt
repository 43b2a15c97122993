/*
 * Saves a base64 PNG or JPEG data URL as an image file in the app cache and reports the outcome
 * through an OnDownloadListener. One shared instance is set up by chaining setUrl and setListener,
 * then download() is called, so the URL and listener carry over from one caller to the next. Each
 * file that is written is recorded until deleteTargetFile removes it. A non-empty URL that is not
 * a data URL gets onDownloadSuccess(null) and writes nothing.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.FileOutputStream
import net.selvobex.lk.vena.hook.LKAccording

class DownloadUtil private constructor() {
    private var mListener: OnDownloadListener? = null
    private var mUrl: String = ""
    private val base64Png = "data:image/png;base64,"
    private val base64Jpeg = "data:image/jpeg;base64,"

    private var mTargetFileList = mutableListOf<File>()

    companion object {
        private var mDownloadUtil: DownloadUtil? = null
        // Creates the single instance on first use and returns the same one afterwards.
        fun getInstance(): DownloadUtil {
            if (mDownloadUtil != null) {
                return mDownloadUtil!!
            } else {
                mDownloadUtil = DownloadUtil()
                return mDownloadUtil!!
            }
        }
    }

    private fun downloadData() {
        // Data URLs of any other media type fall through without any listener callback.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            val decode = try {
                // Base64.decode throws IllegalArgumentException on bad input, and that is reported
                // as a failure.
                Base64.decode(
                    if (mUrl.startsWith(base64Png)) {
                        mUrl.replace(base64Png, "")
                    } else {
                        mUrl.replace(base64Jpeg, "")
                    }, Base64.DEFAULT
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
                return
            }

            // The name is the current time in milliseconds, with an extension that matches the
            // prefix.
            val fileName = if (mUrl.startsWith(base64Png)) {
                "${System.currentTimeMillis()}.png"
            } else {
                "${System.currentTimeMillis()}.jpeg"
            }

            val mTargetFile = File(getDiskCacheDir(), fileName)

            val fileOS: FileOutputStream = try {
                FileOutputStream(mTargetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
                return
            }

            try {
                // decodeByteArray returns null for bytes that are not an image. Calling compress
                // on that null throws, and the catch below reports it as a failure.
                BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    .compress(
                        if (mUrl.startsWith(base64Png)) {
                            Bitmap.CompressFormat.PNG
                        } else {
                            Bitmap.CompressFormat.JPEG
                        }, 100, fileOS
                    )
                fileOS.flush()
                mListener?.onDownloadSuccess(mTargetFile)
                // Only files that were written successfully are recorded for deleteTargetFile.
                mTargetFileList.add(mTargetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                try {
                    fileOS.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getDiskCacheDir(): File {
        val context: Context = LKAccording.getContext()
        // Uses the external cache when storage is mounted or not removable. externalCacheDir can
        // still be null, so internal cacheDir is the fallback.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable()
        ) {
            context.externalCacheDir ?: context.cacheDir
        } else {
            context.cacheDir
        }
    }

    /**
     * Deletes every file recorded by a successful save.
     */
    fun deleteTargetFile() {
        mTargetFileList.forEach {
            FileUtils.delete(it)
        }
    }

    fun download() {
        if (mUrl.isEmpty()) {
            return
        }
        // isDataUrl checks for the "data:" prefix.
        if (URLUtil.isDataUrl(mUrl)) {
            downloadData()
        } else {
            // Non-data URLs are not saved; report success without a file
            mListener?.onDownloadSuccess(null)
        }
    }

    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }

    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }
}

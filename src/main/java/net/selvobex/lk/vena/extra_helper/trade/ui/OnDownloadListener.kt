/*
 * Callbacks that DownloadUtil uses to report an outcome. A success may carry a null file.
 */
package net.selvobex.lk.vena.extra_helper.trade.ui

import java.io.File

interface OnDownloadListener {
    fun onDownloadSuccess(mTargetFile: File?)
    fun onDownloadFailed()
    fun onDownloading(progress: Int)
}

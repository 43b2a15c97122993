/*
 * Loads album folders from a reader picked by the requested media type, marks already checked
 * files, and hands the folders to a callback. getMediaList runs onMediaList on the IO dispatcher
 * and passes the result back on the main thread. Failures are only logged.
 */
package net.selvobex.lk.vena.album.media_reader.task

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.bean.FunctionBean
import net.selvobex.lk.vena.album.media_reader.AllMediaReader
import net.selvobex.lk.vena.album.media_reader.ImageMediaReader
import net.selvobex.lk.vena.album.media_reader.VideoMediaReader

class MediaSuspendingTask private constructor() {

    suspend fun onMediaList(functionBean: FunctionBean?): ResultWrapper {
        val resultWrapper = ResultWrapper()
        // Only the video reader is given the function bean. A null bean or an unknown type falls
        // back to reading all media.
        val albumMediaReader = when (functionBean?.mediaType) {
            "video" -> VideoMediaReader().withFunctionBean(functionBean)
            "image" -> ImageMediaReader()
            "all" -> AllMediaReader()
            else -> AllMediaReader()
        }
        val currentFolders = albumMediaReader.allMediaFile
        // Only files in the first folder get marked. If the reader returns no folders, this index
        // throws.
        val albumFiles = currentFolders[0].albumFiles
        // Checked files are matched by equality, so a checked file that equals no scanned file is
        // ignored.
        functionBean?.checkedFiles?.let { checkedFiles ->
            checkedFiles.forEach { checkedFile ->
                albumFiles.forEach { albumFile ->
                    if (checkedFile == albumFile) {
                        albumFile.isChecked = true
                    }
                }
            }
        }
        resultWrapper.albumFolders.addAll(currentFolders)
        return resultWrapper
    }

    fun getMediaList(
        mScope: CoroutineScope?,
        functionBean: FunctionBean?,
        res: (Collection<AlbumFolder>) -> Unit
    ) {
        // Nothing runs when the scope is null. If loading fails, the handler below logs the error
        // and the callback is not called.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val albumFolder = async(Dispatchers.IO) { onMediaList(functionBean) }.await()
            res(albumFolder.albumFolders)
        }
    }

    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, exception.toString())
        }
    }

    companion object {
        private const val TAG = "FaceBookSdkManager"

        /**
         * The task is created once, on first access and under a lock, so every caller shares it.
         */
        val instance: MediaSuspendingTask by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSuspendingTask()
        }
    }

}

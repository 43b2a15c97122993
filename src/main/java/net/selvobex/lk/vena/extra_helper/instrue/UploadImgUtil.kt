/*
 * Compresses local images and uploads them one at a time, handing the caller a list of server file
 * names. onUploadImg first runs withCompress, which sends each path through Luban, then passes the
 * resulting paths to uploadingImg, which posts each file to "/imagesUpload" and parses the JSON
 * reply. Both stages wrap callback APIs in suspendCoroutine and run inside the caller's scope on
 * the main dispatcher, so `res` is called on the main thread. If the scope is null, nothing is
 * launched and `res` is never called. Uncaught exceptions in either stage go to one shared handler
 * that logs them and shows a toast.
 */
package net.selvobex.lk.vena.extra_helper.instrue

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.upload
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.luban.Luban
import net.selvobex.lk.vena.extra_helper.luban.OnCompressListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONException
import org.json.JSONObject

class UploadImgUtil private constructor() {

    /**
     * Shared by both launch calls, so an exception in compression or upload is logged and its
     * message shown as a toast instead of escaping the scope.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, exception.toString())
            ToastView.toastInfo(LKAccording.getContext(), exception.message)
        }
    }

    companion object {
        private const val TAG = "UploadImgUtil"
        /**
         * The constructor is private, so this lazily created, lock-guarded instance is the only
         * way to reach the class.
         */
        val instance: UploadImgUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadImgUtil()
        }
    }

    /**
     * Luban writes its output files here; the directory is created if it does not already exist.
     */
    private fun getPath(): String {
        val path = LKAccording.getContext().cacheDir.absolutePath + "/LuBanImage/"
        FileUtils.createOrExistsDir(File(path))
        return path
    }

    /**
     * The success, failure and cancel callbacks each resume with a FileData, so upload errors come
     * back as values rather than exceptions.
     */
    private suspend fun inUpLoadImg(mFile: String): FileData = suspendCoroutine { mCoroutine ->
        "/imagesUpload".upload()
            .file(mFile)
            .asyncJsonString { resultCall ->
                resultCall.successRaw {
                    // A JSONException from parsing is caught below and turned into a failed
                    // FileData with the localized data-error message.
                    try {
                        onUpLoadImgParse(it) { mFilePath ->
                            mCoroutine.resume(FileData(mFilePath))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FileData(isSuccess = false,
                            msg = LKAccording.getContext().getString(
                                R.string.lk_data_exception)).let { fileData ->
                            mCoroutine.resume(fileData)
                        }
                    }
                }
                resultCall.failure {
                    mCoroutine.resume(FileData(isSuccess = false, msg = it.msg))
                }
                resultCall.cancel {
                    FileData(isSuccess = false,
                        msg = LKAccording.getContext().getString(
                            R.string.lk_data_exception)).let { fileData ->
                        mCoroutine.resume(fileData)
                    }
                }
            }
    }

    /**
     * Turns Luban's listener callbacks into a suspend call that returns the compressed path.
     */
    private suspend fun onCompressV2(mContext: Context, mLocalFile: String): FileData = suspendCoroutine { mCoroutine ->
        Luban.with(mContext)
            .load(mLocalFile)
            .ignoreBy(100)
            .setTargetDir(getPath())
            .setFocusAlpha(false)
            // gif files are left uncompressed
            .filter { path ->
                !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif"))
            }
            .setCompressListener(object: OnCompressListener {
                override fun onStart() {

                }

                // The compressed file's size is logged before its absolute path is returned.
                override fun onSuccess(file: File) {
                    Log.d(TAG, "onSuccess: ${FileUtils.getSize(file)}")
                    mCoroutine.resume(FileData(file.absolutePath))
                }

                // on failure the original file is used instead
                override fun onError(e: Throwable) {
                    // Resuming with the original path means a compression error never drops a file
                    // from the list.
                    e.printStackTrace()
                    Log.d(TAG, "Compress onError: ${e.message}")
                    mCoroutine.resume(FileData(mLocalFile))
                }
            })
            .launch()
    }

    /**
     * Expects a reply shaped like {"info":{"file_name":...}}; a missing "info" object throws,
     * while a missing file_name gives an empty string.
     */
    @Throws(JSONException::class)
    private fun onUpLoadImgParse(json: String, res: (String) -> Unit) {
        val jsonObject = JSONObject(json).getJSONObject("info")
        jsonObject.optString("file_id")
        jsonObject.optString("file_name").also { res.invoke(it) }
    }

    private fun uploadingImg(mLocalFileLs: List<String>, mScope: CoroutineScope?, res: (List<String>) -> Unit) {
        // Each `async` is awaited at once inside the fold, so files upload one after another, in
        // list order.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            // Starts as the generic failure text and is replaced by the message of the most recent
            // failed upload.
            var toastMsg = LKAccording.getContext().getString(R.string.lk_chanel_img_up_load_failed)
            val imgUpLoad = mLocalFileLs.asSequence().fold(mutableListOf<String>()) { mutableList, mFilePath ->
                val fileData = async(Dispatchers.IO){
                    inUpLoadImg(mFile = mFilePath)
                }.await()
                if (fileData.isSuccess)
                    mutableList.add(fileData.mFilePath)
                else
                    toastMsg = fileData.msg
                mutableList
            }
            // All or nothing: with 3 paths and 2 successes, 2 < 3, so the callback gets an empty
            // list and a toast appears. An empty input gives 0 >= 0, so the callback gets an empty
            // list with no toast.
            if(imgUpLoad.size >= mLocalFileLs.size)
                res.invoke(imgUpLoad)
            else {
                res.invoke(emptyList())
                ToastView.toastInfo(LKAccording.getContext(), toastMsg)
            }
        }
    }

    private fun withCompress(mContext: Context, mScope: CoroutineScope?, mLocalFileLs: List<String>, res: (List<String>) -> Unit) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            // Because onCompressV2 falls back to the original path, the output has one path per
            // input, in the same order.
            val compressedPaths = mLocalFileLs.asSequence()
                .fold(mutableListOf<String>()) { mutableList, mFilePath ->
                    val fileData = async(Dispatchers.IO){
                        onCompressV2(mContext, mFilePath)
                    }.await()
                    mutableList.add(fileData.mFilePath)
                    mutableList
                }
            res.invoke(compressedPaths)
        }
    }

    /**
     * Uploads the given paths as they are, with no compression step.
     */
    fun onUpLoadVideo(mLocalFileLs: List<String>, mScope: CoroutineScope?, res: (List<String>) -> Unit) {
        uploadingImg(mLocalFileLs, mScope) {
            res.invoke(it)
        }
    }

    fun onUploadImg(mContext: Context, mLocalFileLs: List<String>, mScope: CoroutineScope?, res: (List<String>) -> Unit) {
        // Uploading starts only after every file has been compressed.
        withCompress(mContext, mScope, mLocalFileLs){ compressLs ->
            uploadingImg(compressLs, mScope){
                res.invoke(it)
            }
        }
    }

    /**
     * The defaults make FileData(path) a success with an empty message; failures set isSuccess =
     * false and carry the message to show.
     */
    private data class FileData(val mFilePath: String = "", val isSuccess: Boolean = true, val msg: String = "")
}

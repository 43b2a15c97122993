/*
 * Builds a multipart POST from the creator's params and an optional file, then sends it through
 * the same enqueue and suspend paths as the form POST. file() must be called before sending for
 * the file to be included.
 */
package com.example.game.network.fuel_helper.creator

import android.content.Context
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.core.FuelCore
import java.io.File
import java.net.URLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A multipart POST to urlPath(): params() as text parts and the file as the part "file".
 */
class FuelUploadCreator(url: String) : FuelCreator<FuelUploadCreator>(url) {

    /**
     * Null until file() is called; without a file the request carries only the text parts, because
     * Retrofit leaves out a null part.
     */
    private var mFile: File? = null

    fun file(path: String): FuelUploadCreator {
        // The path is not checked here; a missing file only fails once the body is written, which
        // is then reported as a failure with code -1.
        mFile = File(path)
        return this
    }

    private fun parts(): Map<String, RequestBody> =
        params().mapValues { it.value.toString().toRequestBody("text/plain; charset=utf-8".toMediaType()) }

    private fun filePart(): MultipartBody.Part? = mFile?.let {
        // The content type is guessed from the file name's extension; an unknown or unparsable one
        // falls back to application/octet-stream.
        val type = URLConnection.guessContentTypeFromName(it.name)?.toMediaTypeOrNull()
            ?: "application/octet-stream".toMediaType()
        // The part name is always "file", and the file's own name is sent as its filename.
        MultipartBody.Part.createFormData("file", it.name, it.asRequestBody(type))
    }

    override fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<out T>, mHandler: ResultJavaHandler<T>) {
        asyncObj(context, mClazz, handlerOf(mHandler))
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: (ResultCall<out T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        enqueue(FuelCore.fuelClient().upload(urlPath(), parts(), filePart()), mClazz, mHandler)
    }

    override suspend fun <T> onAwaitObj(context: Context?, mClazz: ModulesClazz<out T>): ResultCall<out T, FuelError> {
        return mClazz.parseResponse(FuelCore.fuelClientFlow().upload(urlPath(), parts(), filePart()) ?: "")
    }
}

/*
 * Builds GET requests from a URL path and a key/value parameter map, sends them through FuelCore,
 * and turns the String body into a ResultCall with the given ModulesClazz. Parameters pile up
 * through the addParam methods. One of three entry points then runs the request: a Java-style
 * handler with separate callbacks, a single Kotlin lambda that receives every outcome as a
 * ResultCall, or a suspend call. Both callback versions hide the loading indicator before
 * delivering any result. They also store the enqueued call in mCall. Two helpers render the same
 * path and parameters as plain strings, one raw and one URL-encoded.
 */
package com.example.game.network.fuel_helper.creator

import android.content.Context
import android.util.Log
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.core.FuelCore
import java.net.URLEncoder
import java.util.WeakHashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuelGetCreator(url: String) : FuelCreator<FuelGetCreator>(url) {
    /**
     * Gives "" for null or empty input, after logging it, and also when encoding throws. Otherwise
     * the value is encoded as UTF-8 form data, so "a b&c" becomes "a+b%26c".
     */
    private fun toURLEncoded(params: String?): String {
        if (params.isNullOrEmpty()) {
            Log.d("NetLog", "toURLEncoded error:${params}")
            return ""
        }
        return try {
            URLEncoder.encode(String(params.toByteArray(Charsets.UTF_8), Charsets.UTF_8), "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * A repeated key overwrites the earlier value, because entries go straight into the inherited
     * param map.
     */
    override fun addParam(key: String, value: Any): FuelGetCreator {
        param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelGetCreator {
        param[pair.first] = pair.second
        return this
    }

    /**
     * Null map, null values and repeated keys are tolerated: nulls are skipped and later keys win.
     * Unlike addParam, each value is stored as its toString() text, so 5 is kept as "5".
     */
    override fun addParams(map: Map<String, Any?>?): FuelGetCreator {
        map?.forEach {
            if (it.value != null) {
                addParam(it.key, it.value.toString())
            }
        }
        return this
    }

    /**
     * Calls the superclass first, then enqueues the request. If getReq returns null, nothing is
     * sent and the handler is never called.
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultJavaHandler<T>
    ) {
        super.asyncObj(context, mClazz, mHandler)
        // params() is copied into a new WeakHashMap, so later parameter changes do not affect this
        // request.
        val req = FuelCore.fuelClient().getReq(urlPath(), WeakHashMap(params()))
        req?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                //隐藏加载动画
                hideLoading()
                // Only 2xx responses are parsed; a null body is parsed as "". Success, raw success
                // or failure is then sent to the matching handler method.
                if (response.isSuccessful) {
                    mClazz.parseResponse(ResultCall.Success(response.body()).value ?: "")
                        .run {
                            success(mHandler::success)
                            successRaw(mHandler::successRaw)
                            failure(mHandler::failure)
                        }
                } else {
                    // Non-2xx status codes skip parsing and report the HTTP code and reason
                    // phrase, for example 404 with "Not Found".
                    ResultCall.error(FuelError(response.code(), response.message()))
                        .let { mHandler.failure(it.error as FuelError) }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                // A cancelled call goes to mHandler.cancel() and never to failure.
                if (call.isCanceled) {
                    //java 接收
                    ResultCall.cancel().let {
                        mHandler.cancel()
                    }
                    return
                }
                // Transport errors such as timeouts are reported with code -1 and the exception
                // message, or "" when it has none.
                ResultCall.error(FuelError(-1, t.message ?: "")).apply {
                    mHandler.failure(this.error as FuelError)
                }


            }
        })
        mCall = req
    }

    /**
     * Follows the same flow as the handler version, but every outcome is passed to the one lambda:
     * the parsed result, an HTTP error, a cancel result or a -1 transport error.
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: (ResultCall<out T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        val req = FuelCore.fuelClient().getReq(urlPath(), WeakHashMap(params()))
        req?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                //隐藏加载动画
                hideLoading()
                if (response.isSuccessful) {
                    mClazz.parseResponse(ResultCall.Success(response.body()).value ?: "")
                        .let {
                            mHandler.invoke(it)
                        }
                } else {
                    ResultCall.error(FuelError(response.code(), response.message()))
                        .let { mHandler.invoke(it) }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                if (call.isCanceled) {
                    ResultCall.cancel().let {
                        mHandler.invoke(it)
                    }
                    return
                }
                ResultCall.error(FuelError(-1, t.message ?: "")).apply {

                    mHandler.invoke(this)
                }

            }
        })
        mCall = req
    }

    /**
     * Uses the FlowService client and skips the superclass hook and hideLoading. Exceptions from
     * the suspend getReq are not caught here and reach the caller; a null body is parsed as "".
     */
    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<out T>
    ): ResultCall<out T, FuelError> {
        val response = FuelCore
            .fuelClientFlow()
            .getReq(urlPath(), WeakHashMap(params()))
        return mClazz.parseResponse(response ?: "")
    }

    /**
     * Appends the string form of params() right after urlPath(), with every '[' and ']' removed.
     * No '?' separator is added and nothing is encoded.
     */
    fun toUrlString(): String {
        return StringBuilder().run {
            append(urlPath())
            append(
                params().toString()
                    .replace("[", "")
                    .replace("]", "")
            )
            toString()
        }
    }

    /**
     * Joins key=value pairs with '&' and URL-encodes only the values, so {a=1, b=x y} gives
     * "path?a=1&b=x+y". With no parameters the result is "path?".
     */
    fun webUrl(): String {
        val mStringBuilder = StringBuilder()
        val mEntrySet = params().entries
        var i = 0
        for ((key, value) in mEntrySet) {
            mStringBuilder.append(key)
                .append("=")
                .append(toURLEncoded(value.toString()))
            // The counter keeps '&' off the last pair, so there is no trailing separator.
            if (i < mEntrySet.size - 1) {
                mStringBuilder.append("&")
            }
            i++
        }
        return "${urlPath()}?$mStringBuilder"
    }

}

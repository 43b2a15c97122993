/*
 * Base of the request builders. It gathers params, resolves the URL against the configured base,
 * optionally runs the params through the signer, shows an optional loading dialog, and turns
 * Retrofit callbacks into ResultCall outcomes delivered on the main thread. The public asyncObj
 * overloads wrap the caller's block into a plain function and pass it to the protected overload.
 * Subclasses override that overload to call super, which shows the dialog, and then enqueue the
 * service call. enqueue stores the call in mCall so that Back on the dialog can cancel it.
 */
package com.example.game.network.fuel_helper.creator

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.FuelHelper
import net.selvobex.lk.vena.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One request to url (a path relative to the base URL, or an absolute URL): its params, the call in
 * flight and the loading dialog shown while it runs.
 */
abstract class FuelCreator<C>(private val url: String) {

    /**
     * The params as the caller added them.
     */
    protected val param: MutableMap<String, Any> = LinkedHashMap()

    /**
     * enqueue sets this after queuing the call, and the dialog's cancel listener reads it; a
     * creator keeps only its latest call.
     */
    protected var mCall: Call<String>? = null

    /**
     * Holds the dialog from showLoading until hideLoading clears it.
     */
    private var mLoading: Dialog? = null

    /**
     * The full URL of the request. An absolute url stays as it is.
     */
    fun urlPath(): String = FuelHelper.instance.baseUrl().toHttpUrlOrNull()?.resolve(url)?.toString() ?: url

    /**
     * The params that go on the wire: what the configured signer makes of the caller's params for
     * this path (null values dropped), or the caller's params when no signer is set.
     */
    fun params(): Map<String, Any> {
        // Without a signer the caller's own map is returned rather than a copy, so later addParam
        // calls show through.
        val decrypt = FuelHelper.instance.paramDecrypt() ?: return param
        val wire = LinkedHashMap<String, Any>()
        // The signer gets the path as the caller gave it, not the resolved URL.
        decrypt.onEncrypt(url, param).forEach { (key, value) ->
            if (value != null) wire[key] = value
        }
        return wire
    }

    /**
     * A repeated key replaces the earlier value.
     */
    @Suppress("UNCHECKED_CAST")
    open fun addParam(key: String, value: Any): C {
        param[key] = value
        // C is the concrete creator type, so this unchecked cast lets chained calls keep the
        // subclass's own methods.
        return this as C
    }

    open fun addParam(pair: Pair<String, Any>): C = addParam(pair.first, pair.second)

    /**
     * Null values are skipped; the others are stored as strings.
     */
    @Suppress("UNCHECKED_CAST")
    open fun addParams(map: Map<String, Any?>?): C {
        // Unlike addParam, values are stored as their toString text, so 5 becomes "5"; a null map
        // adds nothing.
        map?.forEach { (key, value) ->
            if (value != null) param[key] = value.toString()
        }
        return this as C
    }

    /**
     * Only shows the loading dialog; the subclass sends the request.
     */
    protected open fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<out T>, mHandler: ResultJavaHandler<T>) {
        showLoading(context)
    }

    /**
     * Only shows the loading dialog; the subclass sends the request.
     */
    protected open fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: (ResultCall<out T, FuelError>) -> Unit
    ) {
        showLoading(context)
    }

    /**
     * The subclasses shown here return the parsed outcome directly, without the dialog or the hop
     * to the main thread.
     */
    abstract suspend fun <T> onAwaitObj(context: Context?, mClazz: ModulesClazz<out T>): ResultCall<out T, FuelError>

    /**
     * Sends the request; the payload is parsed into clazz's type. With a context the loading dialog
     * shows until the reply.
     */
    fun <T> asyncObj(
        context: Context? = null,
        clazz: ModulesClazz<out T>,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        // The result is passed to block as both its receiver and its argument.
        asyncObj(context, clazz, mHandler = { result -> block(result, result) })
    }

    fun <T> asyncObj(
        modulesClazz: ModulesClazz<out T>,
        context: Context? = null,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        asyncObj(context, modulesClazz, mHandler = { result -> block(result, result) })
    }

    fun <T> asyncObj(
        responseType: ModulesClazz<out T>,
        block: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        asyncObj(null, responseType, mHandler = { result -> block(result, result) })
    }

    /**
     * Sends the request; the payload reaches successRaw as JSON text ("" when the reply has none,
     * with or without nullHttpCallback).
     */
    fun asyncJsonString(
        context: Context? = null,
        nullHttpCallback: Boolean = false,
        block: ResultCall<String, FuelError>.(ResultCall<String, FuelError>) -> Unit
    ) {
        // With String as the type, a reply with code 200 always yields SuccessRaw and never
        // Success.
        asyncObj(context, ModulesClazz(String::class.java), mHandler = { result -> block(result, result) })
    }

    fun asyncJsonString(context: Context?, nullHttpCallback: Boolean, handler: ResultJavaHandler<String>) {
        asyncObj(context, ModulesClazz(String::class.java), handler)
    }

    /**
     * Hands each outcome to the matching method of a Java handler.
     */
    protected fun <T> handlerOf(mHandler: ResultJavaHandler<T>): (ResultCall<out T, FuelError>) -> Unit = { result ->
        result.success(mHandler::success)
        result.successRaw(mHandler::successRaw)
        result.failure(mHandler::failure)
        result.cancel(mHandler::cancel)
    }

    /**
     * Sends req and hands its outcome to mHandler on the main thread: a 2xx reply parsed, another
     * status as FuelError(status, reason), an IO error as FuelError(-1, its message), a cancelled
     * call as cancel. (Retrofit calls back on OkHttp's thread when not on Android's VM.)
     */
    protected fun <T> enqueue(
        req: Call<String>,
        mClazz: ModulesClazz<out T>,
        mHandler: (ResultCall<out T, FuelError>) -> Unit
    ) {
        req.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A 2xx reply can still end as a Failure, when the envelope's code is not 200 or
                // the body is not an envelope.
                val result = if (response.isSuccessful) {
                    // A null body is parsed as an empty string, which is not a JSON object and so
                    // yields a FuelError with code -1.
                    mClazz.parseResponse(response.body() ?: "")
                } else {
                    ResultCall.error(FuelError(response.code(), response.message()))
                }
                deliver(result, mHandler)
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // isCanceled separates a cancel made through mCall, for example from the dialog,
                // from a network error.
                val result = if (call.isCanceled) ResultCall.cancel() else ResultCall.error(FuelError(-1, t.message ?: ""))
                deliver(result, mHandler)
            }
        })
        mCall = req
    }

    private fun <T> deliver(result: ResultCall<out T, FuelError>, mHandler: (ResultCall<out T, FuelError>) -> Unit) {
        // Both dismissing the dialog and running the handler touch the UI, so they run on the main
        // thread, and the dialog is gone before the handler runs.
        ThreadUtils.runOnUiThread {
            hideLoading()
            mHandler.invoke(result)
        }
    }

    /**
     * The configured loading layout in a dialog over the context's activity, with the configured
     * waiting text. Back cancels the request.
     */
    private fun showLoading(context: Context?) {
        val layoutId = FuelHelper.instance.loadingLayoutId()
        // With no context or no configured layout there is no dialog, but the request still runs.
        if (context == null || layoutId == 0) return
        val activity = ActivityUtils.getActivityByContext(context) ?: return
        // Activities that are finishing or destroyed get no dialog.
        if (!ActivityUtils.isActivityAlive(activity)) return
        mLoading = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layoutId)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val msgId = FuelHelper.instance.requestWaitingMsgId()
            // The text goes into the layout's view with id fuel_loading_msg; if the layout has no
            // such view, nothing is set.
            if (msgId != 0) findViewById<TextView>(R.id.fuel_loading_msg)?.setText(msgId)
            setCanceledOnTouchOutside(false)
            // Back dismisses the dialog and cancels the call, which then reports cancel through
            // onFailure; touches outside the dialog do nothing.
            setOnCancelListener { mCall?.cancel() }
            show()
        }
    }

    fun hideLoading() {
        // A second call does nothing, because mLoading has been cleared.
        mLoading?.dismiss()
        mLoading = null
    }
}

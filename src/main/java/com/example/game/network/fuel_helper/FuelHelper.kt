/*
 * A process-wide singleton that collects request configuration through chained with-setters and
 * hands it to the creators through plain getters. withInterceptors only appends, so repeated calls
 * add to the list instead of replacing it.
 */
package com.example.game.network.fuel_helper

import com.example.game.network.fuel_helper.creator.FuelPostCreator
import net.selvobex.lk.vena.funds.util.JueParamDecrypt
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 * Holds what the SDK's configuration hands the HTTP client (StaticHolder.configure()): the base URL,
 * the interceptors, the loading layout and its waiting text, and the signer of the params. FuelCore
 * reads baseUrl, interceptors and cookieJar once, on its first use, so they must be set before the
 * first request.
 */
class FuelHelper private constructor() {

    companion object {
        @JvmStatic
        val instance: FuelHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FuelHelper() }
    }

    private var mBaseUrl: String = ""

    /**
     * In the order they are handed in, which is the order in which they see each request.
     */
    val interceptors: MutableList<Interceptor> = ArrayList()

    /**
     * Zero means unset. With a zero layout id showLoading shows no dialog, and with a zero
     * waiting-text id the layout keeps its own text.
     */
    private var mLoadingLayoutId: Int = 0
    private var mRequestWaitingMsgId: Int = 0
    private var mParamDecrypt: JueParamDecrypt? = null

    fun withBaseUrl(baseUrl: String): FuelHelper {
        mBaseUrl = baseUrl
        return this
    }

    fun withInterceptors(vararg interceptor: Interceptor): FuelHelper {
        interceptors.addAll(interceptor)
        return this
    }

    fun withLoadingLayoutId(layoutId: Int): FuelHelper {
        mLoadingLayoutId = layoutId
        return this
    }

    fun withRequestWaitingMsgId(msgId: Int): FuelHelper {
        mRequestWaitingMsgId = msgId
        return this
    }

    /**
     * Without a signer the params go on the wire as the caller added them.
     */
    fun setGameParamDecrypt(decrypt: JueParamDecrypt?): FuelHelper {
        mParamDecrypt = decrypt
        return this
    }

    fun baseUrl(): String = mBaseUrl

    /**
     * Always OkHttp's jar that stores nothing, so no cookies are sent or kept.
     */
    fun cookieJar(): CookieJar = CookieJar.NO_COOKIES

    fun loadingLayoutId(): Int = mLoadingLayoutId

    fun requestWaitingMsgId(): Int = mRequestWaitingMsgId

    fun paramDecrypt(): JueParamDecrypt? = mParamDecrypt

    fun post(url: String): FuelPostCreator = FuelPostCreator(url)
}

/*
 * Builds four Retrofit services once, when FuelCore is first used, and hands them out through the
 * four getters. Two are FuelService callers and two are FlowService callers; one of each pair
 * carries the interceptors from FuelHelper and the other (V2) does not. All four read the base URL
 * and cookie jar from FuelHelper.instance at that first use, so FuelHelper must be configured
 * before anything touches FuelCore. Later changes to its interceptors or base URL do not reach
 * these clients. Every client gets its own OkHttpClient with the same SSL factory call, 30-second
 * timeouts and connection-failure retry.
 */
package com.example.game.network.fuel_helper.core

import com.example.game.network.cookie.JsHttpsUtils
import com.example.game.network.ext.createService
import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.service.FlowService
import com.example.game.network.fuel_helper.service.FuelService
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object FuelCore {
    /**
     * The four services are assigned exactly once in init; each sits on a separate OkHttpClient,
     * so the services share no connection pool or dispatcher.
     */
    private val mFuelClientFlow: FlowService
    private val mFuelClientFlowV2: FlowService
    private val mFuelClient: FuelService
    private val mFuelClientV2: FuelService

    /**
     * Uses the interceptor-equipped client; FuelGetCreator sends its callback-style GET requests
     * through this one.
     */
    fun fuelClient(): FuelService = mFuelClient

    fun fuelClientFlow() = mFuelClientFlow

    fun fuelClientFlowV2() = mFuelClientFlowV2

    fun fuelClientV2() = mFuelClientV2

    private inline fun createFuelClientCore(addInterceptor: ((OkHttpClient.Builder) -> Unit)): OkHttpClient {
        val mClientCore = OkHttpClient.Builder()
        addInterceptor.invoke(mClientCore)
        return mClientCore.build()
    }

    /**
     * Runs on the first access to any FuelCore member, so FuelHelper.instance must already hold
     * the base URL, interceptors and cookie jar by then.
     */
    init {
        // The scalars converter lets service methods receive response bodies as plain String,
        // which callers then parse themselves.
        val retrofit = Retrofit.Builder().baseUrl(FuelHelper.instance.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .run {
                val builder = OkHttpClient.Builder()
                // Interceptors are added in list order, and OkHttp runs application interceptors
                // in that same order for each request.
                FuelHelper.instance.interceptors.forEach { interceptor ->
                    builder.addInterceptor(interceptor)
                }
                // getSslSocketFactory is called separately for each of the four clients, so each
                // builder receives its own SSL parameters.
                val sslParams = JsHttpsUtils.getSslSocketFactory()
                // The cookie jar is applied to every client, including V2, so interceptor-free
                // calls still send and store cookies.
                builder.cookieJar(FuelHelper.instance.cookieJar())
                    .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                client(builder.build())
            }.build()
        // createService is a project extension on Retrofit; its result backs fuelClient().
        mFuelClient = retrofit.createService(FuelService::class.java)
        // V2 clients are built without the configured interceptors
        mFuelClientV2 = Retrofit.Builder().baseUrl(FuelHelper.instance.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .run {
                // Apart from the missing interceptor loop, this builder matches the first client's
                // settings.
                val builder = OkHttpClient.Builder()
                val sslParams = JsHttpsUtils.getSslSocketFactory()
                builder.cookieJar(FuelHelper.instance.cookieJar())
                    .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                client(builder.build())
            }.build().createService(FuelService::class.java)

        // Same setup as mFuelClient, including interceptors, but it exposes FlowService;
        // fuelClientFlow() returns it and onAwaitObj uses it.
        mFuelClientFlow = Retrofit.Builder().baseUrl(FuelHelper.instance.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .run {
                val builder = OkHttpClient.Builder()
                FuelHelper.instance.interceptors.forEach { interceptor ->
                    builder.addInterceptor(interceptor)
                }
                val sslParams = JsHttpsUtils.getSslSocketFactory()
                builder.cookieJar(FuelHelper.instance.cookieJar())
                    .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                client(builder.build())
            }.build().createService(FlowService::class.java)

        //flow 基础V2
        mFuelClientFlowV2 = Retrofit.Builder().baseUrl(FuelHelper.instance.baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .run {
                val builder = OkHttpClient.Builder()
                val sslParams = JsHttpsUtils.getSslSocketFactory()
                builder.cookieJar(FuelHelper.instance.cookieJar())
                    .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)

                client(builder.build())
            }.build().createService(FlowService::class.java)
    }

}

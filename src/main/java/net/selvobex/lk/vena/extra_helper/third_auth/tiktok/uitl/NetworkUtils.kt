/*
 * Builds a Retrofit implementation of any service interface against the TikTok open API host, with
 * Gson parsing the bodies. Each call constructs a fresh OkHttp client with 60-second connect, read
 * and write timeouts and BASIC logging of request and response lines, so created services share no
 * client.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkUtils {

    private const val baseUrl = "https://open.tiktokapis.com"

    fun <T> createApi(apiClass: Class<T>): T {
        return Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient()
                    .newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BASIC
                    })
                    .build()
            )
            .build().create(apiClass)
    }
}

/*
 * Suspend versions of the same GET, form POST and multipart POST as FuelService, returning the
 * body text directly. The full URL is passed on each call.
 */
package com.example.game.network.fuel_helper.service

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * FuelService's requests as suspend calls, for coroutines.
 */
@JvmSuppressWildcards
interface FlowService {
    /**
     * JvmSuppressWildcards on the interface keeps Kotlin from declaring these maps with wildcard
     * value types, which Retrofit does not accept.
     */
    @GET
    suspend fun getReq(@Url url: String, @QueryMap params: Map<String, Any>): String?

    @FormUrlEncoded
    @POST
    suspend fun postReq(@Url url: String, @FieldMap params: Map<String, Any>): String?

    @Multipart
    @POST
    suspend fun upload(
        @Url url: String,
        @PartMap params: Map<String, RequestBody>,
        @Part file: MultipartBody.Part?
    ): String?
}

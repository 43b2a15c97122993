/*
 * Entry points that build request creators from a URL string. POST goes through the FuelHelper
 * singleton, while GET and upload creators are built directly.
 */
package com.example.game.network.ext

import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.creator.FuelGetCreator
import com.example.game.network.fuel_helper.creator.FuelPostCreator
import com.example.game.network.fuel_helper.creator.FuelUploadCreator
import retrofit2.Retrofit

/*
 * Where requests start: post("/path") or "/path".post(), getReq(url), "/path".upload().
 */

fun post(url: String): FuelPostCreator = FuelHelper.instance.post(url)

/**
 * JvmName keeps this extension apart from the top-level post, which has the same JVM signature.
 */
@JvmName("postOf")
fun String.post(): FuelPostCreator = FuelHelper.instance.post(this)

fun getReq(url: String): FuelGetCreator = FuelGetCreator(url)

@JvmName("getReqOf")
fun String.getReq(): FuelGetCreator = FuelGetCreator(this)

fun String.upload(): FuelUploadCreator = FuelUploadCreator(this)

fun <T> Retrofit.createService(clazz: Class<T>): T = create(clazz)

/*
 * A plain callback interface, so Java code can receive request outcomes without Kotlin lambdas.
 */
package com.example.game.network.callback

/**
 * The callbacks of a request for Java callers; one of them runs per request.
 */
interface ResultJavaHandler<T> {
    fun success(data: T)

    fun successRaw(raw: String)

    fun failure(e: FuelError)

    fun cancel()
}

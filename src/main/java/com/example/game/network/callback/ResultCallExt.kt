/*
 * Extension callbacks on a ResultCall whose error type is FuelError. Each one checks the outcome's
 * subclass and calls its block with the unwrapped value, and top-level twins forward to them.
 */
package com.example.game.network.callback

/*
 * The callbacks on a ResultCall, each in two forms: `result.success { }` and `success(result) { }`.
 * Only the one matching the outcome runs.
 */

fun <T> ResultCall<T, FuelError>.success(block: (T) -> Unit) {
    if (this is ResultCall.Success) block(value)
}

fun <T> ResultCall<T, FuelError>.successRaw(block: (String) -> Unit) {
    if (this is ResultCall.SuccessRaw) block(raw)
}

fun <T> ResultCall<T, FuelError>.failure(block: (FuelError) -> Unit) {
    if (this is ResultCall.Failure) block(error)
}

fun <T> ResultCall<T, FuelError>.cancel(block: () -> Unit) {
    if (this is ResultCall.Cancel) block()
}

/**
 * JvmName gives each top-level form its own JVM name, because otherwise it would clash with the
 * extension of the same name, which compiles to a static method with the same parameter types.
 */
@JvmName("successOf")
fun <T> success(result: ResultCall<T, FuelError>, block: (T) -> Unit) = result.success(block)

@JvmName("successRawOf")
fun <T> successRaw(result: ResultCall<T, FuelError>, block: (String) -> Unit) = result.successRaw(block)

@JvmName("failureOf")
fun <T> failure(result: ResultCall<T, FuelError>, block: (FuelError) -> Unit) = result.failure(block)

@JvmName("cancelOf")
fun <T> cancel(result: ResultCall<T, FuelError>, block: () -> Unit) = result.cancel(block)

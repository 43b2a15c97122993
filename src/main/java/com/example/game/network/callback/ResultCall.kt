/*
 * A closed set of request outcomes that callers branch on by type. The two member callbacks run
 * their block only when the outcome is of the matching kind, and do nothing otherwise.
 */
package com.example.game.network.callback

/**
 * The outcome of one request: exactly one of a parsed payload, the payload as text, an error or a
 * cancel.
 */
sealed class ResultCall<out T, out E> {

    class Success<out T>(val value: T) : ResultCall<T, Nothing>()

    class SuccessRaw(val raw: String) : ResultCall<Nothing, Nothing>()

    class Failure<out E>(val error: E) : ResultCall<Nothing, E>()

    /**
     * A single shared instance, so every cancelled request yields the same object and callbacks
     * match it by type.
     */
    object Cancel : ResultCall<Nothing, Nothing>()

    /**
     * The block gets the text both as receiver and as parameter; a callable reference taking one
     * String falls back to the successRaw extension.
     */
    fun successRaw(block: String.(String) -> Unit) {
        if (this is SuccessRaw) raw.block(raw)
    }

    fun failure(block: E.(E) -> Unit) {
        if (this is Failure) error.block(error)
    }

    companion object {
        fun <E> error(e: E): Failure<E> = Failure(e)

        fun cancel(): ResultCall<Nothing, Nothing> = Cancel
    }
}

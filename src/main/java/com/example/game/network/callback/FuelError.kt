/*
 * An immutable pair of error code and message that a failed request hands to its callbacks;
 * toString shows both.
 */
package com.example.game.network.callback

/**
 * code: the server's code for a refused request, the HTTP status for a non-2xx reply, -1 when no
 * reply could be read. msg: the server's message, the HTTP reason or the IO error's message.
 */
class FuelError(val code: Int, val msg: String) {
    override fun toString(): String = "FuelError(code=$code, msg=$msg)"
}

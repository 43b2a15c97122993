/*
 * Turns a reply body into a ResultCall. It reads the envelope with Gson's tree parser, checks its
 * code, and then either parses the payload into the ModulesClazz type or passes it on as text.
 */
package com.example.game.network.ext

import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.ModulesClazz
import com.google.gson.Gson
import com.google.gson.JsonParser

/*
 * The reply envelope (the project's choice; the code never names the payload's member):
 *   {"code": 200, "message": "...", "data": <payload>}
 * 200 is success; 400 means the token expired (catching/HttpsInter.kt); any other code is a failure
 * carrying message.
 */

private const val CODE_SUCCESS = 200

private val gson = Gson()

/**
 * Success: the payload parsed into this type, or as text (successRaw) when the type is String or the
 * payload is missing, null or empty. Another code: FuelError(code, message). A body that is not an
 * envelope: FuelError(-1, the parse error).
 */
fun <T> ModulesClazz<out T>.parseResponse(body: String): ResultCall<out T, FuelError> {
    return try {
        val root = JsonParser.parseString(body).asJsonObject
        val code = root.get("code").asInt
        if (code != CODE_SUCCESS) {
            // A missing or JSON-null message becomes an empty string instead of throwing.
            val message = root.get("message")?.takeUnless { it.isJsonNull }?.asString ?: ""
            return ResultCall.error(FuelError(code, message))
        }
        val data = root.get("data")
        val raw = when {
            data == null || data.isJsonNull -> ""
            // A primitive payload loses its JSON quoting, so the string "abc" becomes abc and the
            // number 5 becomes 5; objects and arrays keep their JSON text.
            data.isJsonPrimitive -> data.asString
            else -> data.toString()
        }
        if (type == String::class.java || raw.isEmpty()) {
            ResultCall.SuccessRaw(raw)
        } else {
            ResultCall.Success(gson.fromJson<T>(data, type))
        }
    } catch (e: Exception) {
        // A missing code, a body that is not an object, or a payload that does not fit the type
        // all end here; when the exception has no message, the body itself is used as the message.
        ResultCall.error(FuelError(-1, e.message ?: body))
    }
}

/*
 * Each constant carries the exact scope string used on the wire, and fromValue maps a string back
 * to its constant.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

/**
 * The TikTok authorization scopes the login can ask for; value is the scope string sent and granted.
 */
enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        /**
         * The scope for a granted scope string (spaces around it are ignored), or null if unknown.
         */
        fun fromValue(value: String): ScopeType? = values().firstOrNull { it.value == value.trim() }
    }
}

/*
 * Gson model of the user-info reply. Every field is nullable because Gson fills only the keys that
 * are present. @field: puts SerializedName on the backing field, where Gson reads it.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * The /v2/user/info/ reply, e.g.
 * {"data":{"user":{"open_id":"..","union_id":"..","avatar_url":"..","display_name":".."}},
 * "error":{"code":"ok","message":"","log_id":".."}}
 */
data class UserInfoResponse(
    @field:SerializedName("data")
    val data: Data?,
    @field:SerializedName("error")
    val error: Error?,
) {
    data class Data(
        @field:SerializedName("user")
        val user: User?,
    )

    data class User(
        @field:SerializedName("open_id")
        val openId: String?,
        @field:SerializedName("union_id")
        val unionId: String?,
        @field:SerializedName("avatar_url")
        val avatarUrl: String?,
        @field:SerializedName("display_name")
        val displayName: String?,
    )

    /**
     * Present on success too, as the code "ok" in the example shows, so its presence alone does
     * not mean an error.
     */
    data class Error(
        @field:SerializedName("code")
        val code: String?,
        @field:SerializedName("message")
        val message: String?,
        @field:SerializedName("log_id")
        val logId: String?,
    )
}

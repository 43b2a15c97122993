package net.selvobex.lk.vena.extra_helper.third_auth.tiktok

import com.google.gson.annotations.SerializedName

/**
 * {
 * "access_token": "<access_token>",
 * "expires_in": 86400,
 * "open_id": "<open_id>",
 * "refresh_expires_in": 31536000,
 * "refresh_token": "<refresh_token>",
 * "scope": "user.info.basic, video.upload, video.list",
 * "token_type": "Bearer"
 * }
 */
data class TiktokAccessTokenResponse(
    @field:SerializedName("open_id")
    val openid: String,
    @field:SerializedName("scope")
    val scope: String,
    @field:SerializedName("access_token")
    val accessToken: String,
    @field:SerializedName("expires_in")
    val expiresIn: Long,
    @field:SerializedName("refresh_token")
    val refreshToken: String,
    @field:SerializedName("refresh_expires_in")
    val refreshExpiresIn: Long,
    @field:SerializedName("token_type")
    val tokenType: String,
)

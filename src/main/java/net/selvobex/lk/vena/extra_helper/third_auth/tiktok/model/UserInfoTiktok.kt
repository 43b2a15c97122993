package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

/**
 * The TikTok user that logged in.
 */
data class UserInfoTiktok(
    val openId: String,
    val nickName: String,
)

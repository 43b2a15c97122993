package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokAccessTokenResponse

/**
 * The /v2/oauth/token/ reply.
 */
typealias AccessTokenResponse = TiktokAccessTokenResponse

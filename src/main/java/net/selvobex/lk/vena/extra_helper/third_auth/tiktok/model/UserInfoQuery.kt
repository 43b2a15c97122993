/*
 * Wraps three Retrofit calls on a lazily built GetUserInfoService; each is enqueued asynchronously
 * and reports through a callback. getAccessToken and getUserInfo call back either with a value and
 * null or with null and a message, so exactly one side is set. revokeAccess instead reports the
 * HTTP code and status message, with -1 when the call itself fails.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model

import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl.GetUserInfoService
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl.NetworkUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TikTok's token, user-info and revoke calls. Each callback gets either a result or an error message.
 */
object UserInfoQuery {

    /**
     * Created on first use, so NetworkUtils is not touched until a call is made; lazy's default
     * synchronisation gives one instance across threads.
     */
    private val mService: GetUserInfoService by lazy { NetworkUtils.createApi(GetUserInfoService::class.java) }

    /**
     * Exchanges the authorization code for an access token (PKCE, grant type authorization_code).
     */
    fun getAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        callBack: (AccessTokenResponse?, String?) -> Unit
    ) {
        // Client key and secret are read from TiktokManager on every call.
        mService.getAccessToken(
            code = authCode,
            clientKey = TiktokManager.getInstance().tiktokClientKey(),
            clientSecret = TiktokManager.getInstance().tiktokClientSecret(),
            grantType = "authorization_code",
            redirectUri = redirectUri,
            codeVerifier = codeVerifier
        ).enqueue(object : Callback<AccessTokenResponse> {
            override fun onResponse(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>) {
                val body = response.body()
                // An error reply has no access_token.
                if (!response.isSuccessful || body == null || body.accessToken.isNullOrEmpty()) {
                    // A 2xx reply without a token is also a failure; the message carries the HTTP
                    // code, as in "token error 200".
                    callBack(null, "token error ${response.code()}")
                } else {
                    callBack(body, null)
                }
            }

            override fun onFailure(call: Call<AccessTokenResponse>, t: Throwable) {
                // Covers network and parse failures; falls back to toString when the throwable has
                // no message.
                callBack(null, t.message ?: t.toString())
            }
        })
    }

    /**
     * authorization is the header value, "<token_type> <access_token>".
     */
    fun getUserInfo(authorization: String, callBack: (UserInfoTiktok?, String?) -> Unit) {
        mService.getUserInfo(authorization).enqueue(object : Callback<UserInfoResponse> {
            override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                // A missing body, data or user each yield a null openId, which the check below
                // treats as failure.
                val user = response.body()?.data?.user
                val openId = user?.openId
                if (!response.isSuccessful || openId.isNullOrEmpty()) {
                    // body() is null on non-2xx replies, so the server's message is used only for
                    // a 2xx reply lacking open_id; otherwise the text is, for example, "user info
                    // error 401".
                    callBack(null, response.body()?.error?.message ?: "user info error ${response.code()}")
                } else {
                    // user is non-null here because openId was; a missing display name becomes an
                    // empty nickname.
                    callBack(UserInfoTiktok(openId, user?.displayName ?: ""), null)
                }
            }

            override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                callBack(null, t.message ?: t.toString())
            }
        })
    }

    /**
     * Revokes the token; errorCode is the HTTP code (-1 when the call failed).
     */
    fun revokeAccess(token: String, callBack: (errorCode: Int, errorMsg: String?) -> Unit) {
        mService.revokeAccess(
            clientKey = TiktokManager.getInstance().tiktokClientKey(),
            clientSecret = TiktokManager.getInstance().tiktokClientSecret(),
            token = token
        ).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Every reply, including 4xx and 5xx, ends here; callers tell success from the
                // code, and the message is the HTTP status text, not the body.
                callBack(response.code(), response.message())
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // t.message may be null here.
                callBack(-1, t.message)
            }
        })
    }
}

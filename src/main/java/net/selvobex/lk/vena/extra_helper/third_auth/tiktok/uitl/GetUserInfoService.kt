/*
 * Declares the Retrofit endpoints for the TikTok open API used during login: exchanging an
 * authorization code plus PKCE code verifier for an access token, reading the user's profile with
 * that token, and revoking the token. Every method returns an unexecuted Call, so the caller
 * chooses synchronous or asynchronous execution. The implementation comes from
 * NetworkUtils.createApi, whose base URL supplies the host these absolute paths resolve against.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl

import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.AccessTokenResponse
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface GetUserInfoService {

    /**
     * The Authorization header value is sent exactly as passed, so any scheme prefix must already
     * be in the string; when a Kotlin caller omits fields, four profile fields are requested.
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields: String = "open_id,union_id,avatar_url,display_name",
    ): Call<UserInfoResponse>

    /**
     *
     * @param code            登录授权后的code
     * @param grantType       授权码模式（authorization_code）
     * @param codeVerifier    点击登录时生成的CodeVerifier
     * @param clientKey       网站/应用的唯一标识
     * @param clientSecret    网站/应用的独一无二的身份标识
     * @param redirectUri     回调地址
     */
    @POST("/v2/oauth/token/")
    @FormUrlEncoded
    fun getAccessToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String,
    ): Call<AccessTokenResponse>

    /**
     * 取消用户登录的回调
     * @param clientKey       网站/应用的唯一标识
     * @param clientSecret    网站/应用的独一无二的身份标识
     * @param token           用户授权的 token访问令牌
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String,
    ): Call<String>
}

/*
 * Runs TikTok login through the TikTok SDK as one lazily created shared instance. logIn stores the
 * caller's callback, drops any previous AuthApi and sends an authorize request built from the
 * enabled scopes, the redirect URI and a persisted code verifier. The callback screen reads the
 * reply via getAuthApi() and redirectUri(), then calls updateGrantedScope and accessTokens.
 * accessTokens exchanges the code, caches the token, fetches user info and reports on the main
 * thread. logOut revokes the cached token and blanks the cache.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok

import android.app.Activity
import android.net.Uri

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.AccessTokenResponse
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.MainViewModelViewState
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.ScopeModel
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.ScopeType
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoQuery
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoTiktok
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.uitl.TiktokACache
import net.selvobex.lk.vena.funds.util.KKPreference
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class TiktokManager private constructor() {

    /**
     * The map keeps insertion order. Only the basic scope starts on, so the first login requests
     * just that scope until updateGrantedScope changes the flags.
     */
    private val viewState: MainViewModelViewState =
        MainViewModelViewState(
            false,
            linkedMapOf(
                ScopeType.USER_INFO_BASIC to ScopeModel(
                    ScopeType.USER_INFO_BASIC,
                    R.string.lk_basic_scope_description, isOn = true, isDisabled = false
                ),
                ScopeType.VIDEO_UPLOAD to ScopeModel(
                    ScopeType.VIDEO_UPLOAD,
                    R.string.lk_video_upload_scope_description, isOn = false, isDisabled = true
                ),
                ScopeType.VIDEO_LIST to ScopeModel(
                    ScopeType.VIDEO_LIST,
                    R.string.lk_video_list_scope_description, isOn = false, isDisabled = true
                )
            )
        )

    private var authApi: AuthApi? = null

    private var callBack: TiktokLoginCallBack? = null

    /**
     * Once a verifier is stored, this returns the same one on every call. That keeps the value
     * sent in authorize() equal to the one sent later in the token exchange. An empty stored value
     * causes a new verifier to be generated and stored.
     */
    private fun codeVerifier(): String {
        val s = AppUtils.getAppPackageName() + "_key_code_verifier"
        var verifier = KKPreference.getInstance().getCustomAppProfile(s)!!
        if (verifier.isEmpty()) {
            verifier = PKCEUtils.generateCodeVerifier()
            KKPreference.getInstance().addCustomAppProfile(s, verifier)
        }
        return verifier
    }

    private fun enabledScopes(): String {
        // Joins the values of the scopes that are on, in map order, with the default ", "
        // separator. With the initial state, only the basic scope's value is returned.
        return viewState.scopeStates.filter { pair -> pair.value.isOn }
            .map { pair -> pair.key.value }.joinToString()
    }

    private fun onAuthorize(mContext: Activity) {
        // Authorization starts only while authApi is null. logIn() clears it first, so a login
        // that was abandoned (no redirect came back) does not block the next one.
        if (authApi == null) {
            authApi = AuthApi(mContext)
            val scope = enabledScopes()
            val redirectUri = Uri.parse(redirectUri()).toString()
            LogUtils.dTag("onAuthorize mScope", scope)
            LogUtils.dTag("onAuthorize redirectUri", redirectUri)
            authApi?.authorize(
                AuthRequest(
                    tiktokClientKey(),
                    scope,
                    redirectUri,
                    codeVerifier()
                ),
                AuthApi.AuthMethod.TikTokApp
            )
        }
    }

    /**
     * @see AccessTokenResponse
     */
    private fun onGetToken(): AccessTokenResponse? {
        // An empty string means no token, which is what onSave(null) writes after logout. JSON
        // that fails to parse is also treated as no token.
        val tokenString = TiktokACache.getInstance().getAsString(accessTokenSaveKey)
        if (tokenString.isEmpty()) {
            return null
        }
        return try {
            GsonUtils.fromJson(tokenString, AccessTokenResponse::class.java)
        } catch (_: Exception) {
            null
        }
    }

    private fun onHandleFailure(
        errorMsg: String, errorMsgPresent: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        LogUtils.dTag("onHandleFailure", errorMsg)
        // The raw message is only logged. The caller gets the localized text on the main thread,
        // where the callback screen shows a toast and finishes.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    private fun onHandleLogOutResult() {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            onSave(null)
        }
    }

    private fun onHandleRes(
        mUserInfoTiktok: UserInfoTiktok,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    /**
     * @see AccessTokenResponse
     */
    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        // kept for 360 days (in seconds)
        TiktokACache.getInstance().put(
            accessTokenSaveKey,
            if (mTokenResponse == null) "" else GsonUtils.toJson(mTokenResponse),
            31104000
        )
    }

    fun accessTokens(authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        // The exchange uses the same redirect URI and code verifier as the authorize request. The
        // token is saved before the user-info call, so logOut can still revoke it if user info
        // fails. If a step returns neither an error nor a response, no callback fires.
        UserInfoQuery.getAccessToken(
            authCode = authCode, redirectUri = redirectUri(), codeVerifier = codeVerifier()
        ) { response, errorMsg ->
            if (errorMsg != null) {
                onHandleFailure(
                    errorMsg,
                    LKAccording.getContext().getString(R.string.lk_access_token_error),
                    mAccessTokensCallBack
                )
                return@getAccessToken
            }
            response?.let {
                onSave(it)
                // The header value is built from the token type and the token, so "Bearer" and
                // "abc" give "Bearer abc".
                UserInfoQuery.getUserInfo("${it.tokenType} ${it.accessToken}") { res, m ->
                    if (m != null) {
                        onHandleFailure(
                            m, LKAccording.getContext().getString(R.string.lk_user_info_error),
                            mAccessTokensCallBack
                        )
                        return@getUserInfo
                    }
                    res?.let { tiktok ->
                        onHandleRes(tiktok, mAccessTokensCallBack)
                    }
                }
            }
        }
    }

    fun clear() {
        authApi = null
    }

    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        // The callback stays set until resetCallBack(). The callback screen reads it through
        // getCallBack() once the user info arrives.
        callBack = mCallBack
        clear()
        onAuthorize(activity)
    }

    fun logOut() {
        // Nothing is revoked when there is no cached token. The revoke result is ignored, so the
        // cache is blanked on the main thread whether revocation succeeded or failed.
        val tokenResponse = onGetToken() ?: return
        UserInfoQuery.revokeAccess(token = tokenResponse.accessToken) { errorCode, errorMsg ->
            onHandleLogOutResult()
        }
    }

    fun redirectUri(): String {
        // This must be the same string in authorize, in reading the reply and in the token
        // exchange. It varies only with the app package name.
        return "game365ego://${AppUtils.getAppPackageName()}/callback/"
    }

    fun resetCallBack() {
        callBack = null
    }

    fun tiktokClientKey(): String {
        return LKAccording.getContext().getString(R.string.lk_tiktok_client_key)
    }

    fun tiktokClientSecret(): String {
        return LKAccording.getContext().getString(R.string.lk_tiktok_client_secret)
    }

    fun updateGrantedScope(grantedPermissions: String) {
        // Entries that fromValue does not recognize are dropped. Each existing scope is then set
        // on if granted and off otherwise, with its key unchanged, so the next login requests
        // exactly the scopes granted this time. For example, granting only the basic scope turns
        // video upload and video list off.
        val grantedScopes = grantedPermissions.split(",").mapNotNull {
            ScopeType.fromValue(it)
        }
        viewState.scopeStates.putAll(viewState.scopeStates.map { scopeEntry ->
            if (grantedScopes.contains(scopeEntry.key)) {
                scopeEntry.key to scopeEntry.value.copy(isOn = true)
            } else {
                scopeEntry.key to scopeEntry.value.copy(isOn = false)
            }
        }.toMap())

    }

    companion object {

        private var mTiktokManager: TiktokManager? = null

        fun getInstance(): TiktokManager {
            // The instance is created on the first call and reused after that, so the scope flags,
            // AuthApi and callback carry over from logIn to the callback screen.
            return mTiktokManager ?: (TiktokManager().also {
                mTiktokManager = it
            })
        }

        private const val accessTokenSaveKey = "accessTokenSaveKey"
    }

    fun getCallBack(): TiktokLoginCallBack? = callBack

    fun getAuthApi(): AuthApi? = authApi

    interface TiktokLoginCallBack {
        fun onAccessToken(mAuthData: AuthData)
    }

    /**
     * accessTokens invokes both methods on the main thread.
     */
    interface TiktokAccessTokensCallBack {
        fun onAccessToken(mUserInfo: UserInfoTiktok)
        fun onAccessTokenFailed(mMsg: String)
    }
}

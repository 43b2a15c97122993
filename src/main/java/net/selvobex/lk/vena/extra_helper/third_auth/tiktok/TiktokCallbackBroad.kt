/*
 * Receives the redirect from the TikTok app after login and turns it into either a login result or
 * an error toast. onCreate reads the reply through the AuthApi held by TiktokManager. A non-empty
 * code goes to onNotify, which records the granted scopes and asks the manager to trade the code
 * for user info. Success reaches the manager's login callback as AuthData, and failure shows a
 * toast. Each path ends in finish(), and onDestroy clears the manager's AuthApi.
 */
package net.selvobex.lk.vena.extra_helper.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.model.UserInfoTiktok
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class TiktokCallbackBroad : KBaseBroad() {

    /**
     * This is called only with a non-empty code. Scopes are updated before the exchange starts.
     * finish() runs inside the callbacks, which TiktokManager posts to the main thread, so the
     * screen stays open until the exchange ends.
     */
    private fun onNotify(authCode: String, grantedPermissions: String) {
        Log.d("onNotify", "authCode length = ${authCode.length}")
        TiktokManager.getInstance()
            .updateGrantedScope(grantedPermissions)
        TiktokManager.getInstance()
            .accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
                override fun onAccessToken(mUserInfo: UserInfoTiktok) {
                    // If no login callback is registered, the result is dropped, but the screen
                    // still closes.
                    TiktokManager.getInstance().getCallBack()?.onAccessToken(
                        AuthData(
                        "TikTok", mUserInfo.openId, null,
                        mUserInfo.nickName, 4, null
                    )
                    )
                    finish()
                }

                override fun onAccessTokenFailed(mMsg: String) {
                    ToastView.toastInfo(this@TiktokCallbackBroad, mMsg)
                    finish()
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_chanel_tiktok_call_back_activity)
        // This only works if the same TiktokManager started authorize(); if authApi is null, the
        // intent is ignored and the screen closes, as it does for a reply with no code or error.
        TiktokManager.getInstance().getAuthApi()?.let {
            val authResponse = it.getAuthResponseFromIntent(
                intent,
                TiktokManager.getInstance().redirectUri()
            )
            if (authResponse != null) {
                val authCode = authResponse.authCode
                val grantedPermissions = authResponse.grantedPermissions
                // A non-empty code takes this branch even when errorCode is non-zero. An empty
                // code with errorCode 0 falls to the final else and closes without a message.
                if (authCode.isNotEmpty()) {
                    onNotify(authCode, grantedPermissions)
                } else if (authResponse.errorCode != 0) {
                    // The message is chosen in this order: if errorMsg is present, it shows
                    // errorCode with errorMsg. Otherwise, if a description is present, it shows
                    // authError with that description. Otherwise it shows errorCode with
                    // authError.
                    val errorMessage: String =
                        if (authResponse.errorMsg != null) {
                            LKAccording.getContext().getString(
                                R.string.lk_error_code_with_message,
                                authResponse.errorCode,
                                authResponse.errorMsg
                            )
                        } else if (authResponse.authErrorDescription != null) {
                            LKAccording.getContext().getString(
                                R.string.lk_error_code_with_error_description,
                                authResponse.authError,
                                authResponse.authErrorDescription
                            )
                        } else {
                            LKAccording.getContext().getString(
                                R.string.lk_error_code_with_error,
                                authResponse.errorCode,
                                authResponse.authError
                            )
                        }
                    ToastView.toastInfo(this@TiktokCallbackBroad, errorMessage)
                    finish()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } ?: finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every close, whether or not login succeeded, so authApi is null again after
        // each reply.
        TiktokManager.getInstance().clear()
    }

    companion object {

        /**
         * This launches the screen with a plain intent that carries no auth reply.
         */
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, TiktokCallbackBroad::class.java))
        }
    }
}

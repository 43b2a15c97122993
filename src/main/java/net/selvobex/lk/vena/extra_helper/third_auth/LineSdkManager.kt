/*
 * Signs in with LINE through an activity-result launcher and gives the caller an AuthData tagged
 * "line" with the user id and display name. auth registers SignInResult on the activity's result
 * registry and launches it. The returned Intent reaches onLineIntent, which unregisters the
 * launcher and then either calls back or shows a cancel or failure toast. logOut signs out on a
 * background thread.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.AppInfo
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class LineSdkManager private constructor() {

    /**
     * Set by auth and cleared by unRegister, so each finished sign-in makes the next auth register
     * afresh.
     */
    private var mLineSignInSignInResult: ActivityResultLauncher<String>? = null

    private fun onLineIntent(intent: Intent?, resultCallBack: (AuthData) -> Unit) {
        // The launcher was registered without a lifecycle owner, so nothing else unregisters it.
        // Clearing it first also lets the next auth register a new callback.
        unRegister()
        val result = LineLoginApi.getLoginResultFromIntent(intent)
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // Only the PROFILE scope is requested, so the profile carries the user id and
                // display name. A SUCCESS without a profile is shown as a failure instead of
                // calling back.
                if (result.lineProfile != null) {
                    val userId = result.lineProfile?.userId ?: ""
                    val displayName = result.lineProfile?.displayName ?: ""
                    resultCallBack.invoke(
                        AuthData(
                            "line", userId, null, displayName
                        )
                    )
                } else {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_login_auth_failure)
                    )
                }
            }

            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_login_auth_cancle)
                )
            }

            else -> {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_login_auth_failure)
                )
            }
        }
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // auth always launches with TAG, so this yields the LINE login intent. Any other input
            // gives an empty Intent.
            return if (input == "LineSdkManager") {
                LineLoginApi.getLoginIntent(
                    context,
                    AppInfo.lineAppId(LKAccording.getContext()),
                    LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE)).build()
                )
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return if (resultCode == Activity.RESULT_OK) {
                intent
            } else {
                Intent()
            }
        }
    }

    private fun unRegister() {
        mLineSignInSignInResult?.unregister()
        mLineSignInSignInResult = null
    }

    /**
     * mContext must be an AppCompatActivity, or the cast throws. A launcher still registered from
     * an earlier call is reused, so its earlier callback receives the outcome instead of this
     * call's result.
     */
    fun auth(mContext: Context, result: (AuthData) -> Unit) {
        if (mLineSignInSignInResult == null) {
            mLineSignInSignInResult = (mContext as AppCompatActivity).activityResultRegistry
                .register(TAG, SignInResult()) {
                    onLineIntent(it, result)
                }
        }
        mLineSignInSignInResult?.launch(TAG)
    }

    fun logOut() {
        // The LINE API client's logout is a blocking network call, so it runs on the IO executor.
        // Any exception is only printed.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                val lineAppId = AppInfo.lineAppId(LKAccording.getContext())
                val build =
                    LineApiClientBuilder(LKAccording.getContext(), lineAppId).build()
                build.logout()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    companion object {
        private const val TAG = "LineSdkManager"
        private var mInstance: LineSdkManager? = null

        fun getInstance(): LineSdkManager {
            mInstance?.let {
                return it
            }

            LineSdkManager().also {
                mInstance = it
                return it
            }
        }


    }
}

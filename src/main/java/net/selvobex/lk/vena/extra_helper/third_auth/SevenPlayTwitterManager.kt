/*
 * Runs Twitter sign-in and reports the user id and user name to a caller as an AuthData tagged
 * "twitter". logIn stores the caller's callback and opens SevenPlayTwitterBroad, whose onCreate
 * calls authTwitter and whose results come back through onActivityResult to the shared
 * TwitterAuthClient. On success, the stored callback gets the data and is cleared, and the page
 * closes without a message. On failure, authorization is cancelled and the page closes with the
 * error text. twitterInit configures the SDK with the consumer key and secret.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class SevenPlayTwitterManager private constructor() {
    /**
     * Set by logIn and used once by a successful authTwitter, which then clears it.
     */
    private var mAuthTwitterCallback: AuthTwitterCallback? = null
    /**
     * Built lazily on first use, so twitterInit can initialize the Twitter SDK before the client
     * is created.
     */
    private val mTwitterAuthClient: TwitterAuthClient by lazy {
        TwitterAuthClient()
    }

    private fun twitterKey(): String {
        return LKAccording.getContext().getString(R.string.lk_twitter_consumer_key)
    }

    private fun twitterSecret(): String {
        return LKAccording.getContext().getString(R.string.lk_twitter_consumer_secret)
    }

    fun authTwitter(activity: Activity, pageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val userName = result?.data?.userName ?: ""
                // The parentheses make toString run on a nullable Long: 12345 becomes "12345",
                // while missing data gives the string "null".
                val userId = (result?.data?.userId).toString()
                val sessionId = result?.data?.let {
                    result.data.id
                }
                Log.i("userName", userName)
                Log.i("userId", userId)
                mAuthTwitterCallback?.success(
                    AuthData(
                        "twitter",
                        userId,
                        null,
                        userName,
                    )
                )
                mAuthTwitterCallback = null
                pageCallback?.close(null)
            }

            override fun failure(exception: TwitterException?) {
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: ${exception?.message}")
                // A missing message becomes an empty string, which close still passes to ToastView
                // before finishing.
                pageCallback?.close(exception?.message ?: "")
            }
        })
    }

    fun logIn(activity: Activity, authCallback: AuthTwitterCallback?) {
        mAuthTwitterCallback = authCallback
        SevenPlayTwitterBroad.entry(activity)
    }

    fun logOut() {
        // Cancels any pending authorization and clears the active session kept by TwitterCore.
        mTwitterAuthClient.cancelAuthorize()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        mTwitterAuthClient.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    companion object {
        private const val TAG = "TwitterManager"
        private var mManager: SevenPlayTwitterManager? = null
        /**
         * Creates the instance on the first call and returns the cached one afterward.
         */
        fun getInstance(): SevenPlayTwitterManager {
            mManager?.let {
                return it
            }

            SevenPlayTwitterManager().also {
                mManager = it
                return it
            }
        }
    }

    /**
     * Debug logging is on. twitterKey and twitterSecret read the consumer credentials from string
     * resources.
     */
    fun twitterInit() {
        val consumerKey = twitterKey()
        val consumerSecret = twitterSecret()
        val config = TwitterConfig.Builder(LKAccording.getContext())
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(
                TwitterAuthConfig(consumerKey, consumerSecret)
            )
            .debug(true)
            .build()
        Twitter.initialize(config)
    }

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    interface AuthTwitterPageCallback {
        fun close(message: String?)
    }
}

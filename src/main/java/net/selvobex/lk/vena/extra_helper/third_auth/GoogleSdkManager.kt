/*
 * A lazily created singleton for Google sign-in that requests the id and email. auth registers a
 * launcher under TAG on the caller activity's registry and launches it. SignInResult builds the
 * sign-in intent from a client created on demand. The returned intent goes to onGoogleIntent,
 * which unregisters the launcher, parses the account and calls the lambda with AuthData, or shows
 * a toast on an ApiException. mGotCall is a separate slot that GoogleSdkBroad reads to forward
 * results.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class GoogleSdkManager private constructor() {
    private var mGoogleSignInSignInResult: ActivityResultLauncher<String>? = null
    /**
     * Created on demand by createGoogleSignInIntent or logOut, and kept for later sign-ins until
     * logOut clears it.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    var mGotCall:((AuthData) -> Unit)? = null

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if(mGoogleSignInClient == null){
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    private fun createGoogleSign(mContext: Context) : GoogleSignInClient{
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestEmail().build()
        return GoogleSignIn.getClient(mContext,gso)
    }

    private fun onGoogleIntent(mIntent: Intent?, result:(AuthData) -> Unit){
        // Unregistering here lets the next auth call register a new launcher that holds that
        // call's lambda.
        unRegister()
        try {
            onParseGoogleIntent(mIntent,result)
        } catch (e: Exception) {
            e.printStackTrace()
            // NETWORK_ERROR shows the no-network text; any other status code is appended to the failure
            // text.
            if (e is ApiException) {
                ToastView.toastInfo(LKAccording.getContext(),
                    if (e.statusCode == CommonStatusCodes.NETWORK_ERROR){
                        "${LKAccording.getContext().getString(R.string.lk_login_auth_failure)}" +
                                "\n${LKAccording.getContext().getString(R.string.lk_str_not_network)}"
                    } else{
                        "${LKAccording.getContext().getString(R.string.lk_login_auth_failure)}failed code=${e.statusCode}"
                    })
            }
        }
    }

    private fun onParseGoogleIntent(mIntent: Intent?,result:(AuthData) -> Unit){
        val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // getResult throws ApiException when sign-in failed. That includes the empty Intent that
        // SignInResult returns for a non-OK result, and the exception goes to the catch in
        // onGoogleIntent.
        val account: GoogleSignInAccount = task.getResult(ApiException::class.java)
        result.invoke(
            AuthData(
                "google",
                account.id ?: "", null,
                account.displayName ?: ""
            )
        )
    }

    private fun unRegister(){
        mGoogleSignInSignInResult?.unregister()
        mGoogleSignInSignInResult = null
    }

    fun auth(mContext: Context, result:(AuthData) -> Unit){
        val mAppCompatActivity = mContext as AppCompatActivity
        // While a launcher is still registered, a later auth call reuses it together with the
        // lambda it was first registered with.
        if(mGoogleSignInSignInResult == null){
            mGoogleSignInSignInResult =
                mAppCompatActivity.activityResultRegistry.register(TAG, SignInResult()){
                    onGoogleIntent(it,result)
                }
        }

        // The TAG input is what makes SignInResult build the real sign-in intent.
        mGoogleSignInSignInResult?.launch(TAG)
    }

    fun logOut(mContext: Context){
        // When no client exists, one is built only to sign out. Nulling it afterwards makes the
        // next sign-in create a fresh one.
        if(mGoogleSignInClient == null){
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    /**
     * Only the TAG input maps to the sign-in intent, falling back to an empty Intent. Any non-OK
     * result becomes an empty Intent, which then fails to parse.
     */
    private inner class SignInResult : ActivityResultContract<String, Intent>(){
        override fun createIntent(context: Context, input: String): Intent {
            return if(input == TAG){
                this@GoogleSdkManager.createGoogleSignInIntent(context) ?: Intent()
            } else{
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }

            return intent
        }

    }

    companion object{
        private const val TAG = "GoogleSdkManager"
        /**
         * Cached by getInstance on first use, which then returns the same object.
         */
        private var mInstance: GoogleSdkManager? = null

        fun getInstance(): GoogleSdkManager {
            return mInstance ?: GoogleSdkManager().apply {
                mInstance = this
            }
        }
    }
}

/*
 * A lazily created singleton that wraps Facebook login. It owns one CallbackManager, starts logins
 * with public_profile and email read permissions, and turns SDK outcomes into
 * JsFacebookLoginCallBack calls. A calling AppCompatActivity uses resultRegister to launch
 * FaceBookLogInDelegateBroad. That screen calls registerCallback and then login, and forwards its
 * activity results to callbackManager. The intent it finishes with comes back to onResult, which
 * unregisters the launcher and passes the AuthData on. The SDK is initialized when the first
 * instance is built.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import org.json.JSONException
import org.json.JSONObject

import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class FaceBookSdkManager private constructor() {
    private var mFaceBookSignInSignInResult: ActivityResultLauncher<String>? = null
    /**
     * This one manager serves the singleton for its whole life; FaceBookLogInDelegateBroad feeds
     * it activity results and unregisters it from LoginManager in onDestroy.
     */
    val callbackManager = CallbackManager.Factory.create()

    /**
     * The launcher is unregistered first, so it is dropped even when the intent is null or holds
     * no AuthData; in those cases result is not invoked.
     */
    private fun onResult(mIntent: Intent?,result:(AuthData) -> Unit){
        unRegister()
        mIntent?.let {
            val authData = it.getSerializableExtra(FaceBookLogInDelegateBroad.paramResKey)
            // The type check filters out an empty Intent, which ResultRegister returns for non-OK
            // results.
            if(authData is AuthData){
                result.invoke(authData)
            }
        }
    }

    private fun unRegister(){
        mFaceBookSignInSignInResult?.unregister()
        mFaceBookSignInSignInResult = null
    }

    fun login(context:Activity) {
        // The login flow is started from this activity, so its result comes back through that
        // activity's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(context,listOf("public_profile", "email"))
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        LoginManager.getInstance().registerCallback(callbackManager,object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                Log.d("FaceBookSdkManager","onSuccess")
                // The callback arrives asynchronously after a Graph "me" request. Only id and name
                // reach AuthData; a failed request (no object) is reported as an error.
                GraphRequest.newMeRequest(result.accessToken) { objects: JSONObject?, response: GraphResponse? ->
                    if (objects == null) {
                        callBack?.onError(response?.error?.errorMessage)
                        return@newMeRequest
                    }
                    // AuthData gets the type "facebook", the id, null and the name; optString
                    // turns a missing id or name into an empty string.
                    callBack?.onSuccess(AuthData("facebook", objects?.optString("id") ?: "", null, objects?.optString("name") ?: ""))
                }.apply {
                    parameters = bundleOf("fields" to "picture,name,id,email,permissions")
                }.executeAsync()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }

            override fun onError(error: FacebookException) {
                // After an authorization failure, any current token is logged out so the next
                // attempt starts logged out.
                if(error is FacebookAuthorizationException){
                    Log.d("FaceBookSdkManager",error.toString())
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
                // A null message becomes an empty string, which then fails to parse and is passed
                // on as is.
                val msg = error.message?:""
                // The message is read as JSON, e.g. {"errorMessage":"x","errorCode":5} gives
                // "x(5)". Missing keys give "" and 0. An empty or non-JSON message throws
                // JSONException and is reported as it is.
                try {
                    val jsonObj = JSONObject(msg)
                    val errorMsg = jsonObj.optString("errorMessage")
                    val errorCode = jsonObj.optInt("errorCode")
                    Log.d("FaceBookSdkManager",errorCode.toString())
                    callBack?.onError("${errorMsg}(${errorCode})")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callBack?.onError(msg)
                }
            }
        })
    }

    /**
     * mContext must be an AppCompatActivity or the cast throws. The launcher is registered under
     * TAG on each call, on this activity's registry, and stays until onResult unregisters it.
     */
    fun resultRegister(mContext: Context, result:(AuthData) -> Unit){
        val mAppCompatActivity = mContext as AppCompatActivity
        mFaceBookSignInSignInResult =
            mAppCompatActivity.activityResultRegistry.register(TAG, ResultRegister()){ mIntent ->
                onResult(mIntent,result)
            }
        // Passing user_auth makes ResultRegister build the intent through
        // FaceBookLogInDelegateBroad.userAuth, so the screen records that event.
        mFaceBookSignInSignInResult?.launch(FaceBookLogInDelegateBroad.user_auth)
    }

    /**
     * Only the user_auth input maps to the login screen, and any other input gives an empty
     * Intent. Any non-OK result becomes an empty Intent, which onResult finds has no AuthData.
     */
    private inner class ResultRegister : ActivityResultContract<String, Intent>(){
        override fun createIntent(context: Context, input: String): Intent {
            if(input == FaceBookLogInDelegateBroad.user_auth){
                return FaceBookLogInDelegateBroad.userAuth(context)
            }
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }
            return intent
        }
    }

    init {
        // Runs once, when getInstance first builds the instance, before any login call uses the
        // SDK.
        FacebookSdk.sdkInitialize(LKAccording.getContext())
    }

    companion object{
        private const val TAG = "FaceBookSdkManager"
        /**
         * Cached by getInstance on first use, which then returns the same object.
         */
        private var mInstance: FaceBookSdkManager? = null

        fun getInstance(): FaceBookSdkManager {
            return mInstance ?: FaceBookSdkManager().apply {
                mInstance = this
            }
        }
    }
}

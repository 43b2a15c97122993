/*
 * A screen that runs a Facebook login and hands the outcome back to whoever started it. onCreate
 * reads the "event" extra, registers a callback with the shared FaceBookSdkManager and then starts
 * the login. Results reach this screen through onActivityResult, which forwards them to the
 * manager's callbackManager, and that triggers the callback. On success the AuthData, tagged with
 * the event, goes back as a RESULT_OK intent. On cancel or error the screen shows a toast and
 * finishes without data.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.facebook.login.LoginManager

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording

class FaceBookLogInDelegateBroad: KBaseBroad() {
    /**
     * Copied into every successful AuthData; it is an empty string when the start intent has no
     * "event" extra.
     */
    private var event: String = ""

    private fun onFacebookLogIn(){
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(authData: AuthData){
        val mIntent = Intent()
        // The key must match what FaceBookSdkManager.onResult reads.
        mIntent.putExtra(FaceBookLogInDelegateBroad.paramResKey,authData)
        setResult(RESULT_OK, mIntent)
        // When this screen was started by the launcher in FaceBookSdkManager.resultRegister,
        // finishing passes this intent on to that manager's onResult.
        finish()
    }

    private fun registerFacebookLogIn(){
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onCancel() {
                ToastView.toastInfo(LKAccording.getContext(),LKAccording.getContext().getString(R.string.lk_login_auth_cancle))
                // No result is set, so the launcher's contract turns the canceled result into an
                // empty Intent and the caller's lambda is not called.
                finish()
            }
            override fun onError(message: String?) {
                ToastView.toastInfo(LKAccording.getContext(),"${LKAccording.getContext().getString(R.string.lk_login_auth_failure)}:${message ?: ""}")
                finish()
            }

            override fun onSuccess(authData: AuthData) {
                authData.mEvent = event
                onSuccessData(authData)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the login result never reaches the FacebookCallback registered
        // in registerFacebookLogIn.
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared manager keeps the callback, which holds this screen, until it is taken off.
        LoginManager.getInstance().unregisterCallback(FaceBookSdkManager.getInstance().callbackManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_chanel_face_book_log_in_delegate)
        event = intent?.getStringExtra("event")?:""
        // The callback is registered before the login starts, so it is already in place when the
        // first result comes back.
        registerFacebookLogIn()
        onFacebookLogIn()
    }

    companion object{
        /**
         * Used both as the "event" value and as the launcher input that ResultRegister maps to
         * this screen.
         */
        const val user_auth = "user_auth"
        const val paramResKey = "accessToken"

        fun userAuth(context: Context) : Intent{
            val mIntent = Intent(context,FaceBookLogInDelegateBroad::class.java)
            mIntent.putExtra("event", user_auth)
            return mIntent
        }
    }
}

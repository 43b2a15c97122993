/*
 * A screen that starts Google sign-in on creation through GoogleSdkManager.auth. After a
 * successful sign-in it passes the AuthData to GoogleSdkManager.mGotCall, clears that slot and
 * finishes. The caller sets mGotCall before calling entry; if it is null, the result goes nowhere.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad

class GoogleSdkBroad : KBaseBroad() {
    private val mHandle = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.google_sdk_broad)
        GoogleSdkManager.getInstance().auth(this){
            // The 800 ms delay runs on the main looper, and clearing mGotCall makes delivery
            // one-shot. If sign-in fails, this lambda does not run and the screen stays open.
            mHandle.postDelayed({
                GoogleSdkManager.getInstance().mGotCall?.invoke(it)
                GoogleSdkManager.getInstance().mGotCall = null
                finish()
            },800)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object{
        fun entry(mContext: Context){
            mContext.startActivity(
                Intent(mContext, GoogleSdkBroad::class.java))
        }
    }
}

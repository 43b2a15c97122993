/*
 * Hosts the Twitter sign-in screen. entry starts it, onCreate begins authorization with this
 * activity as the page callback, onActivityResult forwards results to SevenPlayTwitterManager, and
 * close shows any message and finishes.
 */
package net.selvobex.lk.vena.extra_helper.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import net.selvobex.lk.vena.funds.util.ToastView

class SevenPlayTwitterBroad : KBaseBroad(), SevenPlayTwitterManager.AuthTwitterPageCallback {
    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, SevenPlayTwitterBroad::class.java))
        }
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_chanel_seven_play_twitter_activity)
        SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Twitter auth client started its login from this activity, so its result arrives here
        // and must reach the client to complete authorize.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun close(message: String?) {
        message?.let { ToastView.toastInfo(this, it) }
        finish()
    }
}

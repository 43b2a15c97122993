/*
 * Turns a system broadcast into a plain callback: register an instance with getIntentFilter, then
 * attach a listener through setListenerReceiver.
 */
package net.selvobex.lk.vena.access.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import net.selvobex.lk.vena.funds.data_config.AuthInfo

class AuthFinishReceiver : BroadcastReceiver() {

    // 账户权限执行完成监听
    companion object {
        const val AuthFinishReceiver = "AuthFinishReceiver"
        const val LogInFinish = "LogInFinish"
        /**
         * The filter matches only the AuthInfo.USER_OUT_OF_TOKEN action, so that broadcast is what
         * triggers onLogInFinish.
         */
        fun getIntentFilter():IntentFilter{
            val actions = IntentFilter()
            actions.addAction(AuthInfo.USER_OUT_OF_TOKEN)
            return actions
        }
    }

    private var mListenerReceiver: AuthFinishListenerReceiver? = null
    /**
     * The intent's contents are ignored; with no listener set, the broadcast is dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        mListenerReceiver?.onLogInFinish()
    }

    fun setListenerReceiver(mListenerReceiver: AuthFinishListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

}

/*
 * Broadcast receiver that forwards every received context and intent to one settable listener. The
 * filter built by getIntentFilter matches only the user_out_of_token action.
 */
package net.selvobex.lk.vena.reword.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 礼包V2接收
 */
class PresentPackReceiver : BroadcastReceiver() {

    companion object {
        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        fun getIntentFilter():IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(USER_INFO_OUT_TOKEN)
            return intentFilter
        }
    }

    private var mListenerReceiver: PresentPackListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // With no listener set, a received broadcast is dropped.
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    fun setListenerReceiver(listenerReceiver: PresentPackListenerReceiver?) {
        // Passing null detaches the current listener.
        this.mListenerReceiver = listenerReceiver
    }

}

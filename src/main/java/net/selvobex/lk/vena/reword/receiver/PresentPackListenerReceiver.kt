/*
 * Callback that PresentPackReceiver hands each received broadcast to.
 */
package net.selvobex.lk.vena.reword.receiver

import android.content.Context
import android.content.Intent

interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}

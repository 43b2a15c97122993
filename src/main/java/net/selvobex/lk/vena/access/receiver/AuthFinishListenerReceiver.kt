/*
 * Callback that AuthFinishReceiver invokes when its broadcast arrives.
 */
package net.selvobex.lk.vena.access.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}

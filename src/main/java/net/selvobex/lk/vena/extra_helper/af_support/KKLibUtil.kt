/*
 * A process-wide flag object: onInit sets isInit, which only this object can write, and logs the
 * call.
 */
package net.selvobex.lk.vena.extra_helper.af_support

import android.util.Log

/**
 * Stands in for the SDK's attribution library, which is not rebuilt: it keeps whether it was
 * started and logs it.
 */
object KKLibUtil {

    private const val TAG = "KKLibUtil"

    var isInit = false
        private set

    fun onInit() {
        isInit = true
        Log.d(TAG, "onInit")
    }
}

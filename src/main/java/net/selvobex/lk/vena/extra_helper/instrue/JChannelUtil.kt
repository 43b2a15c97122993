/*
 * getChannel always returns null after logging the package name it was asked about, so callers
 * must handle the null.
 */
package net.selvobex.lk.vena.extra_helper.instrue

import android.content.Context
import android.util.Log

/**
 * Stands in for the SDK's install-channel reader, which is not rebuilt: no install channel is
 * known, so logins and sign-ups send an empty "inv".
 */
object JChannelUtil {

    private const val TAG = "JChannelUtil"

    fun getChannel(context: Context): String? {
        Log.d(TAG, "getChannel: none for ${context.packageName}")
        return null
    }
}

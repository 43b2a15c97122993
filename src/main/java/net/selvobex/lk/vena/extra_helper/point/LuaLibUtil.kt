/*
 * One shared instance with two flags that only its own methods can write: isInit follows onInit,
 * and isResumed follows the onResume/onPause pair. onResume and onPause log whether onInit came
 * first but behave the same either way.
 */
package net.selvobex.lk.vena.extra_helper.point

import android.util.Log

/**
 * Stands in for the SDK's second analytics library, which is not rebuilt: it keeps whether it was
 * started and whether the app is in front, and logs each call.
 */
class LuaLibUtil private constructor() {

    companion object {
        private const val TAG = "LuaLibUtil"
        private val mInstance = LuaLibUtil()

        @JvmStatic
        fun getInstance(): LuaLibUtil = mInstance
    }

    var isInit = false
        private set

    var isResumed = false
        private set

    fun onInit() {
        isInit = true
        Log.d(TAG, "onInit")
    }

    fun onResume() {
        isResumed = true
        Log.d(TAG, "onResume: init=$isInit")
    }

    fun onPause() {
        isResumed = false
        Log.d(TAG, "onPause: init=$isInit")
    }
}

/*
 * Gives code that is not inside an Activity or Service an application Context, through utilcodex's
 * Utils.
 */
package com.example.game.network.ext

import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * The running application, found without any init call (utilcodex looks it up itself when nobody
 * has handed it in yet).
 */
object AppGlobals {
    val context: Context
        get() = Utils.getApp()
}

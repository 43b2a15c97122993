/*
 * Helpers for the start tests. signIn logs a user in through the SDK's own HTTP client and saves
 * that user the way the login screen does, so a later startGame sees a saved session. findText
 * searches a view tree depth-first for the first TextView that shows exactly the given text.
 */
package net.selvobex.lk.vena.hook

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.idleUntil

/** Logs [user] in through the SDK's own client (`/login`) and saves it as the login screen does; the SDK must be started. */
fun signIn(user: String = "demo", pass: String = "demo1234"): AuthUser {
    // got is set only by the success callback. A refused login leaves it null, so idleUntil keeps
    // waiting.
    var got: AuthUser? = null
    post("/login").addParam("user", user).addParam("pass", pass)
        .asyncObj(ModulesClazz(AuthUser::class.java)) { success(it) { u -> got = u } }
    idleUntil(what = "/login of $user") { got != null }
    // Saving is what turns this login into the session that the SDK restores at start.
    AuthInfo.saveLogInUser(got)
    return got!!
}

/** The view under [root] that shows exactly [text], or null. */
fun findText(root: View, text: CharSequence): TextView? {
    // The texts are compared as strings, so styling or spans on the TextView don't affect the
    // match.
    if (root is TextView && root.text.toString() == text.toString()) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
    return null
}

/*
 * Helpers for tests of the login panels. They start the game logged out, read the latest toast,
 * find views in the top-most panel by walking the whole view tree, and pick a country in the code
 * picker. Panels stack into one screen, so several views can share an id. top and topOf therefore
 * take the last match in tree order, which belongs to the newest panel.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The game's first screen once /config is in (the login screen reads it), on a device with no saved account. */
fun startGameLoggedOut(): Activity {
    val game = startGame()
    // getGameBackground turning non-null is taken as the sign that the /config reply has been
    // applied.
    idleUntil(what = "/config") { LKAccording.getConfigurator().getGameBackground() != null }
    // The logged-in user and the saved accounts are cleared after config, so login state left by
    // an earlier test in the same JVM does not carry over.
    AuthInfo.exitLogin()
    AuthInfo.setAccounts(emptyList())
    return game
}

/** A new account name for each call, so that test methods don't share accounts. */
fun freshName(): String = "p" + System.nanoTime().toString().takeLast(9)

/** The text of the last SDK toast (Toasty puts it in its own layout, a plain Toast has it as its text). */
fun lastToast(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    // A Toasty toast carries its text in g_base_toast_text. When that view is missing, the plain
    // toast text is returned instead.
    return toast.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()
}

/** Views of the screen in tree order; panels stack their layouts into the screen, the newest last. */
private fun Activity.views(): List<View> {
    val found = mutableListOf<View>()
    fun walk(v: View) {
        found.add(v)
        // The walk is depth-first with each parent before its children, so a later sibling's
        // subtree comes after an earlier one's.
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found
}

/** The view with [id] in the top-most panel. */
fun <T : View> Activity.top(id: Int): T {
    // last throws NoSuchElementException when no view has the id. The cast is unchecked, so a
    // wrong T shows up only where the caller uses the result.
    @Suppress("UNCHECKED_CAST")
    return views().last { it.id == id } as T
}

/** The view of class [cls] in the top-most panel, or null. */
fun <T : View> Activity.topOf(cls: Class<T>): T? = views().lastOrNull { cls.isInstance(it) }?.let(cls::cast)

/**
 * Clicks the newest view with that id, so a panel underneath with the same id is never clicked.
 */
fun Activity.click(id: Int) = top<View>(id).performClick()

fun Activity.type(id: Int, value: String) = top<TextView>(id).setText(value)

/** ToastView drops a toast that comes within 2 s of the last one: wait that out before an action that toasts. */
fun afterToastPause(action: () -> Unit) {
    // 2100 ms is the 2 s window plus a 100 ms margin, so the toast the action raises is not
    // dropped.
    Thread.sleep(2100)
    action()
}

/** Chooses the one country that the country-code picker, just opened, lists for [search]. */
fun pickCountry(search: String) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the picker's window is laid out
    val picker = ShadowDialog.getLatestDialog().window!!.decorView
    // Typing in the search box filters the list, and the assert below needs exactly one row left.
    picker.findViewById<TextView>(R.id.mSearchTv).text = search
    val list = picker.findViewById<ListView>(R.id.rv_country)
    assertEquals(1, list.adapter.count)
    // Clicking row 0 with a freshly built row view selects that country as a user tap would.
    list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
}

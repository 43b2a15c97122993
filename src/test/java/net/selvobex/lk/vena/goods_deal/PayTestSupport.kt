/*
 * Helpers that drive SDK screens under Robolectric for the payment tests. nextStarted takes
 * intents off the app-wide queue of started activities until one matches a class name or an
 * action, and startedScreen and answerForResult build on it to create the screen that was started.
 * answerForResult then runs a block on that screen and passes the screen's result back to the
 * caller, the way the system would; the block must leave the screen finishing. GameListener
 * records what the payment listener hears, findIn searches a view tree by type, and browse loads a
 * pay page over plain HTTP, following redirects.
 */
package net.selvobex.lk.vena.goods_deal

import android.app.Activity
import android.widget.TextView
import net.selvobex.lk.vena.R
import org.robolectric.Robolectric
import net.selvobex.lk.vena.idleUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast

/** Text of the SDK's latest toast (its toasts carry their own view). */
fun latestToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()

/** ToastView drops a toast shown within 2 s of the last one: wait that out before a toast is expected. */
fun waitOutToastWindow() = Thread.sleep(2100)

/**
 * The next intent [from] started (Robolectric keeps one app-wide queue) for [screen] (a class name, or an action for
 * an implicit intent), waiting for it while the main looper runs; earlier ones (e.g. of the login) are skipped.
 */
fun nextStarted(from: Activity, screen: String): ShadowActivity.IntentForResult {
    // Intents taken off the queue that don't match are dropped, so a later call can't find them
    // again.
    var found: ShadowActivity.IntentForResult? = null
    idleUntil(what = "$screen to start") {
        while (found == null) {
            // Each poll drains whatever is queued now. An empty queue breaks out, which lets
            // idleUntil run the looper and poll again.
            val next = shadowOf(from).nextStartedActivityForResult ?: break
            // An implicit intent has no component, so its action is compared instead: a link
            // opened with ACTION_VIEW matches screen = Intent.ACTION_VIEW.
            if ((next.intent.component?.className ?: next.intent.action) == screen) found = next
        }
        found != null
    }
    return found!!
}

/**
 * Runs the screen that [caller] started for a result (a sign-in or pay screen) with the given [act] on it, and hands
 * the result it set back to [caller], as the system does when that screen finishes.
 */
fun <T : Activity> answerForResult(caller: Activity, screen: Class<T>, act: (T) -> Unit = {}) {
    val started = nextStarted(caller, screen.name)
    // setup() runs create, start and resume, so act gets a screen that is laid out and showing.
    val shown = Robolectric.buildActivity(screen, started.intent).setup().get()
    act(shown)
    // The result is read only from a screen that is finishing. If act leaves the screen open, the
    // call fails here and no default result is delivered.
    check(shown.isFinishing) { "${screen.simpleName} did not finish" }
    // receiveResult hands resultCode and resultIntent to the caller's onActivityResult, matched to
    // the intent that started the screen.
    shadowOf(caller).receiveResult(started.intent, shadowOf(shown).resultCode, shadowOf(shown).resultIntent)
}

/** The game's payment result, as its listener heard it. */
class GameListener : net.selvobex.lk.vena.goods_deal.proxy.GoodsDealListener {
    /**
     * Null means success never arrived. failed only ever goes from false to true.
     */
    var paid: String? = null
    var failed = false
    override fun success(json: String) {
        paid = json
    }

    override fun error() {
        failed = true
    }
}

/** The next screen of class [screen] that [from] started, created. */
fun <T : Activity> startedScreen(from: Activity, screen: Class<T>): T =
    Robolectric.buildActivity(screen, nextStarted(from, screen.name).intent).setup().get()

/** The first view of type [type] under [root]. */
fun <T : android.view.View> findIn(root: android.view.View, type: Class<T>): T? {
    // Depth-first: root is checked first, then its children in index order, and the first match
    // wins.
    if (type.isInstance(root)) return type.cast(root)
    if (root is android.view.ViewGroup) {
        for (i in 0 until root.childCount) findIn(root.getChildAt(i), type)?.let { return it }
    }
    return null
}

/**
 * What a browser does with the pay page [url]: escapes what a URL can't hold as it is, loads it, following the server's
 * redirects, and returns the URL it ends on (the page stays unpaid, refreshing itself, until the order is marked paid).
 */
fun browse(url: String): String {
    // Only spaces and braces are escaped, so "a b{c}" becomes "a%20b%7Bc%7D" and every other
    // character passes unchanged.
    val escaped = url.replace(" ", "%20").replace("{", "%7B").replace("}", "%7D")
    val connection = java.net.URL(escaped).openConnection() as java.net.HttpURLConnection
    // Reading the body makes HttpURLConnection connect and follow redirects, so connection.url
    // afterwards is the URL the redirects ended on.
    connection.inputStream.use { it.readBytes() }
    return connection.url.toString()
}

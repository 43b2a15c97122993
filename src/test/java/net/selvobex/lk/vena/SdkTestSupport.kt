/*
 * Shared helpers for SDK tests that drive the real screens under Robolectric. TestServer starts
 * the local platform server once, and startGame launches a bare game Activity with that server
 * running. openLogin asks the SDK to log in and builds the Activity it started, and loginThroughUi
 * fills in and submits that screen. Every wait idles the main looper on the test thread, so server
 * replies arriving on other threads get delivered.
 */
package net.selvobex.lk.vena

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.hook.LKAccording
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.platform.PlatformServer

/** A game's screen: the SDK only sees it through the Activity lifecycle. */
class GameActivity : AppCompatActivity()

/** The platform server stand-in on the port the manifest's BaseUrl names, once per test JVM. */
object TestServer {
    /**
     * by lazy starts the server on first access only. The object keeps it for the rest of the JVM,
     * so all test classes share one server.
     */
    val server: PlatformServer by lazy { PlatformServer.start(18731) }
}

/** Runs the main looper until [done] holds, while the server answers on its own threads. */
fun idleUntil(timeoutMs: Long = 8000, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is idled before each check, so callbacks already posted count even when done
        // holds on the first pass.
        if (done()) return
        // Once the deadline passes, this fails the test with the what text instead of looping
        // forever.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Starts the game's first screen as the game does, with the server up. */
fun startGame(): Activity {
    // Read only to force the lazy start before any screen sends a request.
    TestServer.server
    return Robolectric.buildActivity(GameActivity::class.java).setup().get()
}

/** Opens the SDK's login screen from [game] as the game does, and returns it created and shown. */
fun openLogin(game: Activity, onLogin: (String) -> Unit = {}): AuthBroad {
    LKAccording.userEvent().onLogin(game) { onLogin(it) }
    // Robolectric records the activity the SDK starts but does not run it. Building from that
    // recorded intent creates the screen with the SDK's own extras.
    val intent = shadowOf(game).nextStartedActivity
    return Robolectric.buildActivity(AuthBroad::class.java, intent).setup().get()
}

/** Logs in with account and password through the login screen, as a player does; returns the game's JSON. */
fun loginThroughUi(game: Activity, user: String = "demo", pass: String = "demo1234"): String {
    var json: String? = null
    val auth = openLogin(game) { json = it }
    // The agreement box is ticked first, because the screen refuses a login while it is unticked.
    auth.findViewById<CheckBox>(R.id.checkbox).isChecked = true
    auth.findViewById<EditText>(R.id.ext_account).setText(user)
    auth.findViewById<EditText>(R.id.ext_pass).setText(pass)
    auth.findViewById<android.view.View>(R.id.btn_login).performClick()
    idleUntil(what = "login of $user") { json != null }
    return json!!
}

package net.selvobex.lk.vena

import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.platform.PlatformServer

/** A game's screen: the SDK only sees it through the Activity lifecycle. */
class GameActivity : AppCompatActivity()

/** The platform server stand-in on the port the manifest's BaseUrl names, once per test JVM. */
object TestServer {
    val server: PlatformServer by lazy { PlatformServer.start(18731) }
}

/** Runs the main looper until [done] holds, while the server answers on its own threads. */
fun idleUntil(timeoutMs: Long = 8000, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** Starts the game's first screen as the game does, with the server up. */
fun startGame(): Activity {
    TestServer.server
    return Robolectric.buildActivity(GameActivity::class.java).setup().get()
}

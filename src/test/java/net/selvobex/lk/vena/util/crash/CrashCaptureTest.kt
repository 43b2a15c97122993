/*
 * Checks that an uncaught exception in a game thread is stored, sent to /error on the next start
 * and then cleared. The exit the handler makes is refused by a SecurityManager installed for the
 * test's duration. The order is fixed: install the manager, crash, wait for the crash to be
 * stored, start again, wait for the upload and the clearing, then join the thread and check the
 * kill.
 */
package net.selvobex.lk.vena.util.crash

import android.os.Process
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.startGame
import net.selvobex.lk.vena.util.KKUtil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class CrashCaptureTest {
    /** The handler ends the process with System.exit after storing the crash; the test JVM must survive it. */
    private val exitRefused = object : SecurityManager() {
        // Every other permission is allowed, so only exit is blocked.
        override fun checkPermission(perm: Permission) {}
        // Throwing here makes System.exit throw in the crashing thread instead of ending the JVM.
        override fun checkExit(status: Int) = throw SecurityException("exit($status) refused in the test")
    }

    @Test
    fun anUncaughtExceptionIsStoredAndSentToErrorOnALaterStart() {
        startGame()
        @Suppress("DEPRECATION") System.setSecurityManager(exitRefused)
        try {
            val crashing = Thread { throw IllegalStateException("boom in the game loop") }
            crashing.start()
            idleUntil(what = "crash stored") { KKUtil.getCrashInfo().contains("boom in the game loop") }

            startGame() // a later start
            idleUntil(what = "/error with the stored crash") {
                TestServer.server.lastRequest("/error")?.get("error")?.contains("IllegalStateException: boom in the game loop") == true
            }
            idleUntil(what = "stored crash cleared after the upload") { KKUtil.getCrashInfo().isEmpty() }
            // The join is bounded, so a thread that never ends cannot hang the test.
            crashing.join(10_000)
            assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        } finally {
            // Removes the manager, so later tests in this JVM run without it.
            @Suppress("DEPRECATION") System.setSecurityManager(null)
        }
    }
}

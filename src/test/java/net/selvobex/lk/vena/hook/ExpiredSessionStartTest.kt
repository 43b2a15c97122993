/*
 * Checks that a saved session whose token the server has expired sends that token to /token, ends
 * logged out with no user info, still loads the config, and never reaches /menuRed.
 */
package net.selvobex.lk.vena.hook

import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpiredSessionStartTest {
    @Test
    fun startWithAnExpiredSavedSessionLogsOutButStillLoadsTheConfig() {
        val server = TestServer.server
        // init comes first because signIn needs a started SDK. signIn then saves the session that
        // startGame picks up.
        LKAccording.init()
        val saved = signIn()
        server.expireToken(saved.token)
        startGame()
        idleUntil(what = "/token refused and the config loaded") {
            // Logout and the config are waited on together because they arrive from separate
            // requests.
            AuthInfo.isLoginOut() && LKAccording.getConfigurator().getGameBackground() != null
        }
        assertEquals(saved.token, server.lastRequest("/token")!!["token"])
        assertTrue(LKAccording.userEvent().loginUserInfo() == null)
        // No /menuRed request is made when the session was refused.
        assertNull(server.lastRequest("/menuRed"))
    }
}

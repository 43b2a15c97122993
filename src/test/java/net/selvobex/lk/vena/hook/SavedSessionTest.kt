/*
 * Checks that a saved session makes startup refresh the token through /token and then call
 * /menuRed with that same token, leaving the saved user logged in.
 */
package net.selvobex.lk.vena.hook

import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedSessionTest {
    @Test
    fun startWithASavedSessionRefreshesTheTokenThenReadsTheRedDots() {
        val server = TestServer.server
        // init comes first because signIn needs a started SDK. startGame then finds the saved
        // session.
        LKAccording.init()
        val saved = signIn() // the session an earlier run of the game left behind
        startGame()
        // /menuRed is waited on because it comes only after /token, so both requests are recorded
        // by then.
        idleUntil(what = "/menuRed after /token") { server.lastRequest("/menuRed") != null }
        assertEquals(saved.token, server.lastRequest("/token")!!["token"])
        assertEquals(saved.token, server.lastRequest("/menuRed")!!["token"])
        assertEquals(saved.userid, LKAccording.userEvent().loginUserInfo()?.userid)
    }
}

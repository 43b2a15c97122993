/*
 * Checks that the first game screen starts the SDK. The Robolectric application must be LkApp, and
 * after startGame both the game API URL and the game background have arrived from the server, the
 * configurator reports ready, and /adjustEvents has been requested.
 */
package net.selvobex.lk.vena.hook

import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    @Test
    fun firstGameScreenStartsTheSdkAndItsRequestsLand() {
        assertTrue(RuntimeEnvironment.getApplication() is LkApp)
        startGame()
        // The API URL and the background are waited on together because they come from separate
        // answers.
        idleUntil(what = "/api and /config answers") {
            LKAccording.getConfigurator().getGameApiUrl() != null &&
                LKAccording.getConfigurator().getGameBackground() != null
        }
        assertTrue(LKAccording.getConfigurator().isReady())
        assertNotNull(TestServer.server.lastRequest("/adjustEvents"))
    }
}

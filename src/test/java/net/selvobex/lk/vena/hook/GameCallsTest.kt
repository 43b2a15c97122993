/*
 * Exercises the game's calls into a running SDK: role reports, language switches, and how a
 * refused request affects the session. reportRole submits a fixed role and waits until the server
 * has recorded a /role request carrying that name. Each test then reads the server's last /role
 * request. Every call is given the activity it acts on, as the class comment explains.
 */
package net.selvobex.lk.vena.hook

import android.widget.EditText
import com.blankj.utilcode.util.LanguageUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * The game's calls once the SDK runs. Robolectric gives each test method a new Application while the SDK keeps
 * the first one (lifecycle callbacks, top activity), so these tests rely on no lifecycle callback of their own
 * activities: each call gets the activity it acts on.
 */
@RunWith(RobolectricTestRunner::class)
class GameCallsTest {
    /**
     * This is a getter, so every use reads TestServer.server at that moment.
     */
    private val server get() = TestServer.server

    private fun reportRole(name: String) {
        val game = startGame()
        LKAccording.onGameRole().onUpLoadRole().setName(name).setServer("s7").setLevel("12").setGid("g42")
            .setArea("a1").logIn().submitting(game)
        // The wait matches on name because /role requests from earlier calls stay recorded on the
        // server.
        idleUntil(what = "/role of $name") { server.lastRequest("/role")?.get("name") == name }
    }

    @Test
    fun roleReportReachesTheServerAndTagsTheRequests() {
        startGame()
        signIn()
        reportRole("Aria")
        val sent = server.lastRequest("/role")!!
        // The role built with logIn() is sent with state "2", next to the fields set on it.
        assertEquals(listOf("s7", "12", "g42", "a1", "2"), listOf("server", "level", "gid", "area", "state").map { sent[it] })
        assertEquals("Aria", sent["role_info_rolename"])
        assertEquals("12", sent["role_info_level"])
    }

    @Test
    fun roleReportWhenLoggedOutOpensTheLoginScreenInstead() {
        val game = startGame()
        // userClear logs the user out, so the role report can't be sent.
        LKAccording.userEvent().userClear(game)
        val before = server.lastRequest("/role")
        LKAccording.onGameRole().onUpLoadRole().setName("Nobody").setServer("s1").createRole().submitting(game)
        // The login screen has already been started when submitting returns, so it is read without
        // idling first.
        assertEquals(AuthBroad::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        idleUntil { true }
        // before is the last request recorded before the call. Still finding it afterwards means
        // no /role was sent.
        assertEquals(before, server.lastRequest("/role"))
    }

    @Test
    fun languageIsAppliedAndRequestsFollowIt() {
        startGame()
        signIn()
        LKAccording.langEnglish()
        // The language is applied asynchronously, so the role report waits until it has taken
        // effect, or it could carry the old language tag.
        idleUntil(what = "English applied") { LanguageUtils.isAppliedLanguage(Locale.US) }
        reportRole("English")
        assertEquals("en-us", server.lastRequest("/role")!!["language"])
        LKAccording.langChinese()
        idleUntil(what = "Chinese applied") { LanguageUtils.isAppliedLanguage(Locale.TRADITIONAL_CHINESE) }
        assertEquals(Locale.TRADITIONAL_CHINESE, LKAccording.local())
        reportRole("Chinese")
        assertEquals("zh-tw", server.lastRequest("/role")!!["language"])
    }

    @Test
    fun onlyACode400ReplyLogsOutClosesTheUserCentreAndOpensLoginInTokenOutMode() {
        val game = startGame()
        signIn()
        LKAccording.userEvent().enterUserCenter(game)
        val centre = Robolectric.buildActivity(PresentPackBroad::class.java, shadowOf(game).nextStartedActivity).setup().get()

        // A refusal with another code (422: no server given) leaves the session and the user centre alone.
        LKAccording.onGameRole().onUpLoadRole().setName("NoServer").submitting(game)
        idleUntil(what = "/role refused") { server.lastRequest("/role")?.get("name") == "NoServer" }
        // Wall time keeps the looper running for 500 ms, long enough for a late logout or a close
        // of the centre to show up.
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
        assertFalse(AuthInfo.isLoginOut() || centre.isFinishing)

        // The token is expired on the server, so the next request made with it is refused.
        server.expireToken(AuthInfo.getToken())
        LKAccording.onGameRole().onUpLoadRole().setName("Late").setServer("s1").upLoad().submitting(game)
        idleUntil(what = "user centre closed by the 400 reply") { centre.isFinishing }

        assertTrue(AuthInfo.isLoginOut())
        // The login screen is started by the closing user centre, not by the game.
        val toLogin = shadowOf(centre).nextStartedActivity
        assertEquals(AuthBroad::class.java.name, toLogin.component?.className)
        // Logging out keeps the saved accounts, yet the login opens in token-out mode.
        assertTrue(AuthInfo.getAccountList().isNotEmpty())
        // Token-out mode: the full login with the account field, not the saved-accounts panel.
        val login = Robolectric.buildActivity(AuthBroad::class.java, toLogin).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.ext_account))
    }
}

/*
 * Drives the main login's third-party buttons for LINE, Twitter, Facebook, Google and TikTok,
 * telling each SDK beforehand which account, if any, signs in. A successful sign-in goes to
 * TestServer's /loginthird, and the answer reaches the game's login callback. Cancelled, failed or
 * refused sign-ins must leave only a toast and an open screen. The sign-in activities that get
 * started are answered by hand, and waitOutToastWindow runs before each attempt so latestToast
 * reads that attempt's message.
 */
package net.selvobex.lk.vena.extra_helper

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity
import com.tiktok.open.sdk.auth.AuthApi
import com.twitter.sdk.android.core.TwitterCore
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookLogInDelegateBroad
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterBroad
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokCallbackBroad
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.goods_deal.answerForResult
import net.selvobex.lk.vena.goods_deal.latestToast
import net.selvobex.lk.vena.goods_deal.nextStarted
import net.selvobex.lk.vena.goods_deal.startedScreen
import net.selvobex.lk.vena.goods_deal.waitOutToastWindow
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.openLogin
import net.selvobex.lk.vena.startGame
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThirdPartyLoginTest {

    /**
     * The main login screen of a device with no saved account, agreed to (the first-launch consent was given on an
     * earlier start).
     */
    private fun loginScreen(onLogin: (String) -> Unit): AuthBroad {
        // Starts a game, logs out and empties the saved accounts so the main login opens instead
        // of the saved list. First launch is marked done so no consent dialog appears, and the
        // checkbox is ticked.
        val game = startGame()
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        LKAccording.getConfigurator().firstLaunched(false)
        val auth = openLogin(game, onLogin)
        auth.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        return auth
    }

    @Test
    fun lineSignInLogsInThroughLoginthirdAndTellsTheGame() {
        LineLoginApi.setSignInAccount(LineProfile("U4af4980629", "Line Player"))
        var json: String? = null
        val auth = loginScreen { json = it }

        auth.findViewById<View>(R.id.line_icon).performClick()
        // Answers the LINE activity the button started, delivering the profile set above.
        answerForResult(auth, LineAuthenticationActivity::class.java)
        idleUntil(what = "the game's login callback") { json != null }

        // The request carries the provider as login_type, the LINE user id as openid_login_type
        // and the display name as nickname.
        val sent = TestServer.server.lastRequest("/loginthird")!!
        assertEquals("line", sent["login_type"])
        assertEquals("U4af4980629", sent["openid_login_type"])
        assertEquals("Line Player", sent["nickname"])
        val user = JSONObject(json!!)
        assertTrue(user.getString("token").isNotEmpty())
        assertEquals("line", user.getString("mLogInType"))
        // The game gets a token and the type line, the user event is no longer logged out, and the
        // screen closes.
        assertFalse(LKAccording.userEvent().isLogOut)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun cancelledOrRefusedSignInLeavesThePlayerOnTheLoginScreen() {
        var json: String? = null
        val auth = loginScreen { json = it }

        // LINE with no account: the login screen answers cancel.
        LineLoginApi.setSignInAccount(null)
        waitOutToastWindow()
        auth.findViewById<View>(R.id.line_icon).performClick()
        answerForResult(auth, LineAuthenticationActivity::class.java)
        // A single idle pass is enough for the cancel toast to show.
        idleUntil { true }
        assertEquals(auth.getString(R.string.lk_login_auth_cancle), latestToast())

        // Twitter with no account: its page reports the failure and closes.
        TwitterCore.setSignInAccount(null)
        waitOutToastWindow()
        auth.findViewById<View>(R.id.twitter_icon).performClick()
        val page = startedScreen(auth, SevenPlayTwitterBroad::class.java)
        // Twitter uses its own page, which reports the failure in a toast containing canceled and
        // closes itself.
        idleUntil(what = "the Twitter page to close") { page.isFinishing }
        assertTrue(latestToast()!!.contains("canceled"))

        // Facebook and Google (their own SDKs, which can't reach their servers): the player backs out of their pages.
        waitOutToastWindow()
        auth.findViewById<View>(R.id.facebook_icon).performClick()
        // Facebook goes through a delegate screen that starts the Facebook activity. A cancelled
        // result there yields the same cancel toast as LINE.
        answerForResult(auth, FaceBookLogInDelegateBroad::class.java) { delegate ->
            val facebookPage = nextStarted(delegate, "com.facebook.FacebookActivity")
            shadowOf(delegate).receiveResult(facebookPage.intent, Activity.RESULT_CANCELED, null)
        }
        assertEquals(auth.getString(R.string.lk_login_auth_cancle), latestToast())
        waitOutToastWindow()
        auth.findViewById<View>(R.id.google_icon).performClick()
        val googlePage = nextStarted(auth, "com.google.android.gms.auth.api.signin.internal.SignInHubActivity")
        // A cancelled Google result is reported as a failure, with the toast starting with the
        // failure text.
        shadowOf(auth).receiveResult(googlePage.intent, Activity.RESULT_CANCELED, null)
        assertTrue(latestToast()!!.startsWith(auth.getString(R.string.lk_login_auth_failure)))

        // TikTok with no account: its app comes back to the redirect page with the refusal (after a first try that
        // the player abandoned before its redirect came back).
        AuthApi.setSignInAccount(null, null)
        waitOutToastWindow()
        // The first TikTok try is abandoned after its view intent. The second starts a new one
        // whose address, before the query, is the configured redirect URI.
        auth.findViewById<View>(R.id.tiktok_icon).performClick()
        nextStarted(auth, Intent.ACTION_VIEW)
        auth.findViewById<View>(R.id.tiktok_icon).performClick()
        val answer = nextStarted(auth, Intent.ACTION_VIEW).intent
        assertEquals(TiktokManager.getInstance().redirectUri(), answer.data.toString().substringBefore("?"))
        // Opening the redirect page with that intent delivers the refusal. The page closes at once
        // and shows the SDK's cancel message.
        val redirect = Robolectric.buildActivity(TiktokCallbackBroad::class.java, answer).setup().get()
        assertTrue(redirect.isFinishing)
        assertTrue(latestToast()!!.contains("User cancelled the authorization"))

        // A sign-in the server refuses (no account id): its message is shown, nobody is logged in.
        LineLoginApi.setSignInAccount(LineProfile("", "Nobody"))
        waitOutToastWindow()
        auth.findViewById<View>(R.id.line_icon).performClick()
        answerForResult(auth, LineAuthenticationActivity::class.java)
        idleUntil(what = "the /loginthird refusal") {
            latestToast() in listOf("第三方授權資料不完整", "The sign-in data is incomplete")
        }

        // After all these attempts the callback was never called and the screen is still open.
        assertNull(json)
        assertFalse(auth.isFinishing)
    }

    @Test
    fun facebookSignInFromALaterLoginScreenAnswersThatScreen() {
        // The first screen's Facebook sign-in never answers (the screen went before it did).
        val first = loginScreen {}
        first.findViewById<View>(R.id.facebook_icon).performClick()
        nextStarted(first, FaceBookLogInDelegateBroad::class.java.name)
        // The first screen closes while its Facebook delegate is still out, so that screen never
        // gets an answer.
        first.finish()

        var json: String? = null
        val auth = loginScreen { json = it }
        auth.findViewById<View>(R.id.facebook_icon).performClick()
        val delegate = nextStarted(auth, FaceBookLogInDelegateBroad::class.java.name)
        // What the delegate screen returns once Facebook has signed the player in (its server isn't here).
        shadowOf(auth).receiveResult(delegate.intent, Activity.RESULT_OK,
            Intent().putExtra(FaceBookLogInDelegateBroad.paramResKey, AuthData("facebook", "1029384756", null, "FB Player")))
        idleUntil(what = "the game's login callback") { json != null }
        assertEquals("1029384756", TestServer.server.lastRequest("/loginthird")!!["openid_login_type"])
    }
}

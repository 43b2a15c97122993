/*
 * End-to-end tests of the login screen against the local platform server. Each test starts a
 * logged-out game, opens the SDK login screen, types and taps as a player would, then checks the
 * game callback's JSON, the saved login state and the toasts. Taps that raise a toast are wrapped
 * in afterToastPause so each toast is actually shown. Several tests move through stacked panels
 * with back presses, which is why views are looked up with top. The agreement tests check that the
 * agreement tick is one state shared by all panels.
 */
package net.selvobex.lk.vena.access

import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.openLogin
import net.selvobex.lk.vena.web.WebViewBroad
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 7, 8, 10, 14: the main login screen, account + password, sign-up, agreement and its pages. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginTest {

    @Test
    fun noSavedAccountOpensMainLoginAndPasswordLoginReachesTheGame() {
        val game = startGameLoggedOut()
        // loginThroughUi ticks the agreement, types demo and demo1234, and waits for the game
        // callback.
        val json = JSONObject(loginThroughUi(game))
        assertEquals("demo", json.getString("user"))
        assertFalse(LKAccording.userEvent().isLogOut)
        // The token the game received must be the one AuthInfo saved.
        assertEquals(json.getString("token"), AuthInfo.getToken())
        // single() also checks that no other account is saved, since startGameLoggedOut emptied
        // the list.
        assertEquals("demo", AuthInfo.getAccountList().single().user)
    }

    @Test
    fun passwordLoginRefusesUnagreedEmptyAndWrongInput() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openLogin(game) { json = it }
        auth.type(R.id.ext_account, "demo")
        auth.type(R.id.ext_pass, "demo1234")
        // The first attempt is made without ticking the agreement, so it is refused on the screen
        // with the lk_tip toast.
        afterToastPause { auth.click(R.id.btn_login) }
        assertEquals(auth.getString(R.string.lk_tip), lastToast())

        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        auth.type(R.id.ext_pass, "")
        afterToastPause { auth.click(R.id.btn_login) }
        // With the agreement ticked and an empty password, the toast repeats the password field's
        // own hint text.
        assertEquals(auth.top<android.widget.EditText>(R.id.ext_pass).hint.toString(), lastToast())

        auth.type(R.id.ext_pass, "wrong-pass")
        afterToastPause { auth.click(R.id.btn_login) }
        // A wrong password goes to the server, so the test waits until the server's refusal text
        // shows as a toast.
        idleUntil(what = "refusal of a wrong password") { lastToast() == "密碼錯誤" }
        assertNull(json)
        assertFalse(auth.isFinishing)
        // After a refusal the screen stays open, no callback runs, and the SDK still reports
        // logged out.
        assertTrue(LKAccording.userEvent().isLogOut)
    }

    @Test
    fun signUpRegistersSavesAndReachesTheGame() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openLogin(game) { json = it }
        // Opens the sign-up panel from the register link inside the main login's account area.
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_register).performClick()
        // A fresh name, so the server does not refuse it as taken by another test.
        val name = freshName()
        auth.type(R.id.mAccountTv, name)
        auth.type(R.id.ext_pass, "secret12")
        auth.type(R.id.cs_confirm_pass, "secret12")
        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        afterToastPause { auth.click(R.id.cs_login) }
        idleUntil(what = "sign-up") { json != null }
        val user = JSONObject(json!!)
        assertEquals(name, user.getString("user"))
        assertTrue(user.getBoolean("isRegister"))
        assertEquals(auth.getString(R.string.lk_str_register_success), lastToast())
        assertEquals(name, AuthInfo.getLogInUser().user)
        // A successful sign-up finishes the login screen.
        assertTrue(auth.isFinishing)
    }

    @Test
    fun signUpRefusesMismatchedPasswordsAndATakenName() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openLogin(game) { json = it }
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_register).performClick()
        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        auth.type(R.id.mAccountTv, "demo")
        auth.type(R.id.ext_pass, "secret12")
        // The two passwords differ, so the refusal toast is checked at once, with no wait for the
        // server.
        auth.type(R.id.cs_confirm_pass, "secret13")
        afterToastPause { auth.click(R.id.cs_login) }
        assertEquals(auth.getString(R.string.lk_str_password_unequal_hint), lastToast())

        auth.type(R.id.cs_confirm_pass, "secret12")
        afterToastPause { auth.click(R.id.cs_login) }
        // demo already exists on the server. With matching passwords the request now goes out, and
        // the test waits for the server's refusal toast.
        idleUntil(what = "refusal of a taken name") { lastToast() == "帳號已被註冊" }
        assertNull(json)
        assertFalse(auth.isFinishing)
    }

    @Test
    fun agreementIsSharedByThePanelsAndItsPagesOpen() {
        val game = startGameLoggedOut()
        val auth = openLogin(game)
        auth.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_register).performClick()
        // The box was ticked on main login before switching, and sign-up must show the same state.
        assertTrue("sign-up starts agreed", auth.top<CheckBox>(R.id.checkbox).isChecked)

        auth.click(R.id.tv_policy)
        // The policy page opens as a WebView inside this screen. Its url is the wrapped path plus
        // the game id.
        assertEquals(policyUrl("policy.html"), shadowOf(auth.topOf(WebView::class.java)).lastLoadedUrl)
        auth.onBackPressed() // the page
        auth.onBackPressed() // sign-up
        auth.click(R.id.tv_server)
        assertEquals(policyUrl("service.html"), shadowOf(auth.topOf(WebView::class.java)).lastLoadedUrl)
        auth.onBackPressed()

        // This panel's policy link starts a separate WebViewBroad activity, with the url as an
        // extra, instead of a page inside this screen.
        auth.click(R.id.tv_other_login)
        auth.click(R.id.btn_mobile_reg_policy)
        val page = shadowOf(auth).nextStartedActivity
        assertEquals(WebViewBroad::class.java.name, page.component?.className)
        assertEquals(policyUrl("registerProtocol.html"), page.getStringExtra("url"))
        assertFalse(auth.isFinishing)
    }

    @Test
    fun afterAPasswordChangeAnUntickedAgreementStaysUntickedOnReturnToEachPanel() {
        val game = startGameLoggedOut()
        // Set before openLogin so the screen opens in this login type. It is reset to empty at the
        // end so later tests start without it.
        LKAccording.userEvent().mLoginType = "auth_login"
        val auth = openLogin(game)
        // In this login type the box starts ticked, and the test unticks it to see that the choice
        // survives panel changes.
        assertTrue("starts agreed", auth.findViewById<CheckBox>(R.id.checkbox).isChecked)
        auth.findViewById<CheckBox>(R.id.checkbox).isChecked = false
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_register).performClick()
        auth.click(R.id.tv_policy)
        auth.onBackPressed() // the page
        assertFalse("sign-up", auth.top<CheckBox>(R.id.checkbox).isChecked)
        auth.onBackPressed() // sign-up
        assertFalse("main login", auth.top<CheckBox>(R.id.checkbox).isChecked)
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_forget).performClick()
        auth.click(R.id.btn_tip)
        auth.onBackPressed() // the page
        assertFalse("forgot password", auth.top<CheckBox>(R.id.checkbox).isChecked)
        // The screen's own agreementAccepted must match the unticked boxes.
        assertFalse(auth.agreementAccepted())
        LKAccording.userEvent().mLoginType = ""
    }

    /**
     * Expected page url: the configurator's wrapped path followed by ?game= and the game id. For
     * example, policy.html gives urlWrapper("/policy.html") + "?game=" + the id.
     */
    private fun policyUrl(page: String): String =
        LKAccording.getConfigurator().urlWrapper("/$page") + "?game=" + LKAccording.getConfigurator().getGameId()
}

/*
 * Tests the login screen once the device holds saved accounts. savedAccounts logs each name in
 * through the UI and then clears the user, leaving a list that the login screen shows newest
 * first, with a dropdown to switch or delete. The tests cover tourist login, token login behind
 * the first-launch consent, switching and deleting entries, and the fall-back to the main login
 * when the server no longer accepts a saved token. AuthInfo's account list is read at the end to
 * prove that deletions persisted.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.openLogin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 12, 13 and the first-launch consent of 14: tourist login, saved-account login, switch and delete. */
@RunWith(RobolectricTestRunner::class)
class SavedAccountTest {

    /** A device where [names] logged in before (the last one most recently) and the game then logged out. */
    private fun savedAccounts(vararg names: String): Activity {
        val game = startGameLoggedOut()
        // Marks the first launch as done so the setup logins meet no consent dialog. A test that
        // wants the dialog turns it back on afterwards.
        LKAccording.getConfigurator().firstLaunched(false)
        for (name in names) {
            // demo logs in with its existing password and other names are signed up. userClear
            // after each logs out, so the next login starts logged out and every name is saved,
            // the last one most recently.
            if (name == "demo") loginThroughUi(game) else signUpThroughUi(game, name)
            LKAccording.userEvent().userClear(game)
        }
        return game
    }

    private fun signUpThroughUi(game: Activity, name: String) {
        var json: String? = null
        val auth = openLogin(game) { json = it }
        // Once one account is saved the screen opens on the saved list, so other login has to lead
        // to the main login first.
        if (auth.findViewById<View>(R.id.rl_other_login) != null) auth.click(R.id.rl_other_login)
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_register).performClick()
        auth.type(R.id.mAccountTv, name)
        auth.type(R.id.ext_pass, "secret12")
        auth.type(R.id.cs_confirm_pass, "secret12")
        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        auth.click(R.id.cs_login)
        idleUntil(what = "sign-up of $name") { json != null }
    }

    private fun dropdown(auth: Activity): ListView {
        auth.click(R.id.tv_username)
        // The dropdown is a popup window, found through the application shadow rather than among
        // the activity's views.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        return popup.contentView.findViewById(R.id.mListView)
    }

    @Test
    fun touristLoginFromOtherLoginReachesTheGame() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openLogin(game) { json = it }
        auth.click(R.id.tv_other_login)
        // Without the main_july_mobile_reg_rb box ticked, the dialog button only shows the lk_tip
        // toast. Ticking it lets the tourist login go through.
        afterToastPause { auth.click(R.id.btn_dialog_s) }
        assertEquals(auth.getString(R.string.lk_tip), lastToast())
        auth.top<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        auth.click(R.id.btn_dialog_s)
        idleUntil(what = "tourist login") { json != null }
        assertEquals("tourist", JSONObject(json!!).getString("mLogInType"))
        assertEquals(JSONObject(json!!).getString("user"), AuthInfo.getLogInUser().user)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun savedAccountOpensFirstAndLogsInWithItsTokenOnceConsentIsGiven() {
        val game = savedAccounts("demo")
        // Turning first launch back on makes the next login click ask for consent, whose text is
        // the configured game API protocol.
        LKAccording.getConfigurator().firstLaunched(true)
        var json: String? = null
        val auth = openLogin(game) { json = it }
        assertEquals("demo", auth.top<TextView>(R.id.tv_username).text.toString())
        auth.top<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true

        auth.click(R.id.btn_login)
        val consent = ShadowDialog.getLatestDialog()
        val protocol = LKAccording.getConfigurator().getGameApiUrl()!!.protocol
        assertEquals(protocol, consent.findViewById<TextView>(R.id.mProtocolTv).text.toString())
        consent.findViewById<View>(R.id.mRefuseBtn).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Real time and then the main looper are allowed to run so that any login the refusal had
        // started could post its callback. None arrives, and first launch stays set.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull("refused consent sends nothing", json)
        assertTrue(LKAccording.getConfigurator().isFirstLaunched())

        auth.click(R.id.btn_login)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mAgreeBtn).performClick()
        idleUntil(what = "token login") { json != null }
        assertEquals("demo", JSONObject(json!!).getString("user"))
        // The token login sends the saved user's id, and agreeing clears the first-launch flag.
        assertEquals(AuthInfo.getUserid(), TestServer.server.lastRequest("/token")["uid"])
        assertFalse(LKAccording.getConfigurator().isFirstLaunched())
        assertTrue(auth.isFinishing)
    }

    @Test
    fun switchPicksAnotherSavedAccountAndDeletionIsKept() {
        val other = freshName()
        val third = freshName()
        val game = savedAccounts("demo", other, third)
        var json: String? = null
        val auth = openLogin(game) { json = it }
        assertEquals("newest first", third, auth.top<TextView>(R.id.tv_username).text.toString())
        val list = dropdown(auth)
        assertEquals(listOf(third, other, "demo"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as AuthUser).user })
        // The list starts as [third, other, demo]. Deleting index 1 removes other, leaving [third,
        // demo], so clicking position 1 picks demo.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("demo", auth.top<TextView>(R.id.tv_username).text.toString())
        // Deleting the entry above the chosen one keeps the chosen account.
        val again = dropdown(auth)
        // Deleting index 0, third, leaves the chosen demo in place. After login only demo is
        // saved, so both deletions were kept.
        again.adapter.getView(0, null, again).findViewById<View>(R.id.img_login_delete).performClick()
        assertEquals("demo", auth.top<TextView>(R.id.tv_username).text.toString())
        auth.top<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        auth.click(R.id.btn_login)
        idleUntil(what = "switch to demo") { json != null }
        assertEquals("demo", AuthInfo.getLogInUser().user)
        assertEquals(listOf("demo"), AuthInfo.getAccountList().map { it.user })
    }

    @Test
    fun deletingEverySavedAccountOpensTheMainLoginAndLeavingKeepsTheDeletion() {
        val game = savedAccounts("demo")
        val auth = openLogin(game)
        val list = dropdown(auth)
        // Deleting the only entry closes the popup and puts the main login on top of the
        // saved-accounts layer, so two backs are needed to close the screen.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        assertTrue("main login on top", auth.findViewById<View>(R.id.cs_login) != null)
        auth.onBackPressed() // the main login
        auth.onBackPressed() // the saved accounts: the screen closes
        assertTrue(auth.isFinishing)
        assertTrue(AuthInfo.getAccountList().isEmpty())
    }

    @Test
    fun expiredSavedTokenFallsBackToTheMainLogin() {
        val game = savedAccounts("demo")
        // single() requires exactly one saved account. Its token is expired on the server, so the
        // saved login is refused.
        TestServer.server.expireToken(AuthInfo.getAccountList().single().token)
        var json: String? = null
        val auth = openLogin(game) { json = it }
        auth.top<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        afterToastPause { auth.click(R.id.btn_login) }
        // The refused token sends the screen to the main login with the server's message, without
        // calling the game back or closing.
        idleUntil(what = "the main login after a refused token") { auth.findViewById<View>(R.id.cs_login) != null }
        assertEquals("登錄已失效，請重新登錄", lastToast())
        assertNull(json)
        assertFalse(auth.isFinishing)
    }
}

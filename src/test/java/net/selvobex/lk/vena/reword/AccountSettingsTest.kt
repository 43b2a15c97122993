/*
 * Drives the user centre's profile functions for a newly logged-in user: renaming the account,
 * changing the password, linking Twitter and a mobile number, and switching accounts. openFunction
 * logs the user in, opens the centre, waits for the profile page and taps the function row at an
 * index. Each test first sends a refused request, checks that nothing changed, then sends the
 * accepted one. advance moves time on so each refusal is handled before the check.
 */
package net.selvobex.lk.vena.reword

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.access.afterToastPause
import net.selvobex.lk.vena.access.lastToast
import net.selvobex.lk.vena.access.pickCountry
import net.selvobex.lk.vena.access.proxy.AuthProxy
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterBroad
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.UserProfileFun
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.AccountBandSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.account_band.AccountBandWithMobileDialog
import net.selvobex.lk.vena.reword.sub_page.profile.account_setting.AccountSettingPaper
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper
import net.selvobex.lk.vena.startGame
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
class AccountSettingsTest {

    /** Logs a fresh user in, opens the profile page and taps its function [index]. */
    private fun openFunction(index: Int): Pair<String, PresentPackBroad> {
        val game = startGame()
        // The new user's name is returned so later checks can compare account names against it.
        val name = loginNewUser(game)
        val centre = openCentre(game)
        val list: RecyclerView = listIn<UserProfileFun>(centre.awaitPage<ProfilePaper>())
        row(list, index).performClick()
        return name to centre
    }

    /**
     * This sets the text of the delete-button field with that id under this view.
     */
    private fun View.field(id: Int, text: String) = findViewById<EditTextWithDelete>(id).setText(text)

    @Test
    fun accountNameChangesOnlyWithTheRightPassword() {
        val (name, centre) = openFunction(0)
        val page = centre.awaitPage<AccountSettingPaper>().requireView()
        // The page shows the current account name only once /editPwdInfo has answered, so the test
        // waits for it before typing.
        idleUntil(what = "/editPwdInfo") { page.findViewById<TextView>(R.id.mAccountPri).text == name }
        page.field(R.id.account_setting_input_account_new, name + "x")
        page.field(R.id.account_setting_pass_word, "wrong")
        page.findViewById<View>(R.id.keep).performClick()
        // The wait matches on pwd "wrong" to find this refused request rather than the later
        // correct one.
        idleUntil(what = "refused /editAccount") { TestServer.server.lastRequest("/editAccount")?.get("pwd") == "wrong" }
        advance(500)
        // After the refusal, no saved account has the new name.
        assertTrue(AuthInfo.getAccountList().none { it.user == name + "x" })

        // With the correct password, the rename is saved to the account list and the page closes.
        page.field(R.id.account_setting_pass_word, "pass1234")
        page.findViewById<View>(R.id.keep).performClick()
        idleUntil(what = "saved account renamed") { AuthInfo.getAccountList().any { it.user == name + "x" } }
        assertNull("the page closes", centre.page<AccountSettingPaper>())
    }

    @Test
    fun passwordChangeLogsOutAndTheNewPasswordLogsIn() {
        val (name, centre) = openFunction(1)
        val page = centre.awaitPage<PasswordSettingPaper>().requireView()
        idleUntil(what = "/editPwdInfo") { page.findViewById<View>(R.id.keep).visibility == View.VISIBLE }
        assertEquals(centre.getString(R.string.lk_pw_reset), page.findViewById<TextView>(R.id.mTitle).text)
        page.field(R.id.password_setting_primary_pw, "pass1234")
        page.field(R.id.password_setting_new_pw, "newpass1")
        // The confirmation differs from the new password, so the change is refused before any
        // /editPwd is sent.
        page.field(R.id.password_setting_confirm_pw, "newpass2")
        page.findViewById<View>(R.id.keep).performClick()
        advance(300)
        assertNull("differing passwords are not sent", TestServer.server.lastRequest("/editPwd"))

        page.field(R.id.password_setting_primary_pw, "wrong")
        // Now the confirmation matches, but the current password is wrong, so the server refuses
        // and the session stays.
        page.field(R.id.password_setting_confirm_pw, "newpass1")
        page.findViewById<View>(R.id.keep).performClick()
        idleUntil(what = "refused /editPwd") { TestServer.server.lastRequest("/editPwd")?.get("old_pass") == "wrong" }
        advance(500)
        assertFalse("a wrong current password changes nothing", LKAccording.userEvent().isLogOut)

        page.field(R.id.password_setting_primary_pw, "pass1234")
        page.findViewById<View>(R.id.keep).performClick()
        // A successful change logs the user out and closes the centre. The login type falls back
        // to "auth_login".
        idleUntil(what = "/editPwd") { LKAccording.userEvent().isLogOut }
        assertTrue(centre.isFinishing)
        assertEquals("auth_login", LKAccording.userEvent().mLoginType)
        // Logging in again with the same name and the new password has to succeed.
        loginThroughUi(startGame(), name, "newpass1")
        assertFalse(LKAccording.userEvent().isLogOut)
    }

    @Test
    fun twitterAndMobileAreLinkedToTheAccount() {
        val (_, centre) = openFunction(2)
        val binding = centre.awaitPage<AccountBandSettingPaper>()
        // The test waits for all five linked-account rows before tapping row 4 (Twitter) and row 3
        // (mobile).
        idleUntil(what = "/accountList") { binding.list.size == 5 }
        val grid = binding.requireView().findViewById<android.view.ViewGroup>(R.id.funList)

        // A signed-in Twitter session is set before the row is tapped, so the Twitter screen
        // created below has a session to link.
        TwitterCore.setSignInAccount(TwitterSession(4242L, "tw_player"))
        grid.getChildAt(4).performClick()
        Robolectric.buildActivity(SevenPlayTwitterBroad::class.java, shadowOf(centre).nextStartedActivity).setup()
        idleUntil(what = "Twitter linked") { binding.list.getOrNull(4)?.isLogin == "1" }
        // The link request is sent with type "bind".
        assertEquals("bind", TestServer.server.lastRequest("/accountThird")["type"])

        grid.getChildAt(3).performClick()
        val dialog = centre.awaitPage<AccountBandWithMobileDialog>().requireView()
        dialog.findViewById<View>(R.id.tvCountryCode).performClick()
        pickCountry("86")
        dialog.field(R.id.mobileTv, "12345")
        // The phone number has only 5 digits, so the code request is refused locally with the
        // illegal-number toast and no /sms is sent for it.
        afterToastPause { dialog.findViewById<View>(R.id.btn_mobile_reg_code).performClick() }
        assertEquals("a malformed mainland number is refused", dialog.context.getString(R.string.lk_str_illegal_phone_number_hint), lastToast())
        assertTrue(TestServer.server.lastRequest("/sms")?.get("user") != "12345")

        dialog.field(R.id.mobileTv, "13912345678")
        advance(1100)
        dialog.findViewById<View>(R.id.btn_mobile_reg_code).performClick()
        idleUntil(what = "/sms") { TestServer.server.lastSmsCode("13912345678", "bind") != null }
        assertEquals("the picked area is sent", "86", TestServer.server.lastRequest("/sms")["sms_area"])
        // The typed code is "000000" unless that happens to be the real code, in which case it is
        // "111111". Either way it is wrong.
        dialog.field(R.id.edt_mobile_reg_et, "000000".takeIf { it != TestServer.server.lastSmsCode("13912345678", "bind") } ?: "111111")
        dialog.findViewById<View>(R.id.btn_mobile_banding).performClick()
        advance(500)
        idleUntil(what = "refused /bind") { TestServer.server.lastRequest("/bind") != null }
        advance(500)
        // After the wrong code, the mobile row stays unlinked with isLogin "0".
        assertEquals("a wrong code links nothing", "0", binding.list[3].isLogin)

        // Now the real code the server sent is typed, so the link succeeds and the dialog closes.
        dialog.field(R.id.edt_mobile_reg_et, TestServer.server.lastSmsCode("13912345678", "bind")!!)
        advance(1100)
        dialog.findViewById<View>(R.id.btn_mobile_banding).performClick()
        idleUntil(what = "mobile linked") { binding.list.getOrNull(3)?.isLogin == "1" }
        assertNull("the dialog closes", centre.page<AccountBandWithMobileDialog>())
    }

    @Test
    fun switchAccountClearsTheUserAndTellsTheGame() {
        val game = startGame()
        val name = loginNewUser(game)
        var exited = false
        // The exit callback is set before the switch so the test can see that the game was told.
        LKAccording.userEvent().userLoginExit = AuthProxy.UserLoginExit { exited = true }
        val centre = openCentre(game)
        // The wait for the user's name confirms that /userMainCenter answered before the switch is
        // tapped.
        idleUntil(what = "/userMainCenter") { centre.findViewById<TextView>(R.id.mInfoUserName).text == name }
        centre.findViewById<View>(R.id.mAccountSwitch).performClick()
        // Switching takes effect within the click: right after it, the user is logged out, the
        // centre is finishing and the game has been told.
        assertTrue(LKAccording.userEvent().isLogOut)
        assertTrue(centre.isFinishing)
        assertTrue(exited)
    }
}

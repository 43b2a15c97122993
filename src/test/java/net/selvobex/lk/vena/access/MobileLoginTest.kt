/*
 * Drives the login screen's mobile tab through Robolectric against TestServer. Each test opens the
 * tab, asks for an SMS code, reads back the code the server recorded for that number and purpose,
 * then checks what the game's login callback gets, what the server was sent and which toasts
 * appear. The reset tests reach the forgot-password form from the main login and pass requestCode
 * the purpose "reset" and that form's own code button. Numbers are built from the clock, so each
 * run uses accounts the server has not seen.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.openLogin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Jobs 9 and 11: SMS login with the country-code picker, and the forgotten password. */
@RunWith(RobolectricTestRunner::class)
class MobileLoginTest {

    /**
     * Builds an eight-digit number from a leading 9 and the clock's last seven digits: a nanoTime
     * of 123456789012 gives "96789012".
     */
    private fun freshMobile() = "9" + System.nanoTime().toString().takeLast(7)

    /** The login screen on its mobile tab. */
    private fun openMobileLogin(game: Activity, onLogin: (String) -> Unit = {}): Activity {
        val auth = openLogin(game, onLogin)
        // Clicks the RadioGroup's first child, the mobile tab, then ticks the checkbox so no test
        // has to before asking for a code.
        auth.findViewById<RadioGroup>(R.id.cs_login).getChildAt(0).performClick()
        auth.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        return auth
    }

    /** Asks for a login code for [mobile] and returns the code the server sent. */
    private fun requestCode(auth: Activity, mobile: String, type: String = "login", button: Int = R.id.btn_mobile_reg_code): String {
        auth.type(R.id.mobileTv, mobile)
        auth.click(button)
        // The code arrives asynchronously, so this waits until the server holds one for this
        // number and purpose before reading it. type must match what the button asks for: "login"
        // here, "reset" for the reset form.
        idleUntil(what = "the SMS code") { TestServer.server.lastSmsCode(mobile, type) != null }
        return TestServer.server.lastSmsCode(mobile, type)
    }

    @Test
    fun smsLoginWithTheServersCodeReachesTheGame() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openMobileLogin(game) { json = it }
        val mobile = freshMobile()
        val code = requestCode(auth, mobile)
        // No country was picked, so the request carries the default area +852, and the login
        // request below must carry the same.
        assertEquals("+852", TestServer.server.lastRequest("/sms")["sms_area"])
        auth.type(R.id.edt_mobile_reg_et, code)
        auth.click(R.id.txt_mobile_verify_next)
        idleUntil(what = "SMS login") { json != null }
        assertEquals("mobile", JSONObject(json!!).getString("mLogInType"))
        assertEquals(mobile, AuthInfo.getLogInUser().user)
        assertEquals("+852", TestServer.server.lastRequest("/mobile")["sms_area"])
        assertTrue(auth.isFinishing)
    }

    @Test
    fun codeButtonCountsDownAndABadCodeIsRefused() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openMobileLogin(game) { json = it }
        val mobile = freshMobile()
        requestCode(auth, mobile)
        val button = auth.top<TextView>(R.id.btn_mobile_reg_code)
        // The count-down starts only after the code request, so this waits for the button to turn
        // unclickable before reading its 60-second text.
        idleUntil(what = "the count-down") { !button.isClickable }
        assertEquals(auth.getString(R.string.lk_str_reget_verification_code_count_down, "60"), button.text.toString())
        // Advances the paused main looper 61 seconds, one past the count-down, which re-enables
        // the button with the re-get text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(button.isClickable)
        assertEquals(auth.getString(R.string.lk_str_reget), button.text.toString())

        // With no code typed, next answers with the enter-code alert. A wrong six-digit code is
        // then refused with the server's exact text, and neither attempt calls the game back or
        // closes the screen.
        afterToastPause { auth.click(R.id.txt_mobile_verify_next) }
        assertEquals(auth.getString(R.string.lk_str_enter_verification_code_alert), lastToast())
        auth.type(R.id.edt_mobile_reg_et, "000000")
        afterToastPause { auth.click(R.id.txt_mobile_verify_next) }
        idleUntil(what = "refusal of a bad code") { lastToast() == "驗證碼錯誤或已過期" }
        assertNull(json)
        assertFalse(auth.isFinishing)
    }

    @Test
    fun countryPickerSetsTheAreaAndItsNumberRule() {
        val game = startGameLoggedOut()
        var json: String? = null
        val auth = openMobileLogin(game) { json = it }
        auth.click(R.id.mCountryCode)
        // pickCountry chooses the entry for 86. The code label then reads +86 and the picker
        // dialog has closed.
        pickCountry("86")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+86", auth.top<TextView>(R.id.tvCountryCode).text.toString())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Five digits break the +86 number rule and get the illegal-number toast.
        auth.type(R.id.mobileTv, "12345")
        afterToastPause { auth.click(R.id.btn_mobile_reg_code) }
        assertEquals(auth.getString(R.string.lk_str_illegal_phone_number_hint), lastToast())
        // An eleven-digit number, "138" plus the clock's last eight digits, passes the same rule.
        val mobile = "138" + System.nanoTime().toString().takeLast(8)
        val code = requestCode(auth, mobile)
        assertEquals("+86", TestServer.server.lastRequest("/sms")["sms_area"])
        auth.type(R.id.edt_mobile_reg_et, code)
        auth.click(R.id.txt_mobile_verify_next)
        idleUntil(what = "SMS login") { json != null }
        assertEquals("+86", TestServer.server.lastRequest("/mobile")["sms_area"])
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCodeAndThenLogsIn() {
        val game = startGameLoggedOut()
        val mobile = freshMobile()
        var json: String? = null
        val first = openMobileLogin(game) { json = it }
        // Logs in once by SMS so the server has an account for this number, then logs out so the
        // next opening shows it as a saved account.
        first.type(R.id.edt_mobile_reg_et, requestCode(first, mobile))
        first.click(R.id.txt_mobile_verify_next)
        idleUntil(what = "SMS login") { json != null }
        AuthInfo.exitLogin()

        // Saved account first; "other login" leads to the main login and its "forgot password".
        json = null
        val auth = openLogin(game) { json = it }
        auth.click(R.id.rl_other_login)
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_forget).performClick()
        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        val code = requestCode(auth, mobile, "reset", R.id.cs_auth_code_btn)
        // A wrong code is tried first and refused. The same form is then resubmitted with the real
        // code and the new password.
        auth.type(R.id.cs_auth_code, "000000")
        auth.type(R.id.ext_pass, "newpass1")
        afterToastPause { auth.click(R.id.cs_login) }
        idleUntil(what = "refusal of a bad code") { lastToast() == "驗證碼錯誤或已過期" }
        auth.type(R.id.cs_auth_code, code)
        afterToastPause { auth.click(R.id.cs_login) }
        idleUntil(what = "the reset") { lastToast() == auth.getString(R.string.lk_str_reset_password_success_hint) }

        // Back leaves the reset form for the main login, where the number works as the account
        // name with the new password.
        auth.onBackPressed()
        auth.type(R.id.ext_account, mobile)
        auth.type(R.id.ext_pass, "newpass1")
        auth.click(R.id.btn_login)
        idleUntil(what = "login with the new password") { json != null }
        assertEquals(mobile, JSONObject(json!!).getString("user"))
    }

    @Test
    fun resetRefusesANumberWithoutAccountAndAMissingCode() {
        val game = startGameLoggedOut()
        val auth = openLogin(game)
        // No account is saved here, so the main login opens directly and ll_forget is reached
        // without going through other login.
        auth.findViewById<View>(R.id.mAccountLayout).findViewById<View>(R.id.ll_forget).performClick()
        auth.top<CheckBox>(R.id.checkbox).isChecked = true
        auth.type(R.id.mobileTv, freshMobile())
        // The fresh number has no account, so the server refuses the code request. Submitting with
        // a password but no code then shows the not-null hint.
        afterToastPause { auth.click(R.id.cs_auth_code_btn) }
        idleUntil(what = "refusal of an unknown number") { lastToast() == "此號碼未綁定任何帳號" }
        auth.type(R.id.ext_pass, "newpass1")
        afterToastPause { auth.click(R.id.cs_login) }
        assertEquals(auth.getString(R.string.lk_str_account_or_password_verification_code_not_null_hint), lastToast())
    }
}

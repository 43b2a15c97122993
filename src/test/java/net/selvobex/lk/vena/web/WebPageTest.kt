/*
 * Tests the web screen and the agreement panel reached from the login screen of a logged-out
 * player. The first test follows the policy link to WebViewBroad, builds that screen twice from
 * the recorded intent, and checks the URL, settings, title, and closing by back and by an outside
 * tap. It then checks that opening for a result leaves out NEW_TASK. The second opens the in-page
 * panel and checks that colouring script runs only after onPageFinished, and that an outside tap
 * removes the panel but not the login screen.
 */
package net.selvobex.lk.vena.web

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.TextView
import java.time.Duration
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.openLogin
import net.selvobex.lk.vena.startGame
import net.selvobex.lk.vena.web.widget.KKWebView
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
class WebPageTest {

    /**
     * The view and all views under it, in depth-first order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Takes the last shown view with that id, so a visible copy wins over hidden ones; it throws
     * if none is shown.
     */
    private fun Activity.shown(id: Int): View = views(window.decorView).last { it.id == id && it.isShown }
    private fun Activity.webView(): KKWebView? = views(window.decorView).filterIsInstance<KKWebView>().lastOrNull { it.isShown }

    /**
     * The expected page URL: urlWrapper of "/" plus the page name, then "?game=" and the game id.
     */
    private fun pageUrl(page: String) =
        LKAccording.getConfigurator().urlWrapper("/$page") + "?game=" + LKAccording.getConfigurator().getGameId()

    /** The login screen of a logged-out player, as the game opens it. */
    private fun loginScreen(): AuthBroad {
        val game = startGame()
        // A non-null game background is taken as the sign that /config has been answered.
        idleUntil(what = "/config") { LKAccording.getConfigurator().getGameBackground() != null }
        LKAccording.userEvent().userClear(game)
        LKAccording.userEvent().mLoginType = "auth_login"
        return openLogin(game)
    }

    @Test
    fun termsLinkOpensTheWebScreenWhichLoadsThePageAndCloses() {
        val auth = loginScreen()
        // The policy link is reached through the other-login form, so that form is opened first.
        auth.shown(R.id.tv_other_login).performClick()
        auth.shown(R.id.btn_mobile_reg_policy).performClick()
        // This recorded intent is used to build the web screen twice below.
        val intent = shadowOf(auth).nextStartedActivity

        val web = Robolectric.buildActivity(WebViewBroad::class.java, intent).setup().get()
        val page = web.webView()!!
        assertEquals(pageUrl("registerProtocol.html"), shadowOf(page).lastLoadedUrl)
        assertTrue(page.settings.javaScriptEnabled)
        // MIXED_CONTENT_NEVER_ALLOW keeps an https page from loading http content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.settings.mixedContentMode)
        assertEquals(auth.getString(R.string.lk_str_privacy_policy), web.shown(R.id.tv_web_view_title).let { (it as TextView).text.toString() })
        assertEquals(View.GONE, web.findViewById<View>(R.id.tv_web_view_sw).visibility)
        web.shown(R.id.img_web_view_back).performClick()
        assertTrue("back closes the screen", web.isFinishing)

        // A fresh screen is built from the same intent, since the first one is finishing.
        val again = Robolectric.buildActivity(WebViewBroad::class.java, intent).setup().get()
        again.findViewById<View>(R.id.mFrame).performClick()
        assertTrue("a tap beside the page closes it", again.isFinishing)

        // Opened for a result, the screen stays in its caller's task, where its result can reach the caller.
        WebViewBroad.entryForResult(auth, url = pageUrl("registerProtocol.html"), requestCode = 7)
        // Masking with the flag gives 0 only when FLAG_ACTIVITY_NEW_TASK is absent.
        assertEquals(0, shadowOf(auth).nextStartedActivityForResult.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun agreementPanelColoursThePageOnceLoadedAndClosesOnOutsideTap() {
        val auth = loginScreen()
        auth.shown(R.id.tv_server).performClick()
        val page = auth.webView()!!
        assertEquals(pageUrl("service.html"), shadowOf(page).lastLoadedUrl)
        // 600 ms of looper time lets delayed work run, so the null below shows that time alone
        // injects nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull("nothing injected before the page is done", shadowOf(page).lastEvaluatedJavascript)

        // Robolectric's WebView never finishes a load itself, so the test calls the page's client
        // directly.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val js = shadowOf(page).lastEvaluatedJavascript
        // The script is the failure message, so a mismatch shows it; case is ignored so the hex
        // digits may be upper or lower case.
        assertTrue(js, js.contains("backgroundColor=\"#C6D9E9\"", ignoreCase = true) && js.contains("color=\"#5B6786\"", ignoreCase = true))

        auth.shown(R.id.mZone).performClick()
        // The panel's web view leaving the window marks the panel as closed.
        idleUntil(what = "panel closed") { !page.isAttachedToWindow }
        assertFalse(auth.isFinishing)
    }
}

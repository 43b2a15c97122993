/*
 * Covers each pay mode that the channel list offers, and what the game's listener hears from it.
 * pay() submits a 10 $ order as a logged-in user, taps the channel row at a fixed position and
 * presses pay. Each test then compares the listener, the payment screen and the test server's
 * recorded requests. installApp registers apps on the shadow package manager so link intents can
 * resolve, and follow feeds a tapped link straight to the pay page's WebViewClient.
 */
package net.selvobex.lk.vena.goods_deal

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.widget.ListView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.extra_helper.extra.ByAndroidPayingBroad
import net.selvobex.lk.vena.extra_helper.trade.ui.PayWebViewBroadPanel
import net.selvobex.lk.vena.extra_helper.trade.ui.widgets.PayWebView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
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

/** The pay modes /pay (or the channel) chooses, and what the game hears from each. */
@RunWith(RobolectricTestRunner::class)
class PaymentModesTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with paid null and
     * failed false.
     */
    private val listener = GameListener()

    /** Channel rows as the server lists them. */
    private val browser = 2
    /**
     * These positions depend on the order the test server lists channels in. If that order
     * changes, pay() taps a different mode.
     */
    private val bridge = 3
    private val direct = 4
    private val custom = 5

    /** Pays a 10 $ order with the channel at [position], logged in as demo; returns the payment screen. */
    private fun pay(position: Int): PaymentBroad {
        val game = startGame()
        // The test logs in only when the SDK reports no session, so a session that is still active
        // is reused.
        if (LKAccording.userEvent().isLogOut) loginThroughUi(game)
        LKAccording.onPaying().onPlayingParam(listener).setMoney("10").setInfo("60 gems").submitting(game)
        val screen = startedScreen(game, PaymentBroad::class.java)
        val channels = screen.findViewById<ListView>(R.id.mListView)
        // The wait needs more rows than position. For example, position 5 needs at least 6 rows.
        idleUntil(what = "/payments") { (channels.adapter?.count ?: 0) > position }
        // As a player does, the row is scrolled into view before it is tapped: a tap on a row out of view starts the
        // list's smooth scroll to it, which under Robolectric's back-to-back frames can keep the looper from idling.
        channels.setSelection(position)
        idleUntil(what = "the row in view") { position in channels.firstVisiblePosition..channels.lastVisiblePosition }
        // getChildAt takes an index among the visible children. Row 5 with first visible row 2 is
        // therefore child 3.
        val row = channels.getChildAt(position - channels.firstVisiblePosition)
        channels.performItemClick(row, position, position.toLong())
        screen.findViewById<View>(R.id.pay_btn).performClick()
        return screen
    }

    /** Installs [app] on the device as the one that opens [scheme] links. */
    private fun installApp(app: ComponentName, scheme: String) {
        // The activity plus a default VIEW filter for scheme is what makes an implicit link intent
        // with that scheme resolve to app.
        shadowOf(LKAccording.getContext().packageManager).apply {
            addActivityIfNotPresent(app)
            addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme(scheme)
            })
        }
    }

    /** The pay page [web] is asked to open [url], as when the player taps a link to it. */
    private fun follow(web: PayWebView, url: String) = web.webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun alipayPayPageOpensAppLinksAndSurvivesMissingApps() {
        val game = startGame()
        val page = Robolectric.buildActivity(PayWebViewBroadPanel::class.java, PayWebViewBroadPanel.createIntent(game,
            mPayType = "card_alipay", mUrl = "http://127.0.0.1:18731/pay/order?order=LK1")).setup().get()
        val web = findIn(page.window.decorView, PayWebView::class.java)!!
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        // A link to another app opens that app.
        installApp(ComponentName("org.example.wallet", "org.example.wallet.Pay"), "lkwallet")
        assertTrue(follow(web, "lkwallet://pay?order=LK1"))
        assertEquals("lkwallet", nextStarted(page, Intent.ACTION_VIEW).intent.data!!.scheme)

        // The Alipay wallet and a viewer for the download aren't installed: the player is told, the page stays.
        shadowOf(page.application).checkActivities(true)
        // The toast window is waited out before each expected toast, or the toast would be dropped
        // and latestToast would show an older one.
        waitOutToastWindow()
        assertTrue(follow(web, "alipayhk://platformapi/startapp?order=LK1"))
        // This runs the main looper so the toast posted by the failure is shown before it is read.
        idleUntil { true }
        assertEquals(page.getString(R.string.lk_str_not_client), latestToast())
        waitOutToastWindow()
        // The content disposition is empty and the length is 0. The MIME type is one that no
        // registered activity opens.
        web.onDownloadStart("http://127.0.0.1:18731/static/receipt.lkr", "", "", "application/x-lk-receipt", 0)
        idleUntil { true }
        assertEquals(page.getString(R.string.lk_not_support_down), latestToast())
        assertFalse(page.isFinishing)
    }

    @Test
    fun directWalletPayIsRefusedUnfundedAndReportedOnceTheWalletHoldsTheAmount() {
        val screen = pay(direct)
        // The demo wallet starts unfunded. The first pay is refused with a server toast, and
        // neither listener callback fires.
        idleUntil(what = "the server's refusal") { latestToast() == "錢包餘額不足" }
        assertNull(listener.paid)
        assertFalse(listener.failed)
        assertFalse(screen.isFinishing)

        // The wallet is funded with exactly the order amount of 10, so the same pay button
        // succeeds without reopening the payment screen.
        TestServer.server.fundWallet("demo", "10")
        screen.findViewById<View>(R.id.pay_btn).performClick()
        idleUntil(what = "the game's result") { listener.paid != null }
        assertEquals("yxpay", JSONObject(listener.paid!!).getString("payType"))
        assertEquals("yxpay", TestServer.server.lastRequest("/pay")!!["payType"])
    }

    @Test
    fun inAppBridgeAnswersUnpaidAndTheGameHearsFailure() {
        val screen = pay(bridge)
        // No act is given, so the bridge screen must finish and set its result by itself. An
        // unpaid answer reaches the game as error().
        answerForResult(screen, ByAndroidPayingBroad::class.java)
        idleUntil(what = "the game's result") { listener.failed }
        assertNull(listener.paid)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun browserModeOpensTheOrderPageOutsideAndReportsNothing() {
        installApp(ComponentName("org.example.browser", "org.example.browser.Main"), "http")
        val screen = pay(browser)

        // Because a browser now handles http, the order page leaves the app as a VIEW intent
        // instead of opening in an SDK screen.
        val opened = nextStarted(screen, Intent.ACTION_VIEW).intent
        assertTrue(opened.data!!.getQueryParameter("order")!!.isNotEmpty())
        assertEquals("paypal", TestServer.server.lastRequest("/pay")!!["payType"])
        // This runs the looper so that any late callback would land before the test asserts there
        // was none.
        idleUntil { true }
        assertNull(listener.paid)
        assertFalse(listener.failed)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun customPayOpensTheConversionPageAndLeavingItUnpaidReportsNothing() {
        val screen = pay(custom)
        answerForResult(screen, PayWebViewBroadPanel::class.java) { page ->
            val web = findIn(page.window.decorView, PayWebView::class.java)!!
            val url = shadowOf(web).lastLoadedUrl
            assertTrue(url, url.contains("conversion"))
            // browse follows the conversion page's redirects. They must end on the order page for
            // this same order.
            val landed = browse(url)
            assertTrue(landed, landed.contains("/pay/order?order="))
            assertEquals("10", TestServer.server.lastRequest("/conversion")!!["money"])
            // The page is finished loading on an unpaid order, so it has to stay open.
            web.webViewClient.onPageFinished(web, landed)
            assertFalse(page.isFinishing)
            // Backing out of the pay page delivers its result. The payment screen closes while the
            // game hears neither success nor error.
            page.onBackPressed()
        }
        idleUntil { true }
        assertNull(listener.paid)
        assertFalse(listener.failed)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun channelsRefusedWhenLoggedOutCanBeRetriedAfterLogin() {
        val game = startGame()
        // The login and the saved accounts are both cleared, so /payments is refused and the
        // payment screen shows its retry state.
        AuthInfo.exitLogin()
        AuthInfo.setAccounts(emptyList())
        LKAccording.onPaying().onPlayingParam(listener).setMoney("10").setInfo("60 gems").submitting(game)
        val screen = startedScreen(game, PaymentBroad::class.java)
        idleUntil(what = "the /payments refusal") { screen.findViewById<View>(R.id.g_base_state_retry)?.isShown == true }

        loginThroughUi(game)
        // Retry asks for /payments again with the order's original money, now with a logged-in
        // session.
        screen.findViewById<View>(R.id.g_base_state_retry).performClick()
        val channels = screen.findViewById<ListView>(R.id.mListView)
        idleUntil(what = "/payments after login") { (channels.adapter?.count ?: 0) > 0 }
        assertEquals("10", TestServer.server.lastRequest("/payments")!!["money"])
    }
}

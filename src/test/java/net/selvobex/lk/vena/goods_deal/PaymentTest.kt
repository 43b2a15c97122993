/*
 * Follows one paid order from start to finish: login, the channel at row 1, picking a voucher,
 * pay, the web pay page reloaded until the test server marks the order paid, and the JSON the game
 * receives. Each step is checked against the request the test server recorded for it. The web page
 * is played by browse() and a direct call to onPageFinished, so the page's verdict depends only on
 * the URL it lands on.
 */
package net.selvobex.lk.vena.goods_deal

import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.extra_helper.trade.ui.PayWebViewBroadPanel
import net.selvobex.lk.vena.extra_helper.trade.ui.widgets.PayWebView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.startGame
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @Test
    fun paidWebOrderWithVoucherReachesTheGame() {
        val game = startGame()
        loginThroughUi(game)
        val listener = GameListener()
        LKAccording.onPaying().onPlayingParam(listener).setMoney("10").setPayId("gems-60").setInfo("60 gems")
            .submitting(game)
        val screen = startedScreen(game, PaymentBroad::class.java)
        val channels = screen.findViewById<ListView>(R.id.mListView)
        idleUntil(what = "/payments") { (channels.adapter?.count ?: 0) > 0 }
        channels.performItemClick(channels.getChildAt(1), 1, 1) // Google Play: web pay page, takes vouchers

        screen.findViewById<View>(R.id.mVouchersDropPop).performClick()
        // The voucher list opens in a dialog, so its ListView is looked up in the latest dialog
        // rather than in the screen.
        val vouchers = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.mListView)
        idleUntil(what = "/vouchersList") { (vouchers.adapter?.count ?: 0) > 0 }
        assertEquals("gopay", TestServer.server.lastRequest("/vouchersList")!!["payType"])
        // The 50 $ voucher is worth more than the 10 $ order: only the 1 $ one is offered.
        assertEquals(1, vouchers.adapter.count)
        vouchers.performItemClick(null, 0, 0)
        idleUntil { true }
        // 10 $ minus the 1 $ voucher gives 9.0. Only the end is checked because the label has text
        // before the amount.
        assertTrue(screen.findViewById<TextView>(R.id.mRealPayTxt).text.endsWith("\$9.0"))

        screen.findViewById<View>(R.id.pay_btn).performClick()
        answerForResult(screen, PayWebViewBroadPanel::class.java) { page ->
            assertEquals("V1", TestServer.server.lastRequest("/pay")!!["vouchersId"])
            val web = findIn(page.window.decorView, PayWebView::class.java)!!
            val url = shadowOf(web).lastLoadedUrl
            // The page is loaded with a Referer pointing at the local test server.
            assertTrue(shadowOf(web).lastAdditionalHttpHeaders["Referer"]!!.startsWith("http://127.0.0.1:"))
            val order = Uri.parse(url).getQueryParameter("order")!!
            // The first load lands on the order page while the order is still unpaid.
            web.webViewClient.onPageFinished(web, browse(url))
            assertFalse("an unpaid order is not a success", page.isFinishing)
            // After the order is marked paid, loading the same URL again lets onPageFinished see
            // it paid, so the page finishes and answerForResult's check passes.
            TestServer.server.markPaid(order)
            web.webViewClient.onPageFinished(web, browse(url))
        }
        idleUntil(what = "the game's result") { listener.paid != null }

        // The game's JSON carries the channel's payType, the chosen voucher and the payId set when
        // the order was submitted.
        val paid = JSONObject(listener.paid!!)
        assertEquals("gopay", paid.getString("payType"))
        assertEquals("V1", paid.getString("vouchersId"))
        assertEquals("gems-60", paid.getString("payId"))
        assertFalse(listener.failed)
        assertTrue(screen.isFinishing)
    }
}

/*
 * Robolectric tests of the service tab against TestServer. They check the entry list for a
 * logged-in user and for a guest, the FAQ list and its answer page, the contact entries that copy
 * to the clipboard, and FAQ search with rating and history. openServiceTab starts the game, logs
 * in or clears the user, opens the service centre and waits for its entry rows. Every test starts
 * there and then moves through pages with tapRow and waitPaper. lastRequest confirms which
 * endpoint was asked and with what parameters.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssueDetailPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssueFragmentListHeaderView
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.IssuePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean.IssueBean
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServiceCentreTest {
    /**
     * Read through a getter, so every check sees TestServer's current server.
     */
    private val server get() = TestServer.server

    private fun openServiceTab(loggedIn: Boolean): Pair<net.selvobex.lk.vena.reword.PresentPackBroad, ServiceV2Paper> {
        val game = startGame()
        if (loggedIn) loginDemo(game) else LKAccording.userEvent().userClear(game)
        val centre = openServiceCentre(game)
        val page = centre.waitPaper<ServiceV2Paper>()
        idleUntil(what = "service entries") { page.rows().isNotEmpty() }
        return centre to page
    }

    /**
     * Every row is cast to GiftFloatServiceItemList, so a row of any other type makes the test
     * throw.
     */
    private fun names(page: ServiceV2Paper) = page.rows().map { (it as GiftFloatServiceItemList).name }

    @Test
    fun serviceTabListsTheEntriesAndFaqOpens() {
        val (centre, page) = openServiceTab(loggedIn = true)
        assertNotNull(server.lastRequest("/serviceMainList"))
        // A logged-in user gets four entries, and the FAQ is the second.
        assertEquals(listOf("Online service", "FAQ", "LINE", "E-mail"), names(page))
        page.tapRow(1)
        val faq = centre.waitPaper<IssuePaper>()
        idleUntil(what = "faq list") { faq.rows().size >= 10 }
        // The FAQ list asks for its first page.
        assertEquals("1", server.lastRequest("/serviceQuestionList")!!["page"])
        assertEquals("I forgot my password", (faq.rows()[0] as IssueBean).title)
        // The second question opens its own answer page, and the title there must match.
        faq.tapRow(1)
        val detail = centre.waitPaper<IssueDetailPaper>()
        idleUntil(what = "answer") { detail.requireView().findViewById<TextView>(R.id.mTitleTv).text.isNotEmpty() }
        assertEquals("My top-up has not arrived", detail.requireView().findViewById<TextView>(R.id.mTitleTv).text.toString())
    }

    @Test
    fun loggedOutTabAsksTheGuestListAndShowsOnlyServicePage() {
        val (centre, page) = openServiceTab(loggedIn = false)
        // A guest gets the list from its own endpoint, without the online-service entry.
        assertNotNull(server.lastRequest("/serviceMainListNew"))
        assertEquals(listOf("FAQ", "LINE", "E-mail"), names(page))
        assertEquals(View.GONE, centre.findViewById<View>(R.id.mBottomBar).visibility)
        // For a guest the FAQ is the first entry.
        page.tapRow(0)
        val faq = centre.waitPaper<IssuePaper>()
        idleUntil(what = "faq list for a guest") { faq.rows().size >= 10 }
    }

    @Test
    fun contactEntriesCopyTheirAddressAndLineAsksFirst() {
        val (centre, page) = openServiceTab(loggedIn = true)
        val clip = centre.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The fourth entry copies its address straight away, and no dialog is shown.
        page.tapRow(3)
        assertEquals("support@lkdemo.example", clip.primaryClip!!.getItemAt(0).text.toString())
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        // The third entry also copies its handle, but then opens a popup.
        page.tapRow(2)
        idleUntil { true }
        assertEquals("@lkdemo", clip.primaryClip!!.getItemAt(0).text.toString())
        assertTrue("LINE popup shown", ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun faqSearchOpensTheAnswerKeepsItInHistoryAndTakesOneRating() {
        val (centre, page) = openServiceTab(loggedIn = true)
        page.tapRow(1)
        val faq = centre.waitPaper<IssuePaper>()
        val search = faq.requireView().findViewById<EditText>(R.id.mSearchTv)
        // The result panel only counts while it is attached to the window, so a closed panel reads
        // as null.
        fun results(): ListView? = faq.requireView().findViewById<ListView>(R.id.mListView)?.takeIf { it.isAttachedToWindow }

        search.setText("qqzz")
        idleUntil(what = "empty search") { server.lastRequest("/serviceQuestionSearch")?.get("search") == "qqzz" }
        // A search with no match sends its query and then closes the result panel.
        idleUntil(what = "panel closed on no match") { results() == null }

        search.setText("password")
        idleUntil(what = "search results") { (results()?.adapter?.count ?: 0) > 0 }
        val list = results()!!
        assertEquals("I forgot my password", list.adapter.getItem(0).toString())
        // Measuring with unspecified specs and laying out creates the children, so getChildAt(0)
        // exists for the item click.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.performItemClick(list.getChildAt(0), 0, 0)
        val detail = centre.waitPaper<IssueDetailPaper>()
        // Opening a result clears the search box.
        assertEquals("", search.text.toString())
        val v = detail.requireView()
        idleUntil(what = "answer") { v.findViewById<TextView>(R.id.mTitleTv).text.toString() == "I forgot my password" }
        assertTrue(v.findViewById<TextView>(R.id.mDesTv).text.toString().contains("Forgot password"))

        v.findViewById<View>(R.id.main_helpful).performClick()
        // A rating hides the "not helpful" choice. The request carries type 1 and the question's
        // id, and afterwards the helpful button stays selected and can no longer be clicked.
        idleUntil(what = "rated") { v.findViewById<View>(R.id.mNoHelpful).visibility == View.GONE }
        assertEquals("1", server.lastRequest("/serviceQuestionInfoOperate")!!["types"])
        assertEquals("101", server.lastRequest("/serviceQuestionInfoOperate")!!["question_id"])
        assertTrue(v.findViewById<View>(R.id.main_helpful).isSelected)
        assertFalse(v.findViewById<View>(R.id.main_helpful).isClickable)

        // The picked answer is kept in the search history above the list, also for the next visit.
        v.findViewById<View>(R.id.mNavBack).performClick()
        idleUntil(what = "back on the list") { centre.paper<IssueDetailPaper>() == null }
        faq.requireView().findViewById<View>(R.id.mNavBack).performClick()
        idleUntil(what = "back on the tab") { centre.paper<IssuePaper>() == null }
        page.tapRow(1)
        val faq2 = centre.waitPaper<IssuePaper>()
        idleUntil(what = "faq list") { faq2.rows().isNotEmpty() }
        faq2.list()
        val header = faq2.requireView().allViews().filterIsInstance<IssueFragmentListHeaderView>().single()
        // Starting from the history text, the loop climbs up the parents until it reaches the view
        // that holds the click listener.
        var tag: View = header.allViews().filterIsInstance<TextView>().first { it.text.toString() == "I forgot my password" }
        while (!tag.hasOnClickListeners()) tag = tag.parent as View
        tag.performClick()
        val again = centre.waitPaper<IssueDetailPaper>()
        idleUntil(what = "answer again") { again.requireView().findViewById<TextView>(R.id.mTitleTv).text.isNotEmpty() }
        // The reopened answer still hides the "not helpful" choice, so the earlier rating was
        // kept.
        assertEquals("the rating is remembered", View.GONE, again.requireView().findViewById<View>(R.id.mNoHelpful).visibility)
        again.requireView().findViewById<View>(R.id.mNavBack).performClick()
        idleUntil(what = "back on the list") { centre.paper<IssueDetailPaper>() == null }
        // Clearing the history must leave no visible tag with that title.
        header.findViewById<View>(R.id.mClear).performClick()
        assertTrue(header.allViews().filterIsInstance<TextView>().none { it.text.toString() == "I forgot my password" && it.isShown })
    }

}

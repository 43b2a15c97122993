/*
 * Robolectric tests of the customer-service chat. They cover sending an issue, finding it again
 * under my issues, chat text with emoji, replies and read marks that arrive through polling, FAQ
 * suggestions, ending and continuing a chat, refusal of empty input, picture messages, and the
 * on-device message cache. Each test begins with openMyIssues and usually sendIssue, which leaves
 * an OnLinePaper chat identified by its work_id argument. The TestServer's recorded requests show
 * what the screens sent. Some waits pass 10000 to idleUntil because the reply and the read mark
 * only come with polling.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.album.ui.AlbumPaper
import net.selvobex.lk.vena.data_base.LitePalHelper
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyIssueSendPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServiceChatTest {
    private val server get() = TestServer.server

    @Test
    fun sentIssueOpensItsChatAndIsListedInMyIssues() {
        val game = startGame()
        val (centre, history) = openMyIssues(game)
        // nanoTime makes the text unique, so the first row of my issues can be matched to this
        // run.
        val text = "Issue ${System.nanoTime()}: my gems vanished"
        val chat = sendIssue(centre, history, text)
        assertEquals(text, server.lastRequest("/serviceWorkOrderAdd")!!["content"])
        idleUntil(what = "welcome message") { chat.messages().isNotEmpty() }

        // A fresh my-issues page lists it first, and its row opens the same chat.
        val (centre2, history2) = openMyIssues(game)
        val list = history2.requireView().findViewById<ListView>(R.id.mListView)
        idleUntil(what = "issue list") { (list.adapter?.count ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        // The row shows the text with its spaces removed.
        assertEquals(text.replace(" ", ""), row.findViewById<TextView>(R.id.descriptionTv).text.toString())
        list.performItemClick(row, 0, 0)
        val chat2 = centre2.waitPaper<OnLinePaper>()
        // The chat opened from the list must ask for the same work_id it was given.
        idleUntil(what = "chat info") { server.lastRequest("/serviceWorkOrderChatInfo")!!["work_id"] == chat2.arguments!!.getString("work_id") }
        assertEquals(chat.arguments!!.getString("work_id"), chat2.arguments!!.getString("work_id"))
    }

    @Test
    fun chatSendsTextGetsTheReplyAndEndsAndContinues() {
        val game = startGame()
        val (centre, history) = openMyIssues(game)
        val chat = sendIssue(centre, history, "Chat ${System.nanoTime()}")
        val view = chat.requireView()
        idleUntil(what = "welcome message") { chat.messages().isNotEmpty() }

        // The emoji panel writes into the input.
        view.findViewById<View>(R.id.emj_icon).performClick()
        var emoji: View? = null
        idleUntil(what = "emoji panel") {
            chat.requireActivity().layoutScreen()
            // The emoji view is found by its class's simple name, and only when it is shown.
            emoji = view.allViews().firstOrNull { it.isShown && it.javaClass.simpleName == "EmojiImageView" }
            emoji != null
        }
        emoji!!.performClick()
        assertTrue(view.findViewById<EditText>(R.id.mInputEd).text.isNotEmpty())
        // The panel's backspace takes the whole emoji away, not half of it.
        val back = view.allViews().first { it.contentDescription == chat.getString(R.string.emoji_backspace) }
        // The backspace is pressed with a raw down and up touch pair rather than performClick.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals("", view.findViewById<EditText>(R.id.mInputEd).text.toString())

        view.findViewById<EditText>(R.id.mInputEd).setText("hello agent")
        view.findViewById<View>(R.id.sendMsg).performClick()
        idleUntil(what = "sent text") { "hello agent" in chat.messages() }
        // Content type 0 marks a text message.
        assertEquals("0", server.lastRequest("/serviceWorkOrderChatAdd")!!["contenttype"])
        assertEquals("", view.findViewById<EditText>(R.id.mInputEd).text.toString())
        idleUntil(10000, "agent's auto reply through polling") { chat.messages().any { it.startsWith("Thanks, we have your message") } }
        // Polling also reports the sent text as read by the agent.
        val list = chat.childFragmentManager.fragments.filterIsInstance<OnLineMsgListPaper>().single()
        idleUntil(10000, "read receipt") {
            chat.requireActivity().layoutScreen()
            // Adapter positions count the header rows, so the header count is added to the
            // message's index.
            val pos = (list.list().adapter as BaseQuickAdapter<*, *>).headerLayoutCount + chat.messages().indexOf("hello agent")
            // The wait ends once the sent message's status field shows the read label.
            list.list().findViewHolderForAdapterPosition(pos)?.itemView?.findViewById<TextView>(R.id.mReadingStatus)?.text?.toString() == "已讀"
        }

        // A question the FAQ answers comes back as a suggestion that opens the answer.
        view.findViewById<EditText>(R.id.mInputEd).setText("forgot password")
        view.findViewById<View>(R.id.sendMsg).performClick()
        // The suggestion arrives as a message ending with the question's title.
        idleUntil(10000, "suggested answer") { chat.messages().any { it.endsWith("I forgot my password") } }
        chat.requireActivity().layoutScreen()
        list.tapChild(chat.messages().indexOfFirst { it.endsWith("I forgot my password") }, R.id.mPopTv)
        idleUntil(what = "answer popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The suggestion's popup asks for the answer of question 101.
        idleUntil(what = "/serviceQuestionInfo") { server.lastRequest("/serviceQuestionInfo")?.get("question_id") == "101" }
        ShadowDialog.getLatestDialog().dismiss()

        view.findViewById<View>(R.id.july_end_up_service).performClick()
        // Ending the chat sends state 2. It shows the ended banner, hides the send button and sets
        // the input to TYPE_NULL, so nothing can be typed.
        idleUntil(what = "chat closed") { view.findViewById<View>(R.id.july_service_go_on).visibility == View.VISIBLE }
        assertEquals("2", server.lastRequest("/serviceWorkOrderChatState")!!["state"])
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_chat_over).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.sendMsg).visibility)
        assertEquals(InputType.TYPE_NULL, view.findViewById<EditText>(R.id.mInputEd).inputType)

        view.findViewById<View>(R.id.july_service_go_on).performClick()
        // Continuing sends state 1 and brings the send button back.
        idleUntil(what = "chat reopened") { view.findViewById<View>(R.id.july_end_up_service).visibility == View.VISIBLE }
        assertEquals("1", server.lastRequest("/serviceWorkOrderChatState")!!["state"])
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.sendMsg).visibility)
    }

    @Test
    fun emptyIssueIsRefusedAndEmptyChatTextSendsNothing() {
        val game = startGame()
        val (centre, history) = openMyIssues(game)
        history.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val send = centre.waitPaper<MyIssueSendPaper>()
        Thread.sleep(2100) // ToastView drops a toast within 2 s of the last one (the login toast)
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        // With an empty description the request is still sent, with empty content, and the
        // server's refusal is shown as a toast.
        idleUntil(what = "refusal") { server.lastRequest("/serviceWorkOrderAdd")?.get("content") == "" && lastToast() != null }
        assertEquals("請描述您的問題", lastToast()) // the server's message, in the SDK's default language
        // After the refusal the upload view stays hidden and no chat page opens.
        assertEquals(View.GONE, send.requireView().findViewById<View>(R.id.mUpLoad).visibility)
        assertTrue(centre.paper<OnLinePaper>() == null)

        send.requireView().findViewById<EditText>(R.id.mInputEd).setText("Empty-text check")
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val chat = centre.waitPaper<OnLinePaper>()
        idleUntil(what = "welcome message") { chat.messages().isNotEmpty() }
        // Send is tapped with the input empty. The short sleep gives any request time to go out
        // before the check.
        chat.requireView().findViewById<View>(R.id.sendMsg).performClick()
        Thread.sleep(300)
        idleUntil { true }
        val workId = chat.arguments!!.getString("work_id")
        // The last chat message request must not belong to this chat.
        assertFalse(server.lastRequest("/serviceWorkOrderChatAdd")?.get("work_id") == workId)
    }

    @Test
    fun chatSendsAPictureWhosePreviewOpensAndKeepsTheTalkOnTheDevice() {
        // Set up before the game starts, so the album finds the pictures when it opens.
        devicePictures()
        val game = startGame()
        val (centre, history) = openMyIssues(game)
        val chat = sendIssue(centre, history, "Picture ${System.nanoTime()}")
        val workId = chat.arguments!!.getString("work_id")!!
        idleUntil(what = "welcome message") { chat.messages().isNotEmpty() }

        chat.requireView().findViewById<View>(R.id.img_v1).performClick()
        val album = centre.waitPaper<AlbumPaper>()
        idleUntil(what = "media grid") { album.rows().isNotEmpty() }
        centre.layoutScreen()
        album.tapChild(0, R.id.albumChecked)
        album.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
        idleUntil(what = "picture in the chat") { chat.messages().any { "/uploads/" in it } }
        // Content type 1 marks a picture message, and its content is the uploaded path.
        assertEquals("1", server.lastRequest("/serviceWorkOrderChatAdd")!!["contenttype"])

        val list = chat.childFragmentManager.fragments.filterIsInstance<OnLineMsgListPaper>().single()
        centre.layoutScreen()
        list.tapChild(chat.messages().indexOfFirst { "/uploads/" in it }, R.id.mImg)
        idleUntil(what = "picture preview") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()

        // Leaving the chat keeps its messages on the device for the next visit.
        val shown = chat.messages()
        chat.requireView().findViewById<View>(R.id.mNavBack).performClick()
        idleUntil(what = "chat closed") { centre.paper<OnLinePaper>() == null }
        var cached: List<String>? = null
        idleUntil(what = "cache") {
            // The cache key joins the list page's name, the user id and the work_id. The lookup
            // answers through a callback, so each pass sleeps briefly and reads cached again.
            LitePalHelper.withLitePalHelper().findOnLineMsg("OnLineMsgListPaper-${AuthInfo.getUserid()}-$workId") { ls ->
                cached = ls.map { it.mChatModel?.content ?: "" }
            }
            Thread.sleep(100)
            cached?.isNotEmpty() == true
        }
        // Every message shown in the chat must be among the cached ones.
        assertTrue("$cached", cached!!.containsAll(shown))
    }
}

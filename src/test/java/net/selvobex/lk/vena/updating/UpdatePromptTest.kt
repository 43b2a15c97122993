/*
 * One test drives the update prompt through three server answers: forced, optional, and a version
 * equal to the SDK's own. After each answer it signs in again, calls showDialog, then inspects the
 * dialog. The steps run in order on one game, and each reads ShadowDialog's latest dialog, so a
 * step that shows nothing would see the previous step's dialog.
 */
package net.selvobex.lk.vena.updating

import android.content.Intent
import android.os.Looper
import android.view.View
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.hook.findText
import net.selvobex.lk.vena.hook.signIn
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Its own JVM: the prompt opens over the SDK's top activity, which is only this test's game in a class's first test. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    /**
     * A getter, so every use reads TestServer.server at that moment.
     */
    private val server get() = TestServer.server

    @Test
    fun promptFollowsTheLoggedInUsersVersionForceAndDownload() {
        val game = startGame()
        val download = "https://download.example/game.apk"
        val later = game.getString(R.string.lk_str_not_update)

        // Forced: a newer version (the SDK's own is 1), no cancel, back does not close it, confirm opens the download.
        server.setSdkUpdate(2, 1, download)
        // The user signs in again after the server's answer changes; each case below does the same
        // before showDialog.
        signIn()
        LKAccording.updateEvent().showDialog()
        val forced = ShadowDialog.getLatestDialog()
        val root = forced.window!!.decorView
        assertEquals(View.GONE, findText(root, later)!!.visibility)
        forced.onBackPressed()
        // Runs anything the back press posted to the main looper before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(forced.isShowing)
        findText(root, game.getString(R.string.lk_str_immediately_update))!!.performClick()
        // The confirm button's start is recorded, not launched: a VIEW intent whose data is the
        // download URL.
        val open = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(download, open.dataString)

        // Not forced: cancel shown and back closes it.
        server.setSdkUpdate(2, 0, download)
        signIn()
        LKAccording.updateEvent().showDialog()
        val optional = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, findText(optional.window!!.decorView, later)!!.visibility)
        optional.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(optional.isShowing)

        // Same version as the SDK: no prompt.
        server.setSdkUpdate(1, 1, download)
        signIn()
        // Shown dialogs are counted before and after, because getLatestDialog would still return
        // the optional dialog from the step above.
        val shown = ShadowDialog.getShownDialogs().size
        LKAccording.updateEvent().showDialog()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }
}

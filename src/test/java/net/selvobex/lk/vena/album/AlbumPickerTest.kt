/*
 * Exercises the album picker opened from the issue form's picture slots, using pictures that
 * devicePictures puts on the device and DeviceMedia serves. openAlbumFromIssueForm walks from the
 * issue history to the send form and into the album, laying the screen out after each page so
 * tapChild finds row views. openFolder narrows the grid to one folder. The tests cover the
 * one-picture limit, the upload sent with the issue, reopening full slots, folder narrowing and
 * preview, refresh after a folder disappears, and a refused storage permission.
 */
package net.selvobex.lk.vena.album

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.bean.AlbumFolder
import net.selvobex.lk.vena.album.ui.AlbumFolderPaper
import net.selvobex.lk.vena.album.ui.AlbumPanel
import net.selvobex.lk.vena.album.ui.AlbumPaper
import net.selvobex.lk.vena.album.ui.AlbumPreviewPaper
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.sub_page.service.DeviceMedia
import net.selvobex.lk.vena.reword.sub_page.service.allViews
import net.selvobex.lk.vena.reword.sub_page.service.devicePictures
import net.selvobex.lk.vena.reword.sub_page.service.layoutScreen
import net.selvobex.lk.vena.reword.sub_page.service.openMyIssues
import net.selvobex.lk.vena.reword.sub_page.service.paper
import net.selvobex.lk.vena.reword.sub_page.service.passDebounce
import net.selvobex.lk.vena.reword.sub_page.service.rows
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyIssueSendPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import net.selvobex.lk.vena.reword.sub_page.service.tapChild
import net.selvobex.lk.vena.reword.sub_page.service.waitPaper
import net.selvobex.lk.vena.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlbumPickerTest {

    /** The issue form with the album opened from its first picture slot. */
    private fun openAlbumFromIssueForm(): Triple<PresentPackBroad, MyIssueSendPaper, AlbumPaper> {
        val game = startGame()
        // openMyIssues gives the activity and the issue history page, and the history's hand-over
        // button opens the send form.
        val (centre, history) = openMyIssues(game)
        history.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val send = centre.waitPaper<MyIssueSendPaper>()
        // Pages are laid out before any taps because a RecyclerView's rows only have views after
        // layout.
        centre.layoutScreen()
        send.requireView().findViewById<View>(R.id.my_send_issue_pic).performClick()
        val album = centre.waitPaper<AlbumPaper>()
        // Media load asynchronously, so the grid is waited for before the second layout gives its
        // rows views.
        idleUntil(what = "media grid") { album.rows().isNotEmpty() }
        centre.layoutScreen()
        return Triple(centre, send, album)
    }

    /** Opens [album]'s folder list (three folders) and taps the folder that [pick] chooses; returns that folder. */
    private fun openFolder(centre: PresentPackBroad, album: AlbumPaper, pick: (List<AlbumFolder>) -> Int): AlbumFolder {
        album.requireView().findViewById<View>(R.id.albumFolderLayout).performClick()
        val folders = centre.waitPaper<AlbumFolderPaper>()
        // The folder list must hold exactly three folders from devicePictures, or this wait fails.
        idleUntil(what = "folder list") { folders.rows().size == 3 }
        centre.layoutScreen()
        val list = folders.rows().map { it as AlbumFolder }
        val index = pick(list)
        // The folder is chosen by its row's selector, and the AlbumFolder returned is the one at
        // that same index.
        folders.tapChild(index, R.id.albumFolderSelector)
        return list[index]
    }

    @Test
    fun pickedPictureGoesUpWithTheIssue() {
        val paths = devicePictures()
        val (centre, send, album) = openAlbumFromIssueForm()
        // All three device pictures show before any folder is chosen.
        assertEquals(3, album.rows().size)
        val confirm = album.requireView().findViewById<TextView>(R.id.mCheckItemTextView)
        assertFalse("nothing picked yet", confirm.isEnabled)

        album.tapChild(0, R.id.albumChecked)
        assertTrue(confirm.isEnabled)
        // One pick enables confirm and shows 1/1, so this slot allows one picture. A second pick
        // is refused with a toast, and only one row stays checked.
        assertTrue(confirm.text.toString().contains("1/1"))
        album.tapChild(1, R.id.albumChecked)
        assertEquals("最多选1", ShadowToast.getTextOfLatestToast())
        assertEquals(1, album.rows().count { (it as AlbumFile).isChecked })

        val picked = (album.rows()[0] as AlbumFile).path
        assertTrue(picked in paths)
        confirm.performClick()
        idleUntil(what = "album closed") { centre.paper<AlbumPaper>() == null }

        send.requireView().findViewById<EditText>(R.id.mInputEd).setText("Screenshot of the bug")
        // The same hand-over id submits the send form, which opens OnLinePaper once the issue is
        // sent.
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        centre.waitPaper<OnLinePaper>()
        // The picture is uploaded first: the issue's media carries its server path under
        // /uploads/, ending in the picked file's name, next to the typed content.
        val media = TestServer.server.lastRequest("/serviceWorkOrderAdd")!!["media"]!!
        assertTrue(media, media.contains("/uploads/") && media.endsWith(File(picked!!).name))
        assertEquals("Screenshot of the bug", TestServer.server.lastRequest("/serviceWorkOrderAdd")!!["content"])
    }

    @Test
    fun aFullRowOfPicturesStillOpensTheAlbumToReplaceOne() {
        devicePictures()
        val (centre, send, first) = openAlbumFromIssueForm()
        val slots = send.requireView().findViewById<RecyclerView>(R.id.mImageLs)
        var album = first
        // Fills three slots in turn. The first album is already open, and later ones are opened
        // from slot i. Each round picks row i, so every slot gets a different picture.
        for (i in 0..2) {
            if (i > 0) {
                // passDebounce lets the slot's click get past its debounce after the previous tap.
                passDebounce()
                slots.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.my_send_issue_pic).performClick()
                album = centre.waitPaper<AlbumPaper>()
                idleUntil(what = "media grid") { album.rows().isNotEmpty() }
                centre.layoutScreen()
            }
            album.tapChild(i, R.id.albumChecked)
            album.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
            idleUntil(what = "album closed") { centre.paper<AlbumPaper>() == null }
            centre.layoutScreen()
        }
        // Every slot now holds a picture, yet tapping a filled slot still opens the album so its
        // picture can be replaced.
        assertTrue((slots.adapter as BaseQuickAdapter<*, *>).data.all { it != null })

        passDebounce()
        slots.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.my_send_issue_pic).performClick()
        centre.waitPaper<AlbumPaper>()
    }

    @Test
    fun foldersNarrowTheGridAndPreviewShowsThePick() {
        devicePictures()
        val (centre, _, album) = openAlbumFromIssueForm()
        openFolder(centre, album) { folders -> folders.indexOfFirst { it.name == "Screenshots" } }
        idleUntil(what = "Screenshots only") { album.rows().size == 1 }
        // Exactly one footer view holds a folder name, and it reads the chosen folder. single()
        // fails if there are none or several.
        assertEquals("Screenshots", album.requireView().allViews().filter { it.id == R.id.footer }
            .mapNotNull { it.findViewById<TextView>(R.id.albumFolderName) }.single().text.toString())

        centre.layoutScreen()
        album.tapChild(0, R.id.albumChecked)
        // A row is checked first so the preview has a pick to show.
        album.requireView().findViewById<View>(R.id.mPreViewTextView).performClick()
        centre.waitPaper<AlbumPreviewPaper>()
    }

    @Test
    fun refreshAfterTheShownFolderWentAwayFallsBackToAllPictures() {
        devicePictures()
        val (centre, _, album) = openAlbumFromIssueForm()
        // Picks the third folder, index 2, and waits until the grid shows only its files.
        val last = openFolder(centre, album) { 2 }
        idleUntil(what = "${last.name} only") { album.rows().size == last.albumFiles.size }

        // Its pictures are deleted, then the grid is pulled to refresh: one folder fewer.
        DeviceMedia.rows = DeviceMedia.rows.filter { it[1] != last.name }
        album.onRefresh()
        // The refresh can no longer show the removed folder and falls back to every remaining
        // picture.
        idleUntil(what = "all pictures left") { album.rows().size == DeviceMedia.rows.size }
    }

    @Test
    fun refusedPermissionClosesTheAlbumAndKeepsTheForm() {
        devicePictures()
        val app = RuntimeEnvironment.getApplication()
        // Both the newer image permission and the older storage permission are denied, covering
        // whichever one the app asks for.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        val game = startGame()
        val (centre, history) = openMyIssues(game)
        history.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val send = centre.waitPaper<MyIssueSendPaper>()
        centre.layoutScreen()
        send.requireView().findViewById<View>(R.id.my_send_issue_pic).performClick()
        idleUntil(what = "permission asked") { shadowOf(centre).lastRequestedPermission != null }
        val asked = shadowOf(centre).lastRequestedPermission
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in asked.requestedPermissions)
        // Answers the recorded request with a denial for every permission asked. The album panel
        // closes while the send form stays added.
        centre.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idleUntil(what = "album closed") { centre.paper<AlbumPanel>() == null }
        assertTrue(centre.paper<AlbumPaper>() == null)
        assertTrue(send.isAdded)
    }
}

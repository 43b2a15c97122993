/*
 * End-to-end Robolectric tests of the user centre activity, run against the TestServer fixtures.
 * They cover the guest view, claiming a gift pack and copying its code, top-up orders with and
 * without a receipt, and the profile page's functions. openTopUpForm is the shared path through
 * the records tab to the transfer form, and it closes the instructions dialog. ReceiptMediaStore
 * stands in for the device picture store, so the album can offer one real PNG file. The assertions
 * check both what the screens show and the parameters the server recorded through lastRequest.
 */
package net.selvobex.lk.vena.reword

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import com.bin.david.form.core.SmartTable
import com.example.game.network.fuel_helper.FuelHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import java.io.FileOutputStream
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.ui.AlbumPaper
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.funds.components.SmartTableFrame
import net.selvobex.lk.vena.funds.components.bottom_bar.BottomBar
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackFragmentHeader
import net.selvobex.lk.vena.reword.sub_page.bag.PresentPackPaper
import net.selvobex.lk.vena.reword.sub_page.charge.ChargePaper
import net.selvobex.lk.vena.reword.sub_page.charge.StoreExChangeV2Paper
import net.selvobex.lk.vena.reword.sub_page.bag.bean.PresentPackEntity
import net.selvobex.lk.vena.reword.sub_page.charge.bean.ChargeItem
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.UserProfileFun
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgBean
import net.selvobex.lk.vena.reword.sub_page.profile.sys_msg.SysMsgPaper
import net.selvobex.lk.vena.reword.sub_page.service.ServiceV2Paper
import net.selvobex.lk.vena.startGame
import net.selvobex.lk.vena.web.WebViewBroad
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserCentreTest {

    /**
     * The rows' data list. The cast assumes every list under test uses a BaseQuickAdapter.
     */
    private fun data(list: androidx.recyclerview.widget.RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    /** Opens the top-up records tab, then the transfer form, and reads its instructions. */
    private fun openTopUpForm(game: Activity): Triple<PresentPackBroad, ChargePaper, RecyclerView> {
        val centre = openCentre(game) { PresentPackBroad.entry(game) }
        // The third child of the bottom bar is the tab that holds the top-up records.
        centre.findViewById<BottomBar>(R.id.mBottomBar).getChildAt(2).performClick()
        val records = centre.awaitPage<StoreExChangeV2Paper>()
        val apply = records.requireView().findViewById<TextView>(R.id.main_apply_order)
        // The apply button only gets this label once the transfer payment list has loaded, so the
        // click below is not made on an empty page.
        idleUntil(what = "/transferPayList") { apply.text == "Top up by transfer" }
        apply.performClick()
        val form = centre.awaitPage<ChargePaper>()
        val list = listIn<ChargeItem>(form)
        // The server fixture offers three charge items, and the third one is the custom-amount
        // row.
        assertEquals(3, data(list).size)
        // The form opens with an instructions dialog. It has to be confirmed through read_over
        // before the form itself can be used.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.read_over).performClick()
        return Triple(centre, form, list)
    }

    @Test
    fun loggedOutTheCentreHoldsOnlyTheServicePage() {
        val game = startGame()
        idleUntil(what = "/config") { LKAccording.getConfigurator().getGameBackground() != null }
        // Without a user, the centre is expected to offer only the service page.
        LKAccording.userEvent().userClear(game)
        // The login screen's service link opens the centre for a guest.
        val guest = openCentre(game) { PresentPackBroad.entry(game) }
        assertFalse(guest.findViewById<View>(R.id.mBottomBar).isShown)
        guest.awaitPage<ServiceV2Paper>()
        // The gift page is never added for a guest, so page returns null.
        assertEquals(null, guest.page<PresentPackPaper>())
    }

    @Test
    fun giftPackIsClaimedAndItsCodeCopied() {
        val game = startGame()
        loginNewUser(game)
        val centre = openCentre(game) { PresentPackBroad.entry(game) }
        val gifts = centre.awaitPage<PresentPackPaper>()
        val list = listIn<PresentPackEntity.GiftBagPackage>(gifts)
        assertEquals(3, data(list).size)
        // The list header wraps the PresentPackFragmentHeader as its first child.
        val header = (list.adapter as BaseQuickAdapter<*, *>).headerLayout!!.getChildAt(0) as PresentPackFragmentHeader
        // The banner only becomes visible after the banner request has answered. This keeps the
        // header's late layout from moving rows during the click below.
        idleUntil(what = "/packageGameBanner") { header.findViewById<View>(R.id.mBanner).visibility == View.VISIBLE }

        // Claims the first pack. The claim button's id is reused by the dialog for its copy
        // button.
        row(list, 0).findViewById<View>(R.id.cs_gb_item_get).performClick()
        val pop = ShadowDialog.getLatestDialog()
        val copy = pop.findViewById<TextView>(R.id.cs_gb_item_get)
        // The dialog's button text gains the code, which starts with "NEW-", once the gift request
        // returns.
        idleUntil(what = "/gift") { copy.text.contains("NEW-") }
        assertEquals("1", TestServer.server.lastRequest("/gift")["id"])
        copy.performClick()
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard must hold the same code the button shows, not a different or partial
        // string.
        assertTrue(copy.text.contains(clip.primaryClip!!.getItemAt(0).text))
        assertTrue(clip.primaryClip!!.getItemAt(0).text.startsWith("NEW-"))
    }

    @Test
    fun customAmountIsPricedByPayRateAndAnOrderWithoutReceiptRefused() {
        val game = startGame()
        loginNewUser(game)
        val (centre, form, list) = openTopUpForm(game)
        assertEquals("LK Demo Ltd.", form.requireView().findViewById<TextView>(R.id.receiving).text.toString())

        // "Other amount": typed in the number pop, priced by /payRate; it replaces the preselected pack.
        row(list, 2).performClick()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.mInput).setText("100")
        input.findViewById<View>(R.id.mSureTv).performClick()
        idleUntil(what = "/payRate") { TestServer.server.lastRequest("/payRate") != null }
        // The wait ends only once the total field shows the value converted with the rate the
        // server returned for 100.
        idleUntil(what = "the USD total") { form.requireView().findViewById<TextView>(R.id.money).text.contains("3.1") }
        assertEquals("TWD", TestServer.server.lastRequest("/payRate")["currency"])

        // Without a transfer receipt the server refuses the order.
        form.requireView().findViewById<View>(R.id.mHandOver).performClick()
        // The wait is on the recorded order request itself. Its pay_id of -1 is what this path
        // sends.
        idleUntil(what = "/payAddNew") { TestServer.server.lastRequest("/payAddNew")?.get("pay_id") == "-1" }
        val sent = TestServer.server.lastRequest("/payAddNew")
        // Transfer method 1, the typed amount of 100, and an empty picture field, since no receipt
        // was attached.
        assertEquals(listOf("1", "100", ""), listOf(sent["transfer_id"], sent["money"], sent["pic"]))
        // Advances the clock by half a second so that any delayed close would have run before the
        // check.
        advance(500)
        assertNotNull("the form stays open", centre.page<ChargePaper>())
    }

    @Test
    fun topUpOrderWithAReceiptShowsInTheRecords() {
        val game = startGame()
        loginNewUser(game)
        val app = RuntimeEnvironment.getApplication()
        val receipt = File(app.cacheDir, "receipt.png")
        // An 8×8 PNG in the cache directory serves as the transfer receipt the album will offer.
        FileOutputStream(receipt).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The path sits in the companion object, so it must be set before the provider answers any
        // query.
        ReceiptMediaStore.path = receipt.absolutePath
        // Registered under the "media" authority, so the album's MediaStore queries reach
        // ReceiptMediaStore.
        Robolectric.setupContentProvider(ReceiptMediaStore::class.java, "media")
        // Grants both the newer per-type media permissions and the older storage permission, so
        // the album can read on either model.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        val (centre, form, list) = openTopUpForm(game)
        val records = centre.page<StoreExChangeV2Paper>()!!

        // The receipt: a picture slot opens the album; tick the picture and confirm.
        val slots = find<RecyclerView>((list.adapter as BaseQuickAdapter<*, *>).footerLayout!!)!!
        row(slots, 0).findViewById<View>(R.id.my_send_issue_pic).performClick()
        val album = centre.awaitPage<AlbumPaper>()
        row(listIn<AlbumFile>(album), 0).findViewById<View>(R.id.albumChecked).performClick()
        album.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
        idleUntil(what = "album closed") { centre.page<AlbumPaper>() == null }

        form.requireView().findViewById<View>(R.id.mHandOver).performClick()
        // A successful order closes the form. The form page disappearing therefore marks the order
        // as done.
        idleUntil(what = "/payAddNew") { centre.page<ChargePaper>() == null }
        val sent = TestServer.server.lastRequest("/payAddNew")
        assertEquals("11:1", sent["pay_id"])
        // The picture field carries an uploaded path, so the receipt was uploaded before the order
        // was sent.
        assertTrue(sent["pic"]!!.contains("/uploads/"))
        // The new order must appear as the single row of the records table.
        idleUntil(what = "the order in the records") {
            find(records.requireView(), SmartTable::class.java)?.tableData?.rowCount == 1
        }

        // A pull-to-refresh that finds no server shows the error and ends instead of spinning on.
        val pull = find<SmartRefreshLayout>(records.requireView())!!
        val table = find(records.requireView(), SmartTableFrame::class.java)!!
        // The base URL is switched to a local port where the request fails. It is restored in
        // finally so later tests reach TestServer again.
        val base = FuelHelper.instance.baseUrl()
        FuelHelper.instance.withBaseUrl("http://127.0.0.1:9/")
        try {
            pull.autoRefresh()
            // Each check advances the clock by 50 ms so delayed work can run. The table being
            // selected marks the failed load.
            idleUntil(what = "refresh failed") { advance(50); table.isSelected }
            // Two more seconds let the refresh layout finish, and state None means it is no longer
            // refreshing.
            advance(2000)
            assertEquals(RefreshState.None, pull.state)
        } finally {
            FuelHelper.instance.withBaseUrl(base)
        }
    }

    @Test
    fun profileShowsTheUserOpensMessagesClearsCacheAndOpensWebLinks() {
        val game = startGame()
        val name = loginNewUser(game)
        val centre = openCentre(game)
        val profile = centre.awaitPage<ProfilePaper>()
        // The user name only appears after the profile request has answered.
        idleUntil(what = "/userMainCenter") { centre.findViewById<TextView>(R.id.mInfoUserName).text == name }
        val list = listIn<UserProfileFun>(profile)
        assertEquals(6, data(list).size)

        row(list, 4).performClick()
        // Clicking the fifth function computes the cache size into its description, which starts
        // out empty.
        idleUntil(what = "cache size") { (data(list)[4] as UserProfileFun).description.isNotEmpty() }

        row(list, 5).performClick()
        // The sixth function starts WebViewBroad, and the page link travels in the intent extras.
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebViewBroad::class.java.name, web.component!!.className)
        assertTrue("${web.extras}".contains("/web/site.html"))

        // The notification button opens the system messages, and the fixture has three of them.
        centre.findViewById<View>(R.id.mNotify).performClick()
        val messages = centre.awaitPage<SysMsgPaper>()
        assertEquals(3, data(listIn<SysMsgBean>(messages)).size)
    }
}

/** The device's picture store, holding one picture: the transfer receipt at [path]. */
class ReceiptMediaStore : ContentProvider() {
    /**
     * One path shared by every instance. The test sets it before the provider is queried.
     */
    companion object { var path = "" }
    override fun onCreate() = true
    /**
     * A null projection falls back to the file-path column alone. Only URIs containing "/images/"
     * get the single row, so video queries return an empty cursor. Each requested column is filled
     * as follows: the path, a fixed album name, the PNG type, and the file's size. Any other
     * column is 0.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Images.Media.DATA)
        val cursor = MatrixCursor(columns)
        if (uri.toString().contains("/images/")) cursor.addRow(columns.map {
            when (it) {
                MediaStore.Images.Media.DATA -> path
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> "Camera"
                MediaStore.Images.Media.MIME_TYPE -> "image/png"
                MediaStore.Images.Media.SIZE -> File(path).length()
                else -> 0
            }
        }.toTypedArray())
        return cursor
    }
    /**
     * Inserts, deletes and updates change nothing, so the store always holds just the one picture.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

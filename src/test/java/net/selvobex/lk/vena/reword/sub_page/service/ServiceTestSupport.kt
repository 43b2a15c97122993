/*
 * Helpers for Robolectric tests that drive the service pages of the user centre: finding
 * fragments, laying out and tapping list rows, logging in, sending an issue, and reading chat
 * messages and toasts. openMyIssues logs in through loginDemo, then builds PresentPackBroad from
 * the intent the SDK records. It waits for ServiceV2Paper to have rows, taps the first one and
 * waits for MyHistoryPaper. sendIssue continues from there through MyIssueSendPaper to
 * OnLinePaper. Fragment lookups go through allPapers, which walks nested child fragment managers,
 * and through waitPaper, which idles until a fragment with a view appears. devicePictures fills
 * the rows held in DeviceMedia's companion and registers that provider as the media store, so it
 * must run before anything queries for images.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import java.lang.management.ManagementFactory
import java.time.Duration
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyHistoryPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.MyIssueSendPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.OnLinePaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListPaper
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** Every fragment added under [activity], depth first. */
fun allPapers(activity: FragmentActivity): List<Fragment> {
    // Each fragment comes just before its own children, so the order is depth first; for fragment
    // A holding child B, followed by fragment C, the list is A, B, C.
    fun walk(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + walk(it.childFragmentManager.fragments) }
    return walk(activity.supportFragmentManager.fragments)
}

/**
 * Returns the last matching fragment in that order that is added and has a view, so of two stacked
 * pages of the same type the later one wins; it returns null at once instead of waiting.
 */
inline fun <reified T : Fragment> FragmentActivity.paper(): T? =
    allPapers(this).filterIsInstance<T>().lastOrNull { it.isAdded && it.view != null }

inline fun <reified T : Fragment> FragmentActivity.waitPaper(what: String = T::class.java.simpleName): T {
    var p: T? = null
    // p keeps the fragment found by the last check, because the condition lambda can only answer
    // true or false.
    idleUntil(what = what) { p = paper<T>(); p != null }
    return p!!
}

/** Opens the user centre on its service page as the game does. */
fun openServiceCentre(game: Activity): PresentPackBroad {
    // The service centre is opened from the game's own activity; Robolectric records the started
    // intent instead of launching it.
    LKAccording.userEvent().enterServiceCenter(game)
    val intent = shadowOf(game).nextStartedActivity
    // Building from the recorded intent gives the page the same extras the SDK put in; setup()
    // runs create, start and resume.
    return Robolectric.buildActivity(PresentPackBroad::class.java, intent).setup().get()
}

/** The list of a list page, laid out so its rows have holders. */
fun Fragment.list(): RecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView).also {
    // Views are not laid out here on their own; measuring the list at exactly 1080 by 1920 and
    // laying it out makes RecyclerView create holders for the rows that fit, without which
    // findViewHolderForAdapterPosition gives null.
    it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    it.layout(0, 0, 1080, 1920)
}

/** The rows (without headers) of a list page. */
fun Fragment.rows(): List<Any?> = (requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>).data

/** Taps data row [index] of a list page. */
fun Fragment.tapRow(index: Int) {
    // Moves the clock first, so a click ignored as too soon after a click from an earlier test
    // still goes through.
    passDebounce()
    val adapter = list().adapter as BaseQuickAdapter<*, *>
    // BaseQuickAdapter puts its header ahead of the data rows in adapter positions; with one
    // header, data row 0 is adapter position 1.
    val pos = adapter.headerLayoutCount + index
    // list() lays the list out again, so the holder exists if the row falls within 1920 px;
    // otherwise the !! throws.
    list().findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
}

/** Logs in as demo and opens "Online service" (my issues) from the service tab. */
fun openMyIssues(game: Activity): Pair<PresentPackBroad, MyHistoryPaper> {
    loginDemo(game)
    val centre = openServiceCentre(game)
    val page = centre.waitPaper<ServiceV2Paper>()
    // Tapping row 0 needs at least one data row, so the wait must come before the tap.
    idleUntil(what = "service entries") { page.rows().isNotEmpty() }
    page.tapRow(0)
    return centre to centre.waitPaper<MyHistoryPaper>()
}

/** Sends a new issue with [text] from the my-issues page and returns the chat page it opens. */
fun sendIssue(centre: PresentPackBroad, history: MyHistoryPaper, text: String): OnLinePaper {
    // The history page's button and the send page's submit button share the id history_hand_over;
    // each lookup is scoped to its own fragment's view, so they never mix.
    history.requireView().findViewById<View>(R.id.history_hand_over).performClick()
    val send = centre.waitPaper<MyIssueSendPaper>()
    // The text must be set before the submit button is clicked.
    send.requireView().findViewById<EditText>(R.id.mInputEd).setText(text)
    send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
    return centre.waitPaper<OnLinePaper>()
}

/** The texts of the messages in an open chat. */
fun OnLinePaper.messages(): List<String> =
    childFragmentManager.fragments.filterIsInstance<OnLineMsgListPaper>().firstOrNull()?.view?.let { v ->
        (v.findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<*, *>).data
            .map { (it as OnLineMsgBean).mChatModel?.content ?: "" }
    } ?: emptyList()

/** The text of the last SDK toast (Toasty shows it in its own layout), or null. */
fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.g_base_toast_text)?.text?.toString()

/** Logs in as demo through the full login screen, whatever the state left by an earlier test. */
fun loginDemo(game: Activity) {
    // Clears any login an earlier test left, so the flow below always starts logged out.
    LKAccording.userEvent().userClear(game)
    LKAccording.userEvent().mLoginType = "auth_login" // the full login screen, not the saved accounts
    loginThroughUi(game)
}

/**
 * DebouncingUtils keeps its keys for the JVM, but Robolectric's clock restarts at each test: move the
 * clock past any time an earlier test can have stored (100 clock ms per real ms since the JVM started).
 */
fun passDebounce() {
    // uptime is real milliseconds since the JVM started; at 100 clock ms per real ms, after 30 s
    // of uptime the target is 3,000,000 ms, so a clock at 100 ms jumps by 2,999,900 ms.
    val target = ManagementFactory.getRuntimeMXBean().uptime * 100
    val now = SystemClock.elapsedRealtime()
    // The clock is never moved back; if it is already past the target, nothing changes.
    if (target > now) ShadowSystemClock.advanceBy(Duration.ofMillis(target - now))
}

/** Taps the view [id] inside data row [index] of a list page. */
fun Fragment.tapChild(index: Int, id: Int) {
    // Uses the same header offset as tapRow, and list() lays the list out so the holder exists.
    val adapter = list().adapter as BaseQuickAdapter<*, *>
    // A row without a view of that id makes the click throw on null.
    list().findViewHolderForAdapterPosition(adapter.headerLayoutCount + index)!!.itemView.findViewById<View>(id).performClick()
}

/** Lays out a whole screen at phone size, so lists inside it bind their rows. */
fun Activity.layoutScreen() {
    val v = window.decorView
    // Measuring and laying out the decor view at phone size also lays out every list inside it, so
    // their rows get holders.
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 1920)
}

/** This view and every view under it, depth first. */
fun View.allViews(): List<View> =
    listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

/** Three pictures on the device: two in Camera, one in Screenshots, served as MediaStore rows. */
fun devicePictures(): List<String> {
    // Each file goes under the app's cache dir as bucket-name and holds 2048 bytes shifted by its
    // index i, so no two files are the same; the date added grows by one per picture.
    val rows = listOf("Camera" to "a.jpg", "Camera" to "b.jpg", "Screenshots" to "c.png").mapIndexed { i, (bucket, name) ->
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "$bucket-$name").apply { writeBytes(ByteArray(2048) { (it + i).toByte() }) }
        // The MIME type follows the extension: c.png gives image/png, and the others give
        // image/jpeg.
        arrayOf<Any?>(f.absolutePath, bucket, if (name.endsWith("png")) "image/png" else "image/jpeg",
            1_700_000_000L + i, 0f, 0f, f.length())
    }
    // The rows are set before the provider is registered; query reads them each time it is called.
    DeviceMedia.rows = rows
    // Registers DeviceMedia under MediaStore.AUTHORITY, so resolver queries for media URIs reach
    // it.
    Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
    // Grants both the newer image-read permission and the older storage-read one.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
    // Returns the absolute paths, which is the DATA column, in the order the rows were made.
    return rows.map { it[0] as String }
}

/** The device's media store, as far as the album reads it: image rows in the asked column order. */
class DeviceMedia : ContentProvider() {
    /**
     * A single list shared by every instance, set by devicePictures.
     */
    companion object { var rows: List<Array<Any?>> = emptyList() }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // With no projection, all seven columns come back in their stored order.
        val cols = projection ?: arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, "latitude", "longitude", MediaStore.Images.Media.SIZE)
        // order is the layout of each stored row; every asked column is looked up in it.
        val order = listOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED, "latitude", "longitude", MediaStore.Images.Media.SIZE)
        return MatrixCursor(cols).apply {
            // Only EXTERNAL_CONTENT_URI gets rows, and any other URI gets an empty cursor with the
            // asked columns. A column missing from order gives null, so asking for _id and _data
            // gives null and the path.
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) rows.forEach { r -> addRow(cols.map { c -> order.indexOf(c).let { if (it < 0) null else r[it] } }) }
        }
    }
    override fun getType(uri: Uri): String? = null
    /**
     * Nothing is ever written: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}


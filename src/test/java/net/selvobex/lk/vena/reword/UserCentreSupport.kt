/*
 * Shared helpers for Robolectric tests of the user centre screens. They cover walking fragment
 * trees and view trees, finding the list whose rows hold a given data type, and laying out a row
 * so it can be clicked. openCentre catches the intent the game activity starts and builds the
 * centre activity from it. page and awaitPage then look for fragments inside it, and listIn and
 * row reach the list items. loginNewUser registers a fresh account over the network client and
 * then goes through the login UI. Several helpers pass a condition to idleUntil and read its
 * result only after it holds.
 */
package net.selvobex.lk.vena.reword

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.ext.post
import java.time.Duration
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Every fragment of [fm] and of its children, parents first. */
fun fragmentsOf(fm: FragmentManager): List<Fragment> =
    fm.fragments.flatMap { listOf(it) + fragmentsOf(it.childFragmentManager) }

/** The last added page of type [T] in this screen, or null. */
inline fun <reified T : Fragment> FragmentActivity.page(): T? =
    fragmentsOf(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isAdded }

/** Waits for a page of type [T] with its view. */
inline fun <reified T : Fragment> FragmentActivity.awaitPage(): T {
    // The condition also needs the view, so a page that is added but has not yet created its view
    // still counts as not ready.
    idleUntil(what = "page ${T::class.java.simpleName}") { page<T>()?.view != null }
    return page<T>()!!
}

/** Runs the main looper's clock forward (delayed posts and animations). */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The first view of type [T] under [v], depth first. */
inline fun <reified T : View> find(v: View): T? = find(v, T::class.java)

/**
 * The node itself is tested before its children, and the first match in child order is returned.
 * This means a matching parent hides any matching views below it.
 */
fun <T : View> find(v: View, type: Class<T>): T? {
    if (type.isInstance(v)) return type.cast(v)
    if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), type)?.let { return it }
    return null
}

/** Every view of type [T] under [v], depth first. */
fun <T : View> findAll(v: View, type: Class<T>): List<T> =
    (if (type.isInstance(v)) listOf(type.cast(v)) else emptyList()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { findAll(v.getChildAt(it), type) } else emptyList())

/** The list of a SimpleListPaper page: the one whose rows are [T]. */
inline fun <reified T> listIn(page: Fragment): RecyclerView {
    var list: RecyclerView? = null
    idleUntil(what = "rows of ${T::class.java.simpleName}") {
        // A list is matched by its first data item, so an adapter whose data is still empty never
        // matches. The wait therefore also covers the rows arriving.
        list = findAll(page.requireView(), RecyclerView::class.java)
            .firstOrNull { (it.adapter as? BaseQuickAdapter<*, *>)?.data?.firstOrNull() is T }
        list != null
    }
    return list!!
}

/** The row of data item [index] (header rows skipped), laid out. */
fun row(list: RecyclerView, index: Int): View {
    // Adapter positions count the header rows. With one header, data item 0 sits at position 1.
    val pos = index + (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
    // A RecyclerView only creates view holders during layout, so it is measured and laid out at a
    // fixed 1000 by 4000 pixels first. A row placed below that height has no holder, and the !!
    // then throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    return list.findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Opens the user centre from [game] through [open] (floatClick by default), created and shown. */
fun openCentre(game: Activity, open: () -> Unit = { LKAccording.floatClick(game, "") }): PresentPackBroad {
    // open is expected to start an activity from game. nextStartedActivity takes that intent, and
    // setup moves the new activity through create, start and resume.
    open()
    val intent = shadowOf(game).nextStartedActivity
    val centre = Robolectric.buildActivity(PresentPackBroad::class.java, intent).setup().get()
    // Runs the work that creating the activity posted to the main looper, so its first pages exist
    // when the activity is returned.
    shadowOf(Looper.getMainLooper()).idle()
    return centre
}

/** Registers a fresh account on the server and logs in with it through the login screen; returns its name. */
fun loginNewUser(game: Activity, pass: String = "pass1234"): String {
    idleUntil(what = "SDK start") { LKAccording.getConfigurator().getGameBackground() != null }
    // The name is "u" plus the nanosecond clock modulo 10^9. For example, 12345678901234 ns gives
    // "u678901234".
    val name = "u" + (System.nanoTime() % 1_000_000_000)
    var done = false
    // Only the success callback sets done. A failed registration therefore leaves the wait below
    // unsatisfied.
    post("/register").addParam("user", name).addParam("pass", pass).addParam("verify", pass).addParam("inv", "")
        .asyncJsonString { successRaw { done = true } }
    idleUntil(what = "register $name") { done }
    // Clears the current user first, so the login that follows starts with no session.
    LKAccording.userEvent().userClear(game)
    // The full login screen, not the saved accounts (as after a password change).
    LKAccording.userEvent().mLoginType = "auth_login"
    loginThroughUi(game, name, pass)
    return name
}

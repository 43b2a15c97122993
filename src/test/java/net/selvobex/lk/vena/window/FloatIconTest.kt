/*
 * One long test runs the floating icon through its life on a shared game screen and login. The
 * icon is absent while logged out, and appears after a login and resume along with the /menuRed
 * counts. Drags snap it to an edge, a tap opens the drawer, floatClick routes by login state, and
 * userClear removes the icon. A second GameActivity then checks a float view requested before the
 * screen has a window, a drag that starts on a button, and how a repeated notice replaces its
 * earlier self. Each stage relies on the state the one before it left.
 */
package net.selvobex.lk.vena.window

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import net.selvobex.lk.vena.GameActivity
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.TestServer
import net.selvobex.lk.vena.access.AuthBroad
import net.selvobex.lk.vena.funds.components.bottom_bar.BottomBar
import net.selvobex.lk.vena.reword.openCentre
import org.robolectric.Robolectric
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.idleUntil
import net.selvobex.lk.vena.loginThroughUi
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.reword.advance
import net.selvobex.lk.vena.window.floats.FloatViewHelper
import net.selvobex.lk.vena.window.floats.KKFloatViewLayout
import net.selvobex.lk.vena.window.floats.KKIconFloatView
import net.selvobex.lk.vena.window.floats.KKNoticeFloating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatIconTest {

    /**
     * Reads the views held by Robolectric's window manager and takes the last KKFloatViewLayout
     * still attached; null when none is.
     */
    private fun icon(game: Activity): KKFloatViewLayout? =
        Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views
            .filterIsInstance<KKFloatViewLayout>().lastOrNull { it.isAttachedToWindow }

    /** A touch at (x, y) in the window, the window having moved [moved] px right under the finger since its down. */
    private fun touch(icon: KKFloatViewLayout, action: Int, x: Float, y: Float, moved: Float = 0f) {
        val now = SystemClock.uptimeMillis()
        // The event is made at raw x plus moved and then shifted back, so getX is x while getRawX
        // is x plus moved; for x 50 and moved 300, getX is 50 and getRawX is 350.
        val e = MotionEvent.obtain(now, now, action, x + moved, y, 0).apply { offsetLocation(-moved, 0f) }
        icon.dispatchTouchEvent(e)
        // Returns the event to MotionEvent's pool once dispatched.
        e.recycle()
    }

    /** Drags the icon by its middle (25, 25) so that its window lands at x, then lets go. */
    private fun drag(icon: KKFloatViewLayout, x: Int) {
        touch(icon, MotionEvent.ACTION_DOWN, 25f, 25f)
        // Moving the finger from 25 to x plus 25 brings the window's left edge to x.
        touch(icon, MotionEvent.ACTION_MOVE, x + 25f, 25f)
        touch(icon, MotionEvent.ACTION_UP, x + 25f, 25f)
        // Gives the slide to an edge 400 ms of clock before the position is read.
        advance(400)
    }

    @Test
    fun iconShowsWhenLoggedInDragsSnapsAndOpensTheUserCentreDrawerWithItsTabs() {
        // TestServer.server is read before the game screen is built, so the server is there for
        // the game's first requests.
        TestServer.server
        val gameScreen = Robolectric.buildActivity(GameActivity::class.java).setup()
        val game = gameScreen.get()
        idleUntil(what = "/config") { LKAccording.getConfigurator().getGameBackground() != null }
        // Lets 1200 ms pass, so an icon shown after a delay would already be there before the
        // check for none.
        advance(1200)
        assertNull("no icon while logged out", icon(game))

        loginThroughUi(game)
        // Back on the game's screen: the icon, and /menuRed for the user (3 gifts, 3 messages unread).
        gameScreen.pause().resume()
        idleUntil(what = "the floating icon") { icon(game) != null }
        idleUntil(what = "/menuRed") {
            // Keys "1" and "4" carry 3, and these become the red dots on tabs 0 and 3 checked
            // below.
            LKAccording.getConfigurator().gameRedStatus?.toMap() == mapOf("1" to "3", "2" to "0", "3" to "0", "4" to "3")
        }
        val icon = icon(game)!!
        val window = icon.layoutParams as WindowManager.LayoutParams
        // The icon starts at the right edge, so its first x is the right-hand end of its travel.
        val right = window.x
        // Let go left of the middle: it slides to the left edge; right of it: back to the right edge.
        drag(icon, right / 3)
        assertEquals(0, window.x)
        drag(icon, right * 2 / 3)
        assertEquals(right, window.x)
        // Neither drag started an activity.
        assertNull("a drag is no click", shadowOf(game).nextStartedActivity)

        // A tap opens the drawer on the gift tab; the tabs follow /config, the red dots /menuRed.
        touch(icon, MotionEvent.ACTION_DOWN, 25f, 25f)
        // One pixel of movement between down and up still counts as a tap.
        touch(icon, MotionEvent.ACTION_UP, 26f, 25f)
        val drawer = openCentre(game) {}
        val bar = drawer.findViewById<BottomBar>(R.id.mBottomBar)
        assertEquals(4, bar.childCount)
        assertEquals(0, bar.currentItemPosition)
        // Child 1 of each tab is its red dot.
        val dots = (0 until 4).map { (bar.getChildAt(it) as ViewGroup).getChildAt(1).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, false, true), dots)
        bar.getChildAt(3).performClick()
        assertEquals(3, drawer.findViewById<ViewPager2>(R.id.mViewPager).currentItem)

        // The game's own button: the profile page when logged in, the login screen once logged out.
        LKAccording.floatClick(game, "")
        val centre = shadowOf(game).nextStartedActivity
        assertEquals(PresentPackBroad::class.java.name, centre.component!!.className)
        // The default of 1 makes a missing extra fail the check for 4.
        assertEquals(4, centre.getIntExtra("mPageIndex", 1))
        LKAccording.userEvent().userClear(game)
        // Checked without advancing the clock: the icon leaves as soon as the user is cleared.
        assertFalse("the icon goes with the user", icon.isAttachedToWindow)
        LKAccording.floatClick(game, "")
        assertEquals(AuthBroad::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        advance(1200)
        assertNull("no icon comes back while logged out", icon(game))

        // A float view asked for on a screen's first resume, before the screen has its window, shows once it has it.
        val next = Robolectric.buildActivity(GameActivity::class.java).create().start().resume()
        val notice = KKNoticeFloating(next.get())
        val wrap = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // false means the view could not be shown yet, since this screen has not been made
        // visible.
        assertFalse(FloatViewHelper.getInstance().createFloatView(notice, wrap))
        next.visible()
        // visible() gives the screen its window, and 600 ms of clock lets the deferred show
        // happen.
        advance(600)
        // The notice sits in a KKFloatViewLayout, found the same way as the icon.
        val layout = icon(next.get())!!
        // A drag that starts on the notice's close button leaves the button unpressed.
        val close = (notice.getChildAt(0) as ViewGroup).getChildAt(1)
        // A point 5 px inside the close button's top-left corner, in window coordinates.
        val at = IntArray(2).also { close.getLocationInWindow(it) }.map { it + 5f }
        touch(layout, MotionEvent.ACTION_DOWN, at[0], at[1])
        // The finger stays on the button in local terms while the raw position moves 300 px, as
        // when the window follows a drag.
        touch(layout, MotionEvent.ACTION_MOVE, at[0], at[1], moved = 300f)
        touch(layout, MotionEvent.ACTION_UP, at[0], at[1], moved = 300f)
        advance(400)
        assertFalse(close.isPressed)
        // Shown again beside a float view of another class, the notice takes the place of its earlier self.
        FloatViewHelper.getInstance().createFloatView(KKIconFloatView(next.get()), wrap)
        FloatViewHelper.getInstance().createFloatView(KKNoticeFloating(next.get()), wrap)
        assertEquals(listOf(KKIconFloatView::class.java, KKNoticeFloating::class.java),
            (0 until layout.childCount).map { layout.getChildAt(it).javaClass })
        FloatViewHelper.getInstance().closeFloatView(notice)
    }
}

/*
 * Process-wide singleton that owns at most one KKFloatViewLayout window at a time and the float's
 * last position. createFloatView builds the layout on first use, keeps one child per view class
 * and shows the window over the view's Activity. closeFloatView tears the window down and drops
 * the layout so the next create starts fresh. mStartPoint and isStartPointChanged are written by
 * the layout on each move and read by its show() to place the window.
 */
package net.selvobex.lk.vena.window.floats;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewHelper {

    private KKFloatViewLayout mFloatView;

    /**
     * Last window position in window coordinates; stays (0,0) until the layout first moves.
     */
    public final Point mStartPoint = new Point(0, 0);

    /**
     * Once true, show() keeps mStartPoint instead of computing a default placement from an
     * explicit size.
     */
    public boolean isStartPointChanged = false;

    private FloatViewHelper() {

    }

    public static FloatViewHelper getInstance() {
        return ManagerHolder.HOLDER;
    }

    private static final class ManagerHolder {
        private static final FloatViewHelper HOLDER = new FloatViewHelper();
    }

    public void closeFloatView(KKFloatView floatView) {
        // A null view does nothing, not even closing the current window.
        if (floatView == null) return;
        if (mFloatView != null) {
            mFloatView.close();
            mFloatView.removeView(floatView);
        }
        // Cleared even when there was no layout, so the next createFloatView makes a new one.
        mFloatView = null;
    }

    public boolean createFloatView(KKFloatView floatView, FrameLayout.LayoutParams fp) {
        if (mFloatView == null) {
            mFloatView = new KKFloatViewLayout(floatView.getContext());
        }
        String className = "" + floatView.getClass().getSimpleName();
        // From the last child down, so a removal doesn't shift the ones still to be read.
        for (int i = mFloatView.getChildCount() - 1; i >= 0; i--) {
            View it = mFloatView.getChildAt(i);
            String childClass = "" + it.getClass().getSimpleName();
            if (childClass.equals(className)) {
                mFloatView.removeView(it);
            }
        }
        mFloatView.addView(floatView, fp);
        // floatView's context must be an Activity, since it is cast. If the layout is already
        // showing, show returns true at once and the new child simply joins the existing window.
        return mFloatView.show((Activity) floatView.getContext(), fp);
    }

}

/*
 * Abstract base for the contents of the float window. It holds no state of its own, only the two
 * callbacks the window layout drives: clickFloat on a tap and onInvalidate on moves and touch
 * changes. Each subclass decides what these callbacks do, and either may do nothing.
 */
package net.selvobex.lk.vena.window.floats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view shown inside the float window (KKFloatViewLayout). Its context must be the Activity the
 * window is attached to. The layout hands taps and position changes to it.
 */
public abstract class KKFloatView extends FrameLayout {

    public KKFloatView(Context context) {
        super(context);
    }

    /**
     * A tap (down and up less than 10 px apart) landed on this view.
     */
    public abstract void clickFloat();

    /**
     * The window moved or the finger went down or up.
     *
     * @param isOnLeft the window is on the left half of the screen
     * @param isTouch  a finger is on the window
     */
    public abstract void onInvalidate(boolean isOnLeft, boolean isTouch);
}

/*
 * A vertical LinearLayout base for views that inflate their own content into themselves.
 */
package net.selvobex.lk.vena.funds.components.xview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the header views that inflate their own layout into themselves: a vertical
 * LinearLayout.
 */
public class LineLayout extends LinearLayout {

    public LineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called after super, so this overrides any orientation set through XML attributes.
        setOrientation(VERTICAL);
    }
}

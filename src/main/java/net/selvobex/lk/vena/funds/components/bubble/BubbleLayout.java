/*
 * Intercepts setBackground so that a plain colour background is painted in onDraw as a rounded
 * rectangle with a 10dp radius instead of being handed to View. The constructor re-applies the XML
 * background through the override once the fields exist, and that is when the bubble takes effect.
 */
package net.selvobex.lk.vena.funds.components.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Chat bubble around a message: a colour background (android:background="@color/...") is drawn
 * as a rounded bubble instead of a rectangle. Any other background is left as it is.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;
    private boolean mDrawBubble;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10dp in pixels, e.g. 30px at density 3.
        mRadius = 10 * getResources().getDisplayMetrics().density;
        // FrameLayout skips onDraw by default; without this the bubble would never be painted.
        setWillNotDraw(false);
        // Re-runs the override now that mPaint exists, which turns the XML colour background into
        // the bubble.
        setBackground(getBackground());
    }

    @Override
    public void setBackground(Drawable background) {
        // Called by the View constructor as well, before the fields exist: mPaint is null then.
        if (background instanceof ColorDrawable && mPaint != null) {
            mPaint.setColor(((ColorDrawable) background).getColor());
            mDrawBubble = true;
            // Removes the plain background so no rectangle draws under the rounded one.
            // mDrawBubble stays true from here on, even if a drawable background is set later.
            super.setBackground(null);
        } else {
            super.setBackground(background);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawBubble) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        }
        // The bubble is painted first, so the layout's own content and children draw above it.
        super.onDraw(canvas);
    }
}

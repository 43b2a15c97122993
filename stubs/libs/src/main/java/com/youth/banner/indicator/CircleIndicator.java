// Stand-in for Banner's com.youth.banner.indicator.CircleIndicator: one dot per page, the selected one larger.
package com.youth.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Dots in a row, normalWidth (selectedWidth for the selected one) across, indicatorSpace apart, in normalColor /
 * selectedColor. Nothing shows for one page or none. With {@link #setOverDraw(boolean) overDraw} a subclass draws the
 * dots itself after super.onDraw, from the radii this class keeps.
 */
public class CircleIndicator extends BaseIndicator {

    protected int mNormalRadius;
    protected int mSelectedRadius;
    protected int maxRadius;
    private boolean overDraw;

    public CircleIndicator(Context context) {
        this(context, null, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mNormalRadius, mSelectedRadius);
    }

    /** true: this class draws no dots (a subclass does). */
    public boolean getOverDraw() {
        return overDraw;
    }

    public void setOverDraw(boolean overDraw) {
        this.overDraw = overDraw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mNormalRadius, mSelectedRadius);
        int width = (count - 1) * (config.getNormalWidth() + config.getIndicatorSpace()) + config.getSelectedWidth();
        setMeasuredDimension(width, Math.max(config.getNormalWidth(), config.getSelectedWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (overDraw || count <= 1) return;
        float left = 0f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == config.getCurrentPosition();
            int radius = selected ? mSelectedRadius : mNormalRadius;
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(left + radius, maxRadius, radius, mPaint);
            left += (selected ? config.getSelectedWidth() : config.getNormalWidth()) + config.getIndicatorSpace();
        }
    }
}

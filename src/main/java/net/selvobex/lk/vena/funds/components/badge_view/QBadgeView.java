/*
 * Draws a rounded count badge over another view by putting a full-size overlay into a FrameLayout
 * that takes the target's place in its parent. bindTarget wraps the target only once in a
 * BadgeContainer, keeping its index and layout params, and stacks this view on top; later badges
 * on the same target reuse that container. Every setter stores a value and invalidates, so onDraw
 * always uses the latest settings. Sizes are converted from dp when they are set, not at draw
 * time.
 */
package net.selvobex.lk.vena.funds.components.badge_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The Badge implementation: a transparent view laid over the target, in a frame that takes the
 * target's place in its parent. Numbers above 99 show as "99+"; 0 or less draws nothing.
 */
public class QBadgeView extends View implements Badge {

    /**
     * Reused across draws, so onDraw allocates nothing but the text string.
     */
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBadgeRect = new RectF();
    private final Rect mTextBounds = new Rect();

    private int mBadgeNumber;
    private float mPadding;
    private float mOffsetX;
    private float mOffsetY;
    /**
     * The default corner is top-right in LTR; getAbsoluteGravity in onDraw turns END into LEFT
     * under RTL.
     */
    private int mGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        // Defaults: red badge, white centred text at 11dp, 5dp padding and a 1dp inset from the
        // anchor edges.
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(dp(11));
        mPadding = dp(5);
        mOffsetX = dp(1);
        mOffsetY = dp(1);
    }

    /**
     * Uses the current display density, e.g. 5dp on a density-3 screen is 15px.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float size(float value, boolean isDpValue) {
        return isDpValue ? dp(value) : value;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        mTextPaint.setTextSize(size(size, isDpValue));
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = size(offsetX, isDpValue);
        mOffsetY = size(offsetY, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = size(padding, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        // Detaches from any earlier target first, so one badge view is on at most one target; the
        // old target stays inside its container.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A target with no ViewGroup parent gets no badge, and the call returns with this view
        // detached.
        if (!(target.getParent() instanceof ViewGroup)) {
            return this;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof BadgeContainer) {
            // Already wrapped by an earlier badge.
            parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return this;
        }
        // The container takes the target's index and layout params, so the parent places it
        // exactly where the target was; the target then fills the container.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        BadgeContainer container = new BadgeContainer(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws on top.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public void hide(boolean animate) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero or negative count draws nothing but leaves the view bound.
        if (mBadgeNumber <= 0) {
            return;
        }
        String text = mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Line height plus one padding, e.g. a 13-high line with padding 5 gives 18.
        float height = mTextPaint.descent() - mTextPaint.ascent() + mPadding;
        // One digit gives a circle, longer text a pill.
        float width = Math.max(height, mTextBounds.width() + mPadding * 2);

        int gravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        float left;
        // Offsets push inward from the anchor edge and are ignored when centred. Any other
        // horizontal gravity, including none, anchors to the right edge.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = mOffsetX;
                break;
            case Gravity.CENTER_HORIZONTAL:
                left = (getWidth() - width) / 2f;
                break;
            default:
                left = getWidth() - width - mOffsetX;
        }
        float top;
        // Any vertical gravity other than BOTTOM or CENTER_VERTICAL, including none, anchors to
        // the top.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                top = getHeight() - height - mOffsetY;
                break;
            case Gravity.CENTER_VERTICAL:
                top = (getHeight() - height) / 2f;
                break;
            default:
                top = mOffsetY;
        }
        mBadgeRect.set(left, top, left + width, top + height);
        // A radius of half the height makes the ends fully round.
        canvas.drawRoundRect(mBadgeRect, height / 2f, height / 2f, mBackgroundPaint);
        // Centres the text's ascent-to-descent box vertically. Ascent is negative, so ascent -12
        // and descent 3 put the baseline 4.5 below the centre.
        float baseline = mBadgeRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text, mBadgeRect.centerX(), baseline, mTextPaint);
    }

    /** The frame that holds a badged target and its badges. */
    private static class BadgeContainer extends FrameLayout {
        /**
         * Adds nothing to FrameLayout; only its type matters, letting bindTarget recognise a
         * target it has already wrapped.
         */
        BadgeContainer(Context context) {
            super(context);
        }
    }
}

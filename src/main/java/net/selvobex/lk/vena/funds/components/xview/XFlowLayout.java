/*
 * Wraps the adapter's views left to right at their measured size, starting a new line when the
 * next one would pass the inner width. Every data change rebuilds all the children from the
 * adapter. onMeasure and onLayout apply the same wrap rule, so children land where their height
 * was counted.
 */
package net.selvobex.lk.vena.funds.components.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.selvobex.lk.vena.funds.components.xview.adapter.XBaseAdapter;

/**
 * Lays the adapter's views out left to right at their own size, wrapping to a new line when the
 * next one doesn't fit (search-history tags). Rebuilt whenever the adapter's data changes.
 */
public class XFlowLayout extends ViewGroup {

    /**
     * The horizontal and vertical gaps are equal and are fixed at construction.
     */
    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    private XBaseAdapter mAdapter;

    /**
     * Registered only while an adapter is set. Every notifyDataSetChanged re-inflates all the
     * tags.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap between tags, across and down.
        mHorizontalSpace = (int) (8 * getResources().getDisplayMetrics().density);
        mVerticalSpace = mHorizontalSpace;
    }

    public void setAdapter(XBaseAdapter adapter) {
        // The old adapter is unregistered first so that its later changes no longer rebuild this
        // view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /**
     * Rebuilds from scratch and reuses no views. With no adapter set, the layout is left empty.
     */
    private void fillViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the width is unbounded, nothing wraps and all children share one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The lineWidth > 0 test keeps a child wider than the line from leaving an empty line
            // behind it. That child takes a line of its own. For example, with maxWidth 300, a gap
            // of 22 and a line at 200, a 100 px tag gives 322 > 300, so it wraps.
            if (lineWidth > 0 && lineWidth + mHorizontalSpace + w > maxWidth) {
                height += lineHeight + mVerticalSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mHorizontalSpace : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // The widest line decides the width when the spec is AT_MOST or UNSPECIFIED.
            widest = Math.max(widest, lineWidth);
        }
        // The last line is never closed inside the loop, so its height is added here.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge is in local coordinates. At the measured width this is the same limit as
        // maxWidth in onMeasure.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // left already includes the gap after the previous child, which matches the lineWidth
            // + space + w test in onMeasure.
            if (left > getPaddingLeft() && left + w > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + mVerticalSpace;
                lineHeight = 0;
            }
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            left += w + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}

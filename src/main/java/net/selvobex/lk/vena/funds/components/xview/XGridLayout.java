/*
 * Places the adapter's first maxItem views in rows of a fixed number of equal-width cells. In a
 * bounded width every child is measured exactly to its cell's width. Row height is the tallest
 * child in the row, and rows have no gap between them. Any data change or setMaxItem call rebuilds
 * all the children.
 */
package net.selvobex.lk.vena.funds.components.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.funds.components.xview.adapter.XBaseAdapter;

/**
 * Lays the adapter's views out in rows of {@code x_column_count} equal-width cells (one column by
 * default), showing at most {@link #setMaxItem(int)} items. Rebuilt whenever the adapter's data
 * changes.
 */
public class XGridLayout extends ViewGroup {

    private final int mColumnCount;

    /**
     * No cap by default. A value of zero or below makes fillViews add no views.
     */
    private int mMaxItem = Integer.MAX_VALUE;

    private XBaseAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        // Clamped to at least 1, because the cell width divides by it.
        mColumnCount = Math.max(1, a.getInt(R.styleable.XGridLayout_x_column_count, 1));
        a.recycle();
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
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
     * Takes effect at once by rebuilding the children, even if the adapter's data has not changed.
     */
    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        fillViews();
    }

    private void fillViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Integer division leaves the remainder unused on the right. For example, 1000 px over 3
        // columns gives 333 px cells and leaves 1 px spare.
        int cellWidth = available / mColumnCount;
        // When the width is unbounded, each child picks its own width. The grid is then the widest
        // child times the column count.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY);

        int height = 0;
        int rowHeight = 0;
        int widest = 0;
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // The parent height is passed as unspecified, so only a fixed lp.height is applied
            // exactly. Both wrap and match let the child choose its height.
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            widest = Math.max(widest, child.getMeasuredWidth());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            shown++;
            // A row closes after every mColumnCount visible children. For example, 5 items in 2
            // columns close rows after the 2nd and the 4th, and the 5th is added after the loop.
            if (shown % mColumnCount == 0) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        height += rowHeight;
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? widest * mColumnCount + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the sum of the rows and goes through resolveSize. A bounded width
        // spec is used as given.
        setMeasuredDimension(width,
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The column counts visible children only, so GONE children leave no hole in the row.
            int left = getPaddingLeft() + column * cellWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == mColumnCount) {
                column = 0;
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}

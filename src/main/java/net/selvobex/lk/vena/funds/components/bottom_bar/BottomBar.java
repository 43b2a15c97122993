/*
 * Horizontal tab bar that owns its tabs' selection. Each added tab becomes an equal-weight child
 * whose click calls setCurrentItem with its insertion index. setCurrentItem updates the selected
 * flags of the old and new tab and records the position before notifying the listener, so
 * listeners see the tabs already updated.
 */
package net.selvobex.lk.vena.funds.components.bottom_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width BottomBarTabs, one of them selected. A tap on a tab selects it (or reports a
 * reselect); no tab is selected until the first {@link #setCurrentItem(int)} or tap.
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<>();

    /**
     * -1 means no tab is selected yet.
     */
    private int mCurrentPosition = -1;

    private OnTabSelectedListener mListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(BottomBarTab tab) {
        final int position = mTabs.size();
        mTabs.add(tab);
        // Captures the index at add time; it stays valid only as long as tabs are only appended.
        tab.setOnClickListener(v -> setCurrentItem(position));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int position) {
        // Out-of-range positions, including any call before tabs exist, are ignored without
        // notifying.
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int prePosition = mCurrentPosition;
        if (prePosition >= 0) {
            mTabs.get(prePosition).setSelected(false);
        }
        mTabs.get(position).setSelected(true);
        mCurrentPosition = position;
        if (mListener != null) {
            // The listener gets onTabUnselected(old) and then onTabSelected(new, old). On the
            // first selection prePosition is -1 and only onTabSelected fires, e.g. tapping tab 2
            // first gives onTabSelected(2, -1).
            if (prePosition >= 0) {
                mListener.onTabUnselected(prePosition);
            }
            mListener.onTabSelected(position, prePosition);
        }
    }

    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}

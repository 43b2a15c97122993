// Stand-in for Banner's com.youth.banner.Banner: a looping, auto-paging carousel with a page indicator.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.constant.IndicatorConfig;
import com.youth.banner.indicator.Indicator;

/**
 * Pages the adapter's items in a horizontal ViewPager2, round and round (swipe or every 3 s), and keeps the
 * indicator (at the bottom centre, inside its margins) on the real page.
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends FrameLayout {

    /**
     * The library's Banner lets setLoopTime change this interval and pauses the loop while the
     * user touches it; this stub has a fixed 3 s and no touch handling, so paging continues during
     * a drag.
     */
    private static final long LOOP_TIME = 3000L;

    private final ViewPager2 mViewPager;
    private BA mAdapter;
    private Indicator mIndicator;
    private boolean mAttached;

    private final Runnable mLoopTask = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getRealCount() > 1 && isShown()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            postLoop();
        }
    };

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            restart();
        }
    };

    public Banner(Context context) {
        this(context, null, 0);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null && mIndicator != null) {
                    mIndicator.onPageSelected(mAdapter.getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager2.SCROLL_STATE_IDLE || mAdapter == null) return;
                int count = mAdapter.getRealCount();
                if (count <= 1) return;
                int current = mViewPager.getCurrentItem();
                if (current == 0) {
                    mViewPager.setCurrentItem(count, false);
                } else if (current == count + 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        if (mAdapter != null) mAdapter.unregisterAdapterDataObserver(mObserver);
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        restart();
        return this;
    }

    public BA getAdapter() {
        return mAdapter;
    }

    public Banner<T, BA> setIndicator(Indicator indicator) {
        if (mIndicator != null) removeView(mIndicator.getIndicatorView());
        mIndicator = indicator;
        if (indicator != null) {
            IndicatorConfig.Margins m = indicator.getIndicatorConfig().getMargins();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            addView(indicator.getIndicatorView(), lp);
            if (mAdapter != null) indicator.onPageChanged(mAdapter.getRealCount(), 0);
        }
        return this;
    }

    /** The real page shown. */
    public int getCurrentItem() {
        return mAdapter == null ? 0 : mAdapter.getRealPosition(mViewPager.getCurrentItem());
    }

    private void restart() {
        int count = mAdapter == null ? 0 : mAdapter.getRealCount();
        if (count > 1) mViewPager.setCurrentItem(1, false);
        if (mIndicator != null) mIndicator.onPageChanged(count, 0);
        postLoop();
    }

    private void postLoop() {
        removeCallbacks(mLoopTask);
        if (mAttached && mAdapter != null && mAdapter.getRealCount() > 1) postDelayed(mLoopTask, LOOP_TIME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        postLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        removeCallbacks(mLoopTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mViewPager != null) postLoop();
    }
}

// Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout: pull to refresh / load more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child (from XML). Pulling it down at its top past the header's height and letting go refreshes
 * ({@link RefreshListenerAdapter#onRefresh}) until {@link #finishRefreshing()}; pulling it up at its bottom past the
 * footer's height loads more ({@link RefreshListenerAdapter#onLoadMore}) until {@link #finishLoadmore()}. The child
 * moves with the pull (half the finger's travel, at most twice the header / footer height).
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private IHeaderView mHeader;
    private IBottomView mBottom;
    private RefreshListenerAdapter mListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private int mState = IDLE;
    private final int mTouchSlop;
    private float mDownY;
    private float mOffset;

    public TwinklingRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        if (header == null) return;
        View v = header.getView();
        v.setVisibility(INVISIBLE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottom) {
        if (mBottom != null) removeView(mBottom.getView());
        mBottom = bottom;
        if (bottom == null) return;
        View v = bottom.getView();
        v.setVisibility(INVISIBLE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void finishRefreshing() {
        if (mState != REFRESHING) return;
        if (mHeader != null) mHeader.onFinish();
        settle();
    }

    public void finishLoadmore() {
        if (mState != LOADING) return;
        if (mBottom != null) mBottom.onFinish();
        settle();
    }

    // ---- touch ----

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mBottom == null || child != mBottom.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING || mState == LOADING) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mState = IDLE;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING || mState == LOADING) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mState = IDLE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == IDLE && !startPull(ev.getY())) return true;
                pull(ev.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == PULL_DOWN || mState == PULL_UP) release();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved past the slop towards a side the content can't scroll to any more. */
    private boolean startPull(float y) {
        View content = content();
        float dy = y - mDownY;
        // With no header (or footer) set, a pull never starts in this stub; TwinklingRefreshLayout
        // falls back to a default header and footer.
        if (dy > mTouchSlop && mEnableRefresh && mHeader != null
                && (content == null || !content.canScrollVertically(-1))) {
            mState = PULL_DOWN;
            mDownY = y;
            return true;
        }
        if (dy < -mTouchSlop && mEnableLoadmore && mBottom != null
                && (content == null || !content.canScrollVertically(1))) {
            mState = PULL_UP;
            mDownY = y;
            return true;
        }
        return false;
    }

    private void pull(float dy) {
        if (mState == PULL_DOWN) {
            float h = mHeader.getView().getHeight();
            mOffset = Math.max(0f, Math.min(dy / 2f, 2 * h));
            move(mOffset);
            if (h > 0) mHeader.onPullingDown(mOffset / h, 2 * h, h);
        } else {
            float h = mBottom.getView().getHeight();
            mOffset = Math.max(0f, Math.min(-dy / 2f, 2 * h));
            move(-mOffset);
            if (h > 0) mBottom.onPullingUp(mOffset / h, 2 * h, h);
        }
    }

    private void release() {
        if (mState == PULL_DOWN) {
            float h = mHeader.getView().getHeight();
            if (h > 0 && mOffset >= h) {
                mState = REFRESHING;
                animateTo(h);
                mHeader.startAnim(2 * h, h);
                if (mListener != null) mListener.onRefresh(this);
            } else {
                mHeader.onPullReleasing(h > 0 ? mOffset / h : 0f, 2 * h, h);
                settle();
            }
        } else {
            float h = mBottom.getView().getHeight();
            if (h > 0 && mOffset >= h) {
                mState = LOADING;
                animateTo(-h);
                mBottom.startAnim(2 * h, h);
                if (mListener != null) mListener.onLoadMore(this);
            } else {
                mBottom.onPullReleasing(h > 0 ? mOffset / h : 0f, 2 * h, h);
                settle();
            }
        }
    }

    /** Content moved by {@code y} (down > 0); header / footer follow it into the gap. */
    private void move(float y) {
        View content = content();
        if (content != null) content.setTranslationY(y);
        if (mHeader != null) {
            View hv = mHeader.getView();
            hv.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
            hv.setTranslationY(y - hv.getHeight());
        }
        if (mBottom != null) {
            View bv = mBottom.getView();
            bv.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
            bv.setTranslationY(y + bv.getHeight());
        }
    }

    private void animateTo(float y) {
        View content = content();
        if (content == null) {
            move(y);
            return;
        }
        content.animate().translationY(y).setDuration(200L)
                .setUpdateListener(a -> move(content.getTranslationY()))
                .withEndAction(() -> move(y)).start();
    }

    private void settle() {
        mState = IDLE;
        mOffset = 0f;
        View content = content();
        if (content != null) content.animate().cancel();
        move(0f);
        if (mHeader != null) mHeader.reset();
        if (mBottom != null) mBottom.reset();
    }
}

// Stand-in for PanelSwitchHelper's com.effective.android.panel.view.PanelSwitchLayout: content with panels below it.
package com.effective.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.effective.android.panel.view.panel.PanelContainer;

/**
 * The content fills this layout; the PanelContainer sits just below it, panelHeight tall. Opening a panel lifts both
 * by the panel's height ({@link #lift}); the content's scroll view may move less than that.
 */
public class PanelSwitchLayout extends LinearLayout {

    private View mContent;
    private PanelContainer mPanelContainer;
    private int mPanelHeight;

    public PanelSwitchLayout(Context context) {
        super(context);
    }

    public PanelSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PanelContainer) {
                mPanelContainer = (PanelContainer) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
    }

    public View getContentContainer() {
        return mContent;
    }

    public PanelContainer getPanelContainer() {
        return mPanelContainer;
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    public void setPanelHeight(int panelHeight) {
        if (mPanelHeight == panelHeight) return;
        mPanelHeight = panelHeight;
        requestLayout();
    }

    /**
     * Lifts content and panels by {@code lift} px; the content's child {@code scrollViewId} moves up
     * {@code scrollDistance} only (0..lift).
     */
    public void lift(int lift, int scrollViewId, int scrollDistance) {
        if (mContent != null) {
            mContent.setTranslationY(-lift);
            View scrollView = scrollViewId == NO_ID ? null : mContent.findViewById(scrollViewId);
            if (scrollView != null && scrollView != mContent) {
                scrollView.setTranslationY(lift - Math.max(0, Math.min(scrollDistance, lift)));
            }
        }
        if (mPanelContainer != null) mPanelContainer.setTranslationY(-lift);
    }

    /**
     * This stub only measures and places the content and the panel container, and moves them when
     * lift is called. The library's PanelSwitchLayout also follows the soft keyboard's visibility
     * and height itself, which this stub does not.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(exactWidth, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) height = mContent.getMeasuredHeight();
        }
        if (mPanelContainer != null) {
            mPanelContainer.measure(exactWidth, MeasureSpec.makeMeasureSpec(mPanelHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) mContent.layout(0, 0, width, height);
        if (mPanelContainer != null) mPanelContainer.layout(0, height, width, height + mPanelHeight);
    }
}

// Stand-in for PanelSwitchHelper's com.effective.android.panel.view.panel.PanelContainer: holds the PanelViews.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Shows at most one of its PanelViews. */
public class PanelContainer extends FrameLayout {

    public PanelContainer(Context context) {
        this(context, null, 0);
    }

    public PanelContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showPanel(null);
    }

    public List<PanelView> getPanels() {
        List<PanelView> panels = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PanelView) panels.add((PanelView) child);
        }
        return panels;
    }

    /** Shows {@code panel} only (null: none). */
    public void showPanel(PanelView panel) {
        for (PanelView p : getPanels()) p.setVisibility(p == panel ? VISIBLE : GONE);
    }
}

// Stand-in for PanelSwitchHelper's com.effective.android.panel.view.panel.PanelView: a panel (e.g. emoji) in a PanelContainer.
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Its trigger view comes from the XML attribute {@code app:panel_triggerView="@id/..."} (declared in
 * res/values/attrs_stubs.xml).
 */
public class PanelView extends FrameLayout implements IPanelView {

    private int triggerViewId = NO_ID;

    public PanelView(Context context) {
        this(context, null, 0);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only panel_triggerView is read here; PanelSwitchHelper's PanelView also inflates the
        // layout named by app:panel_layout into itself, which this stub skips.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("panel_triggerView".equals(attrs.getAttributeName(i))) {
                    triggerViewId = attrs.getAttributeResourceValue(i, NO_ID);
                }
            }
        }
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }
}

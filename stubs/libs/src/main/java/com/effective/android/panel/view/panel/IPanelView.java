// Stand-in for PanelSwitchHelper's com.effective.android.panel.view.panel.IPanelView: a panel opened by a trigger view.
package com.effective.android.panel.view.panel;

public interface IPanelView {

    /** Id of the view whose click opens this panel (View.NO_ID = none). */
    int getBindingTriggerViewId();
}

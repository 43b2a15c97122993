// Stand-in for PanelSwitchHelper's com.effective.android.panel.view.content.LinearContentContainer: the chat content.
package com.effective.android.panel.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The content above the panels (the list and the input bar); its first EditText is the input. */
public class LinearContentContainer extends LinearLayout {

    public LinearContentContainer(Context context) {
        super(context);
    }

    public LinearContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

// Stand-in for XPopup's com.lxj.xpopup.util.XPopupUtils: the status bar height of a window.
package com.lxj.xpopup.util;

import android.content.res.Resources;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class XPopupUtils {

    private XPopupUtils() {
    }

    /** The status bar height over {@code window}: from its insets, else the platform's status_bar_height. */
    public static int getStatusBarHeight(Window window) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(window.getDecorView());
        if (insets != null) {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            if (top > 0) return top;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

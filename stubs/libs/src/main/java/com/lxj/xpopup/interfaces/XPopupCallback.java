// Stand-in for XPopup's com.lxj.xpopup.interfaces.XPopupCallback: a popup's life events.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {

    /** The popup's content was built (after its onCreate). */
    void onCreated(BasePopupView popupView);

    /** The popup is showing (after its onShow). */
    void onShow(BasePopupView popupView);

    /** The popup was taken off the screen (after its onDismiss). */
    void onDismiss(BasePopupView popupView);
}

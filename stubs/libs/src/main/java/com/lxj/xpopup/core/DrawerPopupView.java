// Stand-in for XPopup's com.lxj.xpopup.core.DrawerPopupView: a popup that slides in from a side edge.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lxj.xpopup.enums.PopupPosition;

/** Full height at the left edge, or the right one with popupPosition(Right), wrapping its content's width. */
public class DrawerPopupView extends BasePopupView {

    public DrawerPopupView(Context context) {
        super(context);
    }

    private boolean right() {
        return popupInfo.popupPosition == PopupPosition.Right;
    }

    @Override
    int gravity() {
        return (right() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
    }

    @Override
    int defaultHeight() {
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    Animation showAnimation() {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, right() ? 1f : -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(250L);
        return a;
    }
}

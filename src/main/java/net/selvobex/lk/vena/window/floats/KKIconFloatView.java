/*
 * Builds the floating icon from three children stacked in a FrameLayout: the icon filling the
 * view, a level label pinned bottom-centre, and a 10 dp dot pinned top-end. setIcon sets the label
 * and the icon's own transparency. setClickFloat stores the Runnable that clickFloat later runs.
 * onInvalidate sets the alpha of the whole view from the touch state. The label and dot both start
 * hidden, and the only way to reach the dot is through readIcon.
 */
package net.selvobex.lk.vena.window.floats;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import net.selvobex.lk.vena.R;

/**
 * The floating icon: a round icon with the user's level under it and a red dot. A tap runs the
 * click callback; while no finger is on it the icon is dimmed.
 */
public class KKIconFloatView extends KKFloatView {

    private final ImageView mIcon;
    private final TextView mLevel;
    private final View mReadIcon;
    /**
     * Stays null until setClickFloat is called, so a tap before then does nothing.
     */
    private Runnable mClickFloat;

    public KKIconFloatView(Context context) {
        super(context);
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIcon.setImageResource(R.drawable.lk_float_icon);
        addView(mIcon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLevel = new TextView(context);
        mLevel.setTextColor(Color.WHITE);
        mLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mLevel.setBackgroundResource(R.drawable.lk_float_level_bg);
        mLevel.setGravity(Gravity.CENTER);
        mLevel.setVisibility(View.GONE);
        addView(mLevel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mReadIcon = new View(context);
        mReadIcon.setBackgroundResource(R.drawable.lk_float_red_dot);
        mReadIcon.setVisibility(View.GONE);
        // dp2px converts to this device's pixels, so the dot keeps the same physical size on any
        // screen density.
        int dot = SizeUtils.dp2px(10);
        addView(mReadIcon, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        // Called once here so the view starts at the untouched alpha of 0.7 before the layout
        // first reports a touch.
        onInvalidate(false, false);
    }

    /**
     * @param vipIndex    VIP level, shown as "V1"...; 0 shows no level
     * @param yz          the second level value of the user, added to the label when above 0
     * @param isGray      draw the icon greyed out
     * @param isShowLevel show the level label
     */
    public void setIcon(int vipIndex, int yz, boolean isGray, boolean isShowLevel) {
        // Greying affects the icon alone. It is set before the early return, so it takes effect
        // even when the label ends up hidden.
        mIcon.setAlpha(isGray ? 0.5f : 1f);
        // Worked example: vipIndex 0 and yz 0 hide the label. vipIndex 0 and yz 3 still show it,
        // as the level string formatted with 0, then " 3". A false isShowLevel hides it whatever
        // the values.
        if (!isShowLevel || (vipIndex <= 0 && yz <= 0)) {
            mLevel.setVisibility(View.GONE);
            return;
        }
        String text = getContext().getString(R.string.lk_float_level, vipIndex);
        if (yz > 0) text = text + " " + yz;
        mLevel.setText(text);
        mLevel.setVisibility(View.VISIBLE);
    }

    public void setClickFloat(Runnable clickFloat) {
        mClickFloat = clickFloat;
    }

    /**
     * The red dot on the icon.
     */
    public View readIcon() {
        return mReadIcon;
    }

    @Override
    public void clickFloat() {
        if (mClickFloat != null) mClickFloat.run();
    }

    @Override
    public void onInvalidate(boolean isOnLeft, boolean isTouch) {
        // This alpha covers the whole view, label and dot included. It multiplies with the icon's
        // own 0.5 when the icon is grey, so a grey, untouched icon draws at 0.35.
        setAlpha(isTouch ? 1f : 0.7f);
    }
}

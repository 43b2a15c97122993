/*
 * Builds a tab's views in code: a centred vertical column holding a 24dp icon and an 11sp
 * single-line title, plus an 8dp oval dot overlaid near the icon. Setters return the tab, so it
 * can be configured in one chain before it goes to BottomBar.addItem. The dot starts hidden and
 * the tab starts unselected, with title colours taken from the tab colour resources.
 */
package net.selvobex.lk.vena.funds.components.bottom_bar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import net.selvobex.lk.vena.R;

/**
 * One tab of a BottomBar: icon over title, with a red dot for unread content. Selection is passed
 * to the icon (state-list drawables follow it) and colours the title.
 */
public class BottomBarTab extends FrameLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final View mUnreadDot;

    public BottomBarTab(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);

        int iconSize = dp(24);
        mIcon = new ImageView(context);
        // Scales the icon to fit the 24dp box, keeping its aspect ratio.
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        column.addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The column fills the tab and centres its contents both ways.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(ContextCompat.getColor(context, R.color.g_base_tab_unread));
        mUnreadDot = new View(context);
        mUnreadDot.setBackground(dot);
        mUnreadDot.setVisibility(GONE);
        // With CENTER_HORIZONTAL, FrameLayout centres the dot and then shifts it by leftMargin, so
        // the dot's centre lands 14dp (12dp half icon plus 2dp) right of the tab's centre.
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Beside the icon's top-right corner.
        dotParams.leftMargin = iconSize / 2 + dp(2);
        dotParams.topMargin = dp(4);
        addView(mUnreadDot, dotParams);

        // Sets the unselected title colour from the start; without it the title keeps the TextView
        // default colour until the first selection change.
        setSelected(false);
    }

    private int dp(float value) {
        // Truncates to int, e.g. dp(2) at density 2.75 is 5.5 and becomes 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public BottomBarTab setIconRes(@DrawableRes int iconRes) {
        mIcon.setImageResource(iconRes);
        return this;
    }

    public BottomBarTab setTitleRes(@StringRes int titleRes) {
        mTitle.setText(titleRes);
        return this;
    }

    public BottomBarTab setUnreadCountVisible(boolean visible) {
        mUnreadDot.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        // super also passes the state to the child views. The title colour is set here from colour
        // resources on every change.
        super.setSelected(selected);
        mTitle.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.g_base_tab_selected : R.color.g_base_tab_normal));
    }
}

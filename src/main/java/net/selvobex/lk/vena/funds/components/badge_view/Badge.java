/*
 * Fluent contract for a numeric badge. Each setter changes one drawing property and returns a
 * Badge, so calls chain before or after bindTarget.
 */
package net.selvobex.lk.vena.funds.components.badge_view;

import android.view.View;

/**
 * A count drawn over a target view. The setters return the badge, so a badge is built in one
 * chain; sizes are dp when {@code isDpValue}, else px.
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNumber);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    /** A combination of Gravity.START/END/LEFT/RIGHT/CENTER_HORIZONTAL with TOP/BOTTOM/CENTER_VERTICAL. */
    Badge setBadgeGravity(int gravity);

    /**
     * QBadgeView passes this straight to Paint.setColor, so it is a colour value, not a resource
     * id.
     */
    Badge setBadgeBackgroundColor(int color);

    /** Draws the badge over target's area; target must already be in a ViewGroup. */
    Badge bindTarget(View target);

    /** Removes the badge from the target; animation is not supported, so both forms hide at once. */
    void hide(boolean animate);
}

// Stand-in for Banner's com.youth.banner.indicator.Indicator: what a banner tells its page indicator.
package com.youth.banner.indicator;

import android.view.View;

import com.youth.banner.constant.IndicatorConfig;

/**
 * The library's Indicator also receives onPageScrolled and onPageScrollStateChanged; this stub
 * only gets selected pages.
 */
public interface Indicator {

    View getIndicatorView();

    IndicatorConfig getIndicatorConfig();

    /** The number of real pages changed (or was first set), with the selected one. */
    void onPageChanged(int count, int currentPosition);

    /** Real page {@code position} was selected. */
    void onPageSelected(int position);
}

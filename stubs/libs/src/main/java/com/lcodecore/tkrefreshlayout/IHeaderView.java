// Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.IHeaderView: the pull-down (refresh) header.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    /** Pulled down: fraction = pulled / header height, up to maxHeadHeight. */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** Released short of the refresh height; springs back. */
    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    /** Refreshing started. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Refreshing finished. */
    void onFinish();

    /** Back at rest. */
    void reset();
}

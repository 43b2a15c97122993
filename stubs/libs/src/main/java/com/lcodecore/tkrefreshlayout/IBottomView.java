// Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.IBottomView: the pull-up (load more) footer.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {

    View getView();

    /** Pulled up: fraction = pulled / footer height, up to maxBottomHeight. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading more started. */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** Released short of the load height; springs back. */
    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    /** Loading finished. */
    void onFinish();

    /** Back at rest. */
    void reset();
}

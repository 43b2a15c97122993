// Stand-in for TwinklingRefreshLayout's com.lcodecore.tkrefreshlayout.header.SinaRefreshView: arrow + text refresh header.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * An arrow that turns when the pull is far enough, a loading icon while refreshing, and a text: pullDownStr,
 * releaseRefreshStr, refreshingStr. {@link #getLayout()} may give a layout holding ImageViews iv_arrow and iv_loading
 * and a TextView tv; by default (0) those views are built in code.
 */
public class SinaRefreshView extends FrameLayout implements IHeaderView {

    /**
     * The default texts are English here, while the library's SinaRefreshView starts with Chinese
     * ones, so screens that keep the defaults show different text.
     */
    private String pullDownStr = "Pull down to refresh";
    private String releaseRefreshStr = "Release to refresh";
    private String refreshingStr = "Refreshing...";
    private ImageView refreshArrow;
    private ImageView loadingView;
    private TextView refreshTextView;

    public SinaRefreshView(Context context) {
        this(context, null, 0);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinaRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layout = getLayout();
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            refreshArrow = findViewById(id("iv_arrow"));
            loadingView = findViewById(id("iv_loading"));
            refreshTextView = findViewById(id("tv"));
        }
        if (refreshArrow == null || loadingView == null || refreshTextView == null) buildViews(context);
        reset();
    }

    /** The header's layout (0 = built in code). */
    protected int getLayout() {
        return 0;
    }

    public String getPullDownStr() {
        return pullDownStr;
    }

    public void setPullDownStr(String pullDownStr) {
        this.pullDownStr = pullDownStr;
        reset();
    }

    public String getReleaseRefreshStr() {
        return releaseRefreshStr;
    }

    public void setReleaseRefreshStr(String releaseRefreshStr) {
        this.releaseRefreshStr = releaseRefreshStr;
    }

    public String getRefreshingStr() {
        return refreshingStr;
    }

    public void setRefreshingStr(String refreshingStr) {
        this.refreshingStr = refreshingStr;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        refreshTextView.setText(fraction < 1f ? pullDownStr : releaseRefreshStr);
        refreshArrow.setRotation(fraction < 1f ? 0f : 180f);
        refreshArrow.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        if (fraction < 1f) {
            refreshTextView.setText(pullDownStr);
            refreshArrow.setRotation(0f);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        refreshTextView.setText(refreshingStr);
        refreshArrow.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        Drawable d = loadingView.getDrawable();
        if (d instanceof Animatable) ((Animatable) d).start();
    }

    /**
     * This only stops the loading icon. In TwinklingRefreshLayout, onFinish takes an
     * OnAnimEndListener, and the header calls it back when its finish animation ends.
     */
    @Override
    public void onFinish() {
        Drawable d = loadingView.getDrawable();
        if (d instanceof Animatable) ((Animatable) d).stop();
    }

    @Override
    public void reset() {
        if (refreshTextView == null) return;
        refreshArrow.setRotation(0f);
        refreshArrow.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        refreshTextView.setText(pullDownStr);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private void buildViews(Context context) {
        removeAllViews();
        int dp = Math.round(getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        refreshArrow = new ImageView(context);
        refreshArrow.setImageResource(android.R.drawable.arrow_down_float);
        loadingView = new ImageView(context);
        loadingView.setImageResource(android.R.drawable.ic_popup_sync);
        refreshTextView = new TextView(context);
        refreshTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        refreshTextView.setPadding(8 * dp, 0, 0, 0);
        row.addView(refreshArrow, new LinearLayout.LayoutParams(16 * dp, 16 * dp));
        row.addView(loadingView, new LinearLayout.LayoutParams(16 * dp, 16 * dp));
        row.addView(refreshTextView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 48 * dp));
    }
}

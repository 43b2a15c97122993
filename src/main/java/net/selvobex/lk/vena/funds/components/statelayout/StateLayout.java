/*
 * Extends LoadingLayout by hooking onStateViewAdded: every state view the base inflates is
 * recorded and gets either the state background colour or none, depending on noBackground.
 * Changing noBackground re-applies it to every recorded view, so the flag can be set before or
 * after states appear. A Kotlin retry action is adapted to the base class's Runnable listener.
 */
package net.selvobex.lk.vena.funds.components.statelayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The loading / empty / error state view of the service and profile pages: a LoadingLayout whose
 * retry is a Kotlin action and whose state views can drop their background, so the page behind
 * shows through.
 */
public class StateLayout extends LoadingLayout {

    /**
     * Grows with each inflation; views replaced through setLoading or setEmpty stay in the list.
     */
    private final List<View> mStateViews = new ArrayList<>();

    private boolean noBackground = false;

    private Function0<Unit> mRetryAction;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean getNoBackground() {
        return noBackground;
    }

    public void setNoBackground(boolean noBackground) {
        this.noBackground = noBackground;
        for (View stateView : mStateViews) {
            applyBackground(stateView);
        }
    }

    public Function0<Unit> getMRetryAction() {
        return mRetryAction;
    }

    public void setMRetryAction(Function0<Unit> retryAction) {
        mRetryAction = retryAction;
        // A null action clears the base listener, so retry taps then do nothing.
        setRetryListener(retryAction == null ? null : retryAction::invoke);
    }

    /** Like setErrorText, but an empty message keeps the default error text. */
    public void setErrorTextEx(String errorText) {
        // A null or empty message falls back to the resource text, e.g. setErrorTextEx("") shows
        // g_base_state_error.
        setErrorText(TextUtils.isEmpty(errorText) ? getContext().getString(R.string.g_base_state_error) : errorText);
    }

    @Override
    protected void onStateViewAdded(View stateView) {
        // Called by the base right after a state view is inflated and added, so the background is
        // set before the view is first shown.
        mStateViews.add(stateView);
        applyBackground(stateView);
    }

    private void applyBackground(View stateView) {
        if (noBackground) {
            stateView.setBackground(null);
        } else {
            stateView.setBackgroundResource(R.color.g_base_state_bg);
        }
    }
}

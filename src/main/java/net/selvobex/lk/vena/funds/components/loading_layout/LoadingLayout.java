/*
 * Children inflated from XML are recorded as content in onFinishInflate. State views are inflated
 * lazily on the first showLoading, showEmpty or showError and added on top as full-size, hidden,
 * clickable children. Every show call goes through show(), which toggles the content and all
 * existing state views in one pass, leaving one of them visible. Texts and the retry listener are
 * kept in fields and can be set before the views exist. They are applied when the view is shown,
 * or at once if it already exists.
 */
package net.selvobex.lk.vena.funds.components.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import net.selvobex.lk.vena.R;

import java.util.ArrayList;
import java.util.List;

/**
 * State view: the children declared in XML are the content; loading, empty and error views are
 * inflated on first use and laid over them. Showing a state hides every other one (and the
 * content); showContent() hides all state views again. The empty / error text goes into the
 * state view's R.id.g_base_state_text, retry is R.id.g_base_state_retry in the error view.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Fixed at inflation: views added later from code never count as content and are not hidden by
     * states.
     */
    private final List<View> mContentViews = new ArrayList<>();

    /**
     * The error layout has no setter and is always g_base_state_error.
     */
    private int mLoadingLayoutId = R.layout.g_base_state_loading;
    private int mEmptyLayoutId = R.layout.g_base_state_empty;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    private String mEmptyText;
    private String mErrorText;

    private Runnable mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEmptyText = context.getString(R.string.g_base_no_msg);
        mErrorText = context.getString(R.string.g_base_state_error);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called only when inflated from XML, before any state view exists. A LoadingLayout built
        // in code has an empty content list, so showContent then only hides the state views.
        for (int i = 0; i < getChildCount(); i++) {
            mContentViews.add(getChildAt(i));
        }
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = addStateView(mLoadingLayoutId);
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = addStateView(mEmptyLayoutId);
        }
        // Re-applied on every show, which also covers a view swapped in by setEmpty.
        setStateText(mEmptyView, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = addStateView(R.layout.g_base_state_error);
            // Wired once, at inflation. The listener is read at click time, so setting it before
            // or after works; a layout without the retry id has no retry.
            View retry = mErrorView.findViewById(R.id.g_base_state_retry);
            if (retry != null) {
                retry.setOnClickListener(v -> {
                    if (mRetryListener != null) {
                        mRetryListener.run();
                    }
                });
            }
        }
        setStateText(mErrorView, mErrorText);
        show(mErrorView);
    }

    public void showContent() {
        show(null);
    }

    /** A custom loading layout; replaces the one already inflated, if any. */
    public void setLoading(@LayoutRes int layoutId) {
        mLoadingLayoutId = layoutId;
        // If the old view was never inflated, nothing is inflated now; the new id is used on the
        // first show.
        mLoadingView = replaceStateView(mLoadingView, layoutId);
    }

    /** A custom empty layout; replaces the one already inflated, if any. */
    public void setEmpty(@LayoutRes int layoutId) {
        mEmptyLayoutId = layoutId;
        mEmptyView = replaceStateView(mEmptyView, layoutId);
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String emptyText) {
        mEmptyText = emptyText;
        if (mEmptyView != null) {
            setStateText(mEmptyView, emptyText);
        }
    }

    public void setEmptyText(String emptyText) {
        setMEmptyText(emptyText);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String errorText) {
        mErrorText = errorText;
        if (mErrorView != null) {
            setStateText(mErrorView, errorText);
        }
    }

    public void setErrorText(String errorText) {
        setMErrorText(errorText);
    }

    public Runnable getMRetryListener() {
        return mRetryListener;
    }

    /** Runs when the error view's retry button is tapped. */
    public void setMRetryListener(Runnable retryListener) {
        mRetryListener = retryListener;
    }

    public void setRetryListener(Runnable retryListener) {
        mRetryListener = retryListener;
    }

    /** Called for each state view that is added, so a subclass can style it. */
    protected void onStateViewAdded(View stateView) {
    }

    private View addStateView(@LayoutRes int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // A state view takes the touches, so content underneath can't be used while it shows.
        view.setClickable(true);
        // Hidden until show() picks it; added last, so it sits above the content.
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onStateViewAdded(view);
        return view;
    }

    private View replaceStateView(View old, @LayoutRes int layoutId) {
        if (old == null) {
            return null;
        }
        // Visibility carries over, so replacing the visible state view keeps that state on screen;
        // the content is left as it is.
        boolean shown = old.getVisibility() == VISIBLE;
        removeView(old);
        View view = addStateView(layoutId);
        if (shown) {
            view.setVisibility(VISIBLE);
        }
        return view;
    }

    /**
     * null means content: the content is visible and every state is gone. For example,
     * show(mErrorView) hides the content, loading and empty views and shows the error view.
     */
    private void show(View stateView) {
        for (View content : mContentViews) {
            content.setVisibility(stateView == null ? VISIBLE : GONE);
        }
        View[] states = {mLoadingView, mEmptyView, mErrorView};
        for (View state : states) {
            if (state != null) {
                state.setVisibility(state == stateView ? VISIBLE : GONE);
            }
        }
    }

    private static void setStateText(View stateView, String text) {
        // A state layout without g_base_state_text gets no text.
        TextView textView = stateView.findViewById(R.id.g_base_state_text);
        if (textView != null) {
            textView.setText(text);
        }
    }
}

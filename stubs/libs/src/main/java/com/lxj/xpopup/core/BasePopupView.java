// Stand-in for XPopup's com.lxj.xpopup.core.BasePopupView: a popup in its own full-screen window over the activity.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The popup is a full-size layer shown over the activity in its own window (a full-screen, transparent dialog, so it
 * also covers the activity's dialogs); its shadow (or blurred snapshot of the page) background takes the touches.
 * The content, inflated from {@link #getImplLayoutId()} before {@link #onCreate()}, sits in a container sized by
 * {@link #getPopupWidth()} / {@link #getPopupHeight()} (0 = the kind's default) and capped by {@link #getMaxWidth()} /
 * {@link #getMaxHeight()} (0 = no cap); Center, Bottom and Drawer place it. Back and a touch outside the content
 * dismiss it when the builder allows; the keyboard height is reported to {@link #onKeyboardHeightChange(int)}.
 * hasStatusBar(false) / hasNavigationBar(false) hide those bars over the popup. It closes when its activity is
 * destroyed.
 */
public class BasePopupView extends FrameLayout {

    private static final String TAG = "BasePopupView";

    /** The options XPopup.Builder set. */
    public PopupInfo popupInfo = new PopupInfo();

    private final FrameLayout mContainer;
    private Activity mActivity;
    private Dialog mDialog;
    private final LifecycleEventObserver mHostObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) dismiss();
    };
    private boolean mCreated;
    private boolean mShowing;
    private int mKeyboardHeight;

    public BasePopupView(Context context) {
        super(context);
        mContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(cap(widthMeasureSpec, getMaxWidth()), cap(heightMeasureSpec, getMaxHeight()));
            }
        };
        mContainer.setClickable(true);
        addView(mContainer);
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            int height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            if (height != mKeyboardHeight) {
                mKeyboardHeight = height;
                if (popupInfo.moveUpToKeyboard) moveUpToKeyboard(height);
                onKeyboardHeightChange(height);
            }
            return insets;
        });
    }

    // ---- what a popup kind or a subclass gives ----

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    /** Builds the content into {@code container}: by default inflates {@link #getImplLayoutId()}. */
    protected View onCreateImplView(ViewGroup container) {
        int id = getImplLayoutId();
        return id == 0 ? null : LayoutInflater.from(getContext()).inflate(id, container, false);
    }

    /** The content is built (once, or again after a dismiss when destroy-on-dismiss is set). */
    protected void onCreate() {
    }

    /** The popup is on screen. */
    protected void onShow() {
    }

    /** The popup was taken off the screen. */
    protected void onDismiss() {
    }

    /** The soft keyboard's height changed (0 = closed). */
    protected void onKeyboardHeightChange(int height) {
    }

    int gravity() {
        return android.view.Gravity.CENTER;
    }

    int defaultWidth() {
        return LayoutParams.WRAP_CONTENT;
    }

    int defaultHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    Animation showAnimation() {
        return null;
    }

    // ---- showing ----

    public BasePopupView show() {
        if (mShowing) return this;
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "no running activity to show the popup over");
            return this;
        }
        mActivity = activity;
        if (!mCreated) {
            mContainer.removeAllViews();
            View content = onCreateImplView(mContainer);
            if (content != null) mContainer.addView(content);
            mCreated = true;
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated(this);
        }
        int width = getPopupWidth() > 0 ? getPopupWidth() : defaultWidth();
        int height = getPopupHeight() > 0 ? getPopupHeight() : defaultHeight();
        mContainer.setLayoutParams(new LayoutParams(width, height, gravity()));
        mContainer.setTranslationY(0f);
        setBackground(background(activity.findViewById(android.R.id.content)));
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (popupInfo.dismissOnBackPressed) BasePopupView.this.dismiss();
            }
        };
        mDialog.setCancelable(false);
        mDialog.setContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
            bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            if (!popupInfo.hasStatusBar) bars.hide(WindowInsetsCompat.Type.statusBars());
            if (!popupInfo.hasNavigationBar) bars.hide(WindowInsetsCompat.Type.navigationBars());
        }
        mShowing = true;
        mDialog.show();
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(mHostObserver);
        }
        ViewCompat.requestApplyInsets(this);
        Animation animation = showAnimation();
        if (animation != null) mContainer.startAnimation(animation);
        post(() -> {
            if (!mShowing) return;
            onShow();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
            if (popupInfo.autoOpenSoftInput) openSoftInput();
        });
        return this;
    }

    public void dismiss() {
        if (!mShowing) return;
        mShowing = false;
        View focused = findFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        if (mActivity instanceof LifecycleOwner) {
            ((LifecycleOwner) mActivity).getLifecycle().removeObserver(mHostObserver);
        }
        mContainer.clearAnimation();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (popupInfo.isDestroyOnDismiss) {
            mContainer.removeAllViews();
            mCreated = false;
        }
        mKeyboardHeight = 0;
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
    }

    public boolean isShow() {
        return mShowing;
    }

    /** The activity the popup shows over (null before it found one). */
    public Activity getActivity() {
        return mActivity != null ? mActivity : findActivity(getContext());
    }

    /** The window of that activity. */
    public Window getHostWindow() {
        Activity activity = getActivity();
        return activity == null ? null : activity.getWindow();
    }

    // ---- input ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) {
            Rect r = new Rect();
            mContainer.getHitRect(r);
            if (!r.contains((int) event.getX(), (int) event.getY())) dismiss();
        }
        return true;
    }

    // ---- helpers ----

    private static int cap(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return size > max ? MeasureSpec.makeMeasureSpec(max, mode) : spec;
    }

    private void moveUpToKeyboard(int keyboardHeight) {
        int overlap = mContainer.getBottom() - (getHeight() - keyboardHeight);
        mContainer.setTranslationY(keyboardHeight > 0 && overlap > 0 ? -overlap : 0f);
    }

    private void openSoftInput() {
        EditText input = firstEditText(mContainer);
        if (input == null) return;
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Shadow colour, over a blurred snapshot of the page when blur is asked for. */
    private Drawable background(ViewGroup root) {
        Drawable shadow = popupInfo.hasShadowBg || popupInfo.hasBlurBg ? new ColorDrawable(popupInfo.shadowBgColor) : null;
        if (!popupInfo.hasBlurBg || root == null || root.getWidth() <= 0 || root.getHeight() <= 0) return shadow;
        int w = Math.max(1, root.getWidth() / 8);
        int h = Math.max(1, root.getHeight() / 8);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(w / (float) root.getWidth(), h / (float) root.getHeight());
        root.draw(canvas);
        BitmapDrawable blur = new BitmapDrawable(getResources(), small);
        blur.setFilterBitmap(true);
        return new LayerDrawable(new Drawable[]{blur, shadow});
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

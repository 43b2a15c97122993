/*
 * Builds styled toasts from one inflated layout: a frame with rounded corners and a fill colour,
 * an optional tinted icon, and the message text. Both public entry points lead to makeToast; the
 * info path first resolves its colours in custom. All settings are process-wide static fields that
 * Config copies in when apply() runs. The returned Toast has not been shown yet, so the caller
 * must call show(). When queueing is off, the last toast made is cancelled before a new one is
 * built.
 */
package net.selvobex.lk.vena.funds.components.toasty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import net.selvobex.lk.vena.R;

/**
 * Styled toasts: a rounded frame with an optional icon and the message. "info" uses the colours
 * set through {@link Config}, "normal" a plain dark frame without icon.
 */
public class Toasty {

    /**
     * ARGB literals used directly as colours, not as resource ids. They are the fill and text
     * colours of normal().
     */
    private static final int NORMAL_BG = 0xFF353A3E;
    private static final int NORMAL_TEXT = 0xFFFFFFFF;

    /**
     * Process-wide settings read by every later makeToast call. They change only through
     * Config.apply().
     */
    private static boolean tintIcon = true;
    private static boolean allowQueue = true;
    private static boolean isRTL = false;
    /**
     * A value of 0 means unset. custom() then falls back to the built-in info colours instead of
     * resolving a resource.
     */
    @ColorRes
    private static int infoTextColor = 0;
    @ColorRes
    private static int infoBgColor = 0;

    /**
     * Kept even while queueing is allowed, so turning the queue off later can still cancel the
     * last toast made.
     */
    private static Toast lastToast;

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, Toast.LENGTH_SHORT, true, null);
    }

    /**
     * The gravity and the two offsets travel as a three-element array in this order. custom()
     * reads them back by index.
     */
    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon,
                             int gravity, int xOffset, int yOffset) {
        return custom(context, message, duration, withIcon, new int[]{gravity, xOffset, yOffset});
    }

    public static Toast normal(Context context, CharSequence message) {
        return makeToast(context, message, Toast.LENGTH_SHORT, false, NORMAL_BG, NORMAL_TEXT);
    }

    private static Toast custom(Context context, CharSequence message, int duration, boolean withIcon, int[] gravity) {
        // A colour resource id of 0 is treated as unset here, since resolving 0 would fail.
        int bg = infoBgColor != 0 ? ContextCompat.getColor(context, infoBgColor) : ContextCompat.getColor(context, R.color.g_base_toast_info_bg);
        int text = infoTextColor != 0 ? ContextCompat.getColor(context, infoTextColor) : NORMAL_TEXT;
        Toast toast = makeToast(context, message, duration, withIcon, bg, text);
        if (gravity != null) {
            toast.setGravity(gravity[0], gravity[1], gravity[2]);
        }
        return toast;
    }

    @SuppressLint("InflateParams")
    private static Toast makeToast(Context context, CharSequence message, int duration, boolean withIcon,
                                   int bgColor, int textColor) {
        // The toast is built on the application context when one exists, while the view is still
        // inflated from the given context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        View layout = LayoutInflater.from(context).inflate(R.layout.g_base_toast_layout, null);
        ImageView icon = layout.findViewById(R.id.g_base_toast_icon);
        TextView text = layout.findViewById(R.id.g_base_toast_text);

        GradientDrawable frame = new GradientDrawable();
        // A radius of 24 dp converted to pixels. For example, at density 3.0 this gives 72 px.
        frame.setCornerRadius(context.getResources().getDisplayMetrics().density * 24);
        frame.setColor(bgColor);
        layout.setBackground(frame);

        if (withIcon) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.g_base_toast_info_icon);
            if (drawable != null && tintIcon) {
                // Drawables loaded from one resource share state, so the drawable is mutated first
                // to keep the tint from reaching other users of the same icon.
                drawable = drawable.mutate();
                drawable.setTint(textColor);
            }
            icon.setImageDrawable(drawable);
        } else {
            // GONE rather than INVISIBLE, so the text sits where the icon would have been.
            icon.setVisibility(View.GONE);
        }
        text.setText(message);
        text.setTextColor(textColor);
        if (isRTL) {
            layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Without the queue a new toast replaces the one still on screen.
        if (!allowQueue && lastToast != null) {
            lastToast.cancel();
        }
        Toast toast = new Toast(app);
        toast.setDuration(duration);
        toast.setView(layout);
        // Recorded before show(), so a toast that is made but never shown still counts as the one
        // to cancel.
        lastToast = toast;
        return toast;
    }

    /** Settings for every later toast; they take effect on {@link #apply()}. */
    public static class Config {
        /**
         * Each field starts as a copy of the current global value, so apply() rewrites only what
         * the setters changed.
         */
        private boolean tintIcon = Toasty.tintIcon;
        private boolean allowQueue = Toasty.allowQueue;
        private boolean isRTL = Toasty.isRTL;
        @ColorRes
        private int infoTextColor = Toasty.infoTextColor;
        @ColorRes
        private int infoBgColor = Toasty.infoBgColor;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public Config setRTL(boolean isRTL) {
            this.isRTL = isRTL;
            return this;
        }

        public Config setInfoTextColor(@ColorRes int infoTextColor) {
            this.infoTextColor = infoTextColor;
            return this;
        }

        public Config setInfoBgColor(@ColorRes int infoBgColor) {
            this.infoBgColor = infoBgColor;
            return this;
        }

        /**
         * Copies all five values at once. Toasts built earlier keep the colours they were given.
         */
        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.allowQueue = allowQueue;
            Toasty.isRTL = isRTL;
            Toasty.infoTextColor = infoTextColor;
            Toasty.infoBgColor = infoBgColor;
        }
    }
}

/*
 * Styles parts of a fixed text. The span bounds live in mStart and mEnd, which first sets and
 * every styling call reuses until the next first.
 */
package net.selvobex.lk.vena.funds.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * A text whose parts are styled in a chain: first(part) selects the first place of part, then
 * textColor / bold style the selection. Nothing is styled while no part is selected.
 */
public class JssSpannableString extends SpannableString {

    private final Context mContext;
    private int mStart = -1;
    private int mEnd = -1;

    public JssSpannableString(Context context, CharSequence source) {
        super(source);
        this.mContext = context;
    }

    /**
     * Only the first match counts: in "10 of 10", first("10") selects 0 to 2. A null, empty or
     * absent part sets both bounds to -1.
     */
    public JssSpannableString first(String text) {
        int index = text == null || text.isEmpty() ? -1 : toString().indexOf(text);
        mStart = index;
        mEnd = index < 0 ? -1 : index + text.length();
        return this;
    }

    /**
     * Each call adds a new span, so styling the same part twice stacks spans; the colour resource
     * is resolved with mContext.
     */
    public JssSpannableString textColor(@ColorRes int colorRes) {
        if (mStart >= 0) {
            setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, colorRes)), mStart, mEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public JssSpannableString bold() {
        if (mStart >= 0) {
            setSpan(new StyleSpan(Typeface.BOLD), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

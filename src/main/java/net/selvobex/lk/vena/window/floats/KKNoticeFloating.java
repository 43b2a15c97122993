/*
 * A notice card for the float window. A vertical LinearLayout with a padded background holds the
 * notice text above a right-aligned close label. setContent replaces the text. onCloseView stores
 * a Kotlin Function0 that the close label's click listener invokes, so Kotlin callers can pass a
 * lambda. The card ignores the window's tap and move callbacks, so the only way to close it is the
 * close label.
 */
package net.selvobex.lk.vena.window.floats;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.selvobex.lk.vena.R;

/**
 * A floating notice card: the notice text and a close button, which runs the onCloseView callback.
 */
public class KKNoticeFloating extends KKFloatView {

    private final TextView mContent;
    /**
     * Stays null until onCloseView is called, so a click on close before then has no effect.
     */
    private Function0<Unit> mOnClose;

    public KKNoticeFloating(Context context) {
        super(context);
        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setBackgroundResource(R.drawable.lk_float_notice_bg);
        int pad = SizeUtils.dp2px(12);
        frame.setPadding(pad, pad, pad, pad);

        mContent = new TextView(context);
        mContent.setTextColor(Color.WHITE);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The cap is 80% of the shorter screen side, read once at construction, so the card fits
        // across in either orientation. On a 1080×2340 px screen the text wraps at 864 px.
        mContent.setMaxWidth((int) (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 0.8f));
        frame.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(context);
        close.setText(R.string.lk_float_notice_close);
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The left padding separates close from the card edge, and half the card padding above
        // sits it just under the text. A 12 dp pad gives 6 dp on top, with an odd pixel count
        // rounded down.
        close.setPadding(pad, pad / 2, 0, 0);
        close.setOnClickListener(v -> {
            if (mOnClose != null) mOnClose.invoke();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        frame.addView(close, closeParams);

        addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void onCloseView(Function0<Unit> onClose) {
        mOnClose = onClose;
    }

    /**
     * Empty on purpose: the card reacts only to taps on its close label.
     */
    @Override
    public void clickFloat() {
    }

    @Override
    public void onInvalidate(boolean isOnLeft, boolean isTouch) {
    }
}

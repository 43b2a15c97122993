/*
 * A text view that, after drawing as usual, lays out its current text again at the view's own
 * width and reports the resulting line count to an optional listener. The listener is set through
 * setLineCountChange and is called from onDraw. It therefore fires on each redraw, even when the
 * count has not changed, and never for null or empty text.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineTextView extends AppCompatTextView {
    private LineCountChange mLineCountChange;

    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn before any measuring, so it appears on screen whether or not a
        // listener is set.
        super.onDraw(canvas);
        final CharSequence charSequence = getText();
        final int width = getWidth();
        final TextPaint paint = getPaint();
        if (charSequence == null)
            return;
        final String txt = charSequence.toString();
        if (txt.isEmpty())
            return;
        // From API 23 the builder is used with its default spacing and alignment. Older releases
        // use the constructor with normal alignment and no font padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout staticLayout = StaticLayout.Builder.obtain(txt, 0, txt.length(), paint, width).build();
            int lineCount = staticLayout.getLineCount();
            if (mLineCountChange != null) {
                mLineCountChange.onChange(lineCount);
            }
        } else {
            StaticLayout staticLayout = new StaticLayout(txt, paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLetterSpacing(), false);

            int lineCount = staticLayout.getLineCount();
            if (mLineCountChange != null) {
                mLineCountChange.onChange(lineCount);
            }
        }
    }

    public void setLineCountChange(LineCountChange lineCountChange) {
        mLineCountChange = lineCountChange;
    }

    /**
     * This interface is package-private, so only classes in this package can implement it.
     */
    interface LineCountChange {
        void onChange(int lineCount);
    }
}

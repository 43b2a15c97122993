// Stand-in for SmartTable's com.bin.david.form.utils.DrawUtils: text measuring and drawing helpers.
package com.bin.david.form.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawUtils {

    private DrawUtils() {
    }

    /** The widest of {@code values} in {@code paint}. */
    public static int getMultiTextWidth(Paint paint, String[] values) {
        if (paint == null || values == null) return 0;
        float max = 0f;
        for (String v : values) max = Math.max(max, paint.measureText(v));
        return (int) Math.ceil(max);
    }

    /** The height of {@code values} as lines in {@code paint}. */
    public static int getMultiTextHeight(Paint paint, String[] values) {
        if (paint == null || values == null) return 0;
        return (int) Math.ceil(lineHeight(paint) * Math.max(1, values.length));
    }

    /** Draws the lines centred vertically in {@code rect}; x follows the paint's alignment inside the rect. */
    public static void drawMultiText(Canvas c, Paint paint, Rect rect, String[] values) {
        if (values.length == 0) return;
        float lineHeight = lineHeight(paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = rect.centerY() - lineHeight * values.length / 2f;
        float x;
        switch (paint.getTextAlign()) {
            case LEFT:
                x = rect.left;
                break;
            case RIGHT:
                x = rect.right;
                break;
            default:
                x = rect.centerX();
                break;
        }
        for (int i = 0; i < values.length; i++) {
            c.drawText(values[i], x, top + lineHeight * i - fm.ascent, paint);
        }
    }

    private static float lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}

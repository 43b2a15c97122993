// Stand-in for SmartTable's com.bin.david.form.data.format.draw.TextDrawFormat: cells as (multi-line) text.
package com.bin.david.form.data.format.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.utils.DrawUtils;

/** The cell's value text, one line per "\n", in the content style, aligned as the column says. */
public class TextDrawFormat<T> implements IDrawFormat<T> {

    @Override
    public int measureWidth(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextWidth(paint, getSplitString(column.format(position)));
    }

    @Override
    public int measureHeight(Column<T> column, int position, TableConfig config) {
        Paint paint = config.getPaint();
        config.getContentStyle().fillPaint(paint);
        return DrawUtils.getMultiTextHeight(paint, getSplitString(column.format(position)));
    }

    @Override
    public void draw(Canvas c, Rect rect, CellInfo<T> cellInfo, TableConfig config) {
        Paint paint = config.getPaint();
        setTextPaint(config, cellInfo, paint);
        if (cellInfo.column != null) paint.setTextAlign(cellInfo.column.getTextAlign());
        drawText(c, cellInfo.value, rect, paint);
    }

    /** Puts the content style into {@code paint}. */
    public void setTextPaint(TableConfig config, CellInfo<T> cellInfo, Paint paint) {
        if (config != null) config.getContentStyle().fillPaint(paint);
    }

    /** Draws {@code value}'s lines centred vertically in {@code rect}, placed as the paint's alignment says. */
    public void drawText(Canvas c, String value, Rect rect, Paint paint) {
        if (c == null || value == null || rect == null || paint == null) return;
        DrawUtils.drawMultiText(c, paint, rect, getSplitString(value));
    }

    /** The lines of {@code value}. */
    public String[] getSplitString(String value) {
        return value == null ? new String[0] : value.split("\n");
    }
}

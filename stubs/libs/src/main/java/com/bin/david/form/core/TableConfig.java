// Stand-in for SmartTable's com.bin.david.form.core.TableConfig: paints, styles, paddings and grid of a table.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.format.grid.BaseGridFormat;
import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;

public class TableConfig {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Final with no setter in this stub, while SmartTable's TableConfig also has setContentStyle
     * and setColumnTitleStyle; here only the returned FontStyle object can be changed.
     */
    private final FontStyle contentStyle;
    private final FontStyle columnTitleStyle;
    private final int horizontalPadding;
    private final int verticalPadding;
    private boolean fixedXSequence;
    private IGridFormat tableGridFormat = new BaseGridFormat();

    public TableConfig(float density) {
        contentStyle = new FontStyle(Math.round(13 * density), 0xFF333333);
        columnTitleStyle = new FontStyle(Math.round(13 * density), 0xFF111111);
        horizontalPadding = Math.round(10 * density);
        verticalPadding = Math.round(10 * density);
        gridPaint.setStrokeWidth(Math.max(1f, density / 2f));
        gridPaint.setColor(0xFFDDDDDD);
    }

    /** The paint cells are measured and drawn with. */
    public Paint getPaint() {
        return paint;
    }

    /** The paint the grid is drawn with (reset before each line). */
    public Paint getGridPaint() {
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xFFDDDDDD);
        return gridPaint;
    }

    public FontStyle getContentStyle() {
        return contentStyle;
    }

    public FontStyle getColumnTitleStyle() {
        return columnTitleStyle;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public boolean isFixedXSequence() {
        return fixedXSequence;
    }

    /** true: the title row stays on top while the rows scroll under it. */
    public TableConfig setFixedXSequence(boolean fixedXSequence) {
        this.fixedXSequence = fixedXSequence;
        return this;
    }

    public IGridFormat getTableGridFormat() {
        return tableGridFormat;
    }

    public TableConfig setTableGridFormat(IGridFormat tableGridFormat) {
        this.tableGridFormat = tableGridFormat;
        return this;
    }
}

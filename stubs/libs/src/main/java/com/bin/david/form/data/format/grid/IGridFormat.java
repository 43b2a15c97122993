// Stand-in for SmartTable's com.bin.david.form.data.format.grid.IGridFormat: draws the table's grid lines.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

/**
 * Declares only the content and column-title grids; SmartTable's IGridFormat also has methods for
 * the sequence, count and table-border grids.
 */
public interface IGridFormat {

    /** Grid of content cell (col, row) in {@code rect}. */
    void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint);

    /** Grid of title cell {@code col} in {@code rect}. */
    void drawColumnTitleGrid(Canvas canvas, Rect rect, Column column, int col, Paint paint);
}

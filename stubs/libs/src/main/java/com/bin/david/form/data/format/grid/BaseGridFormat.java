// Stand-in for SmartTable's com.bin.david.form.data.format.grid.BaseGridFormat: a line under and right of each cell.
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;

public class BaseGridFormat implements IGridFormat {

    @Override
    public void drawContentGrid(Canvas canvas, int col, int row, Rect rect, CellInfo cellInfo, Paint paint) {
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        }
        if (isShowVerticalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paint);
        }
    }

    @Override
    public void drawColumnTitleGrid(Canvas canvas, Rect rect, Column column, int col, Paint paint) {
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
    }

    /** Whether content cell (col, row) gets its bottom line. */
    protected boolean isShowHorizontalLine(int col, int row, CellInfo cellInfo) {
        return true;
    }

    /** Whether content cell (col, row) gets its right line. */
    protected boolean isShowVerticalLine(int col, int row, CellInfo cellInfo) {
        // Returns false in this stub, so content cells get only horizontal lines; SmartTable's
        // BaseGridFormat returns true by default and draws the vertical lines too.
        return false;
    }
}

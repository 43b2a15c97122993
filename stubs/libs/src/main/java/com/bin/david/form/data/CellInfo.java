// Stand-in for SmartTable's com.bin.david.form.data.CellInfo: the cell being measured or drawn.
package com.bin.david.form.data;

import com.bin.david.form.data.column.Column;

public class CellInfo<T> {
    /** The cell's value (the row's field). */
    public T data;
    /** The value as text. */
    public String value;
    public int row;
    public int col;
    public Column<T> column;

    public void set(Column<T> column, T data, String value, int row, int col) {
        this.column = column;
        this.data = data;
        this.value = value;
        this.row = row;
        this.col = col;
    }
}

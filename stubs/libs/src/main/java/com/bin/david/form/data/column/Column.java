// Stand-in for SmartTable's com.bin.david.form.data.column.Column: one column, its title and its values.
package com.bin.david.form.data.column;

import android.graphics.Paint;

import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.format.draw.TextDrawFormat;

import java.util.ArrayList;
import java.util.List;

public class Column<T> {
    private String columnName;
    private final String fieldName;
    private final int id;
    private final List<T> datas = new ArrayList<>();
    private IDrawFormat<T> drawFormat = new TextDrawFormat<>();
    private Paint.Align textAlign = Paint.Align.CENTER;
    int computeWidth;

    public Column(String columnName, String fieldName, int id) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.id = id;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getId() {
        return id;
    }

    public List<T> getDatas() {
        return datas;
    }

    /** The value of row {@code position}. */
    public T formatData(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    /** The value of row {@code position} as text. */
    public String format(int position) {
        T value = formatData(position);
        return value == null ? "" : value.toString();
    }

    public IDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(IDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat == null ? new TextDrawFormat<>() : drawFormat;
    }

    public Paint.Align getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    public int getComputeWidth() {
        return computeWidth;
    }

    public void setComputeWidth(int computeWidth) {
        this.computeWidth = computeWidth;
    }
}

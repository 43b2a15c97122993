// Stand-in for SmartTable's com.bin.david.form.data.table.TableData: a table's rows and the columns made from them.
package com.bin.david.form.data.table;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.column.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Columns come from the row class's {@link SmartColumn} fields, ordered by id. */
public class TableData<T> {
    private final List<T> rows = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    private final List<Field> fields = new ArrayList<>();

    /**
     * SmartTable's TableData takes a table name and the columns; this stub builds the columns
     * itself from the first row's SmartColumn fields, so a null or empty list gives no columns,
     * and rows added later still fill none.
     */
    public TableData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            List<Field> annotated = new ArrayList<>();
            for (Field f : data.get(0).getClass().getDeclaredFields()) {
                if (f.getAnnotation(SmartColumn.class) != null) annotated.add(f);
            }
            Collections.sort(annotated, Comparator.comparingInt(f -> f.getAnnotation(SmartColumn.class).id()));
            for (Field f : annotated) {
                f.setAccessible(true);
                SmartColumn a = f.getAnnotation(SmartColumn.class);
                fields.add(f);
                columns.add(new Column<>(a.name(), f.getName(), a.id()));
            }
        }
        addData(data);
    }

    /** The rows. */
    public List<T> getT() {
        return rows;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Appends rows (or puts them first when {@code isFoot} is false) and their values to the columns. */
    @SuppressWarnings("unchecked")
    public void addData(List<T> data, boolean isFoot) {
        if (data == null) return;
        if (isFoot) {
            rows.addAll(data);
        } else {
            rows.addAll(0, data);
        }
        for (int i = 0; i < columns.size(); i++) {
            List<Object> values = new ArrayList<>();
            for (T row : data) {
                try {
                    values.add(fields.get(i).get(row));
                } catch (IllegalAccessException e) {
                    values.add(null);
                }
            }
            List<Object> datas = (List<Object>) columns.get(i).getDatas();
            if (isFoot) {
                datas.addAll(values);
            } else {
                datas.addAll(0, values);
            }
        }
    }

    private void addData(List<T> data) {
        addData(data, true);
    }
}

// Stand-in for SmartTable's com.bin.david.form.core.SmartTable: a view that draws rows of annotated objects as a table.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;
import com.bin.david.form.utils.DrawUtils;

import java.util.List;

/**
 * A title row (the column names) and one row per object; each column is as wide as its widest cell plus padding,
 * and the columns share out any width left over. Cells draw through their column's draw format, lines through the
 * config's grid format. The table scrolls (and flings) both ways when bigger than the view; with fixedXSequence the
 * title row stays on top.
 */
public class SmartTable<T> extends View {

    private final TableConfig config;
    private TableData<T> tableData;
    private int[] colWidths = new int[0];
    private int[] rowHeights = new int[0];
    private int titleHeight;
    private int contentWidth;
    private int contentHeight;
    private final Rect rect = new Rect();
    private final CellInfo<Object> cellInfo = new CellInfo<>();
    private final GestureDetector gestures;
    private final OverScroller scroller;

    public SmartTable(Context context) {
        this(context, null, 0);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config = new TableConfig(getResources().getDisplayMetrics().density);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(clampX(getScrollX() + (int) dx), clampY(getScrollY() + (int) dy));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public TableConfig getConfig() {
        return config;
    }

    public TableData<T> getTableData() {
        return tableData;
    }

    /** Shows {@code data}, replacing the rows; columns come from the row class's SmartColumn fields. */
    public void setData(List<T> data) {
        setTableData(new TableData<>(data));
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        scrollTo(0, 0);
        notifyDataChanged();
    }

    /** Adds rows at the end ({@code isFoot}) or the start. */
    public void addData(List<T> data, boolean isFoot) {
        if (tableData == null || tableData.getColumns().isEmpty()) {
            setData(data);
            return;
        }
        tableData.addData(data, isFoot);
        notifyDataChanged();
    }

    /** Measures the cells again and redraws (after columns or data changed). */
    public void notifyDataChanged() {
        computeSizes(getWidth());
        requestLayout();
        invalidate();
    }

    // ---- measuring ----

    @SuppressWarnings("unchecked")
    private void computeSizes(int viewWidth) {
        List<Column> columns = tableData == null ? null : tableData.getColumns();
        int cols = columns == null ? 0 : columns.size();
        int rows = tableData == null ? 0 : tableData.getRowCount();
        int hPad = config.getHorizontalPadding();
        int vPad = config.getVerticalPadding();
        Paint paint = config.getPaint();
        colWidths = new int[cols];
        rowHeights = new int[rows];
        config.getColumnTitleStyle().fillPaint(paint);
        titleHeight = cols == 0 ? 0 : DrawUtils.getMultiTextHeight(paint, new String[]{"A"}) + 2 * vPad;
        for (int c = 0; c < cols; c++) {
            Column<Object> column = columns.get(c);
            config.getColumnTitleStyle().fillPaint(paint);
            int w = DrawUtils.getMultiTextWidth(paint, split(column.getColumnName()));
            for (int r = 0; r < rows; r++) {
                w = Math.max(w, column.getDrawFormat().measureWidth(column, r, config));
                rowHeights[r] = Math.max(rowHeights[r], column.getDrawFormat().measureHeight(column, r, config));
            }
            colWidths[c] = w + 2 * hPad;
        }
        contentWidth = 0;
        for (int w : colWidths) contentWidth += w;
        if (cols > 0 && viewWidth > contentWidth) {
            int extra = viewWidth - contentWidth;
            for (int c = 0; c < cols; c++) colWidths[c] += extra / cols + (c < extra % cols ? 1 : 0);
            contentWidth = viewWidth;
        }
        for (int c = 0; c < cols; c++) columns.get(c).setComputeWidth(colWidths[c]);
        contentHeight = titleHeight;
        for (int r = 0; r < rows; r++) {
            rowHeights[r] += 2 * vPad;
            contentHeight += rowHeights[r];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        computeSizes(wMode == MeasureSpec.UNSPECIFIED ? 0 : width);
        if (wMode == MeasureSpec.UNSPECIFIED) width = contentWidth;
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (hMode == MeasureSpec.UNSPECIFIED) {
            height = contentHeight;
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, contentHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeSizes(w);
        scrollTo(clampX(getScrollX()), clampY(getScrollY()));
    }

    // ---- drawing ----

    @Override
    @SuppressWarnings("unchecked")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null || colWidths.length == 0) return;
        List<Column> columns = tableData.getColumns();
        IGridFormat grid = config.getTableGridFormat();
        int top = titleHeight;
        for (int r = 0; r < rowHeights.length; r++) {
            int bottom = top + rowHeights[r];
            if (bottom >= getScrollY() && top <= getScrollY() + getHeight()) {
                int left = 0;
                for (int c = 0; c < colWidths.length; c++) {
                    Column<Object> column = columns.get(c);
                    rect.set(left, top, left + colWidths[c], bottom);
                    cellInfo.set(column, column.formatData(r), column.format(r), r, c);
                    column.getDrawFormat().draw(canvas, rect, cellInfo, config);
                    grid.drawContentGrid(canvas, c, r, rect, cellInfo, config.getGridPaint());
                    left += colWidths[c];
                }
            }
            top = bottom;
        }
        // This stub draws only the column titles and the cells; the SmartTable library can also
        // draw a table title, X and Y sequence headers and a count row when its config turns them
        // on.
        int titleTop = config.isFixedXSequence() ? getScrollY() : 0;
        Paint paint = config.getPaint();
        int left = 0;
        for (int c = 0; c < colWidths.length; c++) {
            rect.set(left, titleTop, left + colWidths[c], titleTop + titleHeight);
            if (config.isFixedXSequence()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(rect, paint);
            }
            FontStyle style = config.getColumnTitleStyle();
            style.fillPaint(paint);
            paint.setFakeBoldText(true);
            DrawUtils.drawMultiText(canvas, paint, rect, split(columns.get(c).getColumnName()));
            paint.setFakeBoldText(false);
            grid.drawColumnTitleGrid(canvas, rect, columns.get(c), c, config.getGridPaint());
            left += colWidths[c];
        }
    }

    // ---- scrolling ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging and flinging are handled here; the SmartTable library also zooms by pinch
        // once setZoom turns it on.
        if (maxScrollX() == 0 && maxScrollY() == 0) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clampX(scroller.getCurrX()), clampY(scroller.getCurrY()));
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(contentHeight, getHeight());
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(contentWidth, getWidth());
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    private int maxScrollX() {
        return Math.max(0, contentWidth - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    private int clampX(int x) {
        return Math.max(0, Math.min(x, maxScrollX()));
    }

    private int clampY(int y) {
        return Math.max(0, Math.min(y, maxScrollY()));
    }

    private static String[] split(String value) {
        return value == null ? new String[0] : value.split("\n");
    }
}

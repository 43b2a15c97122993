/*
 * Wraps a SmartTable in a FrameLayout so callers can reshape columns after every data load and
 * give the table a size derived from the frame's own. Data goes in through upTableData or
 * addTableData. Both rerun the columns handler over all columns and then ask the table to refresh.
 * onMeasure then measures the table at exactly the size the size mapper returns.
 */
package net.selvobex.lk.vena.funds.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.column.Column

/**
 * Holds a SmartTable of rows T (columns from T's SmartColumn fields). After each data change every
 * column goes through the columns handler (title, draw format) before the table is measured again.
 * Selected means "nothing to show": the table is hidden until rows arrive.
 */
class SmartTableFrame<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    private val mTable: SmartTable<T> = SmartTable(context)

    private var mColumnsHandler: ((Column<Any?>?, String?) -> Unit)? = null

    private var mViewSizeChange: ((Int, Int) -> Pair<Int, Int>)? = null

    init {
        addView(mTable, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Called with each column and its field name; the caller knows the columns' value types. */
    fun <C> setColumnsHandler(handler: (Column<C>?, String?) -> Unit) {
        // Erased generics let this cast pass here; a mismatched C would only show when the handler
        // uses the column's values.
        @Suppress("UNCHECKED_CAST")
        mColumnsHandler = handler as (Column<Any?>?, String?) -> Unit
    }

    /** Maps this frame's size to the table's size. */
    fun setViewSizeChange(change: (Int, Int) -> Pair<Int, Int>) {
        mViewSizeChange = change
        // Forces a new measure pass, so onMeasure applies the new mapping.
        requestLayout()
    }

    /** Runs at once on the table, to set up its config. */
    fun setTableInitExtra(extra: (SmartTable<T>) -> Unit) {
        extra(mTable)
    }

    fun upTableData(data: MutableList<T>) {
        mTable.setData(data)
        // The handler runs after setData, since it reads the columns of the table data that was
        // just set.
        handleColumns()
    }

    fun addTableData(data: MutableList<T>, isFoot: Boolean) {
        mTable.addData(data, isFoot)
        // Every column goes through the handler again, old ones included, so a handler must give
        // the same result when applied twice.
        handleColumns()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // INVISIBLE keeps the table's space in the layout, unlike GONE.
        mTable.visibility = if (selected) INVISIBLE else VISIBLE
    }

    private fun handleColumns() {
        mTable.tableData?.columns?.forEach { column ->
            @Suppress("UNCHECKED_CAST")
            mColumnsHandler?.invoke(column as Column<Any?>, column.fieldName)
        }
        // Called once after all columns are handled, so their changes take effect in one refresh;
        // it still refreshes when no handler is set.
        mTable.notifyDataChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Without a mapper the table keeps the size super.onMeasure gave it as a MATCH_PARENT
        // child.
        val change = mViewSizeChange ?: return
        // For example, a mapper returning (w * 2, h) for a 540x800 frame measures the table at
        // 1080x800, larger than the frame. FrameLayout then lays the table out at that measured
        // size.
        val (width, height) = change(measuredWidth, measuredHeight)
        mTable.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}

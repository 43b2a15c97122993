/*
 * Draws the order-status cell of a table as text, coloured per row by `orderStatusTextColor` and
 * aligned by the column's `textAlign`. `measureWidth` sizes the column from the same `orderStatus`
 * text. Both methods write to the shared paint from `TableConfig`.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect

import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.bin.david.form.utils.DrawUtils

import net.selvobex.lk.vena.reword.sub_page.charge.bean.StoreExChangeOrderStatus

class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {

    override fun draw(
        c: Canvas?,
        rect: Rect?,
        cellInfo: CellInfo<StoreExChangeOrderStatus>?,
        config: TableConfig?
    ) {
        var paint = config?.paint
        setTextPaint(config, cellInfo, paint)
        // This comes after `setTextPaint` so the row colour overrides whatever colour that call
        // left on the paint. A missing row or colour gives 0, a fully transparent ARGB colour.
        paint?.color = cellInfo?.data?.orderStatusTextColor ?: 0
        val align = cellInfo?.column?.textAlign
        if (align != null && paint != null) {
            paint.textAlign = align
        }
        drawText(c, cellInfo?.data?.orderStatus, rect, paint)
    }

    override fun measureWidth(
        column: Column<StoreExChangeOrderStatus>?,
        position: Int,
        config: TableConfig?
    ): Int {
        var paint = config?.paint
        // The content style is applied first so the text is measured with the same paint settings
        // it is drawn with. The width is the widest of the split text lines.
        config?.contentStyle?.fillPaint(paint)
        val data = column?.formatData(position)
        return DrawUtils.getMultiTextWidth(paint, getSplitString(data?.orderStatus))
    }
}

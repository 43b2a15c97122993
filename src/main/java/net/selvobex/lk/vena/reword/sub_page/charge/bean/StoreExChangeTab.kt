/*
 * Turns a server transfer record into a SmartTable row of plain strings, with the status cell
 * carrying its resolved colour. create fills every missing field with an empty string, and
 * getColumnTitle maps the same column ids to localised titles.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.hook.LKAccording

/**
 * 转账单表格的一行，列由 SmartColumn 的 id 决定，第 5 列是状态
 */
@SmartTable(name = "transferPayList")
class StoreExChangeTab(
    @field:SmartColumn(id = 1, name = "ordernum") val ordernum: String,
    @field:SmartColumn(id = 2, name = "date") val date: String,
    @field:SmartColumn(id = 3, name = "name") val name: String,
    @field:SmartColumn(id = 4, name = "money") val money: String,
    @field:SmartColumn(id = 5, name = "state") val state: StoreExChangeOrderStatus
) {
    companion object {

        @JvmStatic
        fun create(bean: StoreExChangeBean): StoreExChangeTab {
            val defColor = ContextCompat.getColor(LKAccording.getContext(), R.color.lk_store_exchange_state)
            // Color.parseColor throws IllegalArgumentException on text it cannot read as a colour,
            // so such a value falls back to defColor just as a missing one does.
            val color = try {
                if (bean.stateColor.isNullOrEmpty()) defColor else Color.parseColor(bean.stateColor)
            } catch (e: IllegalArgumentException) {
                defColor
            }
            // Money and currency are joined by a space and then trimmed: "10" and "USD" give "10
            // USD", a missing currency gives "10", and both missing give "".
            return StoreExChangeTab(
                bean.ordernum ?: "",
                bean.date ?: "",
                bean.name ?: "",
                "${bean.money ?: ""} ${bean.currency ?: ""}".trim(),
                StoreExChangeOrderStatus(bean.stateName ?: "", color)
            )
        }

        /**
         * 按列 id 取标题
         */
        @JvmStatic
        fun getColumnTitle(id: Int): String {
            // An id outside 1 to 5 returns "" without reading any resource.
            val res = when (id) {
                1 -> R.string.lk_store_exchange_column_order
                2 -> R.string.lk_store_exchange_column_date
                3 -> R.string.lk_store_exchange_column_name
                4 -> R.string.lk_store_exchange_column_money
                5 -> R.string.lk_store_exchange_column_state
                else -> return ""
            }
            return LKAccording.getContext().getString(res)
        }
    }
}

package net.selvobex.lk.vena.reword.sub_page.charge.bean

/**
 * 状态列（id 5）的单元格：状态文字和它的颜色
 */
data class StoreExChangeOrderStatus(
    val orderStatus: String? = null,
    val orderStatusTextColor: Int = 0
) {
    /**
     * 表格测量和排序用
     */
    override fun toString(): String = orderStatus ?: ""
}

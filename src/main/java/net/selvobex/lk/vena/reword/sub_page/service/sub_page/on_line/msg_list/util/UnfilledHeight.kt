/*
 * Receives an integer unfilled height; DataRepository holds one as mUnfilledHeight.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.util

/**
 * 未填充的高度
 */
interface UnfilledHeight {
    fun setUnfilledHeight(unfilledHeight: Int)
}

/*
 * Parses one work order and derives what the chat page needs from it: the attachment list, a
 * polling interval with a fallback, and the state checks, which compare against MyHistoryBean's
 * state constants.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean

/**
 * One work order as the chat page shows it. state: "0" waiting, "1" being handled, "2" handed over
 * (closed); media: attachment urls joined with ", "; loopTime: polling interval in seconds.
 */
data class OnLineBean(
    @SerializedName("work_id")
    val work_id: String?,
    @SerializedName("state")
    val state: String?,
    @SerializedName("queueContent")
    val queueContent: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("media")
    val media: String?,
    @SerializedName("loopTime")
    val loopTime: Int?,
) {
    /**
     * Splits on "," and trims, so "a, b," gives [a, b], and null or blank media gives an empty
     * list.
     */
    fun mediaLs(): List<String> = media?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: listOf()

    /**
     * A missing, zero or negative loopTime falls back to 2.
     */
    fun onLoopTime(): Int = loopTime?.takeIf { it > 0 } ?: 2

    fun onWaiting() = state == MyHistoryBean.state_unhanding

    fun isHanding() = state == MyHistoryBean.state_handing

    fun isHandOver() = state == MyHistoryBean.state_handed

    /**
     * True whenever "end service" is offered (waiting or being handled): the state button then ends
     * the service, otherwise it asks to go on.
     */
    fun serviceEndUp() = onWaiting() || isHanding()
}

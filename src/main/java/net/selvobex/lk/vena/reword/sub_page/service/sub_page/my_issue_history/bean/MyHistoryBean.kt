/*
 * Gson model of one work-order history entry, keyed by the JSON field names, with state codes kept
 * as strings and a helper that turns the raw unread count into a badge label.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName
import java.util.regex.Matcher
import java.util.regex.Pattern

data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ordernum")
    val orderNum: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("noReadNum")
    var noReadNum: String? = null,
    @SerializedName("isLast")
    var isLast: Boolean = false,

    ) {
    companion object {
        const val state_handed = "2"
        const val state_handing = "1"
        const val state_unhanding = "0"


    }

    /**
     * Keeps only the digits of noReadNum and drops zero, so "12 new" gives "12", "007" gives "7",
     * and null, empty, "0" or digit-free text give an empty string.
     */
    fun onReadNum(): String {
        if (noReadNum.isNullOrEmpty()) {
            return ""
        }
        val nonDigit: Pattern = Pattern.compile("[^0-9]")
        val ma: Matcher = nonDigit.matcher(noReadNum ?: "")
        val trim = ma.replaceAll("").trim { it.isWhitespace() }
        if (trim.isEmpty()) {
            return ""
        }
        val toInt = trim.toInt()
        return if (toInt == 0) "" else "$toInt"
    }
}

package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One hit of /serviceQuestionSearch, also kept in the search history.
 */
data class IssueSearchBean(
    @SerializedName("title")
    val title: String?,
    @SerializedName("question_id")
    val question_id: String,
) {
    /**
     * The title: the search list shows it and the history de-duplicates by it.
     */
    override fun toString(): String = title ?: ""
}

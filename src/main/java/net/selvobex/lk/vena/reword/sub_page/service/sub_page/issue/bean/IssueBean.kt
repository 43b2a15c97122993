package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One FAQ row of /serviceQuestionList.
 */
data class IssueBean(
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("question_id")
    val question_id: String,
)

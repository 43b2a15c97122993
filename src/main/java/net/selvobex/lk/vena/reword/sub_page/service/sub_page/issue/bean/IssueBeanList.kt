package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of /serviceQuestionList.
 */
data class IssueBeanList(
    @SerializedName("list")
    val list: Collection<IssueBean>?,
)

package net.selvobex.lk.vena.reword.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * The hits of /serviceQuestionSearch.
 */
data class IssueSearchListBean(
    @SerializedName("list")
    val list: List<IssueSearchBean>?,
)

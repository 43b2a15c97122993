package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * "/transferPayList" 一页转账单，submitName 是底部按钮文字
 */
data class StoreExChangeBeanWrapper(
    @SerializedName("list") val list: List<StoreExChangeBean>? = null,
    @SerializedName("submitName") val submitName: String = ""
)

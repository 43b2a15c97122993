package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * "/transferPayList" 的一条转账单
 */
data class StoreExChangeBean(
    @SerializedName("id") val id: String? = null,
    @SerializedName("ordernum") val ordernum: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("money") val money: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("usdMoney") val usdMoney: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("stateName") val stateName: String? = null,
    /**
     * 状态文字颜色，例如 "#FF9800"
     */
    @SerializedName("stateColor") val stateColor: String? = null
)

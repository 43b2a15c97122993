package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * "/package" 礼包列表，以及用户的等级（刷新悬浮球用）
 */
data class PresentPackEntity(
    @SerializedName("gift") val gift: List<GiftBagPackage>? = null,
    @SerializedName("user") val user: User? = null
) {

    /**
     * 单个礼包
     */
    data class GiftBagPackage(
        @SerializedName("id") val id: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("info") val info: String? = null
    )

    /**
     * 用户等级
     */
    data class User(
        @SerializedName("vip") val vip: Int? = null,
        @SerializedName("yz") val yz: Int? = null
    )
}

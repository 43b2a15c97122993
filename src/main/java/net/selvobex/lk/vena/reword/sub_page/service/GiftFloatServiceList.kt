/*
 * Gson model that pairs a banner string with the list of GiftFloatServiceItemList entries.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @SerializedName("banner")
    val banner: String,
    @SerializedName("list")
    val list: List<GiftFloatServiceItemList>,
)

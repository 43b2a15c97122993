/*
 * A Gson wrapper for an object whose "list" array holds the banner entries.
 */
package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class PresentPackBannerBeanLs(
    @SerializedName("list") val list: List<PresentPackBannerBean>
)

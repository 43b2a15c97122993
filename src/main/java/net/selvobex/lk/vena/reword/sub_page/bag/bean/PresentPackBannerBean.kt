/*
 * A Gson-mapped banner entry holding an id, type, url, images and package name. toMap round-trips
 * it through JSON into a map keyed by the serialized names, and Gson turns the id into a Double
 * there, e.g. 3 becomes 3.0.
 */
package net.selvobex.lk.vena.reword.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class PresentPackBannerBean(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("images") val images: String,
    @SerializedName("packageName") val packageName: String
){

    fun toMap():Map<String, Any>{
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }

    companion object {
        const val web = "web"
        const val web_view = "webview"
        const val app = "app"
    }

}

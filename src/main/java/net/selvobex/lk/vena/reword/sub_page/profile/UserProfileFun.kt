/*
 * Holds one profile list entry parsed from JSON, with a mutable expansion flag and description,
 * plus companion string constants.
 */
package net.selvobex.lk.vena.reword.sub_page.profile

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class UserProfileFun(
        @SerializedName("id") val id: String,
        @SerializedName("images") val images: String,
        @SerializedName("name") val name: String,
        @SerializedName("description") var description: String,
        var isShowExt: Boolean = false,
        @SerializedName("type") val type: String? = "",
        @SerializedName("url") val url: String? = ""
) {

    fun toMap(): Map<String, Any> {
        // Converts by serializing to JSON and parsing back, so keys are the serialized names, and
        // isShowExt appears under its field name because it has no SerializedName.
        return GsonUtils.fromJson(GsonUtils.toJson(this), MutableMap::class.java) as Map<String, Any>
    }

    companion object{
        const val ACCOUNT_SETTING = "1"
        const val PASSWORD_SETTING = "2"
        const val ACCOUNT_BAND_SETTING = "3"
        const val CONTACT_SERVICE_SETTING = "4"
        const val ACache_SETTING = "5"

        const val web_view = "webview"
        const val web = "web"
        const val app = "app"
    }
}

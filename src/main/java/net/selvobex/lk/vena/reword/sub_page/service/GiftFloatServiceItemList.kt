/*
 * Holds one service entry parsed by Gson. The isMessage string acts as a flag: "0" means no
 * pending message, and clearMsg resets it to that value.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(
    @SerializedName("id")
    val id: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("isMessage")
    var isMessage: String,
    var uiPos: Int = -1,
) {

    companion object {
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }

    fun clearMsg() {
        isMessage = "0"
    }

    /**
     * Any value other than "0" counts as a pending message.
     */
    fun isOnMessage() = isMessage != "0"

}

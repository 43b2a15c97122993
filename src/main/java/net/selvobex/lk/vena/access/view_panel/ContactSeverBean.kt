/*
 * Gson model for one contact entry with an image, name and description.
 */
package net.selvobex.lk.vena.access.view_panel

import com.google.gson.annotations.SerializedName

internal data class ContactSeverBean(
    @SerializedName("images")
    val images: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("description")
    val description: String
)

/*
 * Gson wrapper pairing content text with an optional list of contact entries.
 */
package net.selvobex.lk.vena.access.view_panel

import com.google.gson.annotations.SerializedName

internal data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)

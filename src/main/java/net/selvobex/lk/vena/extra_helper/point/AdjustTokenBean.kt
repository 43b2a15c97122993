package net.selvobex.lk.vena.extra_helper.point

import com.google.gson.annotations.SerializedName

/**
 * One analytics event of the game (/adjustEvents): its name and the token the analytics service
 * knows it by.
 */
data class AdjustTokenBean(
    @SerializedName("eventName")
    val eventName: String? = null,
    @SerializedName("eventToken")
    val eventToken: String? = null
)

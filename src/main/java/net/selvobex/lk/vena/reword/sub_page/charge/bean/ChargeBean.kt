/*
 * Gson wrapper whose single info field holds the ChargeBeanFame payload.
 */
package net.selvobex.lk.vena.reword.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBean(@SerializedName("info") val info: ChargeBeanFame)

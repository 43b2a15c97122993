/*
 * A single shared instance, reachable as instance or getInstance(), that maps event names to
 * tokens and logs events. addAdjustGameAppEventList fills the map, and userId stores the id that
 * every later log line carries. Each named method logs through onEvent with its token, which reads
 * null until a list containing that name arrives.
 */
package net.selvobex.lk.vena.extra_helper.point

import android.util.Log

/**
 * Stands in for the SDK's analytics reporting, which is not rebuilt: it keeps the event tokens the
 * server hands out and logs each event it is given.
 */
class AnalyticsEventAid private constructor() {

    companion object {
        private const val TAG = "AnalyticsEventAid"

        @JvmField
        val instance = AnalyticsEventAid()

        @JvmStatic
        fun getInstance(): AnalyticsEventAid = instance
    }

    private val mEventTokens = mutableMapOf<String, String>()

    private var mUserId = ""

    private fun onEvent(eventName: String, vararg values: String) {
        Log.d(TAG, "$eventName token=${mEventTokens[eventName]} user=$mUserId ${values.joinToString()}")
    }

    fun addAdjustGameAppEventList(list: List<AdjustTokenBean>?) {
        list?.forEach {
            // Entries without a name are skipped, a null token is stored as empty, and a repeated
            // name overwrites the earlier token.
            val name = it.eventName ?: return@forEach
            mEventTokens[name] = it.eventToken ?: ""
        }
        Log.d(TAG, "addAdjustGameAppEventList: $mEventTokens")
    }

    fun openFirst() = onEvent("openFirst")

    fun userId(userId: String) {
        mUserId = userId
        onEvent("userId", userId)
    }

    fun gameSigIn() = onEvent("gameSigIn")

    fun inLogin() = onEvent("inLogin")

    fun createRoleEvent() = onEvent("createRole")

    fun roleEvent(level: String) = onEvent("roleEvent", level)

    fun clickPayDialog(money: String) = onEvent("clickPayDialog", money)

    fun recharge(payId: String, money: String, payType: String) = onEvent("recharge", payId, money, payType)
}

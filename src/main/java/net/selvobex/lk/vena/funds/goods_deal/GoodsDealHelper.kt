/*
 * The contract of a payment route, generic over the type of its channel list. A caller runs init
 * on an activity, registers an OnGoodsDealListener, fetches channels through getPayListChanel,
 * which reports through exactly one of its lambdas, and pays with toPay. onDestroy ends the route.
 */
package net.selvobex.lk.vena.funds.goods_deal

import android.app.Activity
import android.content.Context

import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam

/**
 * A payment route: lists its channels for an order and pays it. T is the channel list's type.
 */
interface GoodsDealHelper<T> {

    fun init(activity: Activity)

    fun setPlayResultListener(playResultListener: OnGoodsDealListener?)

    fun getPlayResListener(): OnGoodsDealListener?

    fun toPay(mContext: Context?, mParam: DealParam?)

    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)

    fun isImmediacyToPay(): Boolean

    fun onPayIngVersion(mVersion: Int)

    /**
     * The error callback carries a code and a message. Neither callback returns a value.
     */
    fun getPayListChanel(mParam: DealParam?, mISuccess: (T) -> Unit, mIError: (code: Int, msg: String) -> Unit)

    fun onDestroy()
}

/*
 * Collects one order's fields into a DealParam and hands it to PaymentBroad.entry when submitting
 * is called. Each setter overwrites its field and returns the builder, and a field never set keeps
 * whatever DealParam starts with.
 */
package net.selvobex.lk.vena.goods_deal.proxy

import android.app.Activity
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.goods_deal.PaymentBroad

/**
 * The game's order, filled through the chain that onPlayingParam returns, e.g.
 * `onPaying().onPlayingParam(listener).setMoney("6").setPayId("p1").setInfo("60 gems").submitting(activity)`.
 */
class PaymentParamBuilder {

    /**
     * Created once per builder, so reusing a builder for a second order starts from the first
     * order's values.
     */
    private val mParam = DealParam()

    /**
     * Amount of the order, e.g. "6.99".
     */
    fun setMoney(money: String): PaymentParamBuilder {
        mParam.money = money
        return this
    }

    /**
     * The game's own order or product id.
     */
    fun setPayId(payId: String): PaymentParamBuilder {
        mParam.payId = payId
        return this
    }

    /**
     * Goods description shown on the order line.
     */
    fun setInfo(info: String): PaymentParamBuilder {
        mParam.info = info
        return this
    }

    /**
     * Currency prefix shown before the amounts; "$" when not set.
     */
    fun setExt(ext: String): PaymentParamBuilder {
        mParam.ext = ext
        return this
    }

    /**
     * Opens the payment screen; its result reaches the listener given to onPlayingParam.
     */
    fun submitting(activity: Activity) {
        PaymentBroad.entry(activity, mParam)
    }
}

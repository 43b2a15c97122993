/*
 * Holds the listener for one payment flow: onPlayingParam stores it and returns a new
 * PaymentParamBuilder, iPayListener reads it, and payingEnd clears it.
 */
package net.selvobex.lk.vena.goods_deal.proxy

class PaymentProxy private constructor() {

    private var mGoodsDealListener: GoodsDealListener? = null

    val iPayListener: GoodsDealListener?
        get() = mGoodsDealListener

    /**
     * 运行支付参数设置
     */
    fun onPlayingParam(mGoodsDealListener: GoodsDealListener?): PaymentParamBuilder {
        this.mGoodsDealListener = mGoodsDealListener
        return PaymentParamBuilder()
    }

    /**
     * 支付流程结束
     */
    fun payingEnd() {
        mGoodsDealListener = null
    }

    companion object {
        private var mInstance: PaymentProxy? = null

        /**
         * Created on the first call and reused after that.
         */
        @JvmStatic
        fun getInstance(): PaymentProxy = mInstance ?: PaymentProxy().also{mInstance = it}
    }
}

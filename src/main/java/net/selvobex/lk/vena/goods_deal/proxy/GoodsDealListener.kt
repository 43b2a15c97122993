package net.selvobex.lk.vena.goods_deal.proxy

/**
 * The game's payment result listener, given to LKAccording.onPaying().onPlayingParam(listener).
 */
interface GoodsDealListener {
    /**
     * The payment succeeded; json is the order (DealParam) as JSON.
     */
    fun success(json: String)

    /**
     * The payment failed.
     */
    fun error()
}

/*
 * A callback from a payment route to its caller that reports the result, the dialog state and when
 * to vanish.
 */
package net.selvobex.lk.vena.funds.goods_deal

/**
 * What a payment reports back to the screen that started it.
 */
interface OnGoodsDealListener {

    fun onResult(notifyStatus: Boolean, msg: String?)

    fun onShowDialog(isShowDialog: Boolean)

    fun onVanish()
}

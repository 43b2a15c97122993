/*
 * Gson model for one payment option, holding the "des" text, an optional link back to the
 * PayBeanList that contains it and an optional chosen voucher. Its companion constants are the
 * payment channel strings. The class extends GoodsDealBean.NorGoodsDealBeanListItem, so it can sit
 * in that base type's lists.
 */
package net.selvobex.lk.vena.extra_helper.trade.model

import com.google.gson.annotations.SerializedName
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealBean
import net.selvobex.lk.vena.goods_deal.pop.VouchersItem

data class AndroidDealBeanListItem(
    @SerializedName("des") val des: String,
    var parent: PayBeanList? = null,
    var mVouchers: VouchersItem? = null,
) : GoodsDealBean.NorGoodsDealBeanListItem() {
    companion object {
        const val MODEL_PAY_HEE_PAY = "heepay"
        const val MODEL_PAY_A_LI_PAY = "alipay"
        const val MODEL_PAY_BROWSER = "browser"
        const val MODEL_PAY_WEB_VIEW = "webview"
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"
        const val customPay = "custom"
        const val googlePaying = "gopay"
        const val APPS_FLYER_ORDER = "yxpay"
    }
}

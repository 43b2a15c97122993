/*
 * Implements the goods-deal contract as a shared singleton that starts a payment and reports its
 * outcome to one listener. toPay stores the DealParam, then either opens a custom web page built
 * from it or posts it to /pay. The returned order JSON is kept in payingToOrder and routed by its
 * mode to a native pay screen, an in-app web view or the system browser. Screens are launched
 * through one ActivityResultLauncher registered on the calling activity's result registry, whose
 * callback turns the returned flags into onVanish or onResult. onDestroy clears the stored params
 * and order and unregisters that launcher.
 */
package net.selvobex.lk.vena.extra_helper.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post

import org.json.JSONObject

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.extra.ByAndroidPayingBroad
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.extra_helper.trade.model.PayBeanList
import net.selvobex.lk.vena.extra_helper.trade.ui.PayWebViewBroadPanel
import net.selvobex.lk.vena.funds.data_config.deal_param.DealParam
import net.selvobex.lk.vena.funds.goods_deal.GoodsDealHelper
import net.selvobex.lk.vena.funds.goods_deal.OnGoodsDealListener
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording

class DealHelper private constructor() : GoodsDealHelper<PayBeanList> {
    private var mPlayResultListener: OnGoodsDealListener? = null
    /**
     * Params of the payment in progress; onCustomPay, onParsePay and entryAndroidPay read them, so
     * toPay must set this first.
     */
    private var mParam: DealParam? = null
    /**
     * Order JSON from the last /pay response, routed by onParsePay.
     */
    private var payingToOrder: JSONObject? = null


    companion object {
        private const val TAG = "PayingViewHolderPayHelper"
        /**
         * Extra key under which PayIngContact stores the raw activity result code.
         */
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"
        private var mPayHelper: DealHelper? = null

        @JvmStatic
        fun getInstance(): DealHelper {
            return mPayHelper ?: DealHelper().also {
                mPayHelper = it
            }
        }
    }

    /**
     * 初始化支付助手
     */
    override fun init(activity: Activity) {

    }

    /**
     * 设置支付监听器
     */
    override fun setPlayResultListener(playResultListener: OnGoodsDealListener?) {
        this.mPlayResultListener = playResultListener
    }

    /**
     * 获取支付监听器
     */
    override fun getPlayResListener(): OnGoodsDealListener? {
        return this.mPlayResultListener
    }

    /**
     * 进行支付
     */
    override fun toPay(mContext: Context?, mParam: DealParam?) {
        // A null DealParam does nothing and the listener is never called; a null context still
        // stores the params but starts no payment.
        mParam?.apply {
            this@DealHelper.mParam = this
            // The custom pay type skips the /pay request and opens the conversion page directly.
            if ("custom" == this.payType) {
                mContext?.apply { onCustomPay(this) }
            } else {
                mContext?.apply { onPay(this) }
            }
        }
    }


    /**
     * 检查是否为第二级支付
     */
    private fun checkLeve1(payMode: String): Boolean {
        // Modes in this list go to the native pay screen; for example "alipay" returns true and
        // "webview" returns false.
        val levels = arrayOf("zfypay", "alipay", "miniprogram", "heepay")
        for (t in levels) {
            if (t == payMode) {
                return true
            }
        }
        return false
    }


    /**
     *支付结果回调
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * Registers the result launcher only while none exists, so the callback stays bound to the
     * first activity until onDestroy unregisters it. The context must be an AppCompatActivity,
     * otherwise the cast throws ClassCastException.
     */
    private fun onPayResulting(mContext: Context) {
        val activity = mContext as AppCompatActivity
        // Registration without a LifecycleOwner is not removed automatically, which is why
        // onDestroy must call unregister.
        mPayResult ?: activity.activityResultRegistry.register(TAG, PayIngContact()) { mIntent ->
            val mSuccess = mIntent.getBooleanExtra("PayWebViewResult", false)
            val mIsBack = mIntent.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
            // A back navigation reports onVanish and skips the success or failure message.
            if (mIsBack) {
                mPlayResultListener?.onVanish()
                return@register
            }
            val mMessage = activity.getString(
                if (mSuccess) R.string.lk_str_pay_success_hint else R.string.lk_str_pay_fail_hint
            )
            mPlayResultListener?.onResult(mSuccess, mMessage)
        }.apply {
            mPayResult = this
        }
    }

    /**
     * 自定义支付
     */
    private fun onCustomPay(mContext: Context) {
        onPayResulting(mContext)
        // The page URL is /conversion with the DealParam map added as parameters; the outcome
        // arrives through the registered callback.
        mPayResult?.launch(
            PayWebViewBroadPanel.createIntent(
                mContext = mContext,
                mReferer = "",
                mPayType = "custom",
                mUrl = getReq("/conversion?/conversion.html")
                    .addParams(mParam?.toMap()).toUrlString(),
                false
            )
        )
    }

    /**
     * 处理支付回来的Url信息
     */
    private fun onParsePay(mContext: Context) {
        //如果是一下支付渠道，直接返回支付成功
        payingToOrder?.let {
            // For the yxpay type any parsed order counts as success at once: the recharge event is
            // logged and onResult(true) is sent without opening a screen.
            if ("yxpay" == mParam?.payType) {
                AnalyticsEventAid.getInstance().recharge(
                    mParam?.payId ?: "",
                    mParam?.money ?: "",
                    mParam?.payType ?: ""
                )
                mPlayResultListener?.onResult(
                    true,
                    LKAccording.getContext().getString(R.string.lk_str_pay_success_hint)
                )
                return
            }
            // Missing keys read as empty strings, so an order without a recognised mode matches
            // none of the branches below and ends without a listener call.
            val mMode = it.optString("mode", "")
            val mUrl = it.optString("url", "")
            // The referer value is handed to the web view as its referer.
            val mPayMode = it.optString("referer", "")
            //第二级别的支付链接，请求中转的原生页面的支付渠道
            if (checkLeve1(mMode)) {
                // The whole order JSON is forwarded as text to the native pay screen.
                entryAndroidPay(mContext, "$payingToOrder")
                return
            }
            //需要用webview来打开支付链接的支付
            if ("webview" == mMode) {
                onPayResulting(mContext)
                mPayResult?.launch(
                    PayWebViewBroadPanel.createIntent(
                        mContext = mContext,
                        mReferer = mPayMode,
                        mPayType = mParam?.payType ?: "",
                        mUrl = mUrl,
                        false
                    )
                )
                return
            }
            // The browser path registers no result callback, so the listener hears nothing further
            // after the page opens.
            if ("browser" == mMode) {
                val url: Uri = Uri.parse(mUrl)
                val intent = Intent(Intent.ACTION_VIEW, url)

                // 检查是否有应用可以处理该 Intent
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else {
                    // 处理无法处理 Intent 的情况
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext()
                            .getString(R.string.lk_str_url_error_and_retry_hint)
                    )
                }
            }
        }
    }


    /**
     * 请求，生成支付链接
     */
    private fun onPay(mContext: Context) {
        // Posts the DealParam map; the success body is parsed into the order JSON and routed by
        // onParsePay.
        post("/pay")
            .addParams(mParam?.toMap())
            .asyncJsonString { mResult ->
                mResult.successRaw {
                    try {
                        payingToOrder = JSONObject(it)
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        // Covers both a body that is not a JSON object and an exception while
                        // routing; either ends in onResult(false).
                        e.printStackTrace()
                        mPlayResultListener?.onResult(
                            false,
                            mContext.getString(R.string.lk_data_exception)
                        )
                    }
                }
                // Failure and cancel only hide the loading dialog and show a toast; onResult is
                // not called on these paths.
                mResult.failure {
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, it.msg)
                }
                mResult.cancel {
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * 用户主动点击查询订单
     */
    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {

    }

    /**
     * 判断当前支付要做什么操作
     * @return Boolean true为立即进行支付  false 为取消进行支付，等待另行操作
     */
    override fun isImmediacyToPay(): Boolean {
        // Returning false tells the caller, per the interface contract, to wait instead of paying
        // immediately.
        return false
    }

    /**
     * 当前支付的版本信息
     */
    override fun onPayIngVersion(mVersion: Int) {}

    /**
     * 获取支付渠道，成功就回调到成功，失败回调到失败
     */
    override fun getPayListChanel(
        mParam: DealParam?,
        mISuccess: (PayBeanList) -> Unit,
        mIError: (code: Int, msg: String) -> Unit
    ) {
        // Fetches payment channels for the amount, sending an empty money field when params are
        // null; cancellation is reported as code -1 with an empty message.
        post("/payments")
            .addParam("money",mParam?.money ?: "")
            .asyncObj(responseType = ModulesClazz(PayBeanList::class.java)) { result ->
                result.success {
                    mISuccess.invoke(it)
                }
                result.failure {
                    mIError.invoke(it.code, it.msg)
                }
                result.cancel {
                    mIError.invoke(-1, "")
                }
            }

    }

    /**
     * 销毁回调，做Destroy
     */
    override fun onDestroy() {
        // Clears per-payment state while the singleton survives, so a later toPay must supply
        // fresh params.
        mParam = null
        payingToOrder = null
        // Dropping the launcher lets the next payment register again on whichever activity it
        // receives.
        mPayResult?.apply {
            unregister()
            mPayResult = null
        }
    }

    /**
     * Passes the caller's Intent straight through and always returns a non-null Intent carrying
     * the result code.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            return (intent ?: Intent()).apply {
                putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            }
        }
    }

    /**
     * 跳转到第三方支付
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        // Sends the pay type and order text as one Gson-encoded map of strings, for example
        // {"payType":"alipay","dataJson":"{...}"}.
        onPayResulting(mContext)
        mPayResult?.launch(
            ByAndroidPayingBroad.createIntent(
                mContext,
                GsonUtils.toJson(hashMapOf<String, String>().apply {
                    this["payType"] = mParam?.payType ?: ""
                    this["dataJson"] = dataJson
                }))
        )
    }


}

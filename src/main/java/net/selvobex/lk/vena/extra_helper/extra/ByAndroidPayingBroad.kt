/*
 * A screen started with a JSON string that reads the payment mode from its nested dataJson and
 * finishes with a boolean PayWebViewResult extra. Each recognised mode ends through
 * onResult(false), and any exception during parsing also reports false. An unrecognised mode
 * finishes without setting a result. Data returned by another activity is forwarded as RESULT_OK.
 */
package net.selvobex.lk.vena.extra_helper.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlin.jvm.JvmStatic
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad
import org.json.JSONObject

class ByAndroidPayingBroad : KBaseBroad() {

    private var mPayType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string, which JSONObject rejects by throwing, so the
        // screen then answers false.
        val stringExtra = intent.getStringExtra("data")

        try {

            parseData(stringExtra ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from parseData land here, for example malformed JSON in data or in the
            // zfypay info field.
            onResult(false)
        }
    }

    private fun parseData(parameter: String) {
        val data = JSONObject(parameter)
        mPayType = data.optString("payType")
        // dataJson is the /pay reply as a JSON string (DealHelper.entryAndroidPay). Throws when it
        // is absent, which also ends in onResult(false). The optString fields fall back to "".
        val dataJson = JSONObject(data.getString("dataJson"))

        // A missing mode reads as an empty string and falls to else, which closes the screen
        // without calling setResult, so the caller gets RESULT_CANCELED and no data.
        when (dataJson.optString("mode") ?: "") {
            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }
            "miniprogram" -> {
                onResult(false)
            }
            "heepay" -> {
                val paymentInfo = PaymentInfo()
                paymentInfo.tokenID = dataJson.optString("tokenId")
                paymentInfo.agentId = dataJson.optString("agentId")
                paymentInfo.BillNo = dataJson.optString("order")
                startHeePayServiceJar(paymentInfo)
            }
            "zfypay" -> {
                val signature = dataJson.optString("signature")
                val order = dataJson.optString("order")
                // info is itself a JSON string nested inside dataJson; when it is absent,
                // optString yields an empty string and this constructor throws into onCreate's
                // catch.
                val info = JSONObject(dataJson.optString("info"))
                val appid = info.optString("appid")
                val clientIp = info.optString("clientIp")
                val subject = info.optString("subject")
                val amount = info.optInt("amount")
                val body = info.optString("body")
                val notifyUrl = info.optString("notifyUrl")
                val appinfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")
                onResult(false)
            }
            else -> finish()
        }
    }

    /**
     * Stand-in for the Heepay and Alipay pay SDKs (and the mini-program and zfypay ones above),
     * which are not part of this build: each answers unpaid.
     */
    private fun startHeePayServiceJar(mPaymentInfo: PaymentInfo) {
        onResult(false)
    }

    private fun doAlipay(payParam: String) {
        onResult(false)
    }

    /**
     * The returned data is forwarded with RESULT_OK whatever resultCode the other activity gave,
     * so callers must rely on the extras rather than on the code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Success or failure travels only in the PayWebViewResult extra; the result code is RESULT_OK
     * either way.
     */
    private fun onResult(flag: Boolean) {
        setResult(RESULT_OK, Intent().apply {
            putExtra("PayWebViewResult", flag)
        })
        finish()
    }

    companion object {

        private const val TAG = "ByAndroidPayingBroad"

        /**
         * The string should be JSON holding payType and a dataJson string; dataJson in turn holds
         * mode and the fields that mode needs.
         */
        @JvmStatic
        fun createIntent(context: Context, string: String): Intent {
            return Intent(context, ByAndroidPayingBroad::class.java).apply {
                putExtra("data", string)
            }
        }
    }
}

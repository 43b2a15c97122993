/*
 * Shows a centered popup for one gift pack: on creation it POSTs the gift id to "/gift", shows a
 * loading state, and fills the info text, the method text and the copy button from the JSON reply.
 * The reply's code is kept in a field that the copy button's click handler reads. setGiftId has to
 * be called before the popup is created, because onCreate sends the request at once with whatever
 * id is set. Until a reply parses, the code stays empty and taps on the copy button do nothing.
 */
package net.selvobex.lk.vena.reword.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording
import org.json.JSONObject

class PresentPackPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int {
        return R.layout.lk_gift_bag_pop
    }

    override fun getMaxWidth(): Int {
        // Width is capped at half the app screen width, e.g. 1080 px gives 540.
        return (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
    }

    private var mGiftId = ""
    /**
     * Returns this so it can be chained when the popup is built. If it is never called, the
     * request is sent with an empty id.
     */
    fun setGiftId(mGiftId: String): PresentPackPop {
        this.mGiftId = mGiftId
        return this
    }

    private var mStateLayout: StateLayout? = null

    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null

    /**
     * Only parseGift sets this, so it stays empty while loading or after a failed request, and
     * onClick relies on that.
     */
    private var code: String = ""

    override fun onCreate() {
        super.onCreate()

        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)
        findViewById<View>(R.id.cs_gb_item_get).setOnClickListener(this)
        getGift()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_gb_item_get -> {
                if (code.isEmpty()) return
                ClipboardUtils.copyText(code)
                ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_july_copy))
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again once the popup is gone.
        hideSysUI(context)
    }

    private fun getGift() {
        mStateLayout?.showLoading()
        post("/gift")
            .addParam("id", mGiftId)
            .asyncJsonString {
                successRaw {
                    // getString throws when "explain" or "code" is missing, so a reply without
                    // either one lands in the error state instead of the content.
                    try {
                        parseGift(this)
                        mStateLayout?.showContent()
                    }catch (e: Exception){
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }
                failure {
                    mStateLayout?.setErrorTextEx(msg)
                    mStateLayout?.showError()
                }
                // A cancelled request shows the no-network text, while a failure shows the message
                // passed to the failure callback.
                cancel {
                    mStateLayout?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                    mStateLayout?.showError()
                }
            }
    }

    private fun parseGift(response: String) {
        val jsonObject = JSONObject(response)
        // optString falls back to an empty string, so only "explain" and "code" are required
        // fields.
        val content = jsonObject.optString("content")
        val explain = jsonObject.getString("explain")
        // This runs after the "explain" read, so a reply without "explain" leaves code unset.
        code = jsonObject.getString("code")
        copy?.text = LKAccording.getContext().getString(R.string.lk_str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

}

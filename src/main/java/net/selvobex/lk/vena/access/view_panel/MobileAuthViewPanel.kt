/*
 * A phone-number login panel. The user enters a number and asks for a code, which posts to "/sms"
 * and starts a countdown on the code button. Submitting the code posts to "/mobile". On success,
 * the returned user is saved and reported to analytics, sent as JSON to the login callback, and
 * the host Activity is finished. mCurrentCountryCode is shared state: the country popup changes
 * it, and both requests send it as sms_area. initView must bind the views first; until then each
 * view field is null and every check reads an empty string.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.kk.sdk.steer.web.view_holder.KKV2WebViewViewPanel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2
import org.json.JSONObject
import java.util.Locale

/**
 * The class implements both timer listener interfaces so that startTimer can register this panel
 * as the receiver of ticks and of the end event.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {
    private var mAuthCode: EditTextWithDelete? = null
    private var mobileTv: EditTextWithDelete? = null
    private var verifyNext: TextView? = null
    private var getAuthCode: Button? = null
    private var mInputMobileFrame : View? = null

    /**
     * The initial country selection. initView shows its onCode in tvCountryCode, and both requests
     * send it as sms_area until the popup callback replaces it.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var tvCountryCode: TextView? = null

    /**
     * One timer per panel. startTimer reconfigures it for each code request, and clear and both
     * removal overrides stop it.
     */
    private val mJsTimer = TimerDelegate.newInstance()
    /**
     * Must return true for the next button to reach onLogIn. If it is unset, invoke yields null,
     * which is not true, so login is blocked.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null

    /**
     * A missing view falls back to "", so an unbound field fails this check with the same toast as
     * an empty one.
     */
    private fun checkAuthCode(): Boolean {
        val code = mAuthCode?.textString ?: ""
        return if (TextUtils.isEmpty(code)) {
            ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_enter_verification_code_alert))
            false
        } else {
            true
        }
    }

    /**
     * For the China region (the country code equals Locale.CHINA.country), the number must pass
     * RegexUtils.isMobileExact. Any other region only needs a non-empty string. Each failing
     * branch shows its own hint before returning false.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val mobileExact = RegexUtils.isMobileExact(mobile)
            if (!mobileExact) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint))
            }
            return mobileExact
        } else {
            return if (mobile.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint_1))
                false
            } else {
                true
            }
        }
    }

    /**
     * Only the code is checked here, because onClick has already validated the number before
     * calling this.
     */
    private fun onLogIn() {
        if (!checkAuthCode()) {
            return
        }
        onRegister()
    }

    /**
     * A user flagged isRegister records its userid and the sign-in event. Any other case,
     * including a null user, records the login event instead. The cast requires the panel's
     * context to be an Activity.
     */
    private fun onLogInUser(user: AuthUser?) {
        if (user?.isRegister == true) {
            AnalyticsEventAid.getInstance().userId(user.userid.orEmpty())
            AnalyticsEventAid.getInstance().gameSigIn()
        } else {
            AnalyticsEventAid.getInstance().inLogin()
        }
        AuthInfo.saveLogInUser(user)
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        (mContext as Activity).finish()
    }

    /**
     * The success body is parsed into AuthUser and handed to onLogInUser. Failure shows the
     * server's msg, and cancellation shows the network-interruption hint.
     */
    private fun onRegister() {
        val code = mAuthCode?.textString ?: ""
        val mobile = mobileTv?.textString ?: ""

        post("/mobile")
            .addParam("user", mobile)
            .addParam("code", code)
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .addParam("inv", JChannelUtil.getChannel(mContext).orEmpty())
            .asyncObj(mContext, ModulesClazz<AuthUser>(AuthUser::class.java)) { res ->
                res.success { response ->
                    onLogInUser(response)
                }
                res.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_network_intgerruption_and_check__hint))
                }
            }
    }

    /**
     * Requests a code with type "login" for the current number and area. Any exception while
     * handling the raw response is caught and shown as the connection-exception toast.
     */
    private fun onVerify() {
        val mobile = mobileTv?.textString ?: ""

        post("/sms")
            .addParam("user", mobile)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString(mContext) { resultCall ->
                resultCall.successRaw { response ->
                    try {
                        onVerifyParse(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_network_connection_exception))
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    private fun onVerifyParse(data: String) {
        // Blocks further code requests while the countdown runs; onTheEnd makes the button
        // clickable again.
        getAuthCode?.isClickable = false
        // The server may supply the resend cooldown; otherwise the configured default is used
        startTimer(JSONObject(data).optInt("time", LKAccording.context.resources.getInteger(R.integer.lk_base_waiting_time)).toLong())
    }

    private fun onWeb(title: String, url: String) {
        KKV2WebViewViewPanel(mContext, mParentView).setWebUrl(url).setTitleTxt(title).addToParent(mContentView)
    }

    private fun showContactSever() {
        PresentPackBroad.entry(mContext)
    }

    /**
     * The popup opens to the right without shadow or blur. Its width matches the input frame, and
     * its anchor height is twice the frame's height; both are 0 if the frame is not bound.
     */
    private fun showCountryCode(anchor: View?) {
        XPopup.Builder(mContext).hasShadowBg(false).hasBlurBg(false).hasStatusBarShadow(true).hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(CountryCodePanelPop(mContext).apply {
                w = mInputMobileFrame?.width ?: 0
                // The qualified this is needed because the popup has a property with the same
                // name; this line hands the panel's current selection to the popup.
                mCurrentCountryCode = this@MobileAuthViewPanel.mCurrentCountryCode
                anchorHeight = (mInputMobileFrame?.height ?: 0) * 2
                // The callback updates both the label and the panel's selection, so later requests
                // send the newly chosen sms_area.
                callback = {
                    tvCountryCode?.text = it.onCode
                    this@MobileAuthViewPanel.mCurrentCountryCode = it
                }
            }).show()
    }

    /**
     * Listeners and duration are reassigned on every call, and count-down mode makes onTimer
     * receive the remaining value on each tick.
     */
    private fun startTimer(duration: Long) {
        mJsTimer.timerListener = this
        mJsTimer.endTimerListener = this
        mJsTimer.duration = duration
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Resets the panel for reuse by stopping any countdown, re-enabling the code button and
     * emptying both fields.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.lk_mobile_v2_login_view_holder

    /**
     * All lookups use safe calls, so a null mContentView leaves every field null rather than
     * throwing.
     */
    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text = mCurrentCountryCode.onCode

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)

        // Both watchers apply the same rule: the next button is selected only when both fields are
        // non-empty. Example: the number "138" with an empty code gives 3 > 0 && 0 > 0, which is
        // false, so the button is unselected.
        mAuthCode?.setOnAfterTextChanged {
            val mobile = mobileTv?.textString
            val code = mAuthCode?.textString
            verifyNext?.isSelected = (mobile?.length ?: 0 > 0) && (code?.length ?: 0 > 0)
        }
        mobileTv?.setOnAfterTextChanged {
            val mobile = mobileTv?.textString
            val code = mAuthCode?.textString
            verifyNext?.isSelected = (mobile?.length ?: 0 > 0) && (code?.length ?: 0 > 0)
        }

        // Every listed id routes to onClick. An id absent from the layout is skipped by the safe
        // call.
        intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code,
            R.id.ll_register,
            R.id.ll_forget,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base parameters but centers the panel and stretches it to full width.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Contact, register and forget clicks are debounced per view, so rapid repeat taps are
            // ignored.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) showContactSever()
            R.id.ll_register -> if (DebouncingUtils.isValid(v)) registerAction?.invoke()
            R.id.ll_forget -> if (DebouncingUtils.isValid(v)) forgetAction?.invoke()
            R.id.mCountryCode -> showCountryCode(v)
            // A code request goes out only after the number passes checkMobile.
            R.id.btn_mobile_reg_code -> if (checkMobile()) onVerify()
            // The number is validated and the policy callback must return true before onLogIn
            // checks the code.
            R.id.txt_mobile_verify_next -> if (checkMobile() && checkMobile() && onPolicyAgree?.invoke() == true) onLogIn()
        }
    }

    override fun onTheEnd() {
        // When the countdown finishes, the button is unlocked and shows the resend label in place
        // of the countdown text.
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.lk_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Each tick writes the remaining counter into the countdown string on the button.
        getAuthCode?.text = LKAccording.context.getString(R.string.lk_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Both removal paths stop the countdown after detaching, so ticks no longer update the removed
     * button.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }
}

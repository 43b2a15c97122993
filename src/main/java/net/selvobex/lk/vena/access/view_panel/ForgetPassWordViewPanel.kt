/*
 * A forgot-password screen that lets the user pick a country calling code, enter a mobile number,
 * request an SMS code with POST "/sms", and then send the mobile number, code and new password
 * with POST "/resets". initView wires the click and text listeners, and onClick checks the input
 * with checkMobile and checkOther before calling either request. A successful code request reads
 * "time" from the response and starts a countdown on the shared TimerDelegate. onTimer relabels
 * the request button on each tick, and onTheEnd swaps which button is clickable. The agreement
 * checkbox state lives in the host context, which is cast to AuthEventProxy.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import java.util.Locale
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthEventProxy
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal
import org.json.JSONObject

/**
 * The class implements the click, tick and end listener interfaces itself, so `this` is passed
 * both as the click listener and as the timer listeners.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    private var mInputMobileFrame: View? = null
    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null
    private var mLogin: TextView? = null

    /**
     * This starts from KKUtil.createCurrentCountryCode() and is replaced whenever the country
     * popup callback fires. Its locale chooses the phone validation rule, and its onCode is sent
     * as sms_area.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    private var tvCountryCode: TextView? = null
    private var getAuthCode: Button? = null
    private var mCheckbox: CheckBox? = null
    /**
     * There is one timer per panel, and startTimer reconfigures this same instance every time a
     * code is sent.
     */
    private var mJsTimer = TimerDelegate.newInstance()

    /**
     * Only when the locale equals Locale.CHINA.country is the number matched exactly with
     * RegexUtils.isMobileExact. For any other locale the number only has to be non-empty, so
     * "12345" is rejected under CHINA but accepted elsewhere. Each rejection shows its own toast.
     */
    private fun checkMobile(): Boolean {
        var mobile = mobileTv?.getTextString() ?: ""
        if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val mobileExact = RegexUtils.isMobileExact(mobile)
            if (!mobileExact) {
                ToastView.toastInfo(mContext,mContext.getString(R.string.lk_str_illegal_phone_number_hint))
            }
            return mobileExact
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_illegal_phone_number_hint_1))
                return false
            }
            return true
        }
    }

    private fun checkOther(): Boolean {
        val pw = passWordTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        // A null checkbox skips the agreement check entirely. An unchecked box shows a long toast
        // and returns before the fields are looked at.
        if (mCheckbox != null && !(mCheckbox?.isChecked)!!) {
            Toast.makeText(mContext, mContext.getString(R.string.lk_tip), Toast.LENGTH_LONG).show()
            return false
        }
        // Only emptiness is checked here, with no length or format rule for the password or the
        // code.
        if (pw.isNotEmpty() && code.isNotEmpty()) {
            return true
        } else {
            ToastView.toastInfo(mContext,LKAccording.getContext().getString(R.string.lk_str_account_or_password_verification_code_not_null_hint))
            return false
        }
    }

    // True when mobile, code and password are all filled in
    private fun allFieldsFilled(): Boolean {
        val u = mobileTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        val pw = passWordTv?.getTextString() ?: ""
        val all = listOf(u, code, pw)
        return all.all { it.isNotEmpty() }
    }

    private fun requestAuthCode() {
        // The value named code is the typed mobile number, which is sent as "user".
        val code = mobileTv?.getTextString() ?: ""
        // sms_area carries onCode, the same value shown in tvCountryCode.
        post("/sms")
            .addParam("user", code)
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString {
                // Any exception thrown while handling the body, such as a JSONException from
                // parsing, is caught here and reported with the network-exception toast instead of
                // propagating.
                successRaw {
                    try {
                        onVerifyCodeParse(it)
                    }catch (e:Exception){
                        e.printStackTrace()
                        ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_network_connection_exception))
                    }
                }
                failure {
                    // A failure shows the message carried by the failure object as it is.
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    private fun onPolicy() {
        // The policy page opens as a child panel on top of this one, titled with the app name.
        WebViewUserDeal(mContext, mParentView).setWebUrl(LKPath.policyUrl()).setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onReset() {
        val u = mobileTv?.getTextString() ?: ""
        val code = authCodeTv?.getTextString() ?: ""
        val pw = passWordTv?.getTextString() ?: ""
        // No country code is sent with the reset, unlike the code request. On success only a toast
        // is shown, and the panel stays open.
        post("/resets")
            .addParam("user", u)
            .addParam("code", code)
            .addParam("pass", pw)
            .asyncJsonString(null, true){
                successRaw {
                    ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_reset_password_success_hint))
                }
                failure {
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_network_connection_exception))
                }
            }
    }

    private fun onVerifyCodeParse(it: String) {
        // The body is parsed first, so one that is not JSON leaves both buttons as they were.
        val info = JSONObject(it)
        // While the countdown runs, the request button is not clickable and the submit button is
        // clickable; onTheEnd reverses both.
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        // optInt falls back to the lk_base_waiting_time integer resource when "time" is missing or
        // cannot be read as a number. For example, {"time":60} gives a duration of 60.
        val time =
            info.optInt("time", LKAccording.getContext().resources.getInteger(R.integer.lk_base_waiting_time)).toLong()
        startTimer(time)
    }

    private fun showCountryCode(v: View) {
        val country = CountryCodePanelPop(mContext)
        // The popup width matches the mobile input frame, or is 0 when that frame was not found.
        country.w = mInputMobileFrame?.width ?: 0
        country.mCurrentCountryCode = mCurrentCountryCode
        // The callback updates both the label and the stored code, so later validation and
        // sms_area use the user's pick.
        country.callback = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(country)
            .show()
    }

    /**
     * All listeners and settings are applied to the shared instance before startTimer is called.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * The base params are changed so the panel fills its parent and is centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val s = super.layoutParams()
        s.gravity = Gravity.CENTER
        s.height = LinearLayout.LayoutParams.MATCH_PARENT
        s.width = LinearLayout.LayoutParams.MATCH_PARENT
        return s
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_forget_pass_word_v2_view_holder
    }

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)
        tvCountryCode?.text = mCurrentCountryCode.onCode
        // If mContext does not implement AuthEventProxy, this cast throws a ClassCastException
        // here, in the listener below and in onReViews.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
        mCheckbox?.setOnCheckedChangeListener { compoundButton, b ->
            (mContext as AuthEventProxy).setAgreementAccepted(b)
        }
        // All five ids route to this panel's onClick, and an id that is not found in the layout is
        // skipped by the safe call.
        intArrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code_btn,
            R.id.mCountryCode,
            R.id.cs_login
        ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // isSelected on the submit button only shows whether all three fields are non-empty, not
        // whether they are valid. Its clickability is driven separately by the timer.
        mobileTv?.setOnAfterTextChanged {
            mLogin?.isSelected = allFieldsFilled()
        }
        authCodeTv?.setOnAfterTextChanged {
            mLogin?.isSelected = allFieldsFilled()
        }
        passWordTv?.setOnAfterTextChanged {
            mLogin?.isSelected = allFieldsFilled()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    requestAuthCode()
                }
            }
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                // checkOther runs first, so the agreement and empty-field toasts come before the
                // phone toast. Because && short-circuits, only the first failure is reported.
                if (checkOther() && checkMobile()) {
                    onReset()
                }
            }
            R.id.mCountryCode -> {
                // Debouncing keeps rapid taps from opening the country popup more than once.
                if (DebouncingUtils.isValid(v)) {
                    v?.let {
                        showCountryCode(it)
                    }
                }
            }
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        }
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.let {
            it.goneAlphaAnimation()
        }
        mContentView?.visibleFromLeftAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // This stops the countdown so onTimer and onTheEnd stop relabelling this panel's buttons
        // once it has been removed.
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Removing the whole stack stops the countdown in the same way.
        stopTimer()
    }

    override fun onReViews() {
        super.onReViews()
        // If this changes the checked state, the listener above also writes the value back through
        // setAgreementAccepted.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
    }

    /**
     * Once the countdown ends, the request button shows the reget text and works again. Submit
     * stays blocked until a new code is sent.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false
        getAuthCode?.setText(R.string.lk_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Each tick puts the counter, as a string, into the countdown format resource.
        getAuthCode?.text =
            LKAccording.getContext().getString(R.string.lk_str_reget_verification_code_count_down, counter.toString())
    }
}

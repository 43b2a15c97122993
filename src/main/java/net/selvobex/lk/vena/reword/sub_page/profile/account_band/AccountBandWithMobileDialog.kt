/*
 * Shows a dialog where the user binds a mobile number to their account. The user picks a country
 * code from a side panel, requests an SMS code, then submits the number and the code. The number
 * input is sent in a POST to "/sms" along with type "bind" and the country's area code. The
 * reply's "time" value drives a countdown on the shared timer, which locks the code button until
 * onTheEnd unlocks it. A POST to "/bind" then sends the number and code, and its result is
 * reported through isBindOver.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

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
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.timer.EndTimerListener
import net.selvobex.lk.vena.funds.util.timer.ITimerListener
import net.selvobex.lk.vena.funds.util.timer.TimerDelegate
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.KKUtil
import net.selvobex.lk.vena.util.country_code.CountryCodePanelPop
import net.selvobex.lk.vena.util.country_code.CountryCodingV2

import org.json.JSONObject

/**
 * 手机号绑定账号
 */
class AccountBandWithMobileDialog : DialogFragment() , ITimerListener, EndTimerListener {

    /**
     * Receives true after a successful "/bind", and false from every onDismiss. Because success
     * calls dismiss(), a successful bind delivers true and then false.
     */
    var isBindOver: ((isOver: Boolean) -> Unit)? = null
    private var mobileBanding: Button? = null
    private var mobileTvInputFrame: View? = null
    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mobileTvInput: EditTextWithDelete? = null
    /**
     * Replaced by the country panel's callback. Its locale chooses the rule in checkMobile, and
     * its code is sent as sms_area.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var mType = ""
    /**
     * One delegate serves the whole dialog: startTimer reconfigures it on each code request, and
     * onDismiss stops it.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    /**
     * Returns whether the number may be used to request an SMS code, and shows a toast when it may
     * not. For the China locale the whole text must pass RegexUtils.isMobileExact. For any other
     * locale, non-empty text passes, so "123" is accepted.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""

        return if (mCurrentCountryCode.locale == Locale.CHINA.country) {
            val isMobile = RegexUtils.isMobileExact(mobile)
            if (!isMobile) {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_str_illegal_phone_number_hint)
                )
            }
            isMobile
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(
                    LKAccording.getContext(),
                    LKAccording.getContext().getString(R.string.lk_str_illegal_phone_number_hint_1)
                )
                return false
            }
            true
        }
    }

    /**
     * Sends the number and code without the area code or any local format check. The bind button
     * is only enabled when both fields are non-empty. On success it toasts, reports true and
     * dismisses; on failure it shows the server's message; on cancel it shows the network-error
     * toast.
     */
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""

        post("/bind").addParam("user", mobile)
            .addParam("code", code).asyncJsonString(requireActivity(), true) {
                it.successRaw {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_binding_success_hint)
                    )
                    isBindOver?.invoke(true)
                    dismiss()
                }
                it.failure {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        it.msg
                    )
                }
                it.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Requests a bind SMS for the typed number and the selected area code. An exception while
     * handling the success body is caught and shown as a network error.
     */
    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""
        post("/sms").addParam("user", mobile).addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .asyncJsonString(requireActivity()) { it ->
                it.successRaw {
                    try {
                        onVerifyParse(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            LKAccording.getContext(),
                            LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                        )
                    }
                }
                it.failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                it.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext().getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onVerifyParse(json: String) {
        // Parsed first, so a malformed body leaves the code button tappable.
        val obj = JSONObject(json)
        // Locks the code button for the countdown and lets the bind button be clicked; onTheEnd
        // reverses both.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        // optInt yields 0 when "time" is missing or not numeric, so the countdown is started with
        // a duration of 0.
        val mTimer: Long = obj.optInt("time").toLong()
        mType = obj.optString("type")
        startTimer(mTimer)
    }

    /**
     * Opens the country panel from the right side. Its width comes from the input frame, which is
     * 0 if the frame has not been laid out yet.
     */
    private fun showCountryCode() {
        XPopup.Builder(requireContext()).hasShadowBg(false).hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false).isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(
                CountryCodePanelPop(requireContext()).apply {
                    this.w = mobileTvInputFrame?.width ?: 0
                    this.mCurrentCountryCode = this@AccountBandWithMobileDialog.mCurrentCountryCode
                    // A choice updates both the label and the code that later validation and SMS
                    // requests use.
                    this.callback = {
                        mCountryCode?.text = it.onCode
                        this@AccountBandWithMobileDialog.mCurrentCountryCode = it
                    }
                }
            ).show()
    }

    /**
     * Listeners are registered again on every start, so that onTimer and onTheEnd calls reach this
     * dialog.
     */
    private fun startTimer(time:Long){
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer(){
        mJsTimer.stopTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lk_july_account_band_with_mobile_pop, container, false)
    }

    /**
     * requireActivity throws when the fragment is no longer attached, so hiding the system UI is
     * guarded. The timer is then stopped so that no further callbacks reach the detached views.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            hideSysUI(requireActivity())
        } catch (e: Exception){
            e.printStackTrace()
        }
        stopTimer()
        isBindOver?.invoke(false)
    }

    override fun onStart() {
        super.onStart()

        DialogHelper.setDialogTheme(dialog?.window)
    }

    /**
     * Runs when the countdown finishes. It allows a new code request, makes the bind button
     * unclickable again, and shows the re-get label.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.lk_str_reget)
    }

    /**
     * Shows the remaining count inside the countdown label, for example 42 becomes "42" in the
     * formatted string.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = LKAccording.getContext().getString(R.string.lk_str_reget_verification_code_count_down, counter.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mCountryCode?.text =  mCurrentCountryCode.onCode
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // A tap on the root view closes the dialog, which then goes through onDismiss.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.setOnClickListener {
            if(DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener {
            // The debounce check runs first, so a rapid second tap neither validates nor shows a
            // toast.
            if(DebouncingUtils.isValid(it) && checkMobile()){
                onVerify()
            }
        }
        mobileBanding?.setOnClickListener {
            if(DebouncingUtils.isValid(it)){
                onBanding()
            }
        }
        // The bind button's enabled state is computed from both fields, and the same rule is
        // repeated in the code field's listener. Whichever field changes last, the button is
        // enabled only when both are non-empty. isClickable is set separately by the timer path.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }

    }

    companion object{
        /**
         * Attaches an empty Bundle as arguments; nothing is read from it in this class.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val args = Bundle()
            val pop = AccountBandWithMobileDialog()
            pop.arguments = args
            return pop
        }
    }
}

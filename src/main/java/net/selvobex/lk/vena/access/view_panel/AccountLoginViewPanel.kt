/*
 * Shows the account login form inside a parent view and carries out the login flow. initView binds
 * the fields and the login button. When the host context is an AuthEventProxy in login mode, it
 * fills the account field from saved accounts. It also keeps the button's selected state in step
 * with whether both fields hold text. A login click runs check, then the policy callback, then
 * posts the credentials to "/login". On success, onLogInUser records analytics, saves the user,
 * passes its JSON to the user-event callback and finishes the host Activity.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthEventProxy
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.PresentPackBroad

internal class AccountLoginViewPanel(
    context: Context, mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var btnLogin: TextView? = null
    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null

    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null
    /**
     * Consulted before each login request; only an explicit false blocks it, while null or true
     * lets it proceed.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Returns the toast message for the first empty field, or "" when both are filled. The field's
     * hint is preferred over the string resource. Password is checked first, so with both empty
     * the password hint is shown.
     */
    private fun check(): String {
        val pass = loginPass?.getTextString() ?: ""
        val account = loginAccount?.getTextString() ?: ""
        when {
            pass.isEmpty() -> return loginPass?.hint?.toString() ?: mContext.getString(R.string.lk_str_enter_password_hint)
            account.isEmpty() -> return loginAccount?.hint?.toString() ?: mContext.getString(R.string.lk_str_enter_user_name_hint)
        }
        return ""
    }

    /**
     * Only drives the button's selected look; actual blocking is done by check in onClick.
     */
    private fun allFieldsFilled(): Boolean {
        val pass = loginPass?.getTextString() ?: ""
        val account = loginAccount?.getTextString() ?: ""
        return pass.isNotEmpty() && account.isNotEmpty()
    }

    /**
     * A null response takes the else branch yet is still saved and serialized.
     */
    private fun onLogInUser(response: AuthUser?) {
        if (response?.isRegister() == true) {
            AnalyticsEventAid.instance.userId(response.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else AnalyticsEventAid.instance.inLogin()

        AuthInfo.saveLogInUser(response)
        // The Activity cast on the next line requires this panel to be created with an Activity
        // context.
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onLogin() {
        // Empty fields are ruled out earlier by check, so this only adds the policy gate.
        if (onPolicyAgree?.invoke() == false) return
        "/login".post().addParam("user", this.loginAccount?.getTextString() ?: "")
            .addParam("pass", this.loginPass?.getTextString() ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response -> onLogInUser(response) }
                // Shows the server-supplied message from the failure result.
                res.failure { ToastView.toastInfo(mContext, it.msg) }
                // Cancellation is reported as a network interruption.
                res.cancel { ToastView.toastInfo(mContext, LKAccording.getContext().getString(R.string.lk_str_network_intgerruption_and_check__hint)) }
            }
    }

    private fun showContactSever() {
        PresentPackBroad.entry(this@AccountLoginViewPanel.mContext)
    }

    /**
     * Resets both inputs; their text listeners then deselect the login button.
     */
    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.lk_account_v2_login_view_holder

    override fun initView() {
        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        // Prefill the account field with the most recent saved account
        if (mContext is AuthEventProxy && (mContext as AuthEventProxy).isAuthLogin()) {
            // The !! throws if no account list exists; only the first entry is used.
            AuthInfo.getAccountList()!!.takeIf { it.isNotEmpty() }?.let {
                loginAccount?.setText(it[0].user ?: "")
            }
        }

        // Both fields recompute the same flag, so editing either one updates the button.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = allFieldsFilled()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = allFieldsFilled()
        }

        // All four views route to onClick, which switches on the view id.
        intArrayOf(R.id.contact_sever, R.id.ll_forget, R.id.ll_register, R.id.btn_login).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Starts from the base layout params, then centers the panel and stretches it to full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        gravity = Gravity.CENTER
        width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                val checkValue = check()
                if (checkValue.isNotEmpty()) {
                    ToastView.toastInfo(mContext, checkValue)
                    return
                }
                onLogin()
            }
            R.id.ll_register ->
                registerAction?.invoke()
            R.id.ll_forget ->
            forgetAction?.invoke()
            // Debouncing keeps rapid taps from opening the contact screen repeatedly.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) showContactSever()
            else -> {}
        }
    }
}

/*
 * Shows a full-screen panel where the user accepts the service agreement and logs in as a tourist,
 * or switches to account login. The agreement checkbox mirrors a flag kept by the host context.
 * That context must implement AuthEventProxy and, for a successful login, be an Activity, since
 * both are cast directly. A tourist login posts to /tourist, and the returned AuthUser is recorded
 * in analytics and saved. It is then passed as JSON to the user event callback, and the activity
 * is finished.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthEventProxy
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.WebViewBroad

class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mCheckBox: CheckBox? = null
    /**
     * Set by the host through setOnAccountLogin; while it is null, the account login button only
     * removes the panel.
     */
    private var onAccountLogin: (() -> Unit)? = null

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnAccountLogin(onAccountLogin: () -> Unit):FastAuthViewPanel {
        this.onAccountLogin = onAccountLogin
        return this
    }

    override fun getLayoutId() = R.layout.lk_fast_login_dialog

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // The check state is read from and written back to the host's flag, so the state lives in
        // the host and not in this view.
        mCheckBox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
        mCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as AuthEventProxy).setAgreementAccepted(isChecked)
        }
        arrayOf(
                R.id.btn_dialog_s
                , R.id.btn_mobile_reg_clause
                , R.id.btn_mobile_reg_policy
                , R.id.btn_dialog
                , R.id.btn_tip
                , R.id.play_page_back
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams() = super.layoutParams().apply {
        gravity = Gravity.CENTER
        height = FrameLayout.LayoutParams.MATCH_PARENT
        width = FrameLayout.LayoutParams.MATCH_PARENT
    }

    /**
     * The previous panel fades out while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back -> {
                removeFromParent()
            }
            R.id.btn_dialog_s -> {
                // Login is blocked with a long toast while the box is unchecked; if the checkbox
                // was not found, the check is skipped and login goes ahead.
                mCheckBox?.let {
                    if (!it.isChecked) {
                        Toast.makeText(LKAccording.context, LKAccording.context.resources.getString(R.string.lk_tip), Toast.LENGTH_LONG)
                                .show()
                        return
                    }
                }
                touristLogin()
            }
            R.id.btn_tip, R.id.btn_mobile_reg_clause -> {
                WebViewBroad.entry(mContext, LKAccording.context.getString(R.string.lk_str_service_terms), url = LKPath.serviceUrl())
            }
            R.id.btn_mobile_reg_policy -> {
                WebViewBroad.entry(mContext, LKAccording.context.getString(R.string.lk_str_privacy_policy), url = LKPath.registerProtocol())
            }
            // Hands over to account login through the callback, then removes this panel.
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
        }

    }

    override fun onReViews() {
        super.onReViews()
        // On return, the box reflects the agreement flag, as in initView.
        mCheckBox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
    }

    private fun touristLogin() {
        // The channel from JChannelUtil is sent as inv, or an empty string when it is null; a
        // failure toasts the server message and a cancel toasts a connection error.
        post("/tourist")
                .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
                .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
                    success {
                        onLogInUser(it)
                    }
                    failure {
                        ToastView.toastInfo(LKAccording.context, msg)
                    }
                    cancel {
                        ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_network_connection_exception))
                    }
                }
    }

    private fun onLogInUser(data: AuthUser?) {
        // A registered user is reported with its user id (empty when null) and gameSigIn; any
        // other result, including null data, is reported with inLogin.
        if (data?.isRegister == true) {
            AnalyticsEventAid.instance.userId(data.userid ?: "");
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        // Saving happens before the callback, so the stored user is already in place when the JSON
        // is delivered.
        AuthInfo.saveLogInUser(data)
        ToastView.toastInfo(mContext, mContext.getString(R.string.lk_str_login_success_hint))
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(data))
        (mContext as Activity).finish()
    }

}

/*
 * Implements a sign-up panel that collects an account, a password and a confirmation, checks them
 * locally and posts them to "/register". On success it stores the returned user, reports it to
 * analytics and the login callback, and closes the panels. The agreement checkbox does not keep
 * its own state: it reads from and writes to the hosting context through AuthEventProxy, and is
 * re-read in onReViews. Text listeners on the three fields keep the register button's selected
 * state in step with whether all of them have text.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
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
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.funds.util.visibleFromLeftAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

/**
 * Acts as the click listener for the five views wired up in initView, dispatching on view id in
 * onClick.
 */
class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null

    /**
     * Starts from the base layout params and makes the panel fill its parent, centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        // Casting mContext to AuthEventProxy throws ClassCastException if the hosting context does
        // not implement it; the same cast recurs in the listener and in onReViews.
        mCheckbox = mContentView?.findViewById<CheckBox>(R.id.checkbox)?.apply {
            isChecked = (mContext as AuthEventProxy).agreementAccepted()
        }
        // Passes each toggle to the context, so the flag held there matches the checkbox and can
        // be read back by onReViews.
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setAgreementAccepted(isChecked)
        }

        // btn_tip and tv_policy both end up in onPolicy.
        val ids = arrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)
        ids.forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // The register button is shown as selected once every field has text
        val regBtn = mContentView?.findViewById<View>(R.id.cs_login)
        // Each listener rechecks all three fields rather than only its own, so clearing any one
        // field deselects the button again.
        mAccountTv?.setOnAfterTextChanged {
            regBtn?.isSelected = allFieldsFilled()
        }
        mPassTv?.setOnAfterTextChanged {
            regBtn?.isSelected = allFieldsFilled()
        }
        mConfirmPassTv?.setOnAfterTextChanged {
            regBtn?.isSelected = allFieldsFilled()
        }
    }

    /**
     * For example, "abc", "12", "" gives false. A field holding only spaces counts as filled,
     * because only emptiness is tested.
     */
    private fun allFieldsFilled(): Boolean {
        val names = mAccountTv?.getTextString().orEmpty()
        val pas = mPassTv?.getTextString().orEmpty()
        val confirmPas = mConfirmPassTv?.getTextString().orEmpty()
        return listOf(names, pas, confirmPas).all { it.isNotEmpty() }
    }

    /**
     * Reapplies the context's agreement flag when the panel is shown again, since the flag may
     * have changed while this panel was not in front.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
    }

    override fun getLayoutId(): Int = R.layout.lk_register_account_v2_view_holder

    /**
     * A null view matches no branch. Back and register are not debounced, but the three web-page
     * actions are.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) onServer()
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) onPolicy()
        }
    }

    /**
     * Opens a web page panel titled with the app name, showing the service terms address from
     * LKPath.
     */
    private fun onServer() {
        WebViewUserDeal(mContext, mParentView)
                .setWebUrl(LKPath.serviceUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * Same as onServer, but loads the policy address.
     */
    private fun onPolicy() {
        WebViewUserDeal(mContext, mParentView)
                .setWebUrl(LKPath.policyUrl())
                .setTitleTxt(AppUtils.getAppName())
                .addToParent(mContentView)
    }

    /**
     * Checks run in order: agreement, then account and password, then confirmation, then equality.
     * The first one that fails shows its toast and returns. If mCheckbox is null, `null == false`
     * is false, so the agreement check passes. For example, pass "abc" and verify "abd" reach the
     * unequal-password hint.
     */
    private fun onRegister() {
        val names = mAccountTv?.getTextString().orEmpty()
        val pas = mPassTv?.getTextString().orEmpty()
        val confirmPas = mConfirmPassTv?.getTextString().orEmpty()
        if (mCheckbox?.isChecked == false) {
            ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_tip))
            return
        }
        if (names.isEmpty() || pas.isEmpty()) {
            ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_name_or_password_not_null_hint))
            return
        }
        if (confirmPas.isEmpty()) {
            ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_comfirm_password_title))
            return
        }
        if (confirmPas != pas) {
            ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_password_unequal_hint))
            return
        }
        // A null channel is sent as an empty "inv" parameter.
        val channel = JChannelUtil.getChannel(mContext) ?: ""
        "/register".post().addParam("user", names)
                .addParam("pass", pas)
                .addParam("verify", confirmPas)
                .addParam("inv", channel)
                .asyncObj(modulesClazz = ModulesClazz(AuthUser::class.java)) {
                    // A successful response goes to onLogInUser. A failure shows the server's msg,
                    // and a cancel shows a generic network error.
                    it.success(this@SignUpViewPanel::onLogInUser)
                    it.failure { net ->
                        ToastView.toastInfo(LKAccording.context, net.msg)
                    }
                    it.cancel {
                        ToastView.toastInfo(LKAccording.context, LKAccording.context.getString(R.string.lk_str_network_connection_exception))
                    }
                }
    }

    /**
     * A null authUser takes the else branch and is still passed to saveLogInUser and serialized
     * for the callback.
     */
    private fun onLogInUser(authUser : AuthUser?){
        if (authUser?.isRegister() == true){
            // A missing userid is reported as an empty string.
            AnalyticsEventAid.instance.userId(authUser.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        }else{
            AnalyticsEventAid.instance.inLogin()
        }
        AuthInfo.saveLogInUser(authUser)
        ToastView.toastInfo(mContext, LKAccording.context.getString(R.string.lk_str_register_success))
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(authUser))
        // Unlike the back button, which calls removeFromParent, this calls removeAllFromParent.
        removeAllFromParent()
    }

    /**
     * Fades out the previous panel while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }
}

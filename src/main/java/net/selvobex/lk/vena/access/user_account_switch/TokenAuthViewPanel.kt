/*
 * Shows a quick-login screen for saved accounts: the stored accounts are loaded newest first, one
 * is chosen from a drop-down popup, and that account is logged in again by posting its token and
 * uid. initView fills mLs and selects index 0. The popup's callbacks change selectedItemPosition
 * and remove entries from that same list. A login click checks the agreement checkbox, may show
 * the protocol dialog, then calls onLogIn. mLs is written back through AuthInfo.setAccounts after
 * a login and whenever the panel is removed, so deletions made in the popup persist. mContext is
 * cast to Activity and to AuthEventProxy, so it must be both.
 */
package net.selvobex.lk.vena.access.user_account_switch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.AuthAlertDialog
import net.selvobex.lk.vena.access.AuthEventProxy
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelView
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.goneAlphaAnimation
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

/**
 * Token自动登陆
 */
class TokenAuthViewPanel(context: Context,
                         mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var username: TextView? = null
    private var mDropIcon: View? = null
    private var mUserList: View? = null
    private var mAdapter: ArrayAdapter<AuthUser>? = null
    private var mCheckbox: CheckBox? = null
    /**
     * Working copy of the saved accounts; the popup edits this same instance and it is persisted
     * on login or removal.
     */
    internal var mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * Index into mLs of the account whose name is shown; kept in step with popup deletions.
     */
    private var selectedItemPosition: Int = 0

    private fun intoLogin() {
        // Opens the full login panel over this one; used by the other-login button, a 400 failure,
        // and when every account has been deleted.
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    // Saved accounts, most recently logged in first
    private fun onAccountList(): List<AuthUser> = AuthInfo.getAccountList()!!.apply {
        // sortBy sorts the stored list itself in ascending order, then reversed() returns a new
        // list, so times 5, 9, 7 come out as 9, 7, 5; the !! throws if no list is stored.
        if (size > 1) sortBy { it.lastLogInTime }
    }.reversed()

    private fun onLogIn(token: String, uid: String) {
        // Token login for the selected account; the response goes to exactly one of the success,
        // failure or cancel blocks below.
        post("/token")
                .addParam("uid", uid)
                .addParam("token", token)
                .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) {
                    success { response ->
                        onLogInUser(response)
                    }
                    failure {
                        ToastView.toastInfo(LKAccording.getContext(), it.msg)
                        // Only a 400 code leaves this screen for the full login panel; other
                        // failures just show the message and keep the selection.
                        if (it.code == AuthInfo.REQUEST_HTTP_RESULT_CODE_400) intoLogin()
                    }
                    cancel {
                        ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext()
                                .getString(R.string.lk_str_network_connection_exception))
                    }
                }
    }

    private fun onLogInUser(response: AuthUser?) {
        // A registered user records the user id plus a sign-in event; a null or unregistered
        // response records only the login event.
        if (response != null && response.isRegister) {
            AnalyticsEventAid.getInstance().userId(response.getUserid().orEmpty())
            AnalyticsEventAid.getInstance().gameSigIn();
        } else {
            AnalyticsEventAid.getInstance().inLogin();
        }
        // The response, even if null, is saved, sent as JSON to the login callback, and mLs is
        // persisted before the Activity finishes.
        AuthInfo.saveLogInUser(response)
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        AuthInfo.setAccounts(mLs)
        (mContext as Activity).finish()
    }

    private fun onPolicy() = WebViewUserDeal(mContext, mParentView)
            .setWebUrl(LKPath.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)

    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val pop = LayoutInflater.from(mContext).inflate(R.layout.lk_july_history_account_view_pop, null)
        val popTarget = pop.findViewById<ViewPanelRootView>(R.id.mContentP)
        // Overriding onAccountList hands the popup the same mLs instance, so deletions there
        // change this panel's list directly.
        val popTargetView = object : HistoryAccountViewPanel(mContext, popTarget) {
            override fun onAccountList(): List<AuthUser> = mLs
        }
        // The popup matches the width of mUserList, or 0 when that view is missing.
        popTargetView.mViewWidth = mUserList?.width ?: 0
        popTargetView.mViewHeight = SizeUtils.dp2px(160F)
        popTarget.addViewHolder(this@TokenAuthViewPanel, popTargetView)
        val popupWindow = PopupWindow(pop, popTargetView.mViewWidth, popTargetView.mViewHeight)
        // A null index keeps the current selection, so the popup just closes with the same account
        // shown.
        popTargetView.onAction = {
            selectedItemPosition = it ?: selectedItemPosition
            username?.text = mLs[selectedItemPosition].user
            popupWindow.dismiss()
        }
        popTargetView.onItemDeleteAction = {
            if (it != null) {
                // If the selected entry is deleted, the selection falls back to the first remaining
                // one; deleting an entry above it keeps the same account selected.
                if (it == selectedItemPosition) {
                    // Example with three accounts: deleting selected index 0 shows mLs[1]'s name,
                    // which becomes index 0 after removal; deleting index 0 while index 2 is
                    // selected moves the selection to 1.
                    selectedItemPosition = 0
                    // When the last remaining account is deleted, getOrNull(1) or getOrNull(0)
                    // still reads the old list; after removal an emptied list triggers the full
                    // login below.
                    username?.text = mLs.getOrNull(if (it == 0) 1 else 0)?.user
                } else if (it < selectedItemPosition) selectedItemPosition--
                mLs.remove(mLs[it])
                // With no accounts left this screen has nothing to log in with, so it hands over
                // to the full login panel.
                if (mLs.isEmpty()) {
                    popupWindow.dismiss()
                    intoLogin()
                }
            }
        }
        popupWindow.setOnDismissListener {
            // The drop icon stays selected only while the popup is open.
            mDropIcon?.isSelected = false
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // Anchored below mUserList, 10 pixels lower.
        popupWindow.showAsDropDown(mUserList, 0, 10)
    }

    private fun onVanish() = (mContext as Activity).finish()

    /**
     * The dialog appears only when a protocol value is configured and this is the first launch.
     * The callback runs only if the dialog was agreed to when it closes, which also clears the
     * first-launch flag. Otherwise the callback runs at once. Declining therefore skips the login
     * entirely.
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        val str = LKAccording.getConfigurator().getGameApiUrl()?.protocol
        if (str?.isNotEmpty() == true && LKAccording.getConfigurator().isFirstLaunched()) {
            val dialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (dialog.isAgree()) {
                                LKAccording.getConfigurator().firstLaunched(false)
                                mCallBack?.invoke()
                            }
                        }
                    })
                    .shadowBgColor(Color.TRANSPARENT)
                    .asCustom(dialog).show()
        } else mCallBack?.invoke()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Fades the previous panel out and shows this one.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.lk_july_token_view_holder

    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        // The checkbox reflects the stored agreement, and every change is written back through
        // AuthEventProxy.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setAgreementAccepted(isChecked)
        }
        intArrayOf(R.id.btn_login,
                R.id.rl_other_login,
                R.id.tv_username,
                R.id.btn_tip,
                R.id.cs_page_back).forEach {
            // Listed views without a matching id in the layout are skipped by the safe calls.
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // With no saved accounts the name stays blank and a login click is stopped by the bounds
        // check.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        // The panel fills its parent.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                // Without the agreement checked only a tip is shown and no login happens.
                if (mCheckbox?.isChecked == false) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.lk_tip))
                    return
                }
                showProtocol {
                    // Guards an empty mLs, reached after deleting every account or when none were
                    // stored.
                    if (selectedItemPosition < 0 || selectedItemPosition >= mLs.size) return@showProtocol
                    val selectUser = mLs[selectedItemPosition]
                    val token = selectUser.getToken()
                    val uid = selectUser.getUserid().orEmpty()
                    // An account that is already the current user needs no request; the Activity
                    // just closes.
                    if (AuthInfo.getUserid() != uid) onLogIn(token, uid)
                    else (mContext as Activity).finish()
                }
            }
            R.id.rl_other_login -> {
                // These buttons are debounced against repeated taps, but the username tap that
                // opens the popup is not.
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }
            R.id.cs_page_back -> {
                if (DebouncingUtils.isValid(v)) {
                    onVanish()
                }
            }
            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.tv_username -> {
                onShowPop()
            }
        }
    }

    override fun onReViews() {
        super.onReViews()
        // On return to this panel the checkbox is read from agreementAccepted, as in initView.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).agreementAccepted()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Persisting on removal keeps popup deletions even when the screen is left without logging
        // in.
        AuthInfo.setAccounts(mLs)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Same persistence for removal of this panel alone.
        AuthInfo.setAccounts(mLs)
    }

}

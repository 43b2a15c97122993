/*
 * Builds the login screen: it inflates its layout, uses a radio group to switch a ViewSwitcher
 * between the mobile and account login sub-panels, and routes taps on the policy, service,
 * fast-login and provider icons. Provider buttons go through an agreement-checkbox gate and, on
 * first launch, a consent popup before the matching SDK manager runs. Every provider result goes
 * to onSuccessData, which posts to /loginthird. On success it records analytics, saves the user,
 * notifies the host through LKAccording's user event and finishes the Activity. The checkbox
 * mirrors the agreement flag held by the hosting AuthEventProxy context.
 */
package net.selvobex.lk.vena.access.view_panel

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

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
import net.selvobex.lk.vena.extra_helper.instrue.JChannelUtil
import net.selvobex.lk.vena.extra_helper.point.AnalyticsEventAid
import net.selvobex.lk.vena.extra_helper.third_auth.FaceBookSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.GoogleSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.LineSdkManager
import net.selvobex.lk.vena.extra_helper.third_auth.SevenPlayTwitterManager
import net.selvobex.lk.vena.extra_helper.third_auth.tiktok.TiktokManager
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel
import net.selvobex.lk.vena.funds.config_holder.LKPath
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.data_config.AuthUser
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.otherlogin.AuthData
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.util.HttpImpl
import net.selvobex.lk.vena.web.view_holder.WebViewUserDeal

/**
 * Serves as its own click listener for the icons and links, and as the checked-change listener for
 * the login-mode RadioGroup. The context is cast to both Activity and AuthEventProxy without
 * checks, so it must implement both.
 */
class AuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * Created in initView only when their host layouts exist; onCheckedChanged clears both
     * whenever the login mode changes.
     */
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null

    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mLoginFl: FrameLayout? = null

    /**
     * Child index that mViewSwitcher currently shows; showLayer compares the checked position
     * against it to choose showNext, showPrevious or a direct jump.
     */
    private var showIndex = 0

    /**
     * Released and nulled by onUnRegisterForSignInResult on either removal path.
     */
    private var mSignInResult: ActivityResultLauncher<String?>? = null

    private var mCheckbox: CheckBox? = null

    /**
     * Main-looper handler that delays the Google result so the loading overlay stays up for 800
     * ms.
     */
    private val mHandle = Handler(Looper.getMainLooper())

    /**
     * The manager gets the Activity and hands back an AuthData that goes straight into the
     * /loginthird request.
     */
    private fun enterTiktok() {
        TiktokManager.getInstance().logIn(
            getMContext() as Activity,
            object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    /**
     * View IDs hidden when HttpImpl reports the Google channel; among the provider icons only
     * Google and TikTok then remain.
     */
    private fun extra(): ArrayList<Int> {
        return (arrayListOf(
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
        ))
    }

    /**
     * View IDs hidden unless the game background marks the user with isTourist_2.
     */
    private fun extraLevel2(): ArrayList<Int> {
        return (arrayListOf(
            R.id.tv_other_login
        ))
    }

    private fun initListener() {
        // A missing configurator background counts as false, which hides tv_other_login.
        val isLevelTwoUser = LKAccording.getConfigurator().getGameBackground()?.isTourist_2 ?: false
        val viewIds = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon,
        )
        // Each view gets its click listener before its visibility is decided, so a hidden view
        // keeps the listener; the two hiding rules apply independently.
        for (viewId in viewIds) {
            val view = getMContentView()?.findViewById<View>(viewId)
            view?.setOnClickListener(this@AuthViewPanel)
            if (
                HttpImpl.getInstance().isGoogleChanel
                &&
                extra().contains(viewId)
                &&
                view != null
            ) {
                view.visibility = View.GONE
            }
            if (
                !isLevelTwoUser &&
                extraLevel2().contains(viewId) &&
                view != null
            ) {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * With a checkbox present but unchecked, and forbid false, it shows lk_tip and drops callBack.
     * On first launch it shows AuthAlertDialog and defers callBack to the dismiss handler.
     * Otherwise callBack runs at once. A null mCheckbox skips the agreement check.
     */
    private fun onBeforeLogin(forbid: Boolean = false, callBack: (() -> Unit)? = null) {
        if (mCheckbox != null && !mCheckbox!!.isChecked && !forbid) {
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().resources.getString(R.string.lk_tip))
            return
        }
        if (LKAccording.getConfigurator().isFirstLaunched) {
            val alertPopup = AuthAlertDialog(getMContext())
            XPopup.Builder(getMContext())
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Only an agreed dismissal clears the first-launch flag, so declining
                        // brings the dialog back on the next tap.
                        if (alertPopup.isAgree) {
                            LKAccording.getConfigurator().firstLaunched(false)
                            callBack?.invoke()
                        }
                    }
                })
                .hasBlurBg(true)
                .asCustom(alertPopup)
                .show()
            // Returning here keeps callBack from also running immediately; it runs only from
            // onDismiss.
            return
        }
        callBack?.invoke()
    }

    private fun onFacebookLogIn() {
        // The lambda receives the provider's AuthData on success.
        FaceBookSdkManager.getInstance().resultRegister(getMContext()) {
            onSuccessData(it)
        }
    }

    /**
     * Forgot-password and sign-up panels are stacked on this panel's content view rather than
     * replacing it.
     */
    private fun onForget() {
        ForgetPassWordViewPanel(getMContext(), getMParentView()).addToParent(getMContentView())
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(getMContext()) {
            onSuccessData(it)
        }
    }

    /**
     * isRegister picks the analytics path: a registration records the user id (empty if null) plus
     * a sign-in event, while anything else, including a null response, logs inLogin. The user is
     * then saved, toasted, reported to the host as JSON, and the Activity finishes, so this must
     * be the last step of a login.
     */
    private fun onLogInUser(response: AuthUser?) {
        if (response != null && response.isRegister) {
            AnalyticsEventAid.instance.userId(response.userid ?: "")
            AnalyticsEventAid.instance.gameSigIn()
        } else {
            AnalyticsEventAid.instance.inLogin()
        }
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(getMContext(), getMContext().getString(R.string.lk_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        LKAccording.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (getMContext() as Activity).finish()
    }

    /**
     * Opens in a WebViewUserDeal stacked on this panel, titled with the app name, like onServer.
     */
    private fun onPolicy() {
        WebViewUserDeal(getMContext(), getMParentView()).setWebUrl(LKPath.policyUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(getMContentView())
    }

    private fun onRegister() {
        SignUpViewPanel(getMContext(), getMParentView()).addToParent(getMContentView())
    }

    private fun onServer() {
        WebViewUserDeal(getMContext(), getMParentView()).setWebUrl(LKPath.serviceUrl())
            .setTitleTxt(AppUtils.getAppName()).addToParent(getMContentView())
    }

    private fun onSignByGoogle(type: Int) {
        if (mCheckbox != null && !mCheckbox!!.isChecked) {
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_tip))
            return
        }
        // Blocking overlay with a spinner while the Google sign-in runs
        val mLoading = FrameLayout(getMContext()).apply {
            addView(
                ProgressBar(getMContext()),
                FrameLayout.LayoutParams(
                    SizeUtils.dp2px(50f),
                    SizeUtils.dp2px(50f),
                    Gravity.CENTER
                )
            )
            // A clickable overlay consumes touches, so the login controls underneath can't be
            // pressed while sign-in runs.
            isClickable = true
        }
        getMContentView()?.addView(mLoading, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // The overlay is removed only inside this result lambda; onSuccessData runs 800 ms after
        // the result arrives, on the main looper.
        GoogleSdkManager.getInstance().auth(getMContext()) {
            mHandle.postDelayed({
                getMContentView()?.removeView(mLoading)
                onSuccessData(it)
            }, 800)
        }
    }

    /**
     * Sends the channel (empty when none), the open id, the login type and the nickname; the reply
     * is parsed into AuthUser through ModulesClazz.
     */
    private fun onSuccessData(authData: AuthData) {
        "/loginthird".post()
            .addParam("inv", JChannelUtil.getChannel(getMContext()) ?: "")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType).addParam("nickname", authData.mNickName)
            .asyncObj(getMContext(), ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response ->
                    response.mLogInType = authData.mType
                    // The provider's login type is stamped on the response before it is saved and
                    // reported.
                    onLogInUser(response)
                }
                // A server failure shows the message it carries; a cancel shows the generic
                // network-connection text.
                res.failure {
                    ToastView.toastInfo(LKAccording.getContext(), it.msg)
                }
                res.cancel {
                    ToastView.toastInfo(
                        LKAccording.getContext(),
                        LKAccording.getContext()
                            .getString(R.string.lk_str_network_connection_exception)
                    )
                }
            }
    }

    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance().logIn(getMContext() as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    /**
     * The launcher is nulled after unregistering, so a second call does nothing.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    /**
     * The account-login callback checks the account radio only if it isn't already checked. That
     * fires onCheckedChanged, which switches the view and clears the inputs.
     */
    private fun showFastLoginDialog() {
        FastAuthViewPanel(getMContext(), getMParentView())
            .setOnAccountLogin {
                if (mLogin?.checkedRadioButtonId != R.id.btn_account_login_btn) {
                    mLogin?.check(R.id.btn_account_login_btn)
                }
            }.addToParent(getMContentView())
    }

    /**
     * Positions count every child of the group, so they must line up with mViewSwitcher's
     * children; with nothing checked the position is 0. For example, from showIndex 0 a check at
     * index 1 gives a difference of 1 and calls showNext, while a check at index 2 gives 2 and
     * sets displayedChild to 2 directly.
     */
    private fun showLayer() {
        if (mLogin != null) {
            var checkedPosition = 0
            for (index in 0 until mLogin!!.childCount) {
                val child = mLogin!!.getChildAt(index)
                if (child is RadioButton && child.isChecked) {
                    checkedPosition = index
                    break
                }
            }
            if (checkedPosition - showIndex == 1) {
                mViewSwitcher?.showNext()
            } else if (checkedPosition - showIndex == -1) {
                mViewSwitcher?.showPrevious()
            } else if (checkedPosition - showIndex != 0) {
                mViewSwitcher?.displayedChild = checkedPosition
            }
            showIndex = checkedPosition
        }
    }

    override fun getLayoutId(): Int = R.layout.lk_july_login

    override fun initView() {
        mLogin = getMContentView()?.findViewById(R.id.cs_login)
        mViewSwitcher = getMContentView()?.findViewById(R.id.mViewSwitcher)
        mCheckbox = getMContentView()?.findViewById(R.id.checkbox)
        mLoginFl = getMContentView()?.findViewById(R.id.july_login_fl)
        // Reads from and writes back to the AuthEventProxy flag, so the choice outlives this
        // panel.
        mCheckbox?.isChecked = (getMContext() as AuthEventProxy).agreementAccepted()
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (getMContext() as AuthEventProxy).setAgreementAccepted(isChecked)
        }
        initListener()
        getMContentView()?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileAuthViewPanel(getMContext(), it)
            // Asked by the sub-panel before it logs in; it returns false and shows lk_tip when the
            // box is unchecked or missing.
            mMobileLogin?.onPolicyAgree = {
                val isAgree =
                    mCheckbox != null && mCheckbox!!.isChecked
                if (!isAgree) {
                    ToastView.toastInfo(getMContext(), getMContext().getString(R.string.lk_tip))
                }
                isAgree
            }
            mMobileLogin?.registerAction = {
                onRegister()
            }
            mMobileLogin?.forgetAction = {
                onForget()
            }
            // Attaches the mobile sub-panel to this panel as its parent.
            mMobileLogin?.addToParent(this)
        }
        getMContentView()?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountLoginViewPanel(getMContext(), it)
            mAccount?.addToParent(this@AuthViewPanel)
            mAccount?.onPolicyAgree = {
                val isAgree =
                    mCheckbox != null && mCheckbox!!.isChecked
                if (!isAgree) {
                    ToastView.toastInfo(getMContext(), getMContext().getString(R.string.lk_tip))
                }
                isAgree
            }
            mAccount?.registerAction = {
                onRegister()
            }
            mAccount?.forgetAction = {
                onForget()
            }
        }
        // Syncs the switcher to the initially checked radio before the listener is attached, so
        // this first sync does not clear the sub-panels.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this@AuthViewPanel)
    }

    /**
     * Fills the parent and centers the panel.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = MATCH_PARENT
            width = MATCH_PARENT
        }
    }

    /**
     * Every mode switch wipes the input in both sub-panels.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                // DebouncingUtils.isValid ignores repeat taps on the same view within its debounce
                // window.
                if (DebouncingUtils.isValid(v)) {
                    showFastLoginDialog()
                }
            }

            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }

            // Google, Twitter, Line and TikTok go through onBeforeLogin; the Facebook icon is only
            // debounced and starts its login directly.
            R.id.google_icon -> {
                onBeforeLogin {
                    onSignByGoogle(v.id)
                }
            }

            R.id.facebook_icon -> {
                if (DebouncingUtils.isValid(v)) {
                    onFacebookLogIn()
                }
            }

            R.id.twitter_icon -> {
                onBeforeLogin {
                    onTwitterLogIn()
                }
            }

            R.id.line_icon -> {
                onBeforeLogin {
                    onLineLogIn()
                }
            }

            R.id.tiktok_icon -> {
                onBeforeLogin {
                    enterTiktok()
                }
            }
        }
    }

    /**
     * Re-reads the agreement flag when the panel is shown again, picking up changes made while a
     * stacked panel was on top.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked = (getMContext() as AuthEventProxy).agreementAccepted()
    }

    /**
     * Both removal paths release the sign-in launcher after the base removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }
}

/*
 * Loads the user's password status, then lets the user either set a first password or change an
 * existing one, and logs the user out after a successful change. onInitView calls requestPwdInfo,
 * which posts "/editPwdInfo" behind a loading state. On success, onEditPwdInfo builds a
 * PasswordSettingViewPanel from the "info" object, shows the save button and chooses set or reset
 * mode from "issetPwd". Tapping save runs sendOver, which checks the panel's fields, posts
 * "/editPwd" and calls onEnterLogin on success. isResetPw, written by the info response, decides
 * which fields sendOver requires.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.components.statelayout.StateLayout
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel

import org.json.JSONObject

class PasswordSettingPaper : KBasePaper(), ViewPanelProxy, View.OnClickListener {

    /**
     * Starts true, so if "issetPwd" is neither "1" nor "0", the reset rules apply and the original
     * and confirm fields are required.
     */
    private var isResetPw: Boolean = true
    private var mNavBack: TextView? = null
    private var keep: TextView? = null
    private var mTitle: TextView? = null

    private var mLoading: StateLayout? = null
    private var mPanelView: ViewPanelRootView? = null
    /**
     * Stays null until the info response is parsed, and sendOver reads its fields as empty strings
     * while it is null.
     */
    private var mSettingViewHolder: PasswordSettingViewPanel? = null

    companion object {
        fun newInstance(): PasswordSettingPaper {
            val args = Bundle()
            val fragment = PasswordSettingPaper()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lk_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById<ViewPanelRootView>(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById<TextView>(R.id.mNavBack)
        keep = view.findViewById<TextView>(R.id.keep)
        mTitle = view.findViewById<TextView>(R.id.mTitle)

        mNavBack?.setOnClickListener(this@PasswordSettingPaper)
        keep?.setOnClickListener(this@PasswordSettingPaper)
        // Save stays hidden until onEditPwdInfo runs, so the button cannot call sendOver before
        // the panel exists.
        keep?.visibility = View.GONE

        requestPwdInfo()
    }

    override fun onClick(v: View?) {
        // A null view returns at once. Otherwise the id picks back navigation or save, and any
        // other id is ignored.
        val id: Int? = v?.id ?: return
        when (id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.keep -> {
                sendOver()
            }
        }
    }

    /**
     * getJSONObject throws if "info" is missing. That exception is caught in requestPwdInfo and
     * shown as the error state. The panel is only built when mPanelView was found in the layout.
     */
    private fun onEditPwdInfo(responseBody: String) {
        val jsonObj = JSONObject(responseBody)
        val infoObj = jsonObj.getJSONObject("info")
        val account = infoObj.optString("nick")

        mPanelView?.let {
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it)
            mSettingViewHolder?.setOnAccountTxt(account)
            mSettingViewHolder?.setOnResetPw("1" == infoObj.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this@PasswordSettingPaper)
        }

        keep?.visibility = View.VISIBLE

        // Only "1" and "0" change the title and mode. Any other value keeps the layout's title and
        // the last isResetPw value.
        val issetPwd = infoObj.optString("issetPwd")
        if (issetPwd == "1") {
            mTitle?.text = _mActivity.getString(R.string.lk_pw_reset)
            isResetPw = true
        } else if (issetPwd == "0") {
            mTitle?.text = _mActivity.getString(R.string.lk_pw_set)
            isResetPw = false
        }

    }

    private fun onEnterLogin() {
        // 修改密码 --退出登录
        ToastView.toastInfo(_mActivity, LKAccording.getContext().getString(R.string.lk_m_log_in_again))
        // Clears the stored user and sets the login type before finishing the activity, so the
        // user must log in again with the new password.
        LKAccording.userEvent().userClear(_mActivity)
        LKAccording.userEvent().mLoginType = "auth_login"
        _mActivity.finish()

    }

    private fun requestPwdInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()

        "/editPwdInfo".post()
                .asyncJsonString { resultCall ->
                    resultCall.successRaw {
                        // showContent runs only after onEditPwdInfo finishes without throwing. A
                        // parse failure goes to the error state with a fixed message.
                        try {
                            onEditPwdInfo(it)
                            mLoading?.showContent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mLoading?.setErrorTextEx("数据异常")
                            mLoading?.showError()
                        }
                    }
                    resultCall.failure {
                        mLoading?.setErrorTextEx(it.msg)
                        mLoading?.showError()
                    }
                    // A cancelled request is shown to the user as a missing network.
                    resultCall.cancel {
                        mLoading?.setErrorTextEx(LKAccording.getContext().getString(R.string.lk_str_not_network))
                        mLoading?.showError()
                    }
                }
    }

    private fun sendOver() {
        val newPwd = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""
        val primary = mSettingViewHolder?.getPrimaryPw() ?: ""

        // Checks run in order and stop at the first failure. For example, in set mode with new
        // "abc" and an empty confirm, the first three checks pass and the mismatch toast fires.
        if (newPwd.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_pwd_setting_input_pwd))
            return
        }
        if (primary.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_pwd_setting_input_pri_pwd))
            return
        }
        if (confirmPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_password_setting_confirm_pw))
            return
        }

        if (newPwd != confirmPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_pwd_setting_pri_eq_new))
            return
        }

        "/editPwd".post()
                .addParam("old_pass", primary)
                .addParam("new_pass", newPwd)
                .addParam("q_pass", confirmPw)
                .asyncJsonString(_mActivity, true) { resultCall ->
                    resultCall.successRaw {
                        // The response body is ignored. Any success response logs the user out.
                        onEnterLogin()
                    }
                    // The server message is shown, and the screen stays open so the user can
                    // retry.
                    resultCall.failure {
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    resultCall.cancel {
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.lk_str_not_network))
                    }
                }
    }

}

/*
 * Screen for setting a new account name and password. On view creation it posts /editPwdInfo
 * behind a loading layout, and onEditPwdInfo then fills in the current nick. If the server reports
 * no password ("0"), the screen shows AccountSettingPop instead of the save button, and dismissing
 * that popup either opens PasswordSettingPaper or leaves the screen. A flag set in that case makes
 * onSupportVisible fetch the info again. Saving posts /editAccount, renames the matching stored
 * account, sets ProfilePaper.userInfoChanged and pops the screen.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

import org.json.JSONObject

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording
import net.selvobex.lk.vena.reword.sub_page.profile.ProfilePaper
import net.selvobex.lk.vena.reword.sub_page.profile.password_setting.PasswordSettingPaper

class AccountSettingPaper : KBasePaper() {
    /**
     * Filled from the "title" argument written by newInstance, and empty when that argument is
     * absent.
     */
    private var mTitle: String = ""
    private var mAccountPri: TextView? = null
    private var mKeep: TextView? = null

    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mLoading: LoadingLayout? = null
    private var accountSettingPop: AccountSettingPop? = null
    /**
     * Only ever set to true, never reset, so after a missing password has been seen every later
     * onSupportVisible repeats requestPwdInfo.
     */
    private var foundPwdUnset = false
    override fun getLayoutId(): Int =
        R.layout.lk_account_setting_fragment

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: android.os.Bundle?) {
        super.onInitView(view, savedInstanceState)
        val nav_title = view.findViewById<TextView>(R.id.mTitle)
        val nav_back = view.findViewById<TextView>(R.id.mNavBack)
        nav_title.text = mTitle
        nav_back.setOnClickListener { pop() }
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew =
            view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)

        mKeep = view.findViewById(R.id.keep)
        mKeep?.setOnClickListener { onKeep() }
        // Save stays hidden until onEditPwdInfo finds a password already set, so nothing can be
        // submitted before the info loads or while no password exists.
        mKeep?.visibility = View.GONE
        requestPwdInfo()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches only after a missing password was seen, so an ordinary return to this screen
        // sends no request.
        if (foundPwdUnset) {
            requestPwdInfo()
        }
    }

    /**
     * 修改或设置帐号
     */
    private fun onEditPwdInfo(body: String) {
        // getJSONObject throws if "info" is missing; requestPwdInfo catches this and shows the data
        // error.
        val jsonObject = JSONObject(body)
        val info = jsonObject.getJSONObject("info")
        val nick = info.optString("nick")
        mAccountPri?.text = nick
        //是否已有密码  0未设置  1已设置
        val issetPwd = info.optString("issetPwd")
        // optString gives "" for a missing key, so any value but "0", including that empty string,
        // counts as set and reveals the save button.
        if (issetPwd == "0") {
            foundPwdUnset = true
            // showPop returns early once a popup has been created, so later refreshes that report
            // "0" do not open a second one.
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun onKeep() {
        // A missing view yields an empty string, which the checks below then reject.
        val account = mInputAccountNew?.textString ?: ""
        val password = mSettingPassWord?.textString ?: ""
        // The account is checked first, so when both fields are empty only the account prompt
        // appears.
        if (account.isEmpty()) {
            ToastView.toastInfo(
                _mActivity,
                LKAccording.getContext()
                    .getString(R.string.lk_account_setting_input_account_new)
            )
            return
        }
        if (password.isEmpty()) {
            ToastView.toastInfo(
                _mActivity,
                LKAccording.getContext()
                    .getString(R.string.lk_account_setting_input_pass_word)
            )
            return
        }
        // The typed account name goes as "nick" next to "pwd"; on success the same value renames
        // the stored account.
        post("/editAccount")
            .addParam("pwd", password)
            .addParam("nick", account)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    ProfilePaper.userInfoChanged = true
                    //刷新帐号信息
                    val updateAccounts = AuthInfo.getAccountList()
                    val currentUser = LKAccording.userEvent().loginUserInfo()
                    val cur_userid: String = currentUser?.userid ?: ""
                    // Linear search by userid in which only the first match is renamed; with no
                    // logged-in user, cur_userid is "" and matches an entry whose userid is null
                    // or empty.
                    for (i in updateAccounts.indices) {
                        val temp_userid = updateAccounts[i].userid ?: ""
                        if (temp_userid == cur_userid) {
                            updateAccounts[i].setUser(account)
                            break
                        }
                    }
                    // The list is written back whether or not a matching entry was found.
                    AuthInfo.setAccounts(updateAccounts)
                    ToastView.toastInfo(
                        _mActivity,
                        LKAccording.getContext()
                            .getString(R.string.lk_account_setting_succeed)
                    )
                    // The screen closes only on success; failure and cancel keep the typed values
                    // so the user can retry.
                    pop()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(
                        _mActivity,
                        LKAccording.getContext()
                            .getString(R.string.lk_str_not_network)
                    )
                }
            }
    }

    private fun requestPwdInfo() {
        mLoading?.showLoading()
        post("/editPwdInfo").asyncJsonString {
            successRaw {
                // showContent runs only if parsing succeeds; any exception from onEditPwdInfo
                // leaves the layout on the data-error text instead.
                try {
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.setMErrorText(LKAccording.getContext().getString(R.string.lk_data_exception))
                    mLoading?.showError()
                }
            }
            failure {
                mLoading?.setMErrorText(it.msg)
                mLoading?.showError()
            }
            // A cancelled request is reported as no network, just as in onKeep.
            cancel {
                mLoading?.setMErrorText(LKAccording.getContext().getString(R.string.lk_str_not_network))
                mLoading?.showError()
            }
        }
    }

    private fun showPop() {
        // The field is never cleared, so the popup appears at most once per screen instance.
        if (accountSettingPop != null) {
            return
        }
        // The instance is kept so the dismiss callback can read its tips_pw choice.
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // Only a tap on the popup's tips_pw view leads to password setup; exit or any
                    // other dismissal pops this screen.
                    if (accountSettingPop != null && accountSettingPop!!.tips_pw) {
                        toPw()
                    } else {
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw() {
        startWithPop(PasswordSettingPaper.newInstance())
    }

    companion object {
        /**
         * Stores the title under the "title" key that onCreate reads back.
         */
        fun newInstance(title: String): AccountSettingPaper {
            val args = Bundle()
            val fragment = AccountSettingPaper()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}

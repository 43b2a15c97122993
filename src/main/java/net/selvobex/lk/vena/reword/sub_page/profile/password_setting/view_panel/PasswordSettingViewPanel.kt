/*
 * A panel with an account label and three password inputs (current, new, confirm) whose
 * current-password row can be hidden. The account text and the hide flag are read only inside
 * initView, so setOnAccountTxt and setOnResetPw must be called before the views are bound for them
 * to take effect. The getters read what the user typed and return an empty string while a field is
 * unbound.
 */
package net.selvobex.lk.vena.reword.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.EditTextWithDelete
import net.selvobex.lk.vena.funds.components.abs_view_panel.AbsViewPanel

/**
 *
 * 密码设置
 */
class PasswordSettingViewPanel : AbsViewPanel {

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null

    private var mPrimaryPwFrame: View? = null

    private var mAccountTxt = ""
    /**
     * Defaults to true, which keeps the current-password row shown. False hides that row when
     * initView runs.
     */
    private var isResetPw = true

    constructor(context: Context, mParentView: ViewGroup) : super(context, mParentView)

    override fun getLayoutId(): Int {
        return R.layout.lk_password_setting_view_holder
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)

        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)

        this.mAccount?.setText(mAccountTxt)
        // Only the hidden case is handled. When the flag is true the frame keeps whatever
        // visibility the layout gives it.
        if (!isResetPw) {
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base parameters and only widens the panel to fill its parent.
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    fun getPrimaryPw(): String {
        // Falls back to an empty string when initView has not yet bound the field.
        return mPrimaryPw?.getTextString() ?: ""
    }

    fun getNewPw(): String {
        return mNewPw?.getTextString() ?: ""
    }

    fun getConfirmPw(): String {
        return mConfirmPw?.getTextString() ?: ""
    }

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }
}

/*
 * Login screen activity. It picks the first panel (the saved-account switch or the full login) and
 * stacks panels in a root container, where Back removes the top one. It also implements the
 * agreement-box contract for its panels; the box starts ticked when AuthProxy's login type marks a
 * login after a password change. Other code opens it through entry, or through outTokenEntry after
 * a refused token.
 */
package net.selvobex.lk.vena.access

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import kotlin.jvm.JvmStatic

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.access.proxy.AuthProxy
import net.selvobex.lk.vena.access.user_account_switch.TokenAuthViewPanel
import net.selvobex.lk.vena.access.view_panel.AuthViewPanel
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelProxy
import net.selvobex.lk.vena.funds.components.abs_view_panel.ViewPanelRootView
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad

/**
 * 登录页面: hosts the login panels and keeps the agreement box they share.
 */
class AuthBroad : KBaseBroad(), ViewPanelProxy, AuthEventProxy {

    private var mRootContainer: ViewPanelRootView? = null

    /**
     * Read once, when the activity object is built, from AuthProxy's login type. "auth_login"
     * starts the box ticked; anything else starts it unticked.
     */
    private var mAgreementAccepted = isAuthLoginType()

    /**
     * Reads the singleton on every call, so a later change of mLoginType shows up in isAuthLogin.
     */
    private fun isAuthLoginType() = AUTH_LOGIN == AuthProxy.getInstance().mLoginType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lk_july_login_frame)
        mRootContainer = findViewById(R.id.mLoginContainer)
        mRootContainer?.let { root ->
            // Saved accounts open the account switch first. After a token expiry or a password
            // change the saved token is of no use, so the full login opens.
            val isOutToken = intent.getBooleanExtra(OUT_TOKEN, false)
            // For example, with no OUT_TOKEN extra, login type "" and two saved accounts, the
            // switch panel opens. With the extra set, with type "auth_login", or with no saved
            // accounts, the full login opens.
            val panel = if (!isOutToken && !isAuthLoginType() && AuthInfo.getAccountList().isNotEmpty()) {
                TokenAuthViewPanel(this, root)
            } else {
                AuthViewPanel(this, root)
            }
            root.addViewHolder(this, panel)
        }
    }

    /**
     * Back closes the top panel; the first panel's removal closes the screen (removeAllFromParent),
     * so a panel that saves on removal (the saved accounts) still does.
     */
    override fun onBackPressedSupport() {
        // Null when there is no container or no panel; Back then falls through to the default
        // close.
        val view = mRootContainer?.getLastViewHolderContentView()
        if (view?.mProxy != null) {
            view.mProxy?.removeFromParent()
            // Returning here skips the default Back handling, so the activity stays open unless
            // the panel's removal finishes it.
            return
        }
        super.onBackPressedSupport()
    }

    /**
     * The first panel asks for this when a login is done or the user leaves.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun agreementAccepted(): Boolean = mAgreementAccepted

    override fun setAgreementAccepted(agree: Boolean) {
        mAgreementAccepted = agree
    }

    /**
     * True when a password change asked for it or the box is ticked. For example, type "" with the
     * box unticked gives false, and ticking it gives true.
     */
    override fun isAuthLogin(): Boolean = isAuthLoginType() || mAgreementAccepted

    companion object {
        private const val AUTH_LOGIN = "auth_login"
        /**
         * Intent extra key; when the extra is absent, onCreate reads false.
         */
        private const val OUT_TOKEN = "isOutToken"

        @JvmStatic
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, AuthBroad::class.java))
        }

        /**
         * Opens the full login after the server has refused the token.
         */
        @JvmStatic
        fun outTokenEntry(activity: Activity) {
            activity.startActivity(Intent(activity, AuthBroad::class.java).putExtra(OUT_TOKEN, true))
        }
    }
}

/*
 * Shows an update prompt when the logged-in user's record reports a newer version than the one
 * bundled as a string resource. showDialog reads the top activity and the user record, compares
 * the two versions, and builds a confirm dialog whose confirm action opens the download URL. The
 * force flag decides whether the dialog can be dismissed or cancelled.
 */
package net.selvobex.lk.vena.updating

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.data_config.AuthInfo
import net.selvobex.lk.vena.funds.util.AppInfo

class VerReqProxy private constructor(){

    companion object {

        private var mInstance: VerReqProxy? = null

        @JvmStatic
        fun getInstance(): VerReqProxy {
            // The first call creates and stores the instance, and later calls return the stored
            // one.
            return mInstance ?: VerReqProxy().also { mInstance = it }
        }
    }

    fun showDialog() {
        // Does nothing when no activity is on top or nobody is logged in, because the dialog needs
        // both.
        val activity = ActivityUtils.getTopActivity() ?: return
        val authInfo = AuthInfo.getLogInUser() ?: return
        val sdkVersion = activity.getString(R.string.lk_july_sdk_update_num)
        // A non-numeric resource value ends the call here instead of reaching toInt below.
        if (!TextUtils.isDigitsOnly(sdkVersion)) return
        // Only a strictly greater server version prompts: with 12 bundled, 12 shows nothing and 13
        // shows the dialog.
        if (authInfo.version > sdkVersion.toInt()) {
            // Any force value other than 1 lets the user cancel, press back or tap outside.
            val cancelable = authInfo.force != 1
            val downloadUrl = authInfo.download
            val sdkEdition = authInfo.edition
            val gameVersion = AppInfo.getAppVersionName(activity)
            val view = XPopup.Builder(activity)
                .dismissOnBackPressed(authInfo.force != 1)
                .dismissOnTouchOutside(authInfo.force != 1)
                .asConfirm(
                    activity.getString(R.string.lk_str_app_update),
                    activity.getString(
                        R.string.lk_str_app_update_message,
                        gameVersion,
                        sdkEdition
                    )
                ) {
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(downloadUrl)
                    }
                    // The URL goes unchanged into ACTION_VIEW, so the system picks the app that
                    // opens it.
                    activity.startActivity(intent)
                }
                .setConfirmText(activity.getString(R.string.lk_str_immediately_update))
                .setCancelText(activity.getString(R.string.lk_str_not_update))
            // A forced update offers no cancel button
            view.isHideCancel = !cancelable
            view.show()
        }
    }
}

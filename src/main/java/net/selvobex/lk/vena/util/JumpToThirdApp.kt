/*
 * Opens WeChat or LINE from a non-activity context, or shows a toast when the app isn't installed.
 * The WeChat package name comes from a string resource read once when the object is first used.
 * onJumpToWechat starts WeChat's launcher activity directly and records the passed id. The "Add"
 * variants start the app's default launch intent.
 */
package net.selvobex.lk.vena.util

import android.content.ComponentName
import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.hook.LKAccording

object JumpToThirdApp {
    /**
     * Read when the object is initialized, so LKAccording must already hold a context by then.
     */
    private val weiChatPackage: String = LKAccording.getContext().getString(R.string.lk_service_wechat_package)
    var mWechatId: String = ""

    fun onJumpToWechat(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val context = LKAccording.getContext()
            val intent = Intent(Intent.ACTION_VIEW)
            // The activity class is the package name plus ".ui.LauncherUI" rather than one looked
            // up through the package manager.
            intent.component = ComponentName(
                weiChatPackage,
                "$weiChatPackage.ui.LauncherUI"
            )
            // NEW_TASK is needed because the context from LKAccording is not necessarily an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            context.startActivity(intent)
            // The id is stored only after startActivity returns, so it stays unchanged when WeChat
            // is missing.
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_no_wei_chat_app))
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        if (AppUtils.isAppInstalled(weiChatPackage)) {
            val context = LKAccording.getContext()
            val intent = context.packageManager.getLaunchIntentForPackage(weiChatPackage)
            // Assigning flags replaces any flags the launch intent already carries.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_no_wei_chat_app))
        }
    }

    fun onJumpToLineAdd(mLineId: String) {
        val linePackage = "jp.naver.line.android"
        if (AppUtils.isAppInstalled(linePackage)) {
            val context = LKAccording.getContext()
            val intent = context.packageManager.getLaunchIntentForPackage(linePackage)
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            ToastView.toastInfo(LKAccording.getContext(), LKAccording.getContext().getString(R.string.lk_no_line_app))
        }
    }
}

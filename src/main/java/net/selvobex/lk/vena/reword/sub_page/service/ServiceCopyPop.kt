/*
 * Centered XPopup dialog whose single text view shows a prompt built from mTitle. Tapping the text
 * sets onIntent to true and then dismisses the popup. Callers must set mTitle before the popup is
 * created, because onCreate reads it only once. After dismissal they can check onIntent to tell
 * whether the user tapped the text or closed the popup some other way.
 */
package net.selvobex.lk.vena.reword.sub_page.service

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording

class ServiceCopyPop(context: Context) : CenterPopupView(context) {

    private var mCopyTxt: TextView? = null
    var onIntent: Boolean = false
    var mTitle: String = ""

    override fun getImplLayoutId() = R.layout.lk_july_service_copy_pop

    /**
     * Caps the popup width at 40% of the app screen width, so 1080 px gives 432 px.
     */
    override fun getMaxWidth(): Int = (ScreenUtils.getAppScreenWidth() * 0.4F).toInt()

    override fun onCreate() {
        super.onCreate()

        mCopyTxt = findViewById(R.id.copy_txt)
        mCopyTxt?.apply {
            text = LKAccording.getContext().getString(
                R.string.lk_july_third_app_intent_to, mTitle
            )
        }

        mCopyTxt?.setOnClickListener {
            onIntent = true
            dismiss()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again once the popup has closed.
        context.hideSysUI()
    }
}

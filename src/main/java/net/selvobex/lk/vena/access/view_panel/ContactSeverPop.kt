/*
 * Shows a centered popup that loads a list of contact entries from the server and renders each one
 * as a grid cell with an icon, a text and a copy button. onCreate binds the views and the adapter,
 * then calls getInfo, whose result goes through fillData into the adapter, the grid and the info
 * text. The loading layout switches between loading, content and error states, and its retry
 * action calls getInfo again. Dismissing the popup hides the system UI again.
 */
package net.selvobex.lk.vena.access.view_panel

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.components.loading_layout.LoadingLayout
import net.selvobex.lk.vena.funds.components.xview.XGridLayout
import net.selvobex.lk.vena.funds.components.xview.adapter.CommAdapter
import net.selvobex.lk.vena.funds.components.xview.adapter.XQuickViewHolder
import net.selvobex.lk.vena.funds.util.ToastView
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.hook.LKAccording
import kotlin.math.max

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Takes the longer screen side, so the popup size does not depend on orientation; on a
     * 1080x2340 screen this is 2340, and 60% of it gives a popup 1404 px wide.
     */
    private val mScreenWidth = max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

    private var mAdapter: CommAdapter<ContactSeverBean>? = null
    private var mXGridLayout: XGridLayout? = null
    private var mInfo: TextView? = null
    private var mLoadingLayout: LoadingLayout? = null


    override fun getImplLayoutId() = R.layout.lk_login_contact_sever_pop

    override fun getMaxWidth() = (mScreenWidth * 0.6f).toInt()
    override fun getPopupWidth() = (mScreenWidth * 0.6f).toInt()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.onDismiss -> {
                dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mXGridLayout = this.findViewById(R.id.mXGridLayout)
        mLoadingLayout = this.findViewById(R.id.mLoadingLayout)
        mInfo = this.findViewById(R.id.mInfo)
        // The adapter inflates the item layout for each entry and hands the binding to onConvert.
        mAdapter = object : CommAdapter<ContactSeverBean>(context, R.layout.lk_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        mXGridLayout?.adapter = mAdapter
        // Retry reuses getInfo, which shows the loading state again before it posts the request
        // again.
        mLoadingLayout?.setMRetryListener { getInfo() }
        getInfo()
        arrayOf(
                R.id.onDismiss
        ).forEach {
            findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        // A null holder skips binding; a null item still binds, with empty strings for the icon,
        // the title and the copied text.
        holder ?: return
        holder
                .setImgNet(R.id.mIcon, item?.images ?: "")
                ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
                ?.setOnClickListener(R.id.mCopy, onClick = View.OnClickListener {
                    ClipboardUtils.copyText(item?.description ?: "")
                    ToastView.toastInfo(context, LKAccording.context.getString(R.string.lk_july_copy))
                })
    }

    private fun onDescription(s: String): String {
        return s
    }


    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    private fun getInfo() {
        mLoadingLayout?.showLoading()
        // On failure the server message is shown on the error view; on cancel the error view is
        // shown without setting new text.
        post("/apiNew")
                .asyncObj(ModulesClazz(ContactSeverBeanWrapper::class.java)) {
                    success {
                        fillData(it)
                        mLoadingLayout?.showContent()
                    }
                    failure {
                        mLoadingLayout?.setErrorText(msg)
                        mLoadingLayout?.showError()
                    }
                    cancel {
                        mLoadingLayout?.showError()
                    }
                }
    }

    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        // A null wrapper or list clears the adapter and sets the grid's max item count to 1; a
        // list of 3 entries sets it to 3.
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

}

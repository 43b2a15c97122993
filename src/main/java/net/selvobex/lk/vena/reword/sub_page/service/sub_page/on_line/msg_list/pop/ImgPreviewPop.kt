/*
 * Shows a bottom popup that loads the image at imgUrl into mPhotoView and closes when mClose is
 * tapped; imgUrl must be set before the popup is created, because onCreate reads it then.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.core.BottomPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.netUrl

class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    /**
     * Read only in onCreate, so a change made after creation does not reload the image.
     */
    var imgUrl : String = ""

    override fun getImplLayoutId(): Int = R.layout.lk_july_img_preview_pop

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose).setOnClickListener(this)

        //加载图片
        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }

    /**
     * Runs hideSysUI on the host only when it is an AppCompatActivity; otherwise nothing more
     * happens.
     */
    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }


}

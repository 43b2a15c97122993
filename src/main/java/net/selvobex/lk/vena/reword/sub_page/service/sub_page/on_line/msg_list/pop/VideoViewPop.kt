/*
 * Plays a looping video from mVideoPath, with a poster from mVideoCoverPath, in a bottom popup
 * capped at 70% of the app screen height. onCreate sets up GiftBagVideoPlayer with
 * GiftBagJZMediaExo and starts playback, and onDismiss releases the players. Both paths must be
 * set before the popup is created, because they are read only then.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.funds.util.hideSysUI
import net.selvobex.lk.vena.funds.util.netVideoUrl
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    var mVideoPath : String = ""
    var mVideoCoverPath : String = ""

    override fun getImplLayoutId(): Int = R.layout.lk_july_service_video_view_pop

    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight()*0.7f).toInt()

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mClose -> {
                dismiss() }
        }
    }

    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose)?.setOnClickListener(this)
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)
        // Looping is set on the data source before setUp, so playback repeats until the popup is
        // dismissed.
        val createVideoData = JZDataSource(mVideoPath)
        createVideoData.looping = true
        // startVideo below depends on this setUp having supplied the data source.
        mGiftBagVideoPlayer?.setUp(createVideoData, Jzvd.SCREEN_NORMAL, GiftBagJZMediaExo::class.java)
        mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
        mGiftBagVideoPlayer?.startVideo()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Releases every Jzvd player, not only this one, so playback stops when the popup closes.
        Jzvd.releaseAllVideos()
        (activity as? AppCompatActivity)?.hideSysUI()
    }

}

/*
 * A JzvdStd player whose only change is to inflate the album's own video player layout in place of
 * the default one.
 */
package net.selvobex.lk.vena.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.video_player.jzvd.JzvdStd
import net.selvobex.lk.vena.R

class AlbumVideoPlayer(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {
    override fun getLayoutId(): Int {
        return R.layout.lk_album_cad_video_player;
    }
}

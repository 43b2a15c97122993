/*
 * Swaps in its own gift-bag layout for the JzvdStd player and keeps all of the parent's playback
 * behaviour.
 */
package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import com.example.qiwan.video_player.jzvd.JzvdStd

import net.selvobex.lk.vena.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.lk_gift_bag_video_player
    }
}

package net.selvobex.lk.vena.reword.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import com.example.qiwan.video_player.jzvd.Jzvd

/**
 * Media engine of the chat's video popup. Stands in for an ExoPlayer engine (no ExoPlayer on the
 * class path): it plays through Android's MediaPlayer, the player's own engine.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)

package net.selvobex.lk.vena.album.utils

import cn.jzvd.JZMediaSystem
import com.example.qiwan.video_player.jzvd.Jzvd

/**
 * Media engine of the album's video preview. Stands in for an ExoPlayer engine (no ExoPlayer on
 * the class path): it plays through Android's MediaPlayer, the player's own engine.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)

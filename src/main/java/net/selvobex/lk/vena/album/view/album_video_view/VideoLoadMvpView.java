/*
 * Callbacks for a view that plays album video: it gets the resource URL, supplies its
 * TextureVideoView, and hears prepare, start and stop events.
 */
package net.selvobex.lk.vena.album.view.album_video_view;

import android.media.MediaPlayer;

import net.selvobex.lk.vena.album.utils.videolist.widget.TextureVideoView;

public interface VideoLoadMvpView {
  void videoResourceReady(String url);

  TextureVideoView getVideoView();

  void videoPrepared(MediaPlayer player);

  void videoBeginning();

  void videoStopped();
}

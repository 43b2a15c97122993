/*
 * Bridges a Glide download and the video view: the finished file's absolute path goes to
 * videoResourceReady. Because the constructor makes this object the view's player callback,
 * prepared and started events reach videoPrepared and videoBeginning.
 */
package net.selvobex.lk.vena.album.view.album_video_view;

import android.media.MediaPlayer;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

import net.selvobex.lk.vena.album.utils.videolist.widget.TextureVideoView;

/**
 * Receives the downloaded video file and hands its path to the view; forwards the player's
 * prepared / started events to the view as well.
 */
public class VideoLoadTarget extends SimpleTarget<File> implements TextureVideoView.MediaPlayerCallback {

    private final VideoLoadMvpView mView;

    public VideoLoadTarget(VideoLoadMvpView view) {
        mView = view;
        // Registered at construction, replacing any callback the video view had before.
        view.getVideoView().setMediaPlayerCallback(this);
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        mView.videoResourceReady(resource.getAbsolutePath());
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mView.videoPrepared(player);
    }

    @Override
    public void onVideoStarted() {
        mView.videoBeginning();
    }
}

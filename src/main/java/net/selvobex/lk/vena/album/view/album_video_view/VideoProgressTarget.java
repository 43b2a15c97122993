/*
 * Wraps a VideoLoadTarget and drives a progress bar around it: the bar shows when a load starts
 * and hides on failure or when the file arrives. Each event is then passed on to the wrapped
 * target through WrappingTarget.
 */
package net.selvobex.lk.vena.album.view.album_video_view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.request.animation.GlideAnimation;

import java.io.File;

/**
 * Shows the progress bar while the video file of the current model loads, then passes the file on.
 */
public class VideoProgressTarget extends WrappingTarget<File> {

    private final ProgressBar mProgress;
    /**
     * Set and returned for callers only; nothing in this class reads it.
     */
    private String mModel;

    public VideoProgressTarget(VideoLoadTarget target, ProgressBar progress) {
        super(target);
        mProgress = progress;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getModel() {
        return mModel;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        mProgress.setVisibility(View.VISIBLE);
        super.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable placeholder) {
        mProgress.setVisibility(View.GONE);
        super.onLoadFailed(e, placeholder);
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
        mProgress.setVisibility(View.GONE);
        super.onResourceReady(resource, animation);
    }
}

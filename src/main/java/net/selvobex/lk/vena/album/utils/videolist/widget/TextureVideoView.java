/*
 * Ties a MediaPlayer's lifetime to both a chosen path and the view's surface. open() only builds a
 * player once both exist, so start() records the wish in mStartWhenReady and the surface callback
 * opens the player later if needed. Playback begins in the prepared listener, which ignores
 * players that have since been replaced, and every start is reported through onVideoStarted.
 * setVideoPath and stop drop the player, and a destroyed surface releases both player and Surface,
 * so the next start builds a new player from the stored path.
 */
package net.selvobex.lk.vena.album.utils.videolist.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file, looping, on a TextureView through MediaPlayer. start() before the surface
 * exists plays as soon as it does.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Told when the player is prepared and when playback starts.
     */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer player);

        void onVideoStarted();
    }

    /**
     * Null until open() creates a player and again after release(); start() relies on this null to
     * know it must open.
     */
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private String mPath;
    /**
     * Read both when the surface appears and when preparation ends, so a start() made before
     * either still ends in playback.
     */
    private boolean mStartWhenReady;
    private MediaPlayerCallback mCallback;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        mCallback = callback;
    }

    public void setVideoPath(String path) {
        // The same path with a live player keeps the current playback; any other path, including
        // null, drops the player.
        if (path != null && path.equals(mPath) && mPlayer != null) {
            return;
        }
        release();
        mPath = path;
    }

    public void start() {
        mStartWhenReady = true;
        // open() returns without a player when the path or surface is missing, leaving
        // mStartWhenReady to open it once the surface arrives.
        if (mPlayer == null) {
            open();
        } else if (!mPlayer.isPlaying()) {
            mPlayer.start();
            // Only a resume reports here; a fresh player reports its start from the prepared
            // listener.
            if (mCallback != null) mCallback.onVideoStarted();
        }
    }

    public void stop() {
        // Cleared before releasing, so a surface that appears later does not reopen the player.
        mStartWhenReady = false;
        release();
    }

    private void open() {
        if (mPath == null || mSurface == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        // Stored before preparing so the listener's identity check sees this player as current.
        mPlayer = player;
        player.setSurface(mSurface);
        player.setLooping(true);
        player.setOnPreparedListener(mp -> {
            // A prepare that completes for a player no longer held in mPlayer is ignored.
            if (mp != mPlayer) return;
            if (mCallback != null) mCallback.onPrepared(mp);
            if (mStartWhenReady) {
                mp.start();
                if (mCallback != null) mCallback.onVideoStarted();
            }
        });
        try {
            player.setDataSource(mPath);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A bad path or player state drops the player, leaving mPlayer null so a later start()
            // tries again.
            release();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept until the surface is destroyed and handed to every player open() builds meanwhile.
        mSurface = new Surface(surface);
        if (mStartWhenReady) {
            open();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * A list item view shows a cover image and a progress bar and plays a video in a TextureVideoView
 * once a file for it is available. convertItem resets the view, then starts either a Glide load of
 * a local file Uri or an HTTP download to a File, both feeding VideoProgressTarget, which wraps
 * VideoLoadTarget built with this view. videoResourceReady stores the resulting path, and playback
 * starts only once both that path has arrived and setActive has marked the item active, whichever
 * happens second. The cover fades out in videoBeginning and is restored whenever playback stops.
 */
package net.selvobex.lk.vena.album.view.album_video_view

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import net.selvobex.lk.vena.R
import net.selvobex.lk.vena.album.bean.AlbumFile
import net.selvobex.lk.vena.album.provider.FileProviderHelper
import net.selvobex.lk.vena.album.utils.videoLocalUrl
import net.selvobex.lk.vena.album.utils.videolist.visibility.items.ListItem
import net.selvobex.lk.vena.album.utils.videolist.widget.TextureVideoView
import net.selvobex.lk.vena.funds.util.inflate
import net.selvobex.lk.vena.funds.util.netVideoUrl
import java.io.File
import java.io.InputStream

class AlbumVideoView(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr), ListItem , VideoLoadMvpView, ViewPropertyAnimatorListener {

    companion object {
        private const val SHOW_LOGS = true
        private const val STATE_ACTIVED = 1
        private const val STATE_DEACTIVED = 2
        private const val STATE_IDLE = 0
        private const val TAG = "AlbumVideoView"
    }

    private val videoView: TextureVideoView;
    private val mVideoCover: ImageView
    private val mVideoProgress: ProgressBar
    /**
     * Holds STATE_IDLE, STATE_ACTIVED or STATE_DEACTIVED; videoResourceReady starts playback only
     * in STATE_ACTIVED.
     */
    private var videoState = STATE_IDLE;
    private var progressTarget: VideoProgressTarget;
    private var videoTarget: VideoLoadTarget;
    /**
     * Null until videoResourceReady delivers a path and cleared again by reset, so setActive plays
     * only when a file for the current item is ready.
     */
    private var videoLocalPath:String? = null;

    private fun cancelAlphaAnimate(v: View) {
        ViewCompat.animate(v).cancel()
    }

    /**
     * Runs at the start of each convertItem so a reused view neither keeps playing nor keeps the
     * previous item's path or active state.
     */
    private fun reset() {
        videoState = STATE_IDLE
        videoView.stop()
        videoLocalPath = null;
        videoStopped();
    }

    private fun startAlphaAnimate(v: View) {
        // Fades the cover to transparent; since this view is the listener, onAnimationEnd then
        // sets the cover GONE.
        ViewCompat.animate(v).setListener(this).alpha(0f)
    }

    fun convertItem(item: AlbumFile) {
        reset();
        Log.d(TAG, "convertItem: path " + item.path);
        if (item.isFromLocal()) {
            progressTarget.setModel(FileProviderHelper.getUriFromFile(File(item.path)).toString())
            mVideoCover.videoLocalUrl(item.path)
            // downloadOnly hands the file for the Uri to progressTarget without decoding it as an
            // image.
            Glide.with(context)
                    .load(FileProviderHelper.getUriFromFile(File(item.path)))
                    .downloadOnly(progressTarget)
        } else {
            progressTarget.setModel(item.path)
            mVideoCover.netVideoUrl(item.path)
            // Remote videos are downloaded through HttpUrlConnection as a File. SOURCE caching keeps the
            // original bytes, so rebinding reuses the download.
            Glide.with(context)
                    .using(VideoListGlideModule.getHttpUrlLoader(), InputStream::class.java)
                    .load(GlideUrl(item.path))
                    .`as`(File::class.java)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(progressTarget)
        }
    }

    /**
     * Playback stops but videoLocalPath is kept, so a later setActive can restart the same file
     * without loading it again.
     */
    override fun deactivate(currentView: View, position: Int) {
        Log.w(TAG, "deactivate " + position);
        videoState = STATE_DEACTIVED
        videoView.stop()
        videoStopped()
    }

    override fun getVideoView(): TextureVideoView {
        return videoView
    }

    override fun onAnimationCancel(view: View) {
    }

    /**
     * Ends the cover fade begun in startAlphaAnimate; videoStopped sets the cover VISIBLE again.
     */
    override fun onAnimationEnd(view: View) {
        view.visibility = View.GONE;
    }

    override fun onAnimationStart(view: View) {
    }

    /**
     * Covers the case where the file arrived before activation; if it arrives later,
     * videoResourceReady starts playback because the state is already STATE_ACTIVED.
     */
    override fun setActive(newActiveView: View, newActiveViewPosition: Int) {
        Log.i(TAG, "setActive " + newActiveViewPosition + " path " + videoLocalPath);
        videoState = STATE_ACTIVED
        if(videoLocalPath != null){
            videoView.setVideoPath(videoLocalPath)
            videoView.start()
        }

    }

    init {
        this.inflate(R.layout.lk_album_video_view,true)
        videoView =  findViewById(R.id.video_view)
        mVideoCover = findViewById(R.id.mVideoCover)
        mVideoProgress = findViewById(R.id.video_progress)
        // The video surface starts transparent so only the cover shows until videoBeginning sets
        // its alpha to 1.
        videoView.alpha = 0f;
        videoTarget = VideoLoadTarget(this);
        // progressTarget wraps videoTarget and the progress bar, so videoTarget has to be created
        // first.
        progressTarget = VideoProgressTarget(videoTarget, mVideoProgress);
    }

    override fun videoBeginning() {
        videoView.alpha = 1f;
        // Cancelling first drops any fade already running on the cover before a new one starts.
        cancelAlphaAnimate(mVideoCover);
        startAlphaAnimate(mVideoCover)
    }

    override fun videoPrepared(player: MediaPlayer?) {
    }

    override fun videoResourceReady(videoPath: String?) {
        videoLocalPath = videoPath;
        if(videoPath != null){
            videoView.setVideoPath(videoPath)
            // For example, if setActive ran first, the state is STATE_ACTIVED and playback starts
            // now; in STATE_IDLE or STATE_DEACTIVED the path is only set and stored.
            if(videoState == STATE_ACTIVED){
                videoView.start()
            }
        }
    }

    override fun videoStopped() {
        cancelAlphaAnimate(mVideoCover)
        videoView.alpha = 0f;
        mVideoCover.alpha = 1f;
        // Visibility is restored last because a fade that finished earlier left the cover GONE
        // through onAnimationEnd.
        mVideoCover.visibility = View.VISIBLE;
    }
}

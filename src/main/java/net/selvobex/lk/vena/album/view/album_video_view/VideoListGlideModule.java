/*
 * A holder class with no instances; each call returns a new Glide loader that fetches a GlideUrl
 * as an InputStream.
 */
package net.selvobex.lk.vena.album.view.album_video_view;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;

import java.io.InputStream;

/**
 * The url loader the album's video rows download videos with.
 */
public final class VideoListGlideModule {

    /**
     * Private, so the class is used only through its static method.
     */
    private VideoListGlideModule() {
    }

    public static ModelLoader<GlideUrl, InputStream> getHttpUrlLoader() {
        return new HttpUrlGlideUrlLoader();
    }
}

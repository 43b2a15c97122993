/*
 * Static access to the application context for album code. It is read from the utility library's
 * saved app on every call, with nothing cached here.
 */
package net.selvobex.lk.vena.album.global;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The application context for the album's readers and loaders.
 */
public final class AlbumAppGlobals {

    private AlbumAppGlobals() {
    }

    public static Context getContext() {
        return Utils.getApp();
    }
}

/*
 * Singleton entry point that creates a fresh multiple-image picker on every call, passing along
 * whether the camera is offered.
 */
package net.selvobex.lk.vena.album;

import net.selvobex.lk.vena.album.impl.MultipleImageAlbum;

/**
 * Entry of the album picker.
 */
public class Album {

    /**
     * Created eagerly; it holds no state, so each picker run lives entirely in the object it
     * returns.
     */
    private static final Album INSTANCE = new Album();

    private Album() {
    }

    public static Album getInstance() {
        return INSTANCE;
    }

    /**
     * Picks one or more pictures; the count is set on the returned source.
     */
    public MultipleImageAlbum multipleImageAlbum(boolean useCamera) {
        return new MultipleImageAlbum(useCamera);
    }
}

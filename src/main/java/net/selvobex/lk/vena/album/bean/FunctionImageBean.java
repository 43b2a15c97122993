/*
 * Fixes the media type to "image", which limits AlbumPanel's permission request to pictures on API
 * 33 and later.
 */
package net.selvobex.lk.vena.album.bean;

/**
 * Picks pictures.
 */
public class FunctionImageBean extends FunctionBean {
    @Override
    public String getMediaType() {
        return "image";
    }
}

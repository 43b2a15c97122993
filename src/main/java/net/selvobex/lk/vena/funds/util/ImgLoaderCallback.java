/*
 * netUrl in ViewEx calls onSuccess when the image is ready and onError with the cause.
 */
package net.selvobex.lk.vena.funds.util;

/**
 * Outcome of an image load.
 */
public interface ImgLoaderCallback {

    void onSuccess();

    void onError(Exception e);
}

/*
 * Image picker variant whose constructor replaces the bean SingleImageAlbum built with a new
 * FunctionImageBean carrying the same camera flag.
 */
package net.selvobex.lk.vena.album.impl;

import net.selvobex.lk.vena.album.bean.FunctionImageBean;

/**
 * <P>desc : 选多图（一样可以选单图哦）</P>
 */
public class MultipleImageAlbum extends SingleImageAlbum {

    public MultipleImageAlbum(boolean useCamera) {
        super(useCamera);

        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }
}

/*
 * Image picker source that builds a FunctionImageBean with the given camera flag and offers
 * chained setters for the selection limit and the camera.
 */
package net.selvobex.lk.vena.album.impl;

import androidx.fragment.app.FragmentManager;

import net.selvobex.lk.vena.album.bean.FunctionImageBean;

/**
 * <P>desc : 选单图</P>
 */
public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum(boolean useCamera) {
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(useCamera);
    }

    /**
     * Empty FragmentManager entry point; the panel is opened through the inherited
     * execute(KBasePaper).
     */
    @Override
    public void execute(FragmentManager manager) {
    }

    public SingleImageAlbum setMaxSelectCount(int maxSelectCount) {
        functionBean.setSelectCount(maxSelectCount);
        return this;
    }

    /**
     * Chainable form of useCamera that returns this picker.
     */
    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }
}

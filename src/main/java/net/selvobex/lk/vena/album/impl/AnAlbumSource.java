/*
 * Base for album pickers that hold a feature bean of type T and open an AlbumPanel page for it.
 * Subclasses build functionBean in their constructors. onSuccess, onFailed and useCamera then
 * write into that bean, and execute hands it to a fresh panel started on the given page. onDismiss
 * clears the panel reference, so the next execute has no old panel to finish.
 */
package net.selvobex.lk.vena.album.impl;

import android.content.DialogInterface;

import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.interfaces.AlbumSource;
import net.selvobex.lk.vena.album.interfaces.FailedCallback;
import net.selvobex.lk.vena.album.interfaces.SuccessCallback;
import net.selvobex.lk.vena.album.ui.AlbumPanel;
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper;

/**
 * <P>desc : 着手准备选图~...</P>
 */
public abstract class AnAlbumSource<T extends FunctionBean>
        implements AlbumSource<T>, DialogInterface.OnDismissListener {

    /**
     * Last panel started by execute. It is finished before a new one starts and reset to null in
     * onDismiss.
     */
    protected AlbumPanel albumUIPresent = null;
    protected T functionBean;


    /**
     * Finishing the earlier panel first keeps at most one panel per source open. The bean attached
     * here is the one the constructor built, plus any setters called so far.
     */
    public void execute(KBasePaper paper){
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }

        albumUIPresent = AlbumPanel.newInstance();
        albumUIPresent.setFunctionBean(functionBean);
        paper.start(albumUIPresent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        albumUIPresent = null;
    }

    /**
     * Both callback setters do nothing when no bean exists and return this for chaining, e.g. new
     * VideoAlbum(false).onSuccess(s).onFailed(f).
     */
    @Override
    public AnAlbumSource<T> onFailed(FailedCallback callback) {
        if (functionBean != null){
            functionBean.setFailedCallback(callback);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback callback) {
        if (functionBean != null){
            functionBean.setSuccessCallback(callback);
        }
        return this;
    }

    /**
     * Can only switch the camera on; nothing here switches it off after construction.
     */
    public void useCamera() {
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }
}

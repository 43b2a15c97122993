/*
 * Abstract settings holder for one picker run. Subclasses fix the media type string, which
 * AlbumPanel reads to choose its permissions. The select count starts at 1, the camera is off and
 * the picked list is empty. That list is final and shared live with callers, and both callbacks
 * stay null until set.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.ArrayList;
import java.util.List;

import net.selvobex.lk.vena.album.interfaces.FailedCallback;
import net.selvobex.lk.vena.album.interfaces.SuccessCallback;

/**
 * What one album run is asked for: the media type ("image", "video" or "all"), how many files may
 * be picked, the files picked so far and where the result goes.
 */
public abstract class FunctionBean {
    private boolean useCamera;
    /**
     * The default of 1 means a single pick unless setSelectCount raises it.
     */
    private int selectCount = 1;
    private final List<AlbumFile> checkedFiles = new ArrayList<>();
    private SuccessCallback successCallback;
    private FailedCallback failedCallback;

    /**
     * AlbumPanel matches "image" and "video"; any other value makes it ask for both media
     * permissions.
     */
    public abstract String getMediaType();

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public List<AlbumFile> getCheckedFiles() {
        return checkedFiles;
    }

    public SuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    public FailedCallback getFailedCallback() {
        return failedCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.failedCallback = failedCallback;
    }
}

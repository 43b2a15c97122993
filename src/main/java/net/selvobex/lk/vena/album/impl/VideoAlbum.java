/*
 * Video picker source whose FunctionVideoBean holds the camera flag, an optional given video list
 * and filters on duration, size and MIME type. It opens either the album panel through
 * execute(KBasePaper) or a simple preview page through toVideoWithView. Each of these keeps a
 * reference to the page it started and closes the earlier page before starting a new one.
 */
package net.selvobex.lk.vena.album.impl;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import net.selvobex.lk.vena.album.bean.AlbumFile;
import net.selvobex.lk.vena.album.bean.Filter;
import net.selvobex.lk.vena.album.bean.FunctionVideoBean;
import net.selvobex.lk.vena.album.ui.AlbumSimpleVideoPreviewPaper;
import net.selvobex.lk.vena.funds.ui.paper.KBasePaper;

/**
 * <P>desc : 选视频</P>
 */
public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    /**
     * Last preview page started by toVideoWithView; it is popped before a new one is started.
     */
    private AlbumSimpleVideoPreviewPaper mPreviewFragment;

    public VideoAlbum(boolean useCamera) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(useCamera);
    }

    /**
     * Builds a source over a given list of files, with the camera always off.
     */
    public VideoAlbum(List<AlbumFile> videoList) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(false);
        functionBean.withVideoList(videoList);
    }

    @Override
    public void execute(FragmentManager manager) {
    }

    /**
     * When VideoMediaReader is given this bean, the flag decides whether filtered videos stay
     * listed as disabled or are dropped.
     */
    public VideoAlbum filterVisibility(boolean filterVisibility) {
        functionBean.filterVisibility(filterVisibility);
        return this;
    }

    /**
     * Closes both the album panel and any earlier preview before starting a new preview with this
     * bean.
     */
    public void toVideoWithView(KBasePaper paper) {
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        if(mPreviewFragment!=null){
            mPreviewFragment.pop();
        }

        mPreviewFragment = new AlbumSimpleVideoPreviewPaper();
        mPreviewFragment.setFunctionBean(functionBean);
        paper.start(mPreviewFragment);
    }

    /**
     * Each filter setter stores its filter on the bean and returns this. VideoMediaReader treats a
     * filter that returns true as a match.
     */
    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        functionBean.videoDurationFilter(filter);
        return this;
    }

    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }
}

/*
 * Settings for a video run: media type "video", an optional preset list of picked videos, and
 * three optional filters. A flag chooses whether filtered videos stay shown but disabled. Each
 * filter stays null, meaning no test, until it is set.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.List;

/**
 * Picks videos, with optional filters on size, mime type and duration.
 */
public class FunctionVideoBean extends FunctionBean {
    /**
     * True keeps a filtered video in the list, disabled; false drops it.
     */
    private boolean filterVisibility;
    private Filter<Long> videoDurationFilter;
    private Filter<Long> videoSizeFilter;
    private Filter<String> videoTypeFilter;

    @Override
    public String getMediaType() {
        return "video";
    }

    /**
     * Starts with these videos already picked (the preview form).
     */
    public void withVideoList(List<AlbumFile> videoList) {
        // Clears first, so a second call replaces the picked files instead of appending to them; a
        // null list leaves nothing picked.
        getCheckedFiles().clear();
        if (videoList != null) {
            // Copies the elements into the picked list, so later adds or removes on videoList
            // don't reach it.
            getCheckedFiles().addAll(videoList);
        }
    }

    public void filterVisibility(boolean filterVisibility) {
        this.filterVisibility = filterVisibility;
    }

    public boolean getFilterVisibility() {
        return filterVisibility;
    }

    public void videoDurationFilter(Filter<Long> filter) {
        videoDurationFilter = filter;
    }

    public Filter<Long> getVideoDurationFilter() {
        return videoDurationFilter;
    }

    public void videoMaxSizeFilter(Filter<Long> filter) {
        // Stored as videoSizeFilter and read back through getVideoSizeFilter.
        videoSizeFilter = filter;
    }

    public Filter<Long> getVideoSizeFilter() {
        return videoSizeFilter;
    }

    public void videoTypeFilter(Filter<String> filter) {
        videoTypeFilter = filter;
    }

    public Filter<String> getVideoTypeFilter() {
        return videoTypeFilter;
    }
}

/*
 * Reads every video row from the external MediaStore video table and builds an AlbumFile with
 * duration for each row, grouped by bucket display name as in the image reader. A
 * FunctionVideoBean can be attached through withFunctionBean. If one is, its size, MIME type and
 * duration filters mark matching videos disabled, and its visibility flag decides whether those
 * videos stay listed or are dropped. getAllMediaFile returns a checked all-videos folder first,
 * then the bucket folders, each sorted.
 */
package net.selvobex.lk.vena.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.album.bean.AlbumFile;
import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.Filter;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.bean.FunctionVideoBean;
import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

/**
 * <P>desc : 视频读取器</P>
 */
public class VideoMediaReader implements AlbumMediaReader {

    /**
     * This order fixes the cursor indexes read in scanMediaFile, 0 through 7, with duration last
     * at index 7.
     */
    private static final String[] VIDEOS = new String[]{MediaStore.Video.Media.DATA
            , MediaStore.Video.Media.BUCKET_DISPLAY_NAME
            , MediaStore.Video.Media.MIME_TYPE
            , MediaStore.Video.Media.DATE_ADDED
            , MediaStore.Video.Media.LATITUDE
            , MediaStore.Video.Media.LONGITUDE
            , MediaStore.Video.Media.SIZE
            , MediaStore.Video.Media.DURATION};

    /**
     * Null until withFunctionBean is called. While null, no filter runs and every video is listed.
     */
    private FunctionVideoBean mVideoBean;

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();

        // 存储所有文件
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        // Only this folder is marked checked here.
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.lk_album_all_videos));

        scanMediaFile(albumFolderMap, allAlbumFolder);

        List<AlbumFolder> albumFolderList = new ArrayList<>();

        // 所有文件
        Collections.sort(allAlbumFolder.getAlbumFiles());
        // Added first so it is index 0 even when no videos were found.
        albumFolderList.add(allAlbumFolder);

        // 分文件夹
        for (Map.Entry<String, AlbumFolder> item : albumFolderMap.entrySet()) {
            AlbumFolder albumFolder = item.getValue();
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolderList.add(albumFolder);
        }

        return albumFolderList;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder) {
        // Unfiltered, unsorted query over all video rows. Filtering happens per row below and
        // sorting in getAllMediaFile.
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEOS,
                null,
                null,
                null);

        // 没有文件
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            // True when the row must be dropped rather than listed as disabled; reset for each
            // row.
            boolean filter = false;
            String path = cursor.getString(0);
            String bucketDisplayName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);
            long duration = cursor.getLong(7);

            // 所有文件，以及分文件夹
            AlbumFile albumFile = new AlbumFile();
            // 2：视频
            albumFile.setMediaType(2);
            albumFile.setPath(path);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);
            albumFile.setDuration(duration);

            // A video matching any filter is always marked disabled, and it is dropped only when
            // getFilterVisibility is false, because filter |= !disableFilter then becomes true.
            // Example: take a video whose size makes the size filter return true. With visibility
            // true it stays listed but disabled; with visibility false it is skipped. Matching
            // several filters gives the same result as matching one.
            if (mVideoBean != null) {
                Filter<Long> sizeFilter = mVideoBean.getVideoSizeFilter();
                boolean disableFilter = mVideoBean.getFilterVisibility();
                if (sizeFilter != null && sizeFilter.filter(size)) {
                    filter |= !disableFilter;
                    albumFile.setDisable(true);
                }

                Filter<String> mimeFilter = mVideoBean.getVideoTypeFilter();
                if (mimeFilter != null && mimeFilter.filter(mimeType)) {
                    filter |= !disableFilter;
                    albumFile.setDisable(true);
                }

                Filter<Long> durationFilter = mVideoBean.getVideoDurationFilter();
                if (durationFilter != null && durationFilter.filter(duration)) {
                    filter |= !disableFilter;
                    albumFile.setDisable(true);
                }
            }
            // Dropped rows reach neither the all-videos folder nor any bucket folder, so a bucket
            // whose videos are all dropped gets no folder.
            if (filter) {
                continue;
            }

            // Same grouping as the image reader: one AlbumFile object is shared by the all-videos
            // list and its bucket folder, and folders are keyed by display name.
            allAlbumFolder.addAlbumFile(albumFile);

            AlbumFolder videoFolder = albumFolderMap.get(bucketDisplayName);
            if (videoFolder != null) {
                videoFolder.addAlbumFile(albumFile);
            } else {
                videoFolder = new AlbumFolder();
                videoFolder.setName(bucketDisplayName);
                videoFolder.addAlbumFile(albumFile);
                albumFolderMap.put(bucketDisplayName, videoFolder);
            }
        }
        cursor.close();
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // A bean that is not a FunctionVideoBean makes this cast throw ClassCastException. A null
        // bean is accepted and turns filtering off.
        mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }
}

/*
 * Builds one folder list holding both images and videos. It runs the image and video scanners into
 * the same bucket map and all-files folder, then sorts each folder. Its own scanMediaFile and
 * withFunctionBean do nothing.
 */
package net.selvobex.lk.vena.album.media_reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

/**
 * <P>desc : 所有）文件读取器</P>
 */
public class AllMediaReader implements AlbumMediaReader {

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();

        // 存储所有文件
        AlbumFolder allAlbumFolder = new AlbumFolder();
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.lk_album_all_images_videos));

        // Both scanners share the map, so an image bucket and a video bucket with the same display
        // name end up in one folder. The video reader gets no bean here, so its filters are
        // skipped.
        new ImageMediaReader().scanMediaFile(albumFolderMap, allAlbumFolder);
        new VideoMediaReader().scanMediaFile(albumFolderMap, allAlbumFolder);

        List<AlbumFolder> albumFolderList = new ArrayList<>();

        // 所有文件
        Collections.sort(allAlbumFolder.getAlbumFiles());
        // The combined folder is always index 0. The per-bucket folders follow in HashMap
        // iteration order, which is unspecified.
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
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }
}

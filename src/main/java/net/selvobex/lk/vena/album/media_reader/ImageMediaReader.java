/*
 * Reads every image row from the external MediaStore images table and groups the images into
 * folders by bucket display name. getAllMediaFile creates a checked all-images folder, and
 * scanMediaFile adds each image to it and to that image's bucket folder in a shared map.
 * getAllMediaFile then sorts every folder's files and returns the all-images folder followed by
 * the bucket folders. withFunctionBean keeps no options, so no image is filtered.
 */
package net.selvobex.lk.vena.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.R;
import net.selvobex.lk.vena.album.bean.AlbumFile;
import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.FunctionBean;
import net.selvobex.lk.vena.album.global.AlbumAppGlobals;

/**
 * <P>desc : 图片读取器</P>
 */
public class ImageMediaReader implements AlbumMediaReader {

    private static final String TAG = "ImageMediaReader";
    /**
     * This order fixes the cursor indexes in scanMediaFile: 0 path, 1 bucket name, 2 MIME type, 3
     * date added, 4 latitude, 5 longitude, 6 size. Reordering the array means changing those reads
     * too.
     */
    private static final String[] IMAGES = new String[]{
            MediaStore.Images.Media.DATA
            , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            , MediaStore.Images.Media.MIME_TYPE
            , MediaStore.Images.Media.DATE_ADDED
            , MediaStore.Images.Media.LATITUDE
            , MediaStore.Images.Media.LONGITUDE
            , MediaStore.Images.Media.SIZE};

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMap = new HashMap<>();

        // 存储所有文件
        AlbumFolder allAlbumFolder = new AlbumFolder();
        // Only this folder is marked checked here; the bucket folders are left as constructed.
        allAlbumFolder.setChecked(true);
        allAlbumFolder.setName(AlbumAppGlobals.getContext().getString(R.string.lk_album_all_images));

        scanMediaFile(albumFolderMap, allAlbumFolder);

        List<AlbumFolder> albumFolderList = new ArrayList<>();

        // 所有文件
        Collections.sort(allAlbumFolder.getAlbumFiles());
        // Added first so it is always index 0, even when the cursor was null and the folder holds
        // no files. Its files are sorted with AlbumFile's own compareTo.
        albumFolderList.add(allAlbumFolder);

        // 分文件夹
        for (Map.Entry<String, AlbumFolder> item : albumFolderMap.entrySet()) {
            AlbumFolder albumFolder = item.getValue();
            // Each bucket folder is sorted by the same natural order. The folders themselves
            // follow HashMap iteration order, which is unspecified.
            Collections.sort(albumFolder.getAlbumFiles());
            albumFolderList.add(albumFolder);
        }

        return albumFolderList;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder) {

        // With no selection, arguments or sort order, the query returns every image row. Ordering
        // is left to the sort in getAllMediaFile.
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGES,
                null,
                null,
                null);

        // 没有文件
        if (cursor == null) {
            Log.d(TAG, "scanMediaFile: cursor == null" + true);
            // A null cursor leaves the caller's map and folder unchanged, so getAllMediaFile then
            // returns just the empty all-images folder.
            return;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String bucketDisplayName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);

            // 所有文件，以及分文件夹
            AlbumFile albumFile = new AlbumFile();
            // 1：图片
            albumFile.setMediaType(1);
            albumFile.setPath(path);
            albumFile.setBucketName(bucketDisplayName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);

            // Every image goes into the all-images folder and into one bucket folder, so the same
            // AlbumFile object appears in both lists.
            allAlbumFolder.addAlbumFile(albumFile);

            // The map is keyed by display name, so two directories sharing a name such as Camera
            // merge into one folder. A null name also forms its own entry, since HashMap accepts a
            // null key.
            AlbumFolder imageFolder = albumFolderMap.get(bucketDisplayName);
            if (imageFolder != null) {
                imageFolder.addAlbumFile(albumFile);
            } else {
                // 新文件夹
                imageFolder = new AlbumFolder();
                imageFolder.setName(bucketDisplayName);
                imageFolder.addAlbumFile(albumFile);
                albumFolderMap.put(bucketDisplayName, imageFolder);
            }
        }
        cursor.close();
    }

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // Ignores the bean and returns this; image scanning has no filters.
        return this;
    }
}

/*
 * Contract for media readers. getAllMediaFile returns the folder list. scanMediaFile fills a
 * caller's bucket map and all-files folder. withFunctionBean attaches options and returns the
 * reader.
 */
package net.selvobex.lk.vena.album.media_reader;

import java.util.List;
import java.util.Map;

import net.selvobex.lk.vena.album.bean.AlbumFolder;
import net.selvobex.lk.vena.album.bean.FunctionBean;

/**
 * <P>desc : 文件读取器</P>
 */
public interface AlbumMediaReader {

    /**
     * 获取所有文件
     */
    List<AlbumFolder> getAllMediaFile();

    /**
     * 扫描
     */
    void scanMediaFile(Map<String, AlbumFolder> albumFolderMap, AlbumFolder allAlbumFolder);

    AlbumMediaReader withFunctionBean(FunctionBean functionBean);
}

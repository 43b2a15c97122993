package net.selvobex.lk.vena.album.interfaces;

import java.util.List;

import net.selvobex.lk.vena.album.bean.AlbumFile;

/**
 * 成功回调
 */
public interface SuccessCallback {
    /**
     * 回调结果
     *
     * @param files 返回的文件数组
     */
    void onSuccess(List<AlbumFile> files);
}

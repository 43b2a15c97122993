package net.selvobex.lk.vena.album.interfaces;

/**
 * Receives an error code and message when the album flow fails.
 */
public interface FailedCallback {
    /**
     * 回调结果
     *
     * @param errorCode 错误码
     * @param msg       错误消息
     */
    void onFailed(int errorCode, String msg);
}

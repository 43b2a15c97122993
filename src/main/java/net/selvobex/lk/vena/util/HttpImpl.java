/*
 * A lazily created singleton that answers channel checks by comparing AppInfo.gameChanel() with
 * fixed names, and carries a public hint flag. The nested holder class builds the instance the
 * first time getInstance is called.
 */
package net.selvobex.lk.vena.util;

import net.selvobex.lk.vena.funds.util.AppInfo;

public class HttpImpl {
    public boolean isShowHintUserInfo = false;
    private final int isOnEmulator;

    private HttpImpl() {
        isOnEmulator = -1;
    }

    public static HttpImpl getInstance() {
        return JLazyHolder.INSTANCE;
    }

    public boolean isAndroidChanel() {
        return "android".equals(AppInfo.gameChanel());
    }

    /**
     * Returns the value fixed by the constructor, -1.
     */
    public int isEmulator() {
        return isOnEmulator;
    }

    public boolean isGoogleChanel() {
        return "Google".equals(AppInfo.gameChanel());
    }

    private static class JLazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }
}

/*
 * Singleton over the default SPUtils preference file that reads and writes boolean flags and
 * string values by key. A missing string key comes back as an empty string, which DeviceUtil
 * treats as not yet generated.
 */
package net.selvobex.lk.vena.funds.util;

import com.blankj.utilcode.util.SPUtils;

public final class KKPreference {

    private static class JPlayPreferenceHolder {
        private static final KKPreference mInstance = new KKPreference();
    }

    public static KKPreference getInstance() {
        return JPlayPreferenceHolder.mInstance;
    }

    /**
     * The body is empty, so calling initialize is not needed before use.
     */
    public void initialize() {
    }

    public boolean getAppFlag(String commonText, boolean defaultFlag) {
        return SPUtils.getInstance().getBoolean(commonText, defaultFlag);
    }

    public void setAppFlag(String commonText, boolean appFlag) {
        SPUtils.getInstance().put(commonText, appFlag);
    }

    public String getCustomAppProfile(String key) {
        return SPUtils.getInstance().getString(key, "");
    }

    public void addCustomAppProfile(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }

}

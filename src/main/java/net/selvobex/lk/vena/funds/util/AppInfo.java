/*
 * Reads fixed-name values from the app's manifest meta-data and gets the package name, version
 * name and app label through AppUtils. Every method is static, and the shown bodies do not use
 * their Context parameters.
 */
package net.selvobex.lk.vena.funds.util;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;

public class AppInfo {
    /**
     * Returns the BaseUrl meta-data value exactly as stored; no decoding is done here.
     */
    public static String baseUrlCrypt() {
        return MetaDataUtils.getMetaDataInApp("BaseUrl");
    }

    public static String boxPackageName() {
        return MetaDataUtils.getMetaDataInApp("BoxPackageName");
    }

    public static String gameId() {
        return MetaDataUtils.getMetaDataInApp("GameID");
    }

    public static String gameKey() {
        return MetaDataUtils.getMetaDataInApp("GameKey");
    }

    /**
     * Meta-data keys must match the manifest entries exactly, including case, as in july_CHANNEL.
     */
    public static String gameChanel() {
        return MetaDataUtils.getMetaDataInApp("july_CHANNEL");
    }

    public static String gameVersion() {
        return MetaDataUtils.getMetaDataInApp("july_GAME_VERSION");
    }

    public static String lineAppId(Context context) {
        return MetaDataUtils.getMetaDataInApp("LineAppId");
    }

    public static String getPackageName(Context context) {
        return AppUtils.getAppPackageName();
    }

    public static String getAppVersionName(Context context) {
        return AppUtils.getAppVersionName();
    }

    public static String getAppName(Context context) {
        return AppUtils.getAppName();
    }
}

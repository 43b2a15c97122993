/*
 * Static helpers for device identity, locale-based country data, phone number checks and crash
 * text storage. getUUID derives an identifier once and caches it in AuthInfo. It uses the Android
 * ID and serial where they are usable, or else a stored random value. saveCrash and getCrashInfo
 * share one ACache key.
 */
package net.selvobex.lk.vena.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.util.ACache;
import net.selvobex.lk.vena.funds.util.KKPreference;
import net.selvobex.lk.vena.funds.util.MD5Util;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.util.country_code.CountryCodingV2;
import net.selvobex.lk.vena.util.country_code.JCountryUtils;

public class KKUtil {
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String CHAR_TYPE = "utf-8";

    /**
     * The whole value must match: a 1, then a digit from 3 to 9, then any eight digits. So
     * 13812345678 passes and 12812345678 fails.
     */
    public static boolean checkMobile(String value) {
        Pattern p = Pattern.compile(CHECK_MOBILE);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    /**
     * The country name is given both in the app's own locale and in US English; the last three
     * fields are left as two empty strings and null.
     */
    public static CountryCodingV2 createCurrentCountryCode() {
        Locale locale = LKAccording.INSTANCE.local();
        com.blankj.utilcode.util.LogUtils.dTag("createCurrentCountryCode", locale.getCountry());
        String code = JCountryUtils.getCountryCodeByLanguage(locale);
        String name = locale.getDisplayCountry(LKAccording.INSTANCE.local());
        String internationalName = locale.getDisplayCountry(Locale.US);
        return new CountryCodingV2(code, locale.getCountry(), internationalName, name, "", "", null);
    }

    /**
     * The random identifier is stored under a key built from the file name and the game ID, so
     * later calls for the same game return the same value.
     */
    private static String generateUUID() {
        String uuid = "gameUUID.txt-" + LKAccording.getConfigurator().getGameId();
        if (TextUtils.isEmpty(KKPreference.getInstance().getCustomAppProfile(uuid))) {
            String randomUUID = MD5Util.toMd5((UUID.randomUUID().toString()));
            net.selvobex.lk.vena.funds.util.KKPreference.getInstance().addCustomAppProfile(uuid, randomUUID);
            return randomUUID;
        } else {
            return KKPreference.getInstance().getCustomAppProfile(uuid);
        }
    }

    /**
     * The pattern checkMobile compiles.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";

    public static final String CrashSave = "WuYiUtil_CrashSave";

    public static String getCrashInfo() {
        return ACache.get().getAsString(CrashSave);
    }

    /**
     * The Android ID and the serial are concatenated and the result is MD5 hashed. Each is left
     * out when empty or equal to its fixed value (NORMAL_ANDROID_ID or Build.UNKNOWN). Only when
     * both are left out does it fall back to generateUUID. The result is stored in AuthInfo, so
     * later calls skip this work.
     */
    public static String getUUID(Context context) {
        if (TextUtils.isEmpty(net.selvobex.lk.vena.funds.data_config.AuthInfo.getUuid())) {
            String androidId;// androidID
            final String serial = Build.SERIAL;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder str = new StringBuilder();
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                str.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                str.append(serial);
            }
            String realAndroidID;
            if (TextUtils.isEmpty(str.toString())) {
                realAndroidID = generateUUID();
            } else {
                realAndroidID = MD5Util.toMd5(str.toString());
            }

            AuthInfo.setUuid(realAndroidID);
            return realAndroidID;
        } else {
            return AuthInfo.getUuid();
        }
    }

    public static void saveCrash(String info) {
        ACache.get().put(CrashSave, info);
    }
}

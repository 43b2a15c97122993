/*
 * Builds a device identifier and caches it in AuthInfo. getUUID hashes ANDROID_ID plus the build
 * serial with MD5. When neither is usable, it falls back to generateUUID, which saves a random
 * MD5-hashed UUID in preferences keyed per game, so the ID survives restarts.
 */
package net.selvobex.lk.vena.funds.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import net.selvobex.lk.vena.funds.config_holder.StaticHolder;
import net.selvobex.lk.vena.funds.data_config.AuthInfo;

public class DeviceUtil {
    public final static String UUID_FILE_NAME = "gameUUID.txt";
    public final static String NORMAL_ANDROID_ID = "9774d56d682e549c";
    public final static String CHAR_TYPE = "utf-8";

    private static String generateUUID() {
        // The key joins the file-name constant and the game ID, giving "gameUUID.txt-123" for game
        // 123, so each game keeps its own ID.
        String key = UUID_FILE_NAME + "-" + StaticHolder.getInstance().getGameId();
        if (TextUtils.isEmpty(KKPreference.getInstance().getCustomAppProfile(key))) {
            String uuid = UUID.randomUUID().toString();
            uuid = MD5Util.toMd5(uuid);
            KKPreference.getInstance().addCustomAppProfile(key, uuid);
            return uuid;
        } else {
            return KKPreference.getInstance().getCustomAppProfile(key);
        }
    }

    public static String getUUID(Context context) {
        String uuid;
        if (TextUtils.isEmpty(AuthInfo.getUuid())) {
            @SuppressLint("HardwareIds") String uuidSrc = Build.SERIAL;
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            StringBuffer src = new StringBuffer();
            // ANDROID_ID comes first and the serial follows, so the hash input is their
            // concatenation. An ID equal to NORMAL_ANDROID_ID or a serial of "unknown" is left
            // out.
            if (!TextUtils.isEmpty(androidID) && !NORMAL_ANDROID_ID.equals(androidID)) {
                src.append(androidID);
            }
            if (!TextUtils.isEmpty(uuidSrc) && !"unknown".equals(uuidSrc)) {
                src.append(uuidSrc);
            }
            if (TextUtils.isEmpty(src.toString())) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(src.toString());
            }
            AuthInfo.setUuid(uuid);
            return uuid;
        } else {
            return AuthInfo.getUuid();
        }
    }
}

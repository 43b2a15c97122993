/*
 * Thin wrappers over android.util.Log that write a message only while mLogEnabled is true and the
 * message is non-empty, then hand it to writeToFile. Each level uses the fixed LOG_TAG except
 * d(tag, msg), which uses the caller's tag.
 */
package net.selvobex.lk.vena.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    /**
     * This flag is public and mutable, so any caller can silence all four methods at once.
     */
    public static boolean mLogEnabled = true;
    private static final String LOG_TAG = "LogUtils"; // 标签 日志录入
    public static void i(String msg) {
        if (mLogEnabled) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    public static void d(String msg) {
        if (mLogEnabled) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    public static void d(final String tag, final String msg) {
        if (mLogEnabled) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
                writeToFile(msg);
            }
        }
    }

    public static void e(String msg) {
        if (mLogEnabled) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(LOG_TAG, msg);
                writeToFile(msg);
            }
        }
    }

    // Writing logs to a file is disabled.
    private static void writeToFile(String msg) {
    }
}

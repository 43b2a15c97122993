// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger: logs to logcat from a minimum level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    /** {@code logLevel}: an android.util.Log level; lower levels are dropped. */
    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) Log.d(tag, text);
    }

    @Override
    public void e(String tag, String text) {
        if (logLevel <= Log.ERROR) Log.e(tag, text);
    }
}

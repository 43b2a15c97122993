// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Logger: where the kit logs.
package com.twitter.sdk.android.core;

/**
 * Twitter Kit's Logger also has v, i, w and log methods; this stub keeps only d and e.
 */
public interface Logger {
    void d(String tag, String text);

    void e(String tag, String text);
}

// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter: initialises the kit.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig sConfig;

    private Twitter() {
    }

    /**
     * Each call here replaces the stored config, whereas Twitter Kit keeps the instance built by
     * its first initialize.
     */
    public static void initialize(TwitterConfig config) {
        sConfig = config;
        if (config.debug && config.logger != null) config.logger.d("Twitter", "initialized");
    }

    static TwitterConfig getConfig() {
        return sConfig;
    }
}

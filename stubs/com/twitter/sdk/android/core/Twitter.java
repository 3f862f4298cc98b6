// Stand-in for the Twitter kit's entry point (not rebuilt): keeps the configuration it is initialised with.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    public static final String TAG = "Twitter";

    private static Twitter instance;

    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config);
        instance.log(Log.INFO, "initialized for " + config.context.getPackageName());
    }

    public static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.authConfig;
    }

    public void log(int priority, String message) {
        if (config.logger != null) {
            config.logger.log(priority, TAG, message);
        }
    }
}

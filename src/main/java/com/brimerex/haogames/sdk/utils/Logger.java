/*
 * Writes debug, error and info messages under one shared tag through android.util.Log. Each call
 * is dropped when Constants.logEnabled is false or the message is null or empty.
 */
package com.brimerex.haogames.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private final static String TAG = "HAO Log";

    public static void logDebug(String msg) {
        if (Constants.logEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg) {
        if (Constants.logEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }

    public static void logInfo(String msg) {
        if (Constants.logEnabled && !TextUtils.isEmpty(msg)) {
            Log.i(TAG, msg);
        }
    }
}

// Stand-in for the Facebook SDK's app events logger (not rebuilt): logs the app's activation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        // Only logs; nothing is sent to Facebook.
        Log.d(TAG, "activateApp " + context.getPackageName());
    }
}

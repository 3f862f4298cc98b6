package com.brimerex.haogames.sdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * The platform's status bar height in pixels (the framework dimen "status_bar_height"), or 0
     * when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}

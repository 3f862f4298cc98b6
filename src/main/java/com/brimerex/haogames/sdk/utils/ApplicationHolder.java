/*
 * Lazily creates one shared holder and looks up the running Application through reflection,
 * without needing a Context.
 */
package com.brimerex.haogames.sdk.utils;

import android.app.Application;

public class ApplicationHolder {
    private static ApplicationHolder instance;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        if (instance == null) {
            synchronized (ApplicationHolder.class) {
                if (instance == null) {
                    instance = new ApplicationHolder();
                }
            }
        }
        return instance;
    }

    // Reads the running Application from the hidden ActivityThread via reflection.
    public Application getCurrentApplication() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver; its result
            // is then the receiver for currentApplication.
            return (Application) atClass.getDeclaredMethod("currentApplication").invoke(atClass.getDeclaredMethod("currentActivityThread").invoke(null));
        } catch (Exception e) {
            // Any reflection failure is printed and the method falls through to return null, so
            // callers must handle null.
            e.printStackTrace();
        }
        return null;
    }
}

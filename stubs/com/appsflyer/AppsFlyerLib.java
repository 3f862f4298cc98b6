// Stand-in for the AppsFlyer SDK (not rebuilt): keeps the ids, currency and key it is given and logs each event with its name and values under TAG.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String oaid;
    private String androidId;
    private String currencyCode;
    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setOaidData(String oaid) {
        this.oaid = oaid;
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public synchronized void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public synchronized void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    /**
     * Only marks the SDK started and logs; nothing is sent, and the conversion listener is never
     * called, unlike the SDK.
     */
    public synchronized void start(Context context) {
        started = true;
        if (debugLog) {
            Log.d(TAG, "start " + context.getPackageName() + " devKey=" + devKey + " oaid=" + oaid
                    + " androidId=" + androidId + " currency=" + currencyCode);
        }
    }

    /**
     * Only logs locally, even before start, where the SDK would send the event.
     */
    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}

// Stand-in for the MSA device identifier SDK (not rebuilt): reports support with an OAID of its own, made once per process, unless a test set the device unsupported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static final String TAG = "MdidSdkHelper";
    /** InitSdk's answer when the ids were delivered to the listener. */
    public static final int INIT_RESULT_OK = 0;

    /**
     * A random id made once per process, where the real SDK reports the device's own OAID.
     */
    private static final String OAID = UUID.randomUUID().toString();
    private static boolean supported = true;

    /** Test hook: whether the device supports the identifier service (it does by default). */
    public static void setSupported(boolean isSupported) {
        supported = isSupported;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.d(TAG, "InitSdk for " + context.getPackageName() + ", oaid " + OAID);
        }
        listener.OnSupport(supported, new IdSupplier() {
            @Override
            public String getOAID() {
                return supported ? OAID : null;
            }
        });
        return INIT_RESULT_OK;
    }
}

// Stand-in for Google Play services' service client base (not rebuilt): holds the service interface of the bound binder.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public abstract class i implements com.google.android.gms.common.api.a_2.b_2 {
    private IInterface service;

    protected i(Context context, Looper looper, int serviceId, e settings, com.google.android.gms.common.api.d.a_2 connectionCallbacks, com.google.android.gms.common.api.d.b_2 connectionFailedListener) {
    }

    // The service interface for its binder.
    protected abstract IInterface a(IBinder binder);

    // The action that starts the service.
    protected abstract String a();

    // The service's interface descriptor.
    protected abstract String b();

    // The lowest Play services version the client needs.
    public abstract int d();

    // Connects to the service through its binder (the bind a host would answer).
    public final void connect(IBinder binder) {
        service = a(binder);
    }

    public final IInterface u() throws DeadObjectException {
        if (service == null) {
            throw new DeadObjectException("Not connected to " + b());
        }
        return service;
    }
}

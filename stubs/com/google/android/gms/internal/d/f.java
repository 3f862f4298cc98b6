// Stand-in for Google Play services' queued API call (not rebuilt): runs against a client and holds its result.
package com.google.android.gms.internal.d;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class f<R extends com.google.android.gms.common.api.j> implements com.google.android.gms.common.api.f<R> {
    private R result;

    protected f(com.google.android.gms.common.api.d client) {
    }

    // The result that carries a failure status.
    protected abstract R a(Status status);

    // The call itself, made on the connected client.
    protected abstract void a(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException;

    // Runs the call; a failed transaction gives the failure result.
    public final void c(com.google.android.gms.common.api.a_2.b_2 client) {
        try {
            a(client);
        } catch (RemoteException exception) {
            b(a(new Status(Status.INTERNAL_ERROR, exception.toString())));
        }
    }

    public final void b(R result) {
        this.result = result;
    }

    // The result once the reply has set it, else null.
    @Override
    public final R a() {
        return result;
    }
}

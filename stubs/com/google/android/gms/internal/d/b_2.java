// Stand-in for Google Play services' binder stub base (not rebuilt): a local Binder for one interface descriptor.
package com.google.android.gms.internal.d;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class b_2 extends Binder implements IInterface {
    protected b_2(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        if (!a(code, data, reply, flags)) {
            return false;
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    // Handles one call; false when the code is unknown.
    protected abstract boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}

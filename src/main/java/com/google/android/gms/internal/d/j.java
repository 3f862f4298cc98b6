/*
 * Client proxy for i over a raw IBinder. It writes the callbacks, nonce and key, then sends
 * transaction 7.
 */
package com.google.android.gms.internal.d;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class j extends a_2 implements i
{
	j(IBinder binder)
	{
		super(binder, "com.google.android.gms.safetynet.internal.ISafetyNetService");
	}

	@Override
	public final void a(g callbacks, byte[] nonce, String apiKey) throws RemoteException
	{
		Parcel parcel = super.a();
		// The write order (callbacks, nonce bytes, key string) must match the order the service
		// reads them in.
		c.a(parcel, callbacks);
		parcel.writeByteArray(nonce);
		parcel.writeString(apiKey);
		super.a(7, parcel);
	}
}

/*
 * Service interface with one call: callbacks, a nonce and an API key.
 */
package com.google.android.gms.internal.d;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface i extends IInterface
{
	public abstract void a(g callbacks, byte[] nonce, String apiKey) throws RemoteException;
}

/*
 * Holds one request's nonce and key. When executed, it sends them with the request's callbacks to
 * the bound service.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.api.d;

final class l extends k.b_2
{
	private final byte[] c;
	private final String d;

	l(d client, byte[] nonce, String apiKey)
	{
		super(client);
		this.c = nonce;
		this.d = apiKey;
	}

	@Override
	protected final void a(com.google.android.gms.common.api.a_2.b_2 anyClient) throws RemoteException
	{
		// The client is assumed to be an n, the only type here that offers the meta-data lookup.
		n client = (n)anyClient;
		g callbacks = this.b;
		byte[] nonce = this.c;
		String apiKey = this.d;
		// Without an explicit key, fall back to the one declared in the manifest meta-data
		if(TextUtils.isEmpty(apiKey))
		{
			// Stays null when the manifest has no such entry, or when the lookup fails in n.a.
			apiKey = client.a("com.google.android.safetynet.ATTEST_API_KEY");
		}

		((i)client.u()).a(callbacks, nonce, apiKey);
	}
}

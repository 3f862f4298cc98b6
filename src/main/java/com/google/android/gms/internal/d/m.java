/*
 * Callback for one request: it wraps the zza result and its Status in a k.a_2 and passes it to
 * that request's b. Every other callback throws, through e.
 */
package com.google.android.gms.internal.d;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.zza;

final class m extends e
{
	private final k.b_2 a;

	m(k.b_2 apiCall)
	{
		this.a = apiCall;
	}

	@Override
	public final void a(Status status, zza result)
	{
		this.a.b(new k.a_2(status, result));
	}
}

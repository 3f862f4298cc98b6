/*
 * Entry point a wraps the nonce and key in an l request and hands it to client.a, returning that
 * result. Each request extends b_2, which builds its own m callback bound to itself. b_2 also
 * turns a bare Status into an a_2 result with no payload. a_2 pairs a Status with an optional zza.
 */
package com.google.android.gms.internal.d;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.d;
import com.google.android.gms.safetynet.zza;

public class k implements com.google.android.gms.safetynet.b_2
{
	private static final String a = "k";

	public static com.google.android.gms.common.api.f<com.google.android.gms.safetynet.b_2.b_3> a(d client, byte[] nonce, String apiKey)
	{
		return client.a(new l(client, nonce, apiKey));
	}

	abstract static class b_2 extends f
	{
		/**
		 * Every request has its own callback. This works because m keeps this request and reports
		 * to it.
		 */
		protected g b = new m(this);

		public b_2(d client)
		{
			super(client);
		}

		@Override
		protected com.google.android.gms.common.api.j a(Status status)
		{
			return new k.a_2(status, null);
		}
	}

	static final class a_2 implements com.google.android.gms.safetynet.b_2.b_3
	{
		private final Status a;
		private final zza b;


		public a_2(Status status, zza result)
		{
			this.a = status;
			this.b = result;
		}

		@Override
		public final String a()
		{
			// A result built from a Status alone has no payload, so a() gives null.
			return this.b == null?null:this.b.a();
		}

		@Override
		public final Status b()
		{
			return this.a;
		}
	}
}

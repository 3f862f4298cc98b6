package com.google.android.gms.internal.d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class n extends com.google.android.gms.common.internal.i
{
	private final Context e;

	public n(Context context, Looper looper, com.google.android.gms.common.internal.e settings, com.google.android.gms.common.api.d.a_2 connectionCallbacks, com.google.android.gms.common.api.d.b_2 connectionFailedListener)
	{
		super(context, looper, 45, settings, connectionCallbacks, connectionFailedListener);
		this.e = context;
	}

	@Override
	protected final IInterface a(IBinder binder)
	{
		// A null binder means no service, so the result is null rather than a proxy.
		if(binder == null)
		{
			return null;
		}
		else
		{
			// A binder in the same process returns its local object directly. Otherwise it is
			// wrapped in the j proxy.
			IInterface service = binder.queryLocalInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
			return (IInterface)(service instanceof com.google.android.gms.internal.d.i?(com.google.android.gms.internal.d.i)service:new com.google.android.gms.internal.d.j(binder));
		}
	}

	@Override
	protected final String a()
	{
		return "com.google.android.gms.safetynet.service.START";
	}

	// Reads a string value from this application's manifest meta-data
	protected final String a(String key)
	{
		try
		{
			PackageManager packageManager = this.e.getPackageManager();
			// Every failure path here returns null, so callers read null as no key.
			if(packageManager == null)
			{
				return null;
			}
			else
			{
				// 128 is PackageManager.GET_META_DATA. Without it, metaData would be null.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.e.getPackageName(), 128);
				if(applicationInfo == null)
				{
					return null;
				}
				else
				{
					Bundle metaData = applicationInfo.metaData;
					// The String cast is not guarded. A non-string meta-data value, such as a
					// number, throws ClassCastException, which is not caught.
					return metaData == null?null:(String)metaData.get(key);
				}
			}
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			return null;
		}
	}

	@Override
	protected final String b()
	{
		// Must equal the descriptor j sends and the one queried in a(IBinder).
		return "com.google.android.gms.safetynet.internal.ISafetyNetService";
	}

	@Override
	public final int d()
	{
		return 12200000;
	}
}

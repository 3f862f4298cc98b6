/*
 * Client for the SafetyNet service. It passes the fixed values 45 and 12200000 on, unexplained,
 * and names the start action and interface descriptor for binding. a(IBinder) turns the bound
 * binder into an i. a(String) reads a string from this app's manifest meta-data, which l uses when
 * a call has no API key.
 */
package com.google.android.gms.internal.d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.d;

public final class n extends com.google.android.gms.common.internal.i
{
	private final Context e;

	public n(Context context, Looper looper, com.google.android.gms.common.internal.e settings, d.a_2 connectionCallbacks, d.b_2 connectionFailedListener)
	{
		super(context, looper, 45, settings, connectionCallbacks, connectionFailedListener);
		this.e = context;
	}

	@Override
	protected final IInterface a(IBinder binder)
	{
		// A null binder gives no service object.
		if(binder == null)
		{
			return null;
		}
		else
		{
			// An in-process service is used directly. Any other binder is wrapped in the j proxy.
			IInterface service = binder.queryLocalInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
			return service instanceof i?(i)service:new j(binder);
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
			if(packageManager == null)
			{
				return null;
			}
			else
			{
				// Without GET_META_DATA, metaData would be null.
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.e.getPackageName(), PackageManager.GET_META_DATA);
				if(applicationInfo == null)
				{
					return null;
				}
				else
				{
					Bundle metaData = applicationInfo.metaData;
					// A missing key gives null. A non-string value throws ClassCastException,
					// which is not caught here.
					return metaData == null?null:(String)metaData.get(key);
				}
			}
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			// If the own package cannot be found, the result is null rather than an error.
			return null;
		}
	}

	@Override
	protected final String b()
	{
		return "com.google.android.gms.safetynet.internal.ISafetyNetService";
	}

	@Override
	public final int d()
	{
		return 12200000;
	}
}

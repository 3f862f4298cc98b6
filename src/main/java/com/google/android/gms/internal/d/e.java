/*
 * Gives throwing defaults for every g callback. A subclass overrides only the result it expects,
 * and any other callback the service sends raises UnsupportedOperationException. Three methods are
 * final: a(Status, zzh), a(String) and b(Status, boolean). Subclasses can never handle those, so
 * those callbacks always throw.
 */
package com.google.android.gms.internal.d;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zza;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public class e extends h
{
	@Override
	public void a(Status status)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void a(Status status, SafeBrowsingData data)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void a(Status status, zza result)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void a(Status status, zzd result)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void a(Status status, zzf result)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Final, so no subclass can accept a zzh result.
	 */
	@Override
	public final void a(Status status, zzh result)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void a(Status status, boolean value)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final void a(String value) throws RemoteException
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public final void b(Status status, boolean value)
	{
		throw new UnsupportedOperationException();
	}
}

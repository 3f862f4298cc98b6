/*
 * Callback interface for the SafetyNet service. Each variant takes a Status plus a differently
 * typed result. h decodes binder transactions into these methods, e gives throwing defaults, and m
 * takes the zza result.
 */
package com.google.android.gms.internal.d;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zza;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public abstract interface g extends IInterface
{
	public abstract void a(Status status) throws RemoteException;

	public abstract void a(Status status, SafeBrowsingData data) throws RemoteException;

	public abstract void a(Status status, zza result) throws RemoteException;

	public abstract void a(Status status, zzd result) throws RemoteException;

	public abstract void a(Status status, zzf result) throws RemoteException;

	public abstract void a(Status status, zzh result) throws RemoteException;

	public abstract void a(Status status, boolean value) throws RemoteException;

	/**
	 * The only callback with no Status. h fills it with a single string read from the parcel.
	 */
	public abstract void a(String value) throws RemoteException;

	public abstract void b(Status status, boolean value) throws RemoteException;
}

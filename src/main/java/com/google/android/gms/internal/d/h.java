/*
 * Binder stub for the SafetyNet callbacks descriptor. Each incoming transaction code selects one g
 * method, and its arguments are read from the parcel through c, in the order the sender wrote
 * them. Unknown codes return false, so the base class deals with them. Every handled code returns
 * true.
 */
package com.google.android.gms.internal.d;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zza;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public abstract class h extends b_2 implements g
{
	public h()
	{
		super("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
	}

	@Override
	protected final boolean a(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// For example, code 1 reads a Status and then a zza, and calls a(Status, zza). m turns
		// that call into the call's result.
		switch(code)
		{
			case 1:
				this.a(c.a(data, Status.CREATOR), c.a(data, zza.CREATOR));
				break;
			case 2:
				this.a(data.readString());
				break;
			case 3:
				this.a(c.a(data, Status.CREATOR), c.a(data, SafeBrowsingData.CREATOR));
				break;
			case 4:
				this.a(c.a(data, Status.CREATOR), c.a(data));
				break;
			case 5:
			case 7:
			case 9:
			case 12:
			case 13:
			case 14:
			// These codes share default and return false, so they are left unhandled here.
			default:
				return false;
			case 6:
				this.a(c.a(data, Status.CREATOR), c.a(data, zzf.CREATOR));
				break;
			case 8:
				this.a(c.a(data, Status.CREATOR), c.a(data, zzd.CREATOR));
				break;
			case 10:
				this.b(c.a(data, Status.CREATOR), c.a(data));
				break;
			case 11:
				this.a(c.a(data, Status.CREATOR));
				break;
			case 15:
				this.a(c.a(data, Status.CREATOR), c.a(data, zzh.CREATOR));
		}

		return true;
	}
}

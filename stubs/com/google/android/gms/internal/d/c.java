// Stand-in for Google Play services' parcel helpers (not rebuilt): read Parcelables and booleans, write interfaces.
package com.google.android.gms.internal.d;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class c {
    private c() {
    }

    // A Parcelable written as a presence flag (0 = null) followed by its fields.
    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}

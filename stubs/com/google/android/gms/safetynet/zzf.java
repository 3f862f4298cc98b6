// Stand-in for Google Play services' zzf, a SafetyNet reply's result data (not rebuilt): only its type and CREATOR are read here, so it carries no fields.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzf implements Parcelable {
    public static final Parcelable.Creator<zzf> CREATOR = new Parcelable.Creator<zzf>() {
        @Override
        public zzf createFromParcel(Parcel in) {
            return new zzf();
        }

        @Override
        public zzf[] newArray(int size) {
            return new zzf[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}

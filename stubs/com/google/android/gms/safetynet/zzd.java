// Stand-in for Google Play services' zzd, a SafetyNet reply's result data (not rebuilt): only its type and CREATOR are read here, so it carries no fields.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzd implements Parcelable {
    public static final Parcelable.Creator<zzd> CREATOR = new Parcelable.Creator<zzd>() {
        @Override
        public zzd createFromParcel(Parcel in) {
            return new zzd();
        }

        @Override
        public zzd[] newArray(int size) {
            return new zzd[size];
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

// Stand-in for Google Play services' zzh, a SafetyNet reply's result data (not rebuilt): only its type and CREATOR are read here, so it carries no fields.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzh implements Parcelable {
    public static final Parcelable.Creator<zzh> CREATOR = new Parcelable.Creator<zzh>() {
        @Override
        public zzh createFromParcel(Parcel in) {
            return new zzh();
        }

        @Override
        public zzh[] newArray(int size) {
            return new zzh[size];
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

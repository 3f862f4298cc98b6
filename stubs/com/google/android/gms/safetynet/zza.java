// Stand-in for Google Play services' SafetyNet attestation data (not rebuilt): the JWS text, sent in parcels.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public final class zza implements Parcelable {
    public static final Parcelable.Creator<zza> CREATOR = new Parcelable.Creator<zza>() {
        @Override
        public zza createFromParcel(Parcel in) {
            return new zza(in.readString());
        }

        @Override
        public zza[] newArray(int size) {
            return new zza[size];
        }
    };

    private final String jws;

    public zza(String jws) {
        this.jws = jws;
    }

    public String a() {
        return jws;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the bare string, unlike the library class, which uses the SafeParcelable
        // header-and-field format.
        out.writeString(jws);
    }
}

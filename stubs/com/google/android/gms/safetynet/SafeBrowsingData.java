// Stand-in for Google Play services' SafeBrowsingData, SafetyNet safe browsing data (not rebuilt): only its type and CREATOR are read here, so it carries no fields.
package com.google.android.gms.safetynet;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeBrowsingData implements Parcelable {
    public static final Parcelable.Creator<SafeBrowsingData> CREATOR = new Parcelable.Creator<SafeBrowsingData>() {
        @Override
        public SafeBrowsingData createFromParcel(Parcel in) {
            // No fields are read here and writeToParcel writes none, unlike Play services'
            // SafeBrowsingData, which parcels its metadata and more.
            return new SafeBrowsingData();
        }

        @Override
        public SafeBrowsingData[] newArray(int size) {
            return new SafeBrowsingData[size];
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

// Stand-in for Google Play services' API result (not rebuilt): a result with its status.
package com.google.android.gms.common.api;

public interface j {
    Status b();
}

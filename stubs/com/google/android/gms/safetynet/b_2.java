// Stand-in for Google Play services' SafetyNet API (not rebuilt): the attestation result type.
package com.google.android.gms.safetynet;

public interface b_2 {
    // An attestation result: the JWS text and the status.
    interface b_3 extends com.google.android.gms.common.api.j {
        String a();
    }
}

// Stand-in for Google Play services' API description (not rebuilt): holds the client type calls run against.
package com.google.android.gms.common.api;

public final class a_2 {
    private a_2() {
    }

    // A connected client of one API.
    public interface b_2 {
    }
}

// Stand-in for Google Play services' pending result (not rebuilt): the result of a queued call once it has arrived.
package com.google.android.gms.common.api;

public interface f<R extends j> {
    // The result, or null while no reply has set it.
    R a();
}

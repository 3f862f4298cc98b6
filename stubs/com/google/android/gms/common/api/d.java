// Stand-in for Google Play services' API client (not rebuilt): runs queued calls against its connected client.
package com.google.android.gms.common.api;

public class d {
    private final com.google.android.gms.common.api.a_2.b_2 client;

    public d(com.google.android.gms.common.api.a_2.b_2 client) {
        this.client = client;
    }

    // Runs the call against the client now and returns it; its result is read from it.
    @SuppressWarnings("rawtypes")
    public <T extends com.google.android.gms.internal.d.f> T a(T call) {
        call.c(client);
        return call;
    }

    // Connection callbacks.
    public interface a_2 {
    }

    // Connection failure listener.
    public interface b_2 {
    }
}

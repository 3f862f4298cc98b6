// Stand-in for Google Play services' client settings (not rebuilt): passed to a client, read by nothing here.
package com.google.android.gms.common.internal;

public final class e {
}

// Stand-in for Google Play services' ApiException (not rebuilt): a failed call with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * No getStatusCode here; Play services' ApiException wraps a Status and exposes its code.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}

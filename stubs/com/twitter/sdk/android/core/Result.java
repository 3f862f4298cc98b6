// Stand-in for the Twitter kit's result (not rebuilt): holds the data of a success.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    /**
     * The Twitter kit's Result also holds the HTTP response; this one holds only the data.
     */
    public Result(T data) {
        this.data = data;
    }
}

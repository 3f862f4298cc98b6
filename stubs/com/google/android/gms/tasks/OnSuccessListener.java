// Stand-in for Google Play services' Task success listener (not rebuilt).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

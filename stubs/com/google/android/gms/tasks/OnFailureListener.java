// Stand-in for Google Play services' Task failure listener (not rebuilt).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

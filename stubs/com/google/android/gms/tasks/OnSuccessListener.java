// Stand-in for Play services' task listener, which can't be had here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

/*
 * Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks), served only by
 * Google's own repository, not Maven Central; part of the ML Kit text recognition stand-in.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

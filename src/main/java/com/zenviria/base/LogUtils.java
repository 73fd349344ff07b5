/*
 * Debug and error logging helpers that write everything under one fixed tag; the two-argument form
 * puts its own tag in front of the message instead of changing the log tag.
 */
package com.zenviria.base;

import android.util.Log;

/**
 * The app's debug log, under one tag.
 */
public class LogUtils {

    private static final String TAG = "Sming";

    public static void Sming(String msg) {
        // String.valueOf writes a null message as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void Sming(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void Sming(String msg, Throwable throwable) {
        Log.d(TAG, String.valueOf(msg), throwable);
    }

    public static void SmingE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

/*
 * Static message helpers; neither one keeps any state.
 */
package com.zenviria.workshop.ad;

import android.content.Context;
import android.widget.Toast;

import com.zenviria.base.LogUtils;

/**
 * Messages of the ad screens: show() is the SDK's developer chatter and only goes to the log;
 * needShow() is meant for the user and is toasted.
 */
public class TToast {

    public static void show(Context context, String msg) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        LogUtils.Sming("TToast", String.valueOf(msg));
    }

    public static void needShow(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        // Using the application context keeps the toast from holding on to a screen that may
        // close.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows a platform toast for a string resource in the caller's context, and showShort uses the
 * short duration.
 */
package com.zenviria.workshop.newui.home.hz.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }
}

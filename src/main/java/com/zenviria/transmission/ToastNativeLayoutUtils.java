/*
 * Shows centered toasts through one shared Toast, so a new message replaces the text of the
 * current one instead of queuing another. Each overload ends in the String and duration version.
 */
package com.zenviria.transmission;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastNativeLayoutUtils {

    private static  Toast sToast;

    public static void toast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }
    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId, int duration) {
        toast(context, context.getString(resId), duration);
    }

    /**
     * Skips null contexts and finishing activities; the Toast is built from the first context that
     * passes these checks and reused on every later call.
     */
    public static void toast(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        if (sToast == null) {
            sToast = Toast.makeText(context, text, duration);
        }
        sToast.setText(text);
        sToast.setDuration(duration);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }


}

/*
 * Stand-in for Toasty (es.dmoral.toasty), which no Maven registry serves. Written from the app's
 * callers: success/error/info/warning/normal with (context, text) or (context, text, duration,
 * withIcon); each returns a plain Toast of the text for the caller to show().
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Every method gives a plain system toast and ignores withIcon, unlike Toasty, whose success,
 * error, info and warning toasts are coloured and carry an icon.
 */
public final class Toasty {
    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return normal(context, message);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}

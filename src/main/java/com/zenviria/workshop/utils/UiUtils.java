/*
 * Looks up theme attributes through a one-attribute TypedArray. Colors are resolved through the
 * application context from MyApplication, so getColor uses the application's theme, never an
 * activity's.
 */
package com.zenviria.workshop.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.zenviria.workshop.MyApplication;

public class UiUtils {

    /**
     * The resource the theme gives for attr, or defaultRes when the theme sets none.
     */
    public static int getResourceId(Context context, int attr, int defaultRes) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getResourceId(0, defaultRes);
        } finally {
            // Recycling in finally releases the TypedArray even if getResourceId throws.
            a.recycle();
        }
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(MyApplication.getAppContext(), colorRes);
    }
}

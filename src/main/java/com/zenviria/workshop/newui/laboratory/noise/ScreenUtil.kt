/*
 * Reads the screen density scale factor from the default display's metrics through the
 * WindowManager.
 */
package com.zenviria.workshop.newui.laboratory.noise

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

class ScreenUtil {
    companion object {
        fun getDensity(context: Context): Float {
            var context: Context? = context
            // An Activity is swapped for its application context before the window service lookup.
            if (context is Activity) {
                context = context.getApplicationContext()
            }
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.density
        }

    }
}

/*
 * Changes an activity's window attributes for use behind popups.
 */
package com.zenviria.workshop.ui.view;

import android.app.Activity;
import android.view.WindowManager;

public class UIUtils {

    /**
     * Dims the activity's window while a popup is shown: alpha 1f restores full brightness.
     */
    public static void darkenBackgroud(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        // Edits to the attributes take effect only once passed back through setAttributes.
        // lp.alpha is the opacity of the whole window, from 0 to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}

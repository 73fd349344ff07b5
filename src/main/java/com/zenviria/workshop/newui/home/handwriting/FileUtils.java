package com.zenviria.workshop.newui.home.handwriting;

import android.app.Activity;

import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils;

/**
 * Where the handwritten characters' bitmaps are kept: the same folder as the handwriting list's.
 */
public class FileUtils {

    public static String getHandPath(Activity activity) {
        return ViewUtils.getHandPath(activity);
    }
}

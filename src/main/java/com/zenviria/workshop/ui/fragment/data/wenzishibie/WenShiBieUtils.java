/*
 * Helpers for setting up the PictureSelector image picker: a folder to copy picked files into, a
 * Bundle of editor colours taken from the picker style, and a factory for the loading dialog. The
 * methods are independent and hold no state.
 */
package com.zenviria.workshop.ui.fragment.data.wenzishibie;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.luck.picture.lib.interfaces.OnCustomLoadingListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;

/**
 * Settings shared by the screens that pick an image with PictureSelector.
 */
public class WenShiBieUtils {

    /**
     * The app's own folder for copies of picked images; made when missing.
     */
    public static String getSandboxPath(Context context) {
        // The folder lives under the app-specific external files directory, which belongs to the
        // app and is removed with it.
        File dir = new File(context.getExternalFilesDir(""), "Sandbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The editor's look, taken from the picker's title bar: toolbar and its text colours.
     */
    public static Bundle buildOptions(PictureSelectorStyle selectorStyle, Context context) {
        Bundle options = new Bundle();
        // These are plain string keys; whatever reads this Bundle must use the same strings.
        options.putInt("toolbar_color", selectorStyle.getTitleBarStyle().getTitleBackgroundColor());
        options.putInt("toolbar_widget_color", selectorStyle.getTitleBarStyle().getTitleTextColor());
        return options;
    }

    /**
     * The picker's loading dialog: a spinner that can't be cancelled.
     */
    public static OnCustomLoadingListener getCustomLoadingListener() {
        return new OnCustomLoadingListener() {
            @Override
            public Dialog create(Context context) {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(new ProgressBar(context));
                dialog.setCancelable(false);
                return dialog;
            }
        };
    }
}

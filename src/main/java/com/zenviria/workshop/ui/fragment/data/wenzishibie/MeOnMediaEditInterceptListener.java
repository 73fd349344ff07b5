/*
 * An edit hook that performs no edit: the constructor discards its crop path and options, and
 * every edit request only shows a short toast, leaving currentLocalMedia unchanged and requestCode
 * unused.
 */
package com.zenviria.workshop.ui.fragment.data.wenzishibie;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;
import com.zenviria.workshop.R;

/**
 * Called when the user taps "edit" in the picker's preview. The editor these settings were for
 * (uCrop) is not in the build, so the user is told that editing is not available.
 */
public class MeOnMediaEditInterceptListener implements OnMediaEditInterceptListener {

    public MeOnMediaEditInterceptListener(String outputCropPath, Bundle options) {
    }

    @Override
    public void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode) {
        Toast.makeText(fragment.getContext(), R.string.data_edit_unsupported, Toast.LENGTH_SHORT).show();
    }
}

/*
 * PictureSelector calls onDenied when a permission request is refused. It shows a dialog: the
 * cancel button only closes it, and the other button opens the app's system settings through the
 * library's PermissionUtil.
 */
package com.zenviria.workshop.ui.fragment.data.wenzishibie;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.permissions.PermissionUtil;
import com.zenviria.workshop.R;

/**
 * When the permission is refused, offers to open the app's system settings to grant it.
 */
public class MeOnPermissionDeniedListener implements OnPermissionDeniedListener {

    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        // requireContext throws when the fragment is no longer attached, so this must run while it
        // is.
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(R.string.data_permission_denied)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.data_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes along the same fragment and requestCode that onDenied received.
                        PermissionUtil.goIntentSetting(fragment, requestCode);
                    }
                })
                .show();
    }
}

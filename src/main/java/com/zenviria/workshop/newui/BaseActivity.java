/*
 * Abstract activity base that adds runtime-permission handling and optional full-screen display on
 * top of the toolbar base class. Permission results from the system are forwarded to
 * EasyPermissions, which calls back into onPermissionsGranted or onPermissionsDenied. A permanent
 * denial opens a dialog that points to the app settings. Subclasses opt into full screen by
 * overriding needFullScreen, which onCreate reads once, right after the super call.
 */
package com.zenviria.workshop.newui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.utils.JsonUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends BaseToolBarActivity implements EasyPermissions.PermissionCallbacks  {



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the receiver is what routes the results to the two callback methods
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
       LogUtils.Sming(" onPermissionsGranted 获取成功的权限  $perms" + JsonUtils.toJson(perms));

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        StringBuilder sb =new StringBuilder();
        for (String str :perms) {
            sb.append(str).append("\n");
        }

        // Removes the final newline, so the rationale lists one permission per line without a
        // trailing break.
        sb.replace(sb.length() - 1, sb.length(), "");

        // The settings dialog appears only when at least one permission is permanently denied;
        // other denials produce no UI in this method.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(R.string.xuyaoquxian) + sb + getString(R.string.xuyaoquxian_1)).setPositiveButton(getString(R.string.qushezhi))
                    .setNegativeButton(getString(R.string.guanbitanchuan)).build().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Boolean  mNeedFullScreen = needFullScreen();
        if (mNeedFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
             // The cutout mode exists from API 28 on; SHORT_EDGES lets the full-screen layout
             // extend into a display cutout along the short edges.
             if (Build.VERSION.SDK_INT>=28){
                 WindowManager.LayoutParams lp = getWindow().getAttributes();
                 lp.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                 getWindow().setAttributes(lp);
             }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.Sming(" onResume  " + getClass().getSimpleName());
    }

    /**
     * Default is off; a subclass returns true to have the full-screen flags applied in onCreate.
     */
    protected boolean needFullScreen(){
        return false;
    }
}

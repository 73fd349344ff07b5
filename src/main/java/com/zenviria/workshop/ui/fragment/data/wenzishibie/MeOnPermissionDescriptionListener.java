/*
 * Shows a text banner over a fragment's view while a permission request is on screen, and removes
 * it afterwards. onPermissionDescription adds a TextView with a fixed tag to the fragment's root
 * view. onDismiss looks that tag up on the same root to remove it. The two calls share only the
 * tag, so both must get the same fragment.
 */
package com.zenviria.workshop.ui.fragment.data.wenzishibie;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.interfaces.OnPermissionDescriptionListener;
import com.zenviria.workshop.R;

/**
 * While the system asks for the permission, a line at the top of the picker says what it is for.
 */
public class MeOnPermissionDescriptionListener implements OnPermissionDescriptionListener {

    private static final String TAG_DESCRIPTION = "data_permission_description";

    @Override
    public void onPermissionDescription(Fragment fragment, String[] permissionArray) {
        // requireView throws when the fragment has no view yet; onDismiss uses getView instead, so
        // a missing view there just skips the removal.
        View root = fragment.requireView();
        if (root instanceof ViewGroup) {
            TextView tv = new TextView(fragment.getContext());
            tv.setTag(TAG_DESCRIPTION);
            tv.setText(R.string.data_permission_desc);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(0xCC000000);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(24, 24, 24, 24);
            ((ViewGroup) root).addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onDismiss(Fragment fragment) {
        View root = fragment.getView();
        if (root instanceof ViewGroup) {
            View tv = root.findViewWithTag(TAG_DESCRIPTION);
            if (tv != null) {
                ((ViewGroup) root).removeView(tv);
            }
        }
    }
}

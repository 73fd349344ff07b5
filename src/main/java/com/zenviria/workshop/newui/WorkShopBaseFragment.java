/*
 * Tracks whether the fragment is shown and calls onFragmentVisible when it resumes unhidden or is
 * unhidden. A private flag is set on attach, cleared on pause or hide, and recomputed from
 * isHidden() on resume. Subclasses override the hook.
 */
package com.zenviria.workshop.newui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenviria.base.LogUtils;

public class WorkShopBaseFragment extends Fragment   {

    /**
     * Set true at attach, before the fragment is on screen, so it only reads reliably after
     * onResume.
     */
    private boolean   isFragmentVisible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isFragmentVisible = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isFragmentVisible = false;
        } else {
            isFragmentVisible = true;
             onFragmentVisible();
        }
    }

    protected void onFragmentVisible(){
        LogUtils.Sming(" onFragmentVisible  " + getClass().getSimpleName());

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.Sming(" onResume  " + getClass().getSimpleName());
        // A fragment resumed while hidden stays marked invisible and gets no hook call until
        // onHiddenChanged(false).
        isFragmentVisible = !isHidden();
        if (isFragmentVisible) {
            onFragmentVisible();
        }
    }
}

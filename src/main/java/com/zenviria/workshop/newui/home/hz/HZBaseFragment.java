package com.zenviria.workshop.newui.home.hz;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zenviria.base.LogUtils;

public class HZBaseFragment extends Fragment {
    /**
     * Set true on attach, on unhide and on resume while shown; cleared on pause and on hide.
     */
    private boolean isFragmentVisible;//检测fragment是否显示
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isFragmentVisible =true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            isFragmentVisible = false;
        }else {
            isFragmentVisible = true;
            onFragmentVisible();
        }
    }
    protected void onFragmentVisible() {
        LogUtils.Sming(" onFragmentVisible  " + getClass().getSimpleName());
    }
    /**
     * A resume sets the flag again when the fragment is not hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.Sming(" onResume  " + getClass().getSimpleName());
        isFragmentVisible = !isHidden();
        if (isFragmentVisible) {
            onFragmentVisible();
        }
    }
}

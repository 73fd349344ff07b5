/*
 * Supplies three fragment pages and their tab titles for the device information screen, creating
 * each page's fragment from a one-based index.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenviria.workshop.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Title resources in tab order; the array length must stay in step with getCount.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return DevicePhoneInfoFragment.newInstance(position + 1);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so a position of 3 or more would throw.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }
}

/*
 * Maps a tab position to its title string and icon through two parallel arrays; these label the
 * tabs and retitle the activity or the home fragment when the page changes. Positions must be 0 to
 * 5, matching SectionsPagerAdapter's count, and any other index throws
 * ArrayIndexOutOfBoundsException.
 */
package com.zenviria.workshop.newui.home.hz.utils;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.HZHomeFragment;
import com.zenviria.workshop.newui.home.hz.MainBaseFragment;

/**
 * Icon and title of each tone generator page, in SectionsPagerAdapter's order.
 */
public class PageSettingUtils {

    private static final int[] TITLES = {R.string.hz_tab_single, R.string.hz_tab_multi, R.string.hz_tab_notes,
            R.string.hz_tab_sweep, R.string.hz_tab_noise, R.string.hz_tab_clean};
    private static final int[] ICONS = {R.drawable.hz_tab_single, R.drawable.hz_tab_multi, R.drawable.hz_tab_notes,
            R.drawable.hz_tab_sweep, R.drawable.hz_tab_noise, R.drawable.hz_tab_clean};

    /** The window title follows the page shown. */
    public static void onTabSelected(int position, FragmentActivity activity) {
        activity.setTitle(TITLES[position]);
    }

    /** The home screen's title bar names the page shown. */
    public static void onTabSelectedFragment(int position, MainBaseFragment fragment) {
        // Only the home fragment has a title to update; other fragments are passed over.
        if (fragment instanceof HZHomeFragment) {
            ((HZHomeFragment) fragment).setText(TITLES[position]);
        }
    }

    public static void makeTabView(ImageView imageView, int position) {
        imageView.setImageResource(ICONS[position]);
        // The title also becomes the icon's content description, which accessibility services read
        // out.
        imageView.setContentDescription(imageView.getContext().getString(TITLES[position]));
    }
}

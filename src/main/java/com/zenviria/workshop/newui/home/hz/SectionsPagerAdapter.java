/*
 * Supplies the six pages of the tone generator's ViewPager2 and records each page it creates, so
 * that judgeNeedStop can later reach the live pages and silence all but the visible one.
 * createFragment maps a position to a page class and passes position + 1 as the page number to
 * every page but the notes page. The array slot is overwritten each time the pager recreates the
 * page at that position.
 */
package com.zenviria.workshop.newui.home.hz;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenviria.workshop.newui.home.hz.ui.AutoVoiceFragment;
import com.zenviria.workshop.newui.home.hz.ui.CleanWaterFragment;
import com.zenviria.workshop.newui.home.hz.ui.MultiFrequencyFragment;
import com.zenviria.workshop.newui.home.hz.ui.NoiseFragment;
import com.zenviria.workshop.newui.home.hz.ui.OtherBaseFragment;
import com.zenviria.workshop.newui.home.hz.ui.PlaceholderFragment;
import com.zenviria.workshop.newui.home.hz.ui.YingHuFragment;

/**
 * The tone generator's pages (type 0, the home set): single tone, three tones, notes, sweep,
 * noises, speaker cleaning.
 */
public class SectionsPagerAdapter extends FragmentStateAdapter {

    private static final int PAGE_COUNT = 6;
    /**
     * Indexed by position and filled only by createFragment, never cleared, so a slot may hold a
     * page whose view is already gone; judgeNeedStop checks for that.
     */
    private final Fragment[] pages = new Fragment[PAGE_COUNT];

    public SectionsPagerAdapter(FragmentActivity activity, int type) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = PlaceholderFragment.newInstance(position + 1);
        } else if (position == 1) {
            fragment = MultiFrequencyFragment.newInstance(position + 1);
        } else if (position == 2) {
            fragment = YingHuFragment.newInstance();
        } else if (position == 3) {
            fragment = AutoVoiceFragment.newInstance(position + 1);
        } else if (position == 4) {
            fragment = NoiseFragment.newInstance(position + 1);
        } else {
            // Every position from 5 upward lands here; the pager asks only for 0 to 5 because
            // getItemCount returns PAGE_COUNT.
            fragment = CleanWaterFragment.newInstance(position + 1);
        }
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    /** Only the page now shown may sound: every other page with a view is stopped. */
    public void judgeNeedStop(int position, int type) {
        for (int i = 0; i < PAGE_COUNT; i++) {
            Fragment page = pages[i];
            // Pages never created, or whose view has been destroyed, are passed over; pages of
            // other classes are left playing.
            if (i == position || page == null || page.getView() == null) {
                continue;
            }
            if (page instanceof OtherBaseFragment) {
                ((OtherBaseFragment) page).stopVoice();
            } else if (page instanceof NoiseFragment) {
                ((NoiseFragment) page).stopVoice();
            }
        }
    }
}

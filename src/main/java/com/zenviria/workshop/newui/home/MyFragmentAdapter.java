package com.zenviria.workshop.newui.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenviria.workshop.newui.WorkShopBaseFragment;

import java.util.List;

/**
 * The main screen's pages, one fragment a tab.
 */
public class MyFragmentAdapter extends FragmentStateAdapter {

    private final List<WorkShopBaseFragment> fragments;

    public MyFragmentAdapter(@NonNull FragmentActivity activity, List<WorkShopBaseFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}

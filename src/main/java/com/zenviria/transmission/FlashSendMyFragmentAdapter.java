/*
 * Pager adapter for the flash send tabs; it passes the page list to MyFragmentAdapter, with the
 * pages in list order.
 */
package com.zenviria.transmission;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.newui.WorkShopBaseFragment;
import com.zenviria.workshop.newui.home.MyFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * FlashSendActivity's pages, one fragment a tab.
 */
public class FlashSendMyFragmentAdapter extends MyFragmentAdapter {

    public FlashSendMyFragmentAdapter(@NonNull FragmentActivity activity, List<FlashSendBaseFragment> fragments) {
        // The pages are copied into a new list typed for the superclass, because Java generics are
        // invariant and a List of FlashSendBaseFragment cannot be passed where a List of
        // WorkShopBaseFragment is expected.
        super(activity, new ArrayList<WorkShopBaseFragment>(fragments));
    }
}

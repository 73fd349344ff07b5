/*
 * Fragment form of the collected-entries screen: a two-column grid of stored entries, or a tip
 * layout when there are none or loading fails. onCreateView only inflates the layout.
 * onViewCreated finds the views, sets the fall-down layout animation and grid, installs the
 * adapter and does the first load. onResume reloads, so the list is re-read each time the fragment
 * returns to the front. Taps go to StartActivityUtils. A long press opens a removal dialog whose
 * success callback calls refreshData again.
 */
package com.zenviria.workshop.newui.collect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.newui.WorkShopBaseFragment;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.StartActivityUtils;
import com.zenviria.workshop.utils.StoreLongClickDataManager;

import java.util.ArrayList;

public class CollectFragment extends WorkShopBaseFragment {


    private RecyclerView recyclerView;
    private View tipLayout;
    /**
     * Single adapter for the fragment's view; refreshData replaces its list in place.
     */
    private CollectItemAdapter mHomeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout parameters are not resolved against
        // the container; the fragment framework attaches the returned view itself.
        View inflate = inflater.inflate(R.layout.fragment_collect, null);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.fragment_collect_RecyclerView);
        tipLayout = view.findViewById(R.id.tipLayout);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down);
        recyclerView.setLayoutAnimation(controller);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Start in the empty state until refreshData finds entries.
        tipLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // getActivity supplies the context for inflation and for the click handlers, so these
        // callbacks rely on the fragment being attached when they fire.
        mHomeAdapter = new CollectItemAdapter(getActivity(), null, new CollectItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(ClickDataBean bean) {
                StartActivityUtils.onClick(getActivity(), bean);
            }

            @Override
            public void onLongClick(ClickDataBean bean) {
                DialogUtils.onShowRemoveLongDialogClick(getActivity(), bean, new DialogUtils.OnShowRemoveLongDialogClick() {
                    @Override
                    public void onSuccess() {
                        // Reload after a successful removal so the grid, or the tip when nothing
                        // is left, matches the stored data.
                        refreshData();
                    }
                });
            }
        });
        recyclerView.setAdapter(mHomeAdapter);
        // onResume follows soon after and reloads again, so the first display reads the data
        // twice.
        refreshData();
    }

    private void refreshData() {
        // A failure or a null list from the manager lands in the catch and shows the tip instead
        // of crashing.
        try {
            ArrayList<ClickDataBean> clickDataBeans = StoreLongClickDataManager
                    .getInstance().loadFromUnitDataBeanFile();
            if (clickDataBeans.isEmpty()) {
                tipLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
                mHomeAdapter.setData(clickDataBeans);
            }
        } catch (Exception e) {
            tipLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the grid in step with entries changed while the fragment was hidden.
        refreshData();
    }

}

/*
 * Shows the stored collected entries in a two-column vertical grid, or a tip layout when there are
 * none or loading fails. onCreate sets up the back button, the grid, its layout animation and an
 * adapter with tap and long-press callbacks, then loads the data. onResume loads it again, so the
 * list is re-read each time the screen returns to the front. A tap opens the entry through
 * StartActivityUtils. A long press shows a removal dialog whose completion callback reloads the
 * list.
 */
package com.zenviria.workshop.newui.collect;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.StartActivityUtils;
import com.zenviria.workshop.utils.StoreLongClickDataManager;

import java.util.ArrayList;

public class CollectActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private View tipLayout;
    /**
     * Created once in onCreate; refreshData swaps its contents in place instead of building a new
     * adapter.
     */
    private CollectItemAdapter collectItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> {
            finish();
        });
        recyclerView = findViewById(R.id.fragment_collect_RecyclerView);
        tipLayout = findViewById(R.id.tipLayout);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.lib_res_anim_list_fall_down);
        recyclerView.setLayoutAnimation(controller);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Start in the empty state so a blank grid is never shown before the first load finishes.
        tipLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Passing null makes the adapter create its own empty list, which setData later fills.
        collectItemAdapter = new CollectItemAdapter(this, null, new CollectItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(ClickDataBean bean) {
                StartActivityUtils.onClick(CollectActivity.this, bean);
            }

            @Override
            public void onLongClick(ClickDataBean bean) {
                DialogUtils.onShowRemoveLongDialogClick(CollectActivity.this, bean,
                        () -> {
                            // Reload once the dialog reports completion, so a removed entry
                            // disappears from the grid and the tip shows if it was the last one.
                            refreshData();
                        });
            }
        });
        recyclerView.setAdapter(collectItemAdapter);
        // onResume runs right after onCreate and calls this again, so on first display the file is
        // read twice.
        refreshData();
    }

    private void refreshData() {
        // Each branch sets both views, so exactly one of grid and tip is visible. Any exception
        // from loading, including isEmpty on a null result, falls back to the tip layout instead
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
                collectItemAdapter.setData(clickDataBeans);
            }
        } catch (Exception e) {
            tipLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Picks up entries added or removed while another screen was in front.
        refreshData();
    }


}

/*
 * Screen listing the user's saved world clocks. onCreate wires the list, its spacing decoration
 * and an adapter that starts empty, plus three views that all open TimeZoneActivity. onResume then
 * reads newTimeZoneData.json through StoreDataManager and either fills the list or, when nothing
 * is saved, hides the list and shows the start button and its layout. Tapping a row opens a dialog
 * whose delete button removes that zone from the file and refreshes the screen with the same
 * visibility rule.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.utils.ScreenUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class WorldClockActivity extends BaseActivity {
    private Toolbar toolbar;
    private View btnStart;
    private View btnStart_layout;
    private RecyclerView mRecyclerView;
    private WorldClockAdapter worldClockAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_world_clock_item);
        toolbar = findViewById(R.id.toolbar);
        setupToolbar();
        setToolbarHomeNavigation(true);
        // The title comes from the launching intent's "unitDataBeanTitle" extra; if that extra is
        // absent, null is passed on.
        setToolbarTitle(getIntent().getStringExtra("unitDataBeanTitle"));

        findViewById(R.id.btnTimeZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorldClockActivity.this, TimeZoneActivity.class);
                startActivity(intent);
            }
        });


        btnStart = findViewById(R.id.btnStart);
        btnStart_layout = findViewById(R.id.btnStart_layout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                R.anim.lib_res_anim_list_fall_down);
        mRecyclerView.setLayoutAnimation(controller);
        mRecyclerView.addItemDecoration(new VerticalStyleItemDecoration(ScreenUtils.dp2px(this, 5)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Both start views begin hidden; onResume, which runs after onCreate, decides whether to
        // show them from the saved list.
        btnStart.setVisibility(View.GONE);
        btnStart_layout.setVisibility(View.GONE);
        // Null is accepted because WorldClockAdapter checks for it; rows arrive later through
        // setData.
        worldClockAdapter = new WorldClockAdapter(this, null, new WorldClockAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(TimeZoneEntry timeZoneEntry) {
                showDeleteDialog(timeZoneEntry);
            }
        });
        mRecyclerView.setAdapter(worldClockAdapter);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //页面切换
                Intent intent = new Intent(WorldClockActivity.this, TimeZoneActivity.class);
                startActivity(intent);
            }
        });
        btnStart_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //页面切换
                Intent intent = new Intent(WorldClockActivity.this, TimeZoneActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Builds the delete dialog for one row; mIvCloseDialog and tv_sure only dismiss it, and
     * tv_delete is the one that changes stored data.
     */
    private void showDeleteDialog(TimeZoneEntry timeZoneEntry) {
         final BaseDialog baseDialog = new BaseDialog(this) // 初始化
                         .setCustomerContent(R.layout.delete_dialog_layout); // 设置内容视图
         baseDialog.findViewById(R.id.mIvCloseDialog).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 baseDialog.dismiss();
             }
         });
         baseDialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 baseDialog.dismiss();
             }
         });
         baseDialog.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 try {
                     // The list is reloaded from the file rather than taken from the adapter, then
                     // rewritten without each entry whose name equals the tapped entry's name; a
                     // null tapped name removes nothing. Example: saved [Asia/Tokyo,
                     // Europe/Paris], tapping Asia/Tokyo writes [Europe/Paris].
                     ArrayList<TimeZoneEntry> timeZoneEntryArrayList = StoreDataManager.getInstance().loadTimeZoneEntryFromFile();
                     ArrayList<TimeZoneEntry> newTimeZoneEntryArrayList = new ArrayList<>();
                     for (TimeZoneEntry timeZoneEntry1 : timeZoneEntryArrayList) {
                         if (timeZoneEntry.getName() != null && timeZoneEntry.getName().equals(timeZoneEntry1.getName())) {
                             continue;
                         } else {
                             newTimeZoneEntryArrayList.add(timeZoneEntry1);
                         }
                     }

                     StoreDataManager.getInstance().saveTimeZoneEntryToFile(WorldClockActivity.this, newTimeZoneEntryArrayList);
                     // An empty result switches to the start views, matching onResume; otherwise
                     // the adapter gets the filtered list.
                     if (newTimeZoneEntryArrayList.isEmpty()) {
                         btnStart_layout.setVisibility(View.VISIBLE);
                         btnStart.setVisibility(View.VISIBLE);
                         mRecyclerView.setVisibility(View.GONE);
                     } else {
                         btnStart_layout.setVisibility(View.GONE);
                         btnStart.setVisibility(View.GONE);
                         mRecyclerView.setVisibility(View.VISIBLE);
                         worldClockAdapter.setData(newTimeZoneEntryArrayList);
                     }
                 } catch (IOException | JSONException e) {
                 }
                 // The dialog closes even when loading or saving threw, and in that case the
                 // visible list is left unchanged.
                 baseDialog.dismiss();
             }
         });
        baseDialog.setCanceledOnTouchOutside(true);  //点击外部dialog消失
        baseDialog.setCancelable(true);
        baseDialog.show();  // 显示
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloading on each resume picks up zones added in TimeZoneActivity; a missing file
            // gives an empty list and so shows the start views, while a read or parse error leaves
            // the screen as it was.
            ArrayList<TimeZoneEntry> timeZoneEntryArrayList = StoreDataManager.getInstance().loadTimeZoneEntryFromFile();
            if (timeZoneEntryArrayList.isEmpty()) {
                btnStart_layout.setVisibility(View.VISIBLE);
                btnStart.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                btnStart_layout.setVisibility(View.GONE);
                btnStart.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                worldClockAdapter.setData(timeZoneEntryArrayList);
            }
        } catch (IOException | JSONException e) {
        }
    }

}

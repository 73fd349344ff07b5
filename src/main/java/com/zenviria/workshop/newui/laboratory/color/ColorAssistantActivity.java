/*
 * Shows the color browser: a scrollable row of seven category tabs above a vertical list of color
 * cards. One list object is created in onCreate and handed to ColorAdapter. Selecting a tab clears
 * that same list and refills it from the matching data method. It then sets the adapter's share
 * title, refreshes the adapter and scrolls back to the top.
 */
package com.zenviria.workshop.newui.laboratory.color;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.util.List;

public class ColorAssistantActivity extends BaseActivity {

    private TabLayout tabLayout;
    private RecyclerView rvColors;
    private List<ColorItem> colorList;
    private ColorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_assistant);

        needToolbar("配色助手");

        tabLayout = findViewById(R.id.tab_layout);
        rvColors = findViewById(R.id.rv_colors);

        rvColors.setLayoutManager(new LinearLayoutManager(this));
        
        // The returned list is kept as the shared list that every tab switch clears and refills in
        // place, so it must allow clear and addAll.
        colorList = TraditionalColorsData.getAllColors();
        adapter = new ColorAdapter(this, colorList);
        rvColors.setAdapter(adapter);

        initTabs();
    }

    private void initTabs() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); // Allow scrolling for many tabs
        tabLayout.addTab(tabLayout.newTab().setText("中国传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("日本传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("韩国传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("美国传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("英国传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("新加坡传统色"));
        tabLayout.addTab(tabLayout.newTab().setText("阿根廷传统色"));

        // The listener is added only after the tabs, so the automatic selection of the first added
        // tab never reaches it; this line matches the title to the list loaded in onCreate.
        adapter.setCategoryTitle("中国传统色");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                colorList.clear();
                String title = "颜色";
                // The branch order must follow the addTab order above: position 3 loads
                // getUSAColors because 美国传统色 was the fourth tab added. A position with no branch
                // leaves the list empty and the title set to 颜色.
                if (position == 0) {
                    colorList.addAll(TraditionalColorsData.getAllColors());
                    title = "中国传统色";
                } else if (position == 1) {
                    colorList.addAll(JapaneseColorsData.getAllColors());
                    title = "日本传统色";
                } else if (position == 2) {
                    colorList.addAll(GlobalColorsData.getKoreaColors());
                    title = "韩国传统色";
                } else if (position == 3) {
                    colorList.addAll(GlobalColorsData.getUSAColors());
                    title = "美国传统色";
                } else if (position == 4) {
                    colorList.addAll(GlobalColorsData.getUKColors());
                    title = "英国传统色";
                } else if (position == 5) {
                    colorList.addAll(GlobalColorsData.getSingaporeColors());
                    title = "新加坡传统色";
                } else if (position == 6) {
                    colorList.addAll(GlobalColorsData.getArgentinaColors());
                    title = "阿根廷传统色";
                }
                adapter.setCategoryTitle(title);
                // The list's size and content both changed, so a full refresh is used. Scrolling
                // to 0 afterwards starts each category at its first card instead of keeping the
                // old scroll offset.
                adapter.notifyDataSetChanged();
                rvColors.scrollToPosition(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            // Reselecting the current tab does nothing, so its list is not reloaded.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }
}

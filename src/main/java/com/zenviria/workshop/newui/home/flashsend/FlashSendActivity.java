/*
 * Hosts the file-transfer page as two fragments in a ViewPager2: a send home page at position 0
 * and a file list at position 1. TabLayoutMediator builds a custom tab view for each page. A
 * selection listener then swaps the icon and text colour, enlarging the selected tab and shrinking
 * the one left. Swiping is turned off, so pages change only through the tabs. When the activity is
 * destroyed it calls WebService.stop.
 */
package com.zenviria.workshop.newui.home.flashsend;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenviria.base.LogUtils;
import com.zenviria.transmission.FileListFragment;
import com.zenviria.transmission.FlashSendBaseFragment;
import com.zenviria.transmission.FlashSendHomeFragment;
import com.zenviria.transmission.FlashSendMyFragmentAdapter;
import com.zenviria.transmission.R;
import com.zenviria.transmission.WebService;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪电传文件传输页面
 */
public class FlashSendActivity extends BaseTooBarUIActivity {

    /**
     * Static, so its value is shared by all instances and outlives any one activity. It starts
     * empty.
     */
    public static String channel = "";

    /**
     * List order sets the tab positions, and the two icon arrays below are indexed by those same
     * positions.
     */
    private List<FlashSendBaseFragment> fragments = new ArrayList<>();
    private FlashSendHomeFragment homeFragment;
    private FileListFragment listFragment;

    private ViewPager2 viewPager;
    /**
     * Needs one entry per fragment, because the listeners index it directly with
     * tab.getPosition().
     */
    private int[] selectedArr = new int[]{
            R.mipmap.flash_send_home_press, R.mipmap.flash_send_list_press};
    private int[] unSelectedArr = new int[]{
            R.mipmap.flash_send_home_normal, R.mipmap.flash_send_list_normal};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids and colours come from the workshop R class and are written out in full.
        // Strings and icons use the imported R class of the transmission module.
        setContentView(com.zenviria.workshop.R.layout.flash_send_activity_main);
        needToolbar(getString(R.string.shudushanchuan));

        TabLayout tabLayout = findViewById(com.zenviria.workshop.R.id.layout_shopping_list_tab_layout);
        viewPager = findViewById(com.zenviria.workshop.R.id.layout_shopping_list_viewPager);

        homeFragment = new FlashSendHomeFragment();
        listFragment = new FileListFragment();
        fragments.add(homeFragment);
        fragments.add(listFragment);

        FlashSendMyFragmentAdapter adapter = new FlashSendMyFragmentAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With swiping off, only tab taps routed through the mediator change the page.
        viewPager.setUserInputEnabled(false);


        // attach runs this lambda once for each page. Each view starts in the unselected look, and
        // position 0 is then styled as selected by hand. The selection listener is added only
        // after attach, so it never sees the first selection.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // 设置每个Tab的文字和图标
            View customView = getLayoutInflater().inflate(com.zenviria.workshop.R.layout.custom_tab, null);
            ImageView iconView = customView.findViewById(com.zenviria.workshop.R.id.tab_icon);
            TextView titleView = customView.findViewById(com.zenviria.workshop.R.id.tab_text);

            iconView.setImageResource(unSelectedArr[position]);
            titleView.setTextColor(getColor(com.zenviria.workshop.R.color.lib_res_color_black_717171));
            if (position == 0) {
                titleView.setText(getString(R.string.shudushanchuan));
                iconView.setImageResource(selectedArr[0]);
                titleView.setTextColor(getColor(com.zenviria.workshop.R.color.background_dark));
                Animation scale = new ScaleAnimation(
                        1f, 1.1f,  // X轴从1到1.1倍缩放
                        1f, 1.1f,  // Y轴从1到1.1倍缩放
                        Animation.RELATIVE_TO_SELF, 0.5f, // 动画中心X = 自身宽度的50%
                        Animation.RELATIVE_TO_SELF, 0.5f  // 动画中心Y = 自身高度的50%
                );

                // 设置动画时长（300毫秒）
                scale.setDuration(300);
                // Fill-after keeps the 1.1 scale once the 300 ms animation ends, so the current
                // tab stays enlarged.
                scale.setFillAfter(true);

                customView.startAnimation(scale);
            } else if (position == 1) {
                titleView.setText(getString(R.string.wenjianliebiao));
                // This replaces the unselected icon set just above. After the tab is first
                // selected and left, its icon comes from selectedArr and unSelectedArr.
                iconView.setImageResource(com.zenviria.workshop.R.mipmap.shouchang_normal);
            }

            tab.setCustomView(customView);
        }).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                LogUtils.Sming(" onTabSelected ****   " + tab.getPosition());
                View customView = tab.getCustomView();
                ImageView imageView = customView.findViewById(com.zenviria.workshop.R.id.tab_icon);
                // Uses the custom view that the mediator attached to this tab. The icon is chosen
                // by tab position, as in the arrays above.
                imageView.setImageResource(selectedArr[tab.getPosition()]);

                TextView titleView = customView.findViewById(com.zenviria.workshop.R.id.tab_text);
                titleView.setTextColor(getResources().getColor(com.zenviria.workshop.R.color.background_dark));

                Animation scale = new ScaleAnimation(
                        1f, 1.1f,  // X轴从1到1.1倍缩放
                        1f, 1.1f,  // Y轴从1到1.1倍缩放
                        Animation.RELATIVE_TO_SELF, 0.5f, // 动画中心X = 自身宽度的50%
                        Animation.RELATIVE_TO_SELF, 0.5f  // 动画中心Y = 自身高度的50%
                );

                // 设置动画时长（300毫秒）
                scale.setDuration(300);
                // Same as the first tab's animation: the selected tab keeps the enlarged size
                // after it ends.
                scale.setFillAfter(true);

                customView.startAnimation(scale);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.Sming(" onTabUnselected  " + tab.getPosition());
                View customView = tab.getCustomView();

                ImageView imageView = customView.findViewById(com.zenviria.workshop.R.id.tab_icon);
                imageView.setImageResource(unSelectedArr[tab.getPosition()]);

                TextView titleView = customView.findViewById(com.zenviria.workshop.R.id.tab_text);
                titleView.setTextColor(getResources().getColor(com.zenviria.workshop.R.color.lib_res_color_black_717171));

                // This is the reverse of the selection animation, going from 1.1 back to 1.
                // Fill-after leaves the tab at its normal size.
                Animation scale = new ScaleAnimation(
                        1.1f, 1f,  // X轴从1.1到1倍缩放
                        1.1f, 1f,  // Y轴从1.1到1倍缩放
                        Animation.RELATIVE_TO_SELF, 0.5f, // 动画中心X = 自身宽度的50%
                        Animation.RELATIVE_TO_SELF, 0.5f  // 动画中心Y = 自身高度的50%
                );

                // 设置动画时长
                scale.setDuration(300);
                scale.setFillAfter(true);
                customView.startAnimation(scale);
            }

            // Tapping the current tab changes nothing; it keeps its enlarged, selected look.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so leaving this page also stops WebService.
        WebService.stop(this);
    }
}

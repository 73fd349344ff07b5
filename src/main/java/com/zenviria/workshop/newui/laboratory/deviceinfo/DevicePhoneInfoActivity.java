/*
 * Screen that shows device information in tabbed pages. It fills a ViewPager from
 * SectionsPagerAdapter, shrinks and fades pages as they move off centre, and links the TabLayout
 * to the pager so tabs and swipes stay in step.
 */
package com.zenviria.workshop.newui.laboratory.deviceinfo;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.deviceinfo.ui.main.SectionsPagerAdapter;

//手机信息查看
public class DevicePhoneInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_phone_info_layout);
        setupToolbar();
        
        //加载页面
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, (page, position) -> {
            // At position 0.5 the page scales to 0.96 and alpha 0.875; from about 1.25 away the
            // scale floors at 0.9, and alpha floors at 0.7 from 1.2 away.
            float scale = Math.max(0.9f, 1.0f - (Math.abs(position) * 0.08f));
            page.setScaleY(scale);
            page.setAlpha(Math.max(0.7f, 1.0f - (Math.abs(position) * 0.25f)));
        });
        setToolbarTitle(getString(R.string.shebeixinxi));
        
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

    }
}

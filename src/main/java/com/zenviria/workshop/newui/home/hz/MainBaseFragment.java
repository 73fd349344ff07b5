/*
 * Base for fragments that page through a ViewPager2 with tabs; it holds the adapter, pager and tab
 * mediator for subclasses to fill in. Each page selection logs and calls the pageSelected hook,
 * then branches on getFragmentType. Type 0 updates tab state through PageSettingUtils and then
 * calls judgeNeedStop on the adapter, type 3 only calls judgeNeedStop, and any other type stops
 * after the hook. The adapter is dropped with the view, and onDestroy detaches the mediator and
 * unregisters the callback when those fields are set.
 */
package com.zenviria.workshop.newui.home.hz;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.utils.PageSettingUtils;

public class MainBaseFragment extends HZBaseFragment {
    protected SectionsPagerAdapter sectionsPagerAdapter;//fragment页面管理器
    protected ViewPager2 viewPager2;
    protected TabLayoutMediator mediator;
    /**
     * For type 0, selecting position 2 calls pageSelected(2), PageSettingUtils.onTabSelected(2,
     * activity) and onTabSelectedFragment(2, this), then judgeNeedStop(2, 0).
     */
    protected ViewPager2.OnPageChangeCallback changeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            LogUtils.Sming("onPageSelected  position"+position);
            pageSelected(position);
            if (getFragmentType()==0){
                PageSettingUtils.onTabSelected(position,getActivity());
                PageSettingUtils.onTabSelectedFragment(position,MainBaseFragment.this);
                sectionsPagerAdapter.judgeNeedStop(position,getFragmentType());
            }else if (getFragmentType()==3){
                sectionsPagerAdapter.judgeNeedStop(position,getFragmentType());
            }
        }
    };

    protected void pageSelected(int position) {
    }

    protected View makeTabView(int position) {
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_icon_layout, null);
        ImageView tabLayout = tabView.findViewById(R.id.iv_icon);
        // Only type 0 has an icon drawn into the tab; other types return the inflated layout
        // unchanged.
        if (getFragmentType()==0){
            PageSettingUtils.makeTabView(tabLayout,position);
        }
        return tabView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sectionsPagerAdapter = null;
    }

    @Override
    public void onDestroy() {
        // Each field is null-checked because a subclass may never assign it.
        if (mediator!=null){
            mediator.detach();
        }
        if (viewPager2 !=null){
            viewPager2.unregisterOnPageChangeCallback(changeCallback);
        }
        super.onDestroy();
    }

    protected int getFragmentType() {
        return 0;
    }
}

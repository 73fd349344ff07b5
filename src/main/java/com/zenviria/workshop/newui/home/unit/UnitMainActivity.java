/*
 * Hosts UnitHomeFragment and dispatches taps on unit entries. onCreate puts the fragment into
 * fl_container, and allOnClick, called by the fragment's section listeners, records the entry as
 * recently used and then opens the screen that matches its unit id.
 */
package com.zenviria.workshop.newui.home.unit;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.BaseUIActivity;
import com.zenviria.workshop.newui.home.unit.models.UnitConstants;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.utils.RecentlyUsedUtils;

public class UnitMainActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);

        // 获取Fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        // 开启事务
        FragmentTransaction ft = fm.beginTransaction();
        UnitHomeFragment fragment = new UnitHomeFragment();
        // Uses replace rather than add, so any fragment already in fl_container, including one
        // restored after recreation, is swapped for this new instance.
        ft.replace(R.id.fl_container, fragment);
        ft.commit();
    }

    public void allOnClick(UnitDataBean unitDataBean) {
        // The entry is saved before navigating, for every id including the special ones.
        RecentlyUsedUtils.saveRecentlyUsedData(this, unitDataBean);
        // Checks run in order against UnitConstants; for example, id -101 matches KEXUE_JI_SUAN_QI
        // and opens KexueCalculatorActivity, while any id not in the three checks goes to
        // ItemDetailActivity.
        if (unitDataBean.getUnitID() == UnitConstants.jingzhizhuanhuan) {
            Intent intent = new Intent(this, JinzhiZhuanhuanrActivity.class);
            // This branch sends only the title; the other three also put the unit id under the
            // unitDataBean key.
            intent.putExtra(UnitConstants.unitDataBeanTitle, unitDataBean.getUnitName());
            startActivity(intent);
        } else if (unitDataBean.getUnitID() == UnitConstants.JI_SUAN_QI) {
            Intent intent = new Intent(this, BiaoZunCalculatorActivity.class);
            intent.putExtra(UnitConstants.unitDataBean, unitDataBean.getUnitID());
            intent.putExtra(UnitConstants.unitDataBeanTitle, unitDataBean.getUnitName());
            startActivity(intent);
        } else if (unitDataBean.getUnitID() == UnitConstants.KEXUE_JI_SUAN_QI) {
            Intent intent = new Intent(this, KexueCalculatorActivity.class);
            intent.putExtra(UnitConstants.unitDataBean, unitDataBean.getUnitID());
            intent.putExtra(UnitConstants.unitDataBeanTitle, unitDataBean.getUnitName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ItemDetailActivity.class);
            intent.putExtra(UnitConstants.unitDataBean, unitDataBean.getUnitID());
            intent.putExtra(UnitConstants.unitDataBeanTitle, unitDataBean.getUnitName());
            startActivity(intent);
        }
    }


}

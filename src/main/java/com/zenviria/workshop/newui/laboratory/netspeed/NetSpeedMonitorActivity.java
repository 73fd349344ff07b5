/*
 * Hosts the network-speed screen: it inflates its layout, sets up the shared toolbar with the
 * net-speed title, and then calls setMulti(true) on the layout's NetSpeedView.
 */
package com.zenviria.workshop.newui.laboratory.netspeed;

import android.os.Bundle;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

/** 网速监控独立 Activity */
public class NetSpeedMonitorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_speed_monitor_layout);
        setupToolbar();
        setToolbarTitle(getString(R.string.net_speed));

        NetSpeedView netSpeedView = findViewById(R.id.mNetSpeedView);
        netSpeedView.setMulti(true);
    }
}

/*
 * Hosts HZHomeFragment in a frame layout: onCreate sets the content view and puts a new fragment
 * instance into fl_container.
 */
package com.zenviria.workshop.newui.home.hz;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.BaseUIActivity;

public class HzActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_layout);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // This runs on every onCreate, including after a state restore, so any fragment restored
        // into the container is replaced by a fresh one.
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        HZHomeFragment homefragment = new HZHomeFragment();
        ft.replace(R.id.fl_container, homefragment);
        ft.commit();
    }
}

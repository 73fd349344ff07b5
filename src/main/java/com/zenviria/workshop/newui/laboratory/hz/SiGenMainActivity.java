/*
 * Hosts SiGenFragment under the toolbar and keeps the screen on while it is shown.
 */
package com.zenviria.workshop.newui.laboratory.hz;

import android.os.Bundle;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/**
 * 自定义赫兹: a signal generator (wave shape, frequency, pulse duty, play/stop).
 */
public class SiGenMainActivity extends BaseTooBarUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sigen_main_layout);
        needToolbar(getString(R.string.sigen_title));
        // After recreation, the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sigen_container, new SiGenFragment())
                    .commit();
        }
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }
}

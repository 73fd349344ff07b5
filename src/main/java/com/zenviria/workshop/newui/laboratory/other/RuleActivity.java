/*
 * Shows a static rules layout in full screen, with a back-navigating toolbar whose title comes
 * from the "unitDataBeanTitle" intent extra.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

public class RuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_layout);
        setupToolbar();
        setToolbarHomeNavigation(true);
        String unitDataBeanTitle = getIntent().getStringExtra("unitDataBeanTitle");
        // No fallback is applied, so a missing extra passes null to setToolbarTitle.
        setToolbarTitle(unitDataBeanTitle);
    }

    @Override
    protected boolean needFullScreen() {
        return true;
    }

}

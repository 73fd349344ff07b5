package com.zenviria.workshop.newui;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the laboratory's toolbar screens; a screen that must stay lit says so in
 * needKeepScreenOn().
 */
public abstract class BaseTooBarUIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected boolean needKeepScreenOn() {
        return false;
    }
}

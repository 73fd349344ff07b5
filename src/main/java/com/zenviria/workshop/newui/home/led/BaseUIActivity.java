package com.zenviria.workshop.newui.home.led;

import com.zenviria.workshop.newui.BaseActivity;

/**
 * Base of the home tools' screens that host their own pages (unit converter, tone generator, JD
 * page, LED marquee).
 */
public abstract class BaseUIActivity extends BaseActivity {
}

/*
 * Random-text screen for the "morning" type, using the base layout and button.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dailymorningpost;

import com.zenviria.workshop.newui.laboratory.other.api.RandomTextActivity;

/** 每日早报：每次点按钮换一段。 */
public class DailyMorningPostActivity extends RandomTextActivity {

    @Override
    protected String textType() {
        return "morning";
    }
}

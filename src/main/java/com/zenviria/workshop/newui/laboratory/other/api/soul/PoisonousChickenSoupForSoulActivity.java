/*
 * Supplies only the type key "soul"; everything else is inherited from RandomTextActivity.
 */
package com.zenviria.workshop.newui.laboratory.other.api.soul;

import com.zenviria.workshop.newui.laboratory.other.api.RandomTextActivity;

/** 毒鸡汤：每次点按钮换一段。 */
public class PoisonousChickenSoupForSoulActivity extends RandomTextActivity {

    @Override
    protected String textType() {
        return "soul";
    }
}

/*
 * Supplies only the type key "essay"; everything else is inherited from RandomTextActivity.
 */
package com.zenviria.workshop.newui.laboratory.other.api.randomessays;

import com.zenviria.workshop.newui.laboratory.other.api.RandomTextActivity;

/** 随机短文：每次点按钮换一段。 */
public class RandomEssaysActivity extends RandomTextActivity {

    @Override
    protected String textType() {
        return "essay";
    }
}

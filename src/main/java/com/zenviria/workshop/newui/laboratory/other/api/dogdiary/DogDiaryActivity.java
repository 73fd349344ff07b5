/*
 * Supplies only the type key "dog"; everything else is inherited from RandomTextActivity.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dogdiary;

import com.zenviria.workshop.newui.laboratory.other.api.RandomTextActivity;

/** 舔狗日记：每次点按钮换一段。 */
public class DogDiaryActivity extends RandomTextActivity {

    @Override
    protected String textType() {
        return "dog";
    }
}

/*
 * Random-text screen for the "love" type, using its own layout and next button instead of the base
 * ones.
 */
package com.zenviria.workshop.newui.laboratory.other.api.cheesylovewords;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.api.RandomTextActivity;

/** 土味情话：点“再来一句”换一句。 */
public class CheesyLoveWordsActivity extends RandomTextActivity {

    @Override
    protected String textType() {
        return "love";
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_cheesy_love_words;
    }

    @Override
    protected int nextButtonId() {
        return R.id.btn_love;
    }
}

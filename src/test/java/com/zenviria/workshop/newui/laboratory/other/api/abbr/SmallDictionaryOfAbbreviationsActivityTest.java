/*
 * Checks both lookups of the abbreviation dictionary screen against the stub backend. query clears
 * the result view, types the value, presses the given button and waits for the loading text to go,
 * so each answer is read fresh. The four queries cover an exact match, a keyword with several
 * matches, no match and an empty keyword.
 */
package com.zenviria.workshop.newui.laboratory.other.api.abbr;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallDictionaryOfAbbreviationsActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    private SmallDictionaryOfAbbreviationsActivity activity;

    private String query(int editId, String value, int buttonId) {
        TextView result = activity.findViewById(R.id.tvResult);
        // Clearing first means an empty query, which never shows loading, returns an empty string
        // rather than the previous answer.
        result.setText("");
        ((EditText) activity.findViewById(editId)).setText(value);
        activity.findViewById(buttonId).performClick();
        TestBackend.await(() -> !result.getText().toString().equals(activity.getString(R.string.fun_loading)));
        return result.getText().toString();
    }

    @Test
    public void looksUpByAbbreviationAndByKeyword() {
        // The screen is lab item 18.
        activity = LabScreens.start(SmallDictionaryOfAbbreviationsActivity.class, 18 /* SMALL_DICTIONARY_ABBREVIATIONS */, "缩写小词典");
        // The answer comes back in lower case even though the query was typed in upper case.
        assertEquals("yyds：永远的神", query(R.id.appCompatEditText, "YYDS", R.id.btnQuery));
        // Several matches are joined with newlines, one abbreviation and its meaning per line.
        assertEquals("xswl：笑死我了\nawsl：啊我死了", query(R.id.appCompatEditTextByKey, "死", R.id.btnQueryByKey));
        assertEquals("没有找到“zzz”相关的缩写", query(R.id.appCompatEditText, "zzz", R.id.btnQuery));
        assertEquals("", query(R.id.appCompatEditTextByKey, "", R.id.btnQueryByKey));
        // The empty query is refused with a toast and no request.
        assertEquals("没有输入任何内容", ShadowToast.getTextOfLatestToast());
    }
}

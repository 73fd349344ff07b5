/*
 * Checks a character lookup on the Xinhua dictionary screen against the stub backend. A known
 * character returns its pinyin and radical, a character that is not listed returns a not-recorded
 * message, and blank input gets a toast.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class XinHuaDictionaryActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void looksUpACharacter() {
        // The screen is lab item 12.
        XinHuaDictionaryActivity activity = LabScreens.start(XinHuaDictionaryActivity.class, 12 /* XIN_HUA_DICTIONARY */, "新华字典");
        EditText word = activity.findViewById(R.id.etWord);
        TextView result = activity.findViewById(R.id.tvResult);

        word.setText("明");
        activity.findViewById(R.id.btnQuery).performClick();
        // The wait matches the pinyin, and the radical line is then checked in the same result
        // text.
        TestBackend.await(() -> result.getText().toString().contains("míng"));
        assertTrue(result.getText().toString().contains("部首：日"));

        word.setText("龘");
        activity.findViewById(R.id.btnQuery).performClick();
        // A character that is not in the data still returns a result, not an error.
        TestBackend.await(() -> result.getText().toString().contains("没有收录"));

        word.setText(" ");
        // A single space counts as no input, so the input is trimmed before it is checked.
        activity.findViewById(R.id.btnQuery).performClick();
        assertEquals("没有输入任何内容", ShadowToast.getTextOfLatestToast());
    }
}

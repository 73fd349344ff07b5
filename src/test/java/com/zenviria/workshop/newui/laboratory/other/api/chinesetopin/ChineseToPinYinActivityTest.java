/*
 * Checks Chinese-to-pinyin conversion and both copy buttons against the stub backend. The result
 * view shows the input and the pinyin on two lines, and each wait matches that exact text. Copy
 * Pinyin puts only the second line on the clipboard, Copy All puts both, and an empty input gets a
 * toast without any request.
 */
package com.zenviria.workshop.newui.laboratory.other.api.chinesetopin;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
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
public class ChineseToPinYinActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void convertsAndCopies() {
        ChineseToPinYinActivity activity = LabScreens.start(ChineseToPinYinActivity.class, 13 /* CHINESE_TO_PINYIN */, "汉字转拼音");
        EditText text = activity.findViewById(R.id.etText);
        TextView result = activity.findViewById(R.id.tvResult);
        // The system clipboard is read back to see what each copy button wrote.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        text.setText("中国");
        activity.findViewById(R.id.btnToPinyin).performClick();
        // Waits for the exact two-line result, with the input first and the toned pinyin second.
        TestBackend.await(() -> result.getText().toString().equals("中国\nzhōng guó"));
        activity.findViewById(R.id.btnCopyPinyin).performClick();
        assertEquals("zhōng guó", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btnCopyAll).performClick();
        // Copy All writes the whole result text, including the newline.
        assertEquals("中国\nzhōng guó", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // text without Chinese characters stays as it is
        text.setText("OK");
        activity.findViewById(R.id.btnToPinyin).performClick();
        // Both lines are the same here, since nothing in the input was converted.
        TestBackend.await(() -> result.getText().toString().equals("OK\nOK"));

        text.setText("");
        activity.findViewById(R.id.btnToPinyin).performClick();
        // No wait is needed, because the empty input is refused before any request is made.
        assertEquals("没有输入任何内容", ShadowToast.getTextOfLatestToast());
    }
}

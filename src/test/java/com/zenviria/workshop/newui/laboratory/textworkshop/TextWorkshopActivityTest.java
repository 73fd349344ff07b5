/*
 * Tests the text workshop's live character and line counter and its reshaping buttons through the
 * screen, then calls the static `countLines` and `removeBlankLines` helpers directly for edge
 * cases. The counter text is checked after each edit and button press.
 */
package com.zenviria.workshop.newui.laboratory.textworkshop;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text workshop (lab item 1029): counts, case changes and blank-line removal. */
@RunWith(RobolectricTestRunner.class)
public class TextWorkshopActivityTest {

    @Test
    public void countsAndReshapesTheTypedText() {
        TextWorkshopActivity screen = LabScreens.start(TextWorkshopActivity.class, 1029, "文字工坊");
        EditText text = screen.findViewById(R.id.et_text_workshop);
        TextView stats = screen.findViewById(R.id.tv_text_workshop_stats);
        assertEquals("文字工坊", screen.getSupportActionBar().getTitle());
        assertEquals("字符 0 · 行 0", stats.getText().toString());

        text.setText("Hello 世界\n\n  \nBye😀");
        // "Hello 世界" is 8, three line breaks and two spaces make 13, and "Bye" plus the emoji make
        // 17. The emoji counts as one character; three breaks make four lines.
        assertEquals("字符 17 · 行 4", stats.getText().toString());

        screen.findViewById(R.id.btn_text_remove_blank).performClick();
        assertEquals("Hello 世界\nBye😀", text.getText().toString());
        // Only the two blank lines went: 8 + 1 break + 4 = 13 characters on 2 lines.
        assertEquals("字符 13 · 行 2", stats.getText().toString());

        screen.findViewById(R.id.btn_text_upper).performClick();
        assertEquals("HELLO 世界\nBYE😀", text.getText().toString());
        screen.findViewById(R.id.btn_text_lower).performClick();
        assertEquals("hello 世界\nbye😀", text.getText().toString());
        // After a case change the caret sits at the end of the text.
        assertEquals(text.length(), text.getSelectionEnd());
    }

    @Test
    public void lineCountFollowsLineBreaks() {
        assertEquals(0, TextWorkshopActivity.countLines(""));
        assertEquals(1, TextWorkshopActivity.countLines("a"));
        // A trailing line break starts a second, empty line.
        assertEquals(2, TextWorkshopActivity.countLines("a\n"));
        // Lines of only spaces and tabs count as blank, and no line break is left behind.
        assertEquals("", TextWorkshopActivity.removeBlankLines("\n \t\n"));
    }
}

/*
 * Exercises the password generator screen, opened through LabScreens as lab item 1031. The length
 * slider, four character-set boxes and the generate button produce a password, and the tests check
 * its strength label, its strength bar and its saved history entry. generate() is the shared
 * driver and always sets all four boxes. History is read back straight from
 * PasswordHistoryRepository, so it outlives the activity: a second open() sees earlier entries,
 * and clearing empties the store for any later reader.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 密码生成器 (lab item 1031): length and character sets, strength, history. */
@RunWith(RobolectricTestRunner.class)
public class PasswordGeneratorActivityTest {

    private static PasswordGeneratorActivity open() {
        // Starts the activity through LabScreens with its lab id and the title it must show.
        return LabScreens.start(PasswordGeneratorActivity.class, 1031, "密码生成器");
    }

    private static String text(PasswordGeneratorActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the length slider and the four boxes (upper, lower, digits, symbols), then generates. */
    private static String generate(PasswordGeneratorActivity screen, int length, boolean... sets) {
        ((SeekBar) screen.findViewById(R.id.seek_length)).setProgress(length);
        // The order of boxes matches the sets flags: upper, lower, digits, symbols. Passing fewer
        // than four flags throws ArrayIndexOutOfBoundsException.
        int[] boxes = {R.id.cb_upper, R.id.cb_lower, R.id.cb_number, R.id.cb_symbol};
        for (int i = 0; i < boxes.length; i++) {
            ((CheckBox) screen.findViewById(boxes[i])).setChecked(sets[i]);
        }
        // Generate rewrites the password text, which is read back as the result. On refusal the
        // text is not filled, so it stays empty on a fresh screen.
        screen.findViewById(R.id.btn_generate).performClick();
        return text(screen, R.id.tv_password);
    }

    @Test
    public void generatesAPasswordShowsItsStrengthAndKeepsItWithTheRemark() {
        PasswordGeneratorActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_remark)).setText("邮箱");
        // Length 20 with upper, lower and digits, and no symbols.
        String password = generate(screen, 20, true, true, true, false);

        // Only letters and digits are allowed, exactly twenty of them.
        assertTrue(password, password.matches("[A-Za-z0-9]{20}"));
        assertEquals("密码长度：20", text(screen, R.id.tv_length_label));
        // Length 20 across three sets scores 90, which also fills four segments of the strength
        // view, read through its filledSegments field by reflection.
        assertEquals("强度：非常强（90 分）", text(screen, R.id.tv_strength));
        assertEquals(4, (int) ReflectionHelpers.getField(screen.findViewById(R.id.strength_view), "filledSegments"));
        // loadAll() puts the newest entry first, and that entry holds both the password and the
        // remark typed before generating.
        PasswordHistoryBean saved = new PasswordHistoryRepository(screen).loadAll().get(0);
        assertEquals(password, saved.getPassword());
        assertEquals("邮箱", saved.getRemark());

        LinearLayout history = screen.findViewById(R.id.ll_history);
        assertEquals(1, history.getChildCount());
        // Tapping a history row copies that row's password to the system clipboard.
        history.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void everyChosenSetAppearsAndTheScoreFollowsLengthAndVariety() {
        PasswordGeneratorActivity screen = open();
        // Twenty runs at length 4 with all four sets: each lookahead demands one character from
        // its set, so every chosen set must appear even when the length equals the number of sets.
        for (int i = 0; i < 20; i++) {
            String password = generate(screen, 4, true, true, true, true);
            assertTrue(password, password.matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{4}"));
        }
        // The slider stops at 4.
        assertTrue(generate(screen, 2, false, false, true, false).matches("[0-9]{4}"));
        // Score rises with length and variety: 4 digits scores 22, 12 lowercase letters 46, and 16
        // characters of lowercase and digits 68.
        assertEquals("强度：弱（22 分）", text(screen, R.id.tv_strength));
        generate(screen, 12, false, true, false, false);
        assertEquals("强度：中（46 分）", text(screen, R.id.tv_strength));
        generate(screen, 16, false, true, true, false);
        assertEquals("强度：强（68 分）", text(screen, R.id.tv_strength));
    }

    @Test
    public void refusesNoSetsAndEmptyCopiesAndClearsTheHistoryForGood() {
        PasswordGeneratorActivity screen = open();
        // Copying before any password exists is refused with a toast.
        screen.findViewById(R.id.btn_copy).performClick();
        assertEquals("请先生成密码", ShadowToast.getTextOfLatestToast());
        // With no set chosen, the password stays empty, a toast explains why, and nothing reaches
        // the history.
        assertEquals("", generate(screen, 10, false, false, false, false));
        assertEquals("请至少选择一种字符类型", ShadowToast.getTextOfLatestToast());
        assertTrue(new PasswordHistoryRepository(screen).loadAll().isEmpty());

        generate(screen, 10, true, false, false, false);
        // A fresh instance reloads the stored entry and hides the empty-history label.
        PasswordGeneratorActivity again = open();
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.ll_history)).getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.tv_history_empty).getVisibility());
        again.findViewById(R.id.btn_clear_history).performClick();
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.ll_history)).getChildCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_history_empty).getVisibility());
        // A repository built on the first screen also sees nothing, so clearing removes the stored
        // entries and not just the rows on screen.
        assertTrue(new PasswordHistoryRepository(screen).loadAll().isEmpty());
    }
}

/*
 * Tests the random password screen, lab item 39, which lists generated passwords in a
 * RecyclerView. Each test starts a fresh activity. generate() clicks the button, drains the main
 * looper, then forces a measure and layout so the rows exist as child views that can be read. By
 * default one 12-character alphanumeric password appears, and tapping its row copies it. The
 * length and count sliders never go below 4 and 1.
 */
package com.zenviria.workshop.newui.laboratory.other.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The random password generator (lab item 39): length, count and character classes. */
@RunWith(RobolectricTestRunner.class)
public class RandomPasswordActivityTest {

    private RandomPasswordActivity activity;

    @Before
    public void start() {
        // Runs before every test, so each test begins from the default settings.
        activity = LabScreens.start(RandomPasswordActivity.class, 39, "随机密码");
    }

    private List<String> generate() {
        activity.findViewById(R.id.btn_generate).performClick();
        // Runs posted work, such as adapter updates, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_passwords);
        // Robolectric lays nothing out by itself: measuring, then laying the list out in a tall
        // 1000 × 5000 box, makes it attach rows for the items that fit.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> passwords = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is a bare TextView holding one password.
            passwords.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return passwords;
    }

    @Test
    public void generatesAPasswordAndCopiesItOnTap() {
        List<String> passwords = generate();
        assertEquals(1, passwords.size());
        // The default gives one password of 12 characters drawn from digits and both letter cases.
        assertTrue(passwords.get(0), passwords.get(0).matches("[0-9a-zA-Z]{12}"));

        ((RecyclerView) activity.findViewById(R.id.rv_passwords)).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(passwords.get(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast repeats the copied password after its prefix.
        assertEquals("已复制: " + passwords.get(0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lengthAndCountHaveFloorsAndClassesLimitTheCharacters() {
        ((SeekBar) activity.findViewById(R.id.seek_length)).setProgress(2);
        ((SeekBar) activity.findViewById(R.id.seek_count)).setProgress(5);
        // Slider progress 2 still shows length 4, the floor, while count progress 5 is taken as 5.
        assertEquals("密码长度: 4", ((TextView) activity.findViewById(R.id.tv_length_label)).getText().toString());
        for (int id : new int[]{R.id.cb_number, R.id.cb_lower, R.id.cb_upper}) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        ((CheckBox) activity.findViewById(R.id.cb_symbol)).setChecked(true);
        List<String> passwords = generate();
        assertEquals(5, passwords.size());
        for (String password : passwords) {
            // With only symbols ticked, each password draws from this symbol set alone.
            assertTrue(password, password.matches("[!@#$%^&*()_+\\-=\\[\\]{}|;:,.<>?]{4}"));
        }

        ((SeekBar) activity.findViewById(R.id.seek_count)).setProgress(0);
        // Progress 0 still gives a count of 1, and exactly one row is generated.
        assertEquals("生成数量: 1", ((TextView) activity.findViewById(R.id.tv_count_label)).getText().toString());
        assertEquals(1, generate().size());

        ((CheckBox) activity.findViewById(R.id.cb_symbol)).setChecked(false);
        activity.findViewById(R.id.btn_generate).performClick();
        // With every box cleared, generation is refused with a toast.
        assertEquals("请至少选择一种字符类型", ShadowToast.getTextOfLatestToast());
    }
}

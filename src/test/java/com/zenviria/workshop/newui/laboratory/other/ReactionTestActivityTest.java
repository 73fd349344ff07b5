/*
 * Plays ReactionTestActivity's card game. Virtual main-looper time turns the card green, while
 * real sleeps produce the measured reaction time. The test checks the title, result, best, average
 * and count labels, and the comma-separated records in SharedPreferences. The screen must be
 * started after any seeding of prefs, because it loads them on startup. The clear menu item and
 * its confirm dialog must reset every stat.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The reaction test (lab item 25): tap when the card turns green; best, average and count kept. */
@RunWith(RobolectricTestRunner.class)
public class ReactionTestActivityTest {

    private ReactionTestActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tapCard() {
        activity.findViewById(R.id.card_test).performClick();
    }

    /**
     * Advances virtual looper time, which runs the screen's delayed switch to green.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (the screen measures wall-clock time), taps, and returns the time it shows. */
    private long tapAfter(long millis) throws InterruptedException {
        // The screen times the tap with the real clock, so a real sleep is needed. Looper time
        // would not count. The shown value must fall within 1 s above the sleep.
        Thread.sleep(millis);
        tapCard();
        long shown = Long.parseLong(text(R.id.tv_title).replace("ms", ""));
        assertTrue(String.valueOf(shown), shown >= millis && shown < millis + 1000);
        return shown;
    }

    private SharedPreferences prefs() {
        // The screen keeps its state in this prefs file: "records" holds comma-separated
        // milliseconds and "total_count" holds the number of tests run.
        return RuntimeEnvironment.getApplication().getSharedPreferences("reaction_test_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void measuresTheTimeFromGreenToTap() throws InterruptedException {
        activity = LabScreens.start(ReactionTestActivity.class, 25, "反应测试");
        // The first tap arms the card and shows the waiting title.
        tapCard();
        assertEquals("等待", text(R.id.tv_title));
        idle(5000);
        assertEquals("点击!", text(R.id.tv_title));
        assertEquals(Color.parseColor("#4CAF50"),
                ((CardView) activity.findViewById(R.id.card_test)).getCardBackgroundColor().getDefaultColor());
        long shown = tapAfter(100);
        assertEquals(shown + "ms", text(R.id.tv_current_result));
        assertEquals(shown + "ms", text(R.id.tv_best_record));
        assertEquals("已测试 1 次", text(R.id.tv_test_count));
        // A first result becomes the only stored record.
        assertEquals(String.valueOf(shown), prefs().getString("records", ""));
    }

    @Test
    public void earlyTapsFailStoredRecordsLoadKeepTheLastTenAndClear() throws InterruptedException {
        // Eleven entries with one unreadable. Loading keeps the ten numbers: 300,200,400,310…370,
        // whose best is 200 and whose average is 3280 / 10 = 328. The count of 12 comes from
        // total_count, not from the list.
        prefs().edit().putString("records", "300,200,abc,400,310,320,330,340,350,360,370").putInt("total_count", 12).apply();
        activity = LabScreens.start(ReactionTestActivity.class, 25, "反应测试");
        assertEquals("200ms", text(R.id.tv_best_record));
        assertEquals("328ms", text(R.id.tv_average));
        assertEquals("已测试 12 次", text(R.id.tv_test_count));

        tapCard();
        // A second tap before the card turns green is an early tap and fails the round.
        tapCard();
        assertEquals("太早了!", text(R.id.tv_title));
        idle(5000);
        // After an early tap, no green follows, even after 5 s, and the count does not grow.
        assertEquals("太早了!", text(R.id.tv_title));
        assertEquals("已测试 12 次", text(R.id.tv_test_count));

        tapCard();
        idle(5000);
        long shown = tapAfter(100);
        assertEquals(shown + "ms", text(R.id.tv_best_record));
        // The count is the stored total plus one, not the number of records kept.
        assertEquals("已测试 13 次", text(R.id.tv_test_count));
        // The unreadable entry was skipped; ten records are kept, so 300 drops out.
        assertEquals("200,400,310,320,330,340,350,360,370," + shown, prefs().getString("records", ""));

        shadowOf(activity).clickMenuItem(R.id.action_clear);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A zero-length idle runs work the confirm button posted before the labels are read.
        idle(0);
        assertEquals("--", text(R.id.tv_best_record));
        assertEquals("--", text(R.id.tv_average));
        assertEquals("已测试 0 次", text(R.id.tv_test_count));
        // Sharing with no records left refuses with a toast.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals("请先完成测试", ShadowToast.getTextOfLatestToast());
    }
}

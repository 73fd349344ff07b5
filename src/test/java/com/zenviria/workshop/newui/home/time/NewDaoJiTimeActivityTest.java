/*
 * Exercises the countdown timer screen through its number pickers and its start, pause and reset
 * buttons, reading the mm:ss display after each step. setUp builds a fresh activity per test and
 * keeps the display view. idle advances the main looper clock by whole seconds and runs every task
 * that falls due, which drives the timer's ticks without real waiting.
 */
package com.zenviria.workshop.newui.home.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewDaoJiTimeActivityTest {

    private NewDaoJiTimeActivity activity;
    private TextView display;

    @Before
    public void setUp() {
        // as StartActivityUtils.onHomeClick starts home item 8
        activity = Robolectric.buildActivity(NewDaoJiTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewDaoJiTimeActivity.class)).setup().get();
        display = activity.findViewById(R.id.daoji_display);
    }

    private void idle(int seconds) {
        // idleFor both moves the clock and runs the tasks posted within the span, so one call
        // stands for that many seconds of ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void threeSecondsCountDownHoldsOnPauseAndAlertsAtZero() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        ((NumberPicker) activity.findViewById(R.id.daoji_second)).setValue(3);
        click(R.id.daoji_start);
        idle(1);
        assertEquals("00:02", display.getText().toString());

        click(R.id.daoji_pause);
        // Five idle seconds while paused would pass zero if the timer kept running, so an
        // unchanged display and no dialog prove the pause holds.
        idle(5);
        assertEquals("00:02", display.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.daoji_start);
        idle(1);
        assertEquals("00:01", display.getText().toString());
        // At 00:01 nothing alerts yet; vibration and the dialog come only at zero.
        assertFalse(shadowOf(vibrator).isVibrating());
        idle(1);
        assertEquals("00:00", display.getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The latest dialog is the alert raised at zero, and its message view holds the time-up
        // text.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.daoji_time_up),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void resetReturnsToTheSetTimeAndZeroDoesNotStart() {
        // With nothing set on the pickers, start is refused with a toast instead of counting.
        click(R.id.daoji_start);
        assertEquals(activity.getString(R.string.daoji_set_time_first), ShadowToast.getTextOfLatestToast());

        ((NumberPicker) activity.findViewById(R.id.daoji_minute)).setValue(1);
        click(R.id.daoji_start);
        idle(10);
        // One minute less ten seconds of ticking: 60 − 10 = 50, shown as 00:50.
        assertEquals("00:50", display.getText().toString());
        click(R.id.daoji_reset);
        // Reset returns to the set time rather than to zero, and the next five seconds leave it
        // there, so reset also stops the count.
        assertEquals("01:00", display.getText().toString());
        idle(5);
        assertEquals("01:00", display.getText().toString());
    }
}

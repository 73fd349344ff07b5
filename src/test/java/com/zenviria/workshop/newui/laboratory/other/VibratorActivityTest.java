/*
 * Tests the vibrator screen against Robolectric's ShadowVibrator, taken from the default vibrator
 * of the VibratorManager service. The duration bar sets a one-shot buzz in seconds. The interval
 * and rhythm-duration bars set a repeating pattern that stops after the chosen time unless endless
 * mode is on. While a buzz runs, its start button shows the cancel text. Timing is driven by
 * advancing the main looper, so automatic stops appear only after idle.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

/** The vibrator (lab item 30): a timed buzz, a rhythmic buzz, or either without end. */
@RunWith(RobolectricTestRunner.class)
public class VibratorActivityTest {

    private VibratorActivity activity;
    private ShadowVibrator vibrator;

    @Before
    public void start() {
        activity = LabScreens.start(VibratorActivity.class, 30, "震动器");
        // VibratorManager exists from API 31. The shadow records the last duration, pattern and
        // repeat index, and whether a cancel happened.
        vibrator = shadowOf(((VibratorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void progress(int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void buzzesForTheChosenSecondsThenStops() {
        // Progress 3 means 3 seconds, so the buzz is requested as 3000 ms.
        progress(R.id.seekbar_duration, 3);
        assertEquals("3 秒", text(R.id.tv_duration_value));
        activity.findViewById(R.id.btn_start_duration).performClick();
        assertTrue(vibrator.isVibrating());
        assertEquals(3000, vibrator.getMilliseconds());
        assertEquals("取消震动", text(R.id.btn_start_duration));

        // After 3 s of looper time, the screen's scheduled stop runs: the label returns and the
        // vibrator is cancelled.
        idle(Duration.ofSeconds(3));
        assertEquals("开始震动", text(R.id.btn_start_duration));
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void rhythmIntervalsFloorsAndEndlessMode() {
        // Progress 0 still shows 1 second, the floor for the duration.
        progress(R.id.seekbar_duration, 0);
        assertEquals("1 秒", text(R.id.tv_duration_value));

        // The shortest interval, 0.1 s, buzzes half of it.
        progress(R.id.seekbar_interval, 0);
        progress(R.id.seekbar_freq_duration, 2);
        assertEquals("MAX-0.1S", text(R.id.tv_interval_value));
        assertEquals("MAX-2S", text(R.id.tv_freq_duration_value));
        activity.findViewById(R.id.btn_start_freq).performClick();
        // The pattern has no start delay, then 50 ms on and 50 ms off. Repeat index 0 loops the
        // whole pattern until the 2 s stop.
        assertArrayEquals(new long[]{0, 50, 50}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        idle(Duration.ofSeconds(2));
        assertEquals("开始震动", text(R.id.btn_start_freq));
        assertTrue(vibrator.isCancelled());

        // A long interval caps the buzz at 200 ms; endless mode never stops by itself.
        ((TextView) activity.findViewById(R.id.switch_endless)).performClick();
        progress(R.id.seekbar_interval, 9);
        activity.findViewById(R.id.btn_start_freq).performClick();
        // Progress 9 gives a 1 s interval here. The buzz is capped at 200 ms, and the off time
        // fills the remaining 800 ms.
        assertArrayEquals(new long[]{0, 200, 800}, vibrator.getPattern());
        // Five minutes of looper time leave the endless rhythm running, and a second tap on the
        // same button cancels it.
        idle(Duration.ofMinutes(5));
        assertEquals("取消震动", text(R.id.btn_start_freq));
        activity.findViewById(R.id.btn_start_freq).performClick();
        assertTrue(vibrator.isCancelled());

        activity.findViewById(R.id.btn_start_duration).performClick();
        // Endless mode is still on, so the duration button plays a repeating 1 s pattern instead
        // of a timed buzz, and it is still running after five minutes.
        assertArrayEquals(new long[]{0, 1000}, vibrator.getPattern());
        idle(Duration.ofMinutes(5));
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void closingTheScreenStopsTheBuzz() {
        ActivityController<VibratorActivity> controller = Robolectric.buildActivity(
                VibratorActivity.class).setup();
        controller.get().findViewById(R.id.btn_start_duration).performClick();
        assertTrue(vibrator.isVibrating());
        controller.pause().stop().destroy();
        assertFalse(vibrator.isVibrating());
    }
}

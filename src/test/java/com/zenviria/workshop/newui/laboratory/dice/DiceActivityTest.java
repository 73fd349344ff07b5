/*
 * Tests the dice screen with the choreographer paused, so roll animations advance only as idle()
 * moves the looper clock frame by frame. A roll is started by the button, by a tap or by a strong
 * accelerometer event. A finished roll writes "D<faces> → <n>" to the result line and the die,
 * vibrates, and prepends the entry to a "|||"-joined string saved in the dice_history preferences.
 * The history test seeds that string before start to check the shown window, the stored cap and
 * clearing.
 */
package com.zenviria.workshop.newui.laboratory.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Dice (lab item 1030): roll a D4..D100 by button, tap or shake; results kept in a history. */
@RunWith(RobolectricTestRunner.class)
public class DiceActivityTest {

    /**
     * The application's sensor service is the one the activity uses, so an accelerometer added
     * here is found by the screen.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    /**
     * The history lives under history_list in this file as entries joined by "|||", newest first.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("dice_history", Context.MODE_PRIVATE);

    @Before
    public void framesFollowTheClock() {
        // With the choreographer paused, frames are delivered only as the looper clock advances,
        // so the roll animation runs in step with idle().
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on frame by frame, so the roll takes its real time. */
    private static void idle(long ms) {
        // Steps of 16 ms until the total reaches ms. For example, 1500 gives 94 steps (1504 ms)
        // and 700 gives 44 steps (704 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String text(DiceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The number a finished roll shows, checked against the die and its faces. */
    private static int rolled(DiceActivity activity, int faces) {
        // The result line must read exactly "D<faces> → <n>", n must lie in 1..faces, and the dice
        // view must hold the same n.
        Matcher m = Pattern.compile("D" + faces + " → (\\d+)").matcher(text(activity, R.id.tv_result));
        assertTrue(text(activity, R.id.tv_result), m.matches());
        int value = Integer.parseInt(m.group(1));
        assertTrue(value >= 1 && value <= faces);
        assertEquals(value, ((DiceView) activity.findViewById(R.id.dice_view)).getValue());
        return value;
    }

    @Test
    public void rollShowsTheResultVibratesAndKeepsIt() {
        DiceActivity activity = LabScreens.start(DiceActivity.class, 1030, "摇色子");
        assertEquals("暂无记录", text(activity, R.id.tv_history));
        activity.findViewById(R.id.btn_roll).performClick();
        // Pressing the button switches the result at once to its rolling text; the roll is over
        // within about 1.5 s of clock.
        assertEquals("正在掷骰...", text(activity, R.id.tv_result));
        idle(1500);

        int value = rolled(activity, 6);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A finished roll vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertTrue(text(activity, R.id.tv_history).endsWith("D6 → " + value));
        // With a single entry there is no separator, so the shown history equals the stored
        // string.
        assertEquals(text(activity, R.id.tv_history), prefs.getString("history_list", ""));
    }

    @Test
    public void aHardShakeRollsTheChosenDieOnceWhileItSpins() {
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(acc);
        DiceActivity activity = LabScreens.start(DiceActivity.class, 1030, "摇色子");
        ((ViewGroup) activity.findViewById(R.id.layout_face_chips)).getChildAt(5).performClick();
        // Child 5 of the face chips selects D20, and the idle result line names the chosen die.
        assertEquals("D20 · 摇一摇或点击掷骰", text(activity, R.id.tv_result));

        // A phone at rest reads about 1 g: no roll.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, 9.81f}).build());
        // A resting reading of about 9.81 stays below the shake threshold. {20, 15, 9.81} has a
        // magnitude near 26.9 and starts a roll.
        assertEquals("D20 · 摇一摇或点击掷骰", text(activity, R.id.tv_result));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{20f, 15f, 9.81f}).build());
        assertEquals("正在掷骰...", text(activity, R.id.tv_result));
        idle(700);
        // At 704 ms the die is still spinning, so a second shake and a tap on the die are both
        // ignored and only one entry is recorded.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{20f, 15f, 9.81f}).build());
        activity.findViewById(R.id.dice_view).performClick();
        idle(1500);

        rolled(activity, 20);
        assertEquals(1, prefs.getString("history_list", "").split("\\|\\|\\|").length);
    }

    @Test
    public void historyShowsTwentyNewestKeepsFiftyAndClears() {
        StringBuilder saved = new StringBuilder();
        // Seeds 50 entries with r50 first, matching the newest-first order the screen reads.
        for (int i = 50; i >= 1; i--) {
            saved.append(saved.length() > 0 ? "|||" : "").append("r").append(i);
        }
        prefs.edit().putString("history_list", saved.toString()).commit();
        DiceActivity activity = LabScreens.start(DiceActivity.class, 1030, "摇色子");
        String[] lines = text(activity, R.id.tv_history).split("\n");
        // The screen shows the newest 20 entries plus a 21st line counting the other 50 - 20 = 30.
        assertEquals(21, lines.length);
        assertEquals("r50", lines[0]);
        assertEquals("... 及其他 30 条", lines[20]);

        activity.findViewById(R.id.btn_roll).performClick();
        idle(1500);
        String[] kept = prefs.getString("history_list", "").split("\\|\\|\\|");
        // The new roll goes in front and the list is cut back to 50 by dropping the oldest entry,
        // r1, so r2 is now last.
        assertEquals(50, kept.length);
        assertTrue(kept[0].contains("D6 → "));
        assertEquals("r2", kept[49]);

        activity.findViewById(R.id.btn_clear_history).performClick();
        assertEquals("暂无记录", text(activity, R.id.tv_history));
        // Clearing stores an empty string rather than removing the key, so the null default is
        // never returned.
        assertEquals("", prefs.getString("history_list", null));
    }
}

/*
 * Exercises the anti-gravity lab with a paused choreographer and a shadow accelerometer that is
 * added before launch, so the activity has a sensor to listen to. Touches are built as
 * MotionEvents and sent straight to the lab view, and the hint is read while the fingers are down
 * to see which field the press started. Member features are probed before and after a simulated ad
 * reward. The locked skin opens a gate dialog, its watch button starts MediationRewardActivity,
 * and 16 ms looper steps let the reward reach the lab. Knob limits are checked by setting seek bar
 * progress and reading the label next to it.
 */
package com.zenviria.workshop.newui.laboratory.anti_gravity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Anti-gravity lab (lab item 1046): tilt and touch push particles; skins, knobs and two-finger fields for members. */
@RunWith(RobolectricTestRunner.class)
public class AntiGravityActivityTest {

    /**
     * Shadow of the app-wide sensor manager. It is used both to add the fake sensor and to ask
     * which listeners hold it.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private Sensor accelerometer;
    private AntiGravityActivity activity;

    @Before
    public void setUp() {
        // The lab redraws itself every frame: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // The sensor must exist before the activity starts, because the listener checks expect the
        // activity to register for it during start-up.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        activity = LabScreens.start(AntiGravityActivity.class, 1046, "反引力");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses one or two fingers on the lab and returns the hint it shows, then lifts them. */
    private String press(int fingers) {
        // Pointer i sits at x = 100 + 80i, y = 200. With two fingers, that places them at (100,
        // 200) and (180, 200).
        View lab = activity.findViewById(R.id.anti_gravity_view);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 80 * i;
            coords[i].y = 200;
        }
        long t = SystemClock.uptimeMillis();
        lab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        if (fingers > 1) {
            // Pointer index 1 is shifted into the action bits to mark the second finger's down.
            // This event carries both pointers.
            lab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The hint is read before any finger lifts, because it goes back to the idle text on
        // release.
        String hint = text(R.id.tv_hint);
        // Ends the gesture with a single one-pointer ACTION_UP 500 ms later, even when two fingers
        // were pressed.
        lab.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        return hint;
    }

    @Test
    public void tiltAndTouchDriveTheLabAndModesSetTheHud() {
        // The accelerometer listener is expected as soon as the activity is set up.
        assertTrue(sensors.hasListener(activity, accelerometer));
        // The default mode hides the HUD, and a single-finger press shows a different hint only
        // while it lasts.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_hud_status).getVisibility());
        assertEquals("按住画面产生反引力场", text(R.id.tv_hint));
        assertEquals("反引力场激活中", press(1));
        assertEquals("按住画面产生反引力场", text(R.id.tv_hint));

        // Survival mode shows the HUD with a full shield, and burst mode relabels it and starts
        // the energy at 0%.
        activity.findViewById(R.id.btn_game_mode_survival).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_hud_status).getVisibility());
        assertEquals("护盾", text(R.id.tv_hud_label));
        assertEquals("100 HP", text(R.id.tv_hud_value));
        assertEquals("倾斜手机躲开流星，保住护盾", text(R.id.tv_hint));
        activity.findViewById(R.id.btn_game_mode_burst).performClick();
        assertEquals("能量", text(R.id.tv_hud_label));
        assertEquals("0%", text(R.id.tv_hud_value));

        // Spawning rings reports 5 targets in a toast, and reset brings the score back to zero.
        activity.findViewById(R.id.btn_spawn_rings).performClick();
        assertEquals("已投放 5 个目标环", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals("得分 0", text(R.id.tv_score));
        assertEquals("把粒子推进目标环，积满能量", text(R.id.tv_hint));
    }

    @Test
    public void sensorIsReleasedWhileTheLabIsAway() {
        // A separate controller with the same intent lets the test drive pause and resume itself.
        // The listener must be dropped on pause and registered again on resume.
        ActivityController<AntiGravityActivity> controller = Robolectric.buildActivity(AntiGravityActivity.class,
                activity.getIntent()).setup();
        AntiGravityActivity second = controller.get();
        assertTrue(sensors.hasListener(second, accelerometer));
        controller.pause();
        assertFalse(sensors.hasListener(second, accelerometer));
        controller.resume();
        assertTrue(sensors.hasListener(second, accelerometer));
    }

    @Test
    public void skinsKnobsAndTwoFingerFieldsWaitForTheAdReward() {
        // Without the reward, the previous-skin tap leaves the member skin in place. A two-finger
        // press gives only the ordinary field hint.
        assertEquals("极光蓝白 · 会员", text(R.id.tv_skin_name));
        activity.findViewById(R.id.btn_skin_prev).performClick();
        assertEquals("极光蓝白 · 会员", text(R.id.tv_skin_name));
        assertEquals("反引力场激活中", press(2));
        SeekBar particles = activity.findViewById(R.id.seek_particle_count);
        // A free user's request for 60 is held back: the label reads 40 and the bar itself is
        // reset to 30.
        particles.setProgress(60);
        assertEquals("40", text(R.id.tv_particle_val));
        assertEquals(30, particles.getProgress());
        activity.findViewById(R.id.btn_toggle_settings).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_settings_panel).getVisibility());

        // The locked skin opens the gate dialog, and its watch button must start
        // MediationRewardActivity.
        activity.findViewById(R.id.btn_skin_next).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        // Thirty 16 ms steps move the clock about 480 ms, which lets the reward result and the
        // unlock toast arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        assertTrue(ShadowToast.showedToast("已解锁全部功能"));
        // After unlocking, the next skin, the two-finger black-hole mode, the 70 label for
        // progress 60 and the settings panel all become available.
        activity.findViewById(R.id.btn_skin_next).performClick();
        assertEquals("赛博霓虹", text(R.id.tv_skin_name));
        assertEquals("黑洞模式 · 吞噬一切", press(2));
        particles.setProgress(60);
        assertEquals("70", text(R.id.tv_particle_val));
        activity.findViewById(R.id.btn_toggle_settings).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_settings_panel).getVisibility());
        assertEquals("收起", text(R.id.btn_toggle_settings));
        ((SeekBar) activity.findViewById(R.id.seek_gravity)).setProgress(75);
        assertEquals("1.5x", text(R.id.tv_gravity_val));
    }

    @Test
    public void successiveTwoFingerPressesCycleTheForceModes() {
        // Unlocks through the same reward flow before testing the two-finger modes.
        activity.findViewById(R.id.btn_skin_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Robolectric.buildActivity(MediationRewardActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        // Successive two-finger presses move from one force mode to the next.
        assertEquals("黑洞模式 · 吞噬一切", press(2));
        assertEquals("白洞模式 · 排斥万物", press(2));
    }
}

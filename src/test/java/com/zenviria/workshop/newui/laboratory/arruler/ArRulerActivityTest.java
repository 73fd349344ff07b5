/*
 * Drives the AR ruler screen under Robolectric through its three modes (moving the phone, counting
 * steps, sighting a known height), feeding fake sensor events, camera characteristics and overlay
 * taps, then reading the distance and history text. Each test registers the sensors it needs on
 * the shared ShadowSensorManager before open(), because the activity looks them up when it starts.
 * A measurement only begins after the reward dialog has been passed, either by hand or through
 * LabScreens.watchAdReward. The helpers all work on the activity field that open() fills, so they
 * must not be called before it.
 */
package com.zenviria.workshop.newui.laboratory.arruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The AR ruler (lab item 1038): distance by moving the phone, by a known height, or by steps. */
@RunWith(RobolectricTestRunner.class)
public class ArRulerActivityTest {

    /**
     * Shadow of the application's sensor manager. JUnit builds a new test instance per test, so
     * each test starts with no sensors until add() registers them.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private ArRulerActivity activity;

    /**
     * Registers a shadow sensor of the given type and returns it, so that later events can be
     * addressed to that exact sensor.
     */
    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Starts the screen as lab item 1038 and keeps it for the helpers below; they throw
     * NullPointerException if open() has not run.
     */
    private void open() {
        activity = LabScreens.start(ArRulerActivity.class, 1038, "AR 测距");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Sends only an ACTION_DOWN to the overlay at (x, y), with no matching UP; in height mode two
     * such taps mark the top and bottom edges of the reference object.
     */
    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.overlayView)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void stepsUnlockOnlyWithTheRewardThenMeasureTheWalk() {
        Sensor steps = add(Sensor.TYPE_STEP_COUNTER);
        open();
        click(R.id.btnModeStep);
        ((EditText) activity.findViewById(R.id.etStepLength)).setText("0.8");
        click(R.id.btnAction);

        // Starting the video is no reward yet: the gate comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        // The reward activity is captured but not yet run, so no reward has been granted and the
        // next click brings the gate back, with the VIP label still on the button.
        Intent reward = shadowOf(activity).getNextStartedActivity();
        click(R.id.btnAction);
        assertEquals("开通会员 · 开始测量", text(R.id.btnAction));
        ShadowDialog.getLatestDialog().findViewById(R.id.mIvCloseDialog).performClick();

        // Running MediationRewardActivity with the captured intent grants the reward; idling the
        // main looper delivers the result back to the ruler before its button text is read.
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("结束测量", text(R.id.btnAction));
        assertEquals(View.GONE, activity.findViewById(R.id.tvActionVip).getVisibility());

        // The first counter value, 100, is the baseline and the second adds 10 steps: 10 × 0.8 m =
        // 8 m, shown as 800.0 cm.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{100f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[]{110f}).build());
        assertEquals("800.0 cm", text(R.id.tvDistance));
        click(R.id.btnAction);
        // Ending the measurement stores one history entry, given in metres with two decimals.
        assertTrue(text(R.id.tvHistorySummary).startsWith("历史记录：1 次 · 最近 步长法 8.00 m"));
        // The unit button switches the same 8 m reading to metres, shown with one decimal.
        click(R.id.btnUnit);
        assertEquals("8.0 m", text(R.id.tvDistance));
    }

    @Test
    public void withoutAStepCounterTheAccelerometerCountsTheSteps() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        open();
        click(R.id.btnModeStep);
        ((EditText) activity.findViewById(R.id.etStepLength)).setText("0.8");
        click(R.id.btnAction);
        // Passes the same reward gate in one call.
        LabScreens.watchAdReward(activity);

        // Two steps 0.6 s apart, each a rise of the acceleration above gravity and a fall below it.
        for (int step = 0; step < 2; step++) {
            // The clock moves 3 s before the first step and 0.6 s before the second, so the two
            // peaks arrive at separate times; 5 samples at 12 m/s² then 5 at 9 m/s² make one rise
            // above gravity and one fall below it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 0 ? 3000 : 600));
            for (int i = 0; i < 10; i++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc,
                        new float[]{0f, 0f, i < 5 ? 12f : 9f}).build());
            }
        }
        // Two detected steps × 0.8 m = 1.6 m, shown as 160.0 cm.
        assertEquals("160.0 cm", text(R.id.tvDistance));
        click(R.id.btnAction);
        assertTrue(text(R.id.tvHistorySummary).startsWith("历史记录：1 次 · 最近 步长法 1.60 m"));
    }

    @Test
    public void movingThePhoneAddsUpItsDisplacement() {
        Sensor rotation = add(Sensor.TYPE_GAME_ROTATION_VECTOR);
        Sensor motion = add(Sensor.TYPE_LINEAR_ACCELERATION);
        open();
        click(R.id.btnAction);
        LabScreens.watchAdReward(activity);

        // The quaternion (0, 0, 0, 1) is the identity rotation, so the phone's x axis is also the
        // world x axis.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[]{0f, 0f, 0f, 1f}).build());
        // Event timestamps are in nanoseconds: the first event is at 1 s and frames are 20 ms
        // apart.
        long t = 1_000_000_000L;
        // Ten frames settle the tracker, then the phone is pushed along x.
        for (int i = 0; i < 60; i++, t += 20_000_000L) {
            // Frames 0 to 10 carry no acceleration; the remaining 49 frames push at 2 m/s² along
            // x.
            float push = i < 11 ? 0f : 2f;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(motion).setValues(new float[]{push, 0f, 0f}).setTimestamp(t).build());
        }
        // Lets any UI update posted by the sensor handler reach the distance view.
        shadowOf(Looper.getMainLooper()).idle();
        // 2 m/s² for 0.98 s moves at most 96 cm; drift filtering takes part of it away.
        String shown = text(R.id.tvDistance);
        assertTrue(shown.endsWith(" cm"));
        float cm = Float.parseFloat(shown.substring(0, shown.length() - 3));
        // The lower bound of 20 cm only asks that filtering leaves part of the motion; the result
        // must not reach the 96 cm of undamped travel.
        assertTrue(shown, cm > 20f && cm < 96f);
        click(R.id.btnAction);
        assertTrue(text(R.id.tvHistorySummary).startsWith("历史记录：1 次 · 最近 移动法"));
    }

    @Test
    public void knownHeightGivesTheDistanceThroughTheLens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A 4.0 mm focal length on a 6.4 mm wide sensor of 4000 px gives 625 px per mm, so the
        // focal length is 4.0 × 625 = 2500 px.
        shadowOf(lens).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.0f});
        shadowOf(lens).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(lens).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", lens);
        TextureView preview = activity.findViewById(R.id.textureView);
        preview.setSurfaceTexture(new SurfaceTexture(false));
        // Calls the preview listener by hand at 1080×1920; without this step the screen reports
        // that the focal length is still being read, as the last test shows.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 1080, 1920);

        click(R.id.btnModeHeight);
        click(R.id.btnMeasureHeight);
        LabScreens.watchAdReward(activity);
        ((Spinner) activity.findViewById(R.id.spPresetHeight)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200.0", text(R.id.etHeight));

        tap(100f, 100f);
        // Marks only 4 px apart are rejected with a toast, and no distance or history entry is
        // made.
        tap(100f, 104f);
        click(R.id.btnMeasureHeight);
        assertEquals("标注太短，请重新标注", ShadowToast.getTextOfLatestToast());

        // A door 2 m high, 250 px tall through a 2500 px focal length, is 20 m away.
        tap(100f, 100f);
        // Marks 250 px apart: 2 m × 2500 px / 250 px = 20 m, shown as 2000.0 cm.
        tap(100f, 350f);
        click(R.id.btnMeasureHeight);
        assertEquals("2000.0 cm", text(R.id.tvDistance));
        assertTrue(text(R.id.tvHistorySummary).startsWith("历史记录：1 次 · 最近 已知高度法 20.00 m"));
    }

    @Test
    public void knownHeightNeedsMarksAndTheCamera() {
        // This test grants no camera permission and adds no lens, so no focal length is ever
        // known.
        open();
        click(R.id.btnModeHeight);
        click(R.id.btnMeasureHeight);
        LabScreens.watchAdReward(activity);
        ((EditText) activity.findViewById(R.id.etHeight)).setText("200");
        // A height alone is not enough: with no marks the screen asks for two taps on the
        // reference object.
        click(R.id.btnMeasureHeight);
        assertEquals("请先在画面中点两下标记参考物上下边缘", ShadowToast.getTextOfLatestToast());
        tap(100f, 100f);
        tap(100f, 350f);
        click(R.id.btnMeasureHeight);
        assertEquals("相机焦距读取中，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt adds a history entry.
        assertEquals("历史记录：暂无", text(R.id.tvHistorySummary));
    }
}

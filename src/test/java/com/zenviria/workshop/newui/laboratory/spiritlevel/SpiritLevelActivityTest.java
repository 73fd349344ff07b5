/*
 * Tests the spirit level by feeding a fake accelerometer the gravity vector of a phone tilted
 * about its Y axis. `open` adds the sensor before the screen starts, and `hold` sends the same
 * reading repeatedly. The repetition lets the screen's smoothing reach the target angle before the
 * text is checked. Lock, calibration, the unit chips, angle recording and the flatness check are
 * then driven by clicks and touches on that settled tilt. The members-only parts are exercised
 * both before and after `LabScreens.watchAdReward`.
 */
package com.zenviria.workshop.newui.laboratory.spiritlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The spirit level (lab item 1037): filtered tilt in degrees, calibration, lock, members' tools. */
@RunWith(RobolectricTestRunner.class)
public class SpiritLevelActivityTest {

    /**
     * JUnit builds a fresh instance per test, so each test gets this shadow with only the sensor
     * its `open` adds.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private Sensor acc;
    private SpiritLevelActivity activity;

    @Before
    public void open() {
        // Added before the screen starts, so the screen finds an accelerometer when it registers.
        acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(acc);
        activity = LabScreens.start(SpiritLevelActivity.class, 1037, "水平仪");
    }

    /** Holds the phone still long enough for the low-pass filter to settle. */
    private void hold(double tiltXDegrees) {
        // Tilting by θ splits gravity into x = g·sinθ and z = g·cosθ; for 10° that is about 1.70
        // and 9.66 m/s².
        float x = (float) (SensorManager.GRAVITY_EARTH * Math.sin(Math.toRadians(tiltXDegrees)));
        float z = (float) (SensorManager.GRAVITY_EARTH * Math.cos(Math.toRadians(tiltXDegrees)));
        // 150 identical events are enough for the filtered angle to settle to within the 0.1° the
        // text shows.
        for (int i = 0; i < 150; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{x, 0f, z}).build());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void showsTiltAndLevel() {
        hold(10);
        assertEquals("+10.0°", text(R.id.tvAngleX));
        assertEquals("轻微倾斜", text(R.id.tvStatus));
        hold(0);
        assertEquals("+0.0°", text(R.id.tvAngleX));
        assertEquals("水平 ✓", text(R.id.tvStatus));
    }

    @Test
    public void lockFreezesAndCalibrationSetsTheZero() {
        hold(10);
        click(R.id.btnLock);
        // While locked, a new tilt of 20° leaves the shown 10° unchanged.
        hold(20);
        assertEquals("+10.0°", text(R.id.tvAngleX));
        assertEquals("已锁定", text(R.id.tvStatus));

        // Calibrating unlocks and takes the present tilt as zero.
        click(R.id.btnCalibrate);
        assertEquals("锁定读数", text(R.id.btnLock));
        // The zero was taken at 20°, so holding 20° again reads zero.
        hold(20);
        assertEquals("+0.0°", text(R.id.tvAngleX));
    }

    @Test
    public void unitsRecordsAndFlatnessNeedTheReward() {
        hold(10);
        assertEquals("VIP", text(R.id.tvVipBadge));
        // Before the reward the radian chip has no effect, and the reading stays in degrees.
        click(R.id.chipUnitRadian);
        assertEquals("+10.0°", text(R.id.tvAngleX));

        LabScreens.watchAdReward(activity);
        assertEquals("已解锁", text(R.id.tvVipBadge));
        click(R.id.chipUnitRadian);
        // 10° is 10·π/180 = 0.17453 rad, shown to four places.
        assertEquals("0.1745 rad", text(R.id.tvAngleX));
        click(R.id.chipUnitDegree);
        // Recording starts at 10° and stops after 13°, so X deviated by 3° and Y, held at zero, by
        // nothing.
        click(R.id.btnRecordAngle);
        hold(13);
        click(R.id.btnRecordAngle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRecordInfo).getVisibility());
        assertTrue(text(R.id.tvRecordInfo).endsWith("最大偏差: X 3.00°  Y 0.00°"));

        // Flatness: one point at 13°, one at 10°, the largest distance from the first is 3°.
        click(R.id.btnFlatness);
        View bubble = activity.findViewById(R.id.bubbleView);
        long now = SystemClock.uptimeMillis();
        // Each touch in flatness mode adds a point at the present tilt: first 13°, which is still
        // held from the recording, then 10° after `hold`.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        hold(10);
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        click(R.id.btnFlatness);
        assertEquals("检测结果: 2 点 · 最大偏差 3.00° · 轻微不平", text(R.id.tvStatus));
    }
}

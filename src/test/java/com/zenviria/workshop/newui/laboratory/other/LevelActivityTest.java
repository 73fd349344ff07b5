/*
 * Checks LevelActivity's roll and pitch labels with fake sensors registered on the shadow
 * SensorManager. One accelerometer event with a known tilt and one magnetic event must show whole
 * degrees. Sensors are added before the screen starts. Without an orientation sensor, the screen
 * finishes during startup with an unsupported-feature toast.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The level (lab item 6): accelerometer and compass give roll and pitch in whole degrees. */
@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    /**
     * The application's SensorManager shadow. Sensors added through it are the ones the activity
     * finds, so add them before start.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    @Test
    public void showsRollAndPitchOfTheTiltedPhone() {
        // The orientation sensor never sends an event. Only its presence matters: the second test
        // leaves it out, and the screen closes.
        add(Sensor.TYPE_ORIENTATION);
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD);
        LevelActivity activity = LabScreens.start(LevelActivity.class, 6, "水平仪");

        // Gravity tilted 35.5° sideways and 20.5° forward.
        double side = Math.cos(Math.toRadians(20.5));
        // Worked values: x = 9.81·cos20.5°·sin35.5° ≈ 5.34, y = 9.81·sin20.5° ≈ 3.44, z =
        // 9.81·cos20.5°·cos35.5° ≈ 7.48. So atan(x/z) gives 35.5° and asin(y/9.81) gives 20.5°.
        float[] gravity = {(float) (9.81 * side * Math.sin(Math.toRadians(35.5))),
                (float) (9.81 * Math.sin(Math.toRadians(20.5))),
                (float) (9.81 * side * Math.cos(Math.toRadians(35.5)))};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, gravity).build());
        // The labels are read only after both the accelerometer and the magnetic sensor have
        // reported.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{0f, 20f, -40f}).build());

        // 35.5° shows as 35 rather than 36, and the forward tilt of 20.5° shows as -20, so the
        // fraction is dropped and pitch carries the opposite sign.
        assertEquals("35°", ((TextView) activity.findViewById(R.id.mTVVert)).getText().toString());
        assertEquals("-20°", ((TextView) activity.findViewById(R.id.mTVHoriz)).getText().toString());
    }

    @Test
    public void withoutOrientationSensorClosesWithNotice() {
        add(Sensor.TYPE_ACCELEROMETER);
        LevelActivity activity = LabScreens.start(LevelActivity.class, 6, "水平仪");

        // The screen finishes inside create, so setup() already returns a finishing activity.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.can_not_support), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Feeds fake magnetic field readings to the metal detector screen and checks its status text,
 * shown strength and vibration. A magnetometer has to be added to the shadow SensorManager before
 * the activity starts. Without one the screen shows a dialog whose confirm button closes it.
 * Readings are pushed straight to registered listeners, so each send has updated the views by the
 * time the next assertion runs.
 */
package com.zenviria.workshop.newui.home.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SensorValMainActivityTest {

    private static SensorValMainActivity start() {
        // as StartActivityUtils.onHomeClick starts home item 10
        return Robolectric.buildActivity(SensorValMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SensorValMainActivity.class)).setup().get();
    }

    @Test
    public void fieldAboveThresholdAlarmsAndBelowIsQuiet() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Added before start so the activity finds the sensor when it looks it up.
        shadowOf(sensorManager).addSensor(magnetometer);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        SensorValMainActivity activity = start();
        TextView status = activity.findViewById(R.id.metal_status);

        // (30, 0, 40) has strength √(900 + 1600) = 50, shown as "50.0 μT" and treated as nothing
        // found at the default setting.
        send(sensorManager, magnetometer, 30, 0, 40);
        assertEquals(activity.getString(R.string.metal_none), status.getText().toString());
        assertEquals("50.0 μT", ((TextView) activity.findViewById(R.id.metal_value)).getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());

        // (0, 90, 120) has strength √(8100 + 14400) = 150, which the default setting reports as
        // found, with vibration.
        send(sensorManager, magnetometer, 0, 90, 120);
        assertEquals(activity.getString(R.string.metal_found), status.getText().toString());
        assertTrue(shadowOf(vibrator).isVibrating());

        // Two seconds of looper time pass before the weaker reading is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send(sensorManager, magnetometer, 30, 0, 40);
        assertEquals(activity.getString(R.string.metal_none), status.getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());

        // a higher threshold set on the bar lets the same field pass quietly
        ((SeekBar) activity.findViewById(R.id.metal_threshold)).setProgress(200);
        // With the bar at 200, the same strength of 150 must show nothing found and no vibration.
        send(sensorManager, magnetometer, 0, 90, 120);
        assertEquals(activity.getString(R.string.metal_none), status.getText().toString());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void missingMagnetometerClosesTheScreen() {
        SensorValMainActivity activity = start();
        // button1 is the dialog's positive button; clicking it and idling must finish the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static void send(SensorManager sensorManager, Sensor sensor, float x, float y, float z) {
        // Builds a three-value event for the given sensor and delivers it at once to every
        // listener registered for it.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }
}

/*
 * Feeds fake accelerometer and magnetometer readings through Robolectric's sensor shadow, then
 * checks the heading, the direction name and the dial rotation the compass screen shows. Sensors
 * must be added before the activity starts, because it looks for both at that point. With one
 * missing it shows a message and registers no listener.
 */
package com.zenviria.workshop.newui.laboratory.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The compass (common tool 1007): heading from accelerometer and magnetometer. */
@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    /**
     * Registers a sensor of the given type with the shadow manager so the activity can find it
     * when it starts.
     */
    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one three-axis reading to every listener registered for that sensor.
     */
    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
    }

    private static String text(CompassActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headingTurnsTheDialAndNamesTheDirection() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = add(Sensor.TYPE_MAGNETIC_FIELD);
        // StartActivityUtils starts it without extras.
        CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);

        // Lying flat, top edge to magnetic north.
        send(acc, 0, 0, 9.81f);
        // A magnetic field along +y with gravity on +z means the top edge points to magnetic
        // north, which is heading 0.
        send(mag, 0, 30, -40);
        assertEquals("0°", text(activity, R.id.tv_compass_degree));
        assertEquals("北", text(activity, R.id.tv_compass_direction));

        // Top edge to the east: north lies to the left of the device.
        send(mag, -30, 0, -40);
        assertEquals("90°", text(activity, R.id.tv_compass_degree));
        assertEquals("东", text(activity, R.id.tv_compass_direction));
        // The dial turns opposite to the heading, so a heading of 90° gives a rotation of about
        // -90.
        assertEquals(-90f, activity.findViewById(R.id.iv_compass_dial).getRotation(), 0.5f);

        // South-west, 225°.
        send(mag, 21.21f, -21.21f, -40);
        // 21.21 is about 30 divided by the square root of 2, so the horizontal field keeps
        // strength 30 while pointing toward +x and -y. That puts north to the right of and behind
        // the top edge, giving 225.
        assertEquals("225°", text(activity, R.id.tv_compass_degree));
        assertEquals("西南", text(activity, R.id.tv_compass_direction));
    }

    @Test
    public void withoutAMagnetometerItSaysSoAndListensToNothing() {
        add(Sensor.TYPE_ACCELEROMETER);
        CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
        assertEquals("设备缺少加速度计或磁力计，无法使用指南针", text(activity, R.id.tv_compass_direction));
        // No listener is registered while a sensor is missing.
        assertFalse(sensors.hasListener(activity));
    }
}

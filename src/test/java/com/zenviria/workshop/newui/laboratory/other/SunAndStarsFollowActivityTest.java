/*
 * Tests the sun and moon screen against a simulated GPS fix and simulated sensors, and the
 * SkyPositions formulas against reference values. The first test grants location permission and
 * registers an accelerometer and a magnetometer before the screen starts. The screen then shows a
 * waiting message until a fix arrives. It then shows the coordinates and the sun and moon
 * positions for that moment, and after sensor events it shows a compass heading. numbers pulls the
 * first two decimals out of a label, so the shown azimuth and altitude can be compared with
 * SkyPositions within 0.2 degrees.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sun and moon follow (lab item 21): their place in the sky for here and now, and the heading. */
@RunWith(RobolectricTestRunner.class)
public class SunAndStarsFollowActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static double[] numbers(TextView view) {
        // The pattern matches an optional minus, digits, a point and one digit. For example,
        // "123.4" and "-5.6" are found in order.
        Matcher m = Pattern.compile("-?\\d+\\.\\d").matcher(view.getText());
        double[] found = new double[2];
        for (int i = 0; i < 2 && m.find(); i++) {
            found[i] = Double.parseDouble(m.group());
        }
        // If fewer than two numbers are found, the remaining entries stay 0.0.
        return found;
    }

    @Test
    public void showsSunAndMoonForTheFixAndTheHeading() {
        // Permission and sensors are set up before the screen starts. The second test starts
        // without them and gets the permission request and the not-supported heading instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(acc);
        sensors.addSensor(mag);
        SunAndStarsFollowActivity screen = LabScreens.start(SunAndStarsFollowActivity.class, 21, "日月追踪");
        TextView location = screen.findViewById(R.id.tv_sky_location);
        assertEquals("正在获取位置…", location.getText().toString());

        Location beijing = new Location(LocationManager.GPS_PROVIDER);
        beijing.setLatitude(39.9);
        beijing.setLongitude(116.4);
        beijing.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(beijing);
        // simulateLocation hands the fix to the registered listeners, and idle runs any update
        // they posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("位置：纬度 39.90°，经度 116.40°", location.getText().toString());
        // The positions are recomputed here from the current time. The 0.2 degree tolerance covers
        // the small gap between the screen's calculation and this one.
        double[] sun = SkyPositions.sun(System.currentTimeMillis(), 39.9, 116.4);
        double[] shownSun = numbers(screen.findViewById(R.id.tv_sky_sun));
        assertEquals(sun[0], shownSun[0], 0.2);
        assertEquals(sun[1], shownSun[1], 0.2);
        double[] moon = SkyPositions.moon(System.currentTimeMillis(), 39.9, 116.4);
        // Only the moon's second number, its altitude, is compared.
        assertEquals(moon[1], numbers(screen.findViewById(R.id.tv_sky_moon))[1], 0.2);

        // Lying flat, the top edge toward magnetic east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{-20f, 0f, -40f}).build());
        // The heading label updates straight from the two sensor events, with no looper pass in
        // between.
        assertEquals("手机朝向：90°", ((TextView) screen.findViewById(R.id.tv_sky_heading)).getText().toString());
    }

    @Test
    public void withoutLocationPermissionAsksForIt() {
        SunAndStarsFollowActivity screen = LabScreens.start(SunAndStarsFollowActivity.class, 21, "日月追踪");
        assertEquals("需要定位权限来计算太阳和月亮的位置",
                ((TextView) screen.findViewById(R.id.tv_sky_location)).getText().toString());
        // The first permission in the request is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(screen.getString(R.string.can_not_support),
                ((TextView) screen.findViewById(R.id.tv_sky_heading)).getText().toString());
    }

    @Test
    public void positionsMatchPublishedValues() {
        // 2013-03-05 00:00 UTC at 50.5° N, 30.5° E: sun azimuth -2.5003 rad and altitude -0.7000
        // rad, moon azimuth -0.9784 rad and altitude 0.01455 rad (azimuths from south).
        long time = Instant.parse("2013-03-05T00:00:00Z").toEpochMilli();
        // SkyPositions returns azimuth first and altitude second, both in degrees, with azimuth
        // counted from north. The reference azimuths are radians counted from south, so they are
        // converted to degrees and shifted by 180.
        double[] sun = SkyPositions.sun(time, 50.5, 30.5);
        assertEquals(Math.toDegrees(-2.5003175907168385) + 180, sun[0], 0.01);
        assertEquals(Math.toDegrees(-0.7000406838781611), sun[1], 0.01);
        double[] moon = SkyPositions.moon(time, 50.5, 30.5);
        assertEquals(Math.toDegrees(-0.9783999522438226) + 180, moon[0], 0.01);
        assertEquals(Math.toDegrees(0.014551482243892251), moon[1], 0.01);
    }
}

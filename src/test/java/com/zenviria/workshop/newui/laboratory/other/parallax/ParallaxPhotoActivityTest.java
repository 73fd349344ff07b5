/*
 * Drives the parallax photo screen under Robolectric with fake sensors on the shadow sensor
 * manager, and checks that the shown photo is offset in proportion to the measured tilt. Sensors
 * are registered before start() builds the activity, and with none the screen shows the
 * unsupported hint instead. The accelerometer test feeds a level reading, then tilted ones. The
 * gyroscope test feeds angular rates with timestamps, so the turn is summed over time. Offsets are
 * compared with one tenth of the view's width or height, the limit reached at full tilt.
 */
package com.zenviria.workshop.newui.laboratory.other.parallax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Parallax photo (lab item 1011, started without extras): the photo slides with the tilt. */
@RunWith(RobolectricTestRunner.class)
public class ParallaxPhotoActivityTest {

    /**
     * Shadow of the application's sensor manager: sensors added here become visible to the
     * activity, and events sent here reach every listener it registered.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    private static ParallaxPhotoActivity start() {
        // Creates, starts and resumes the activity without extras, so it is on screen and ready
        // for clicks and sensor events when this returns.
        return Robolectric.buildActivity(ParallaxPhotoActivity.class).setup().get();
    }

    private Sensor add(int type) {
        // Builds a default sensor of the requested type and registers it, so the activity's sensor
        // lookup finds it.
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    @Test
    public void pickedPhotoSlidesWithTheTilt() throws Exception {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER);
        FakeMediaStore media = FakeMediaStore.install();
        Uri photo = media.addPicture(FakeMediaStore.png(64, 48, Color.BLUE));
        ParallaxPhotoActivity screen = start();
        assertEquals("视差照片", screen.getSupportActionBar().getTitle());
        // Clicking pick launches the picker, and FakeMediaStore.pick then answers it with the
        // stored photo's Uri.
        screen.findViewById(R.id.btn_parallax_pick).performClick();
        FakeMediaStore.pick(screen, photo);
        ImageView view = screen.findViewById(R.id.iv_parallax_photo);
        // The 64-pixel width shows that the picked PNG was decoded and set as a bitmap drawable.
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        float g = SensorManager.GRAVITY_EARTH;
        // A level reading, with all of gravity on z, comes before any tilt.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, g}).build());
        // Right edge down a quarter of g, top edge up half of g: right and down by that share.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{-0.25f * g, 0.5f * g, 0.8f * g}).build());
        // Worked: -0.25 g on x is a quarter of full tilt, so a 100 px wide view moves 0.25 × 100 ×
        // 0.1 = 2.5 px, positive although the sensor value is negative.
        assertEquals(0.25f * view.getWidth() * 0.1f, view.getTranslationX(), 0.01f);
        assertEquals(0.5f * view.getHeight() * 0.1f, view.getTranslationY(), 0.01f);
        // Far past the edge the photo stops at its rim.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{-3f * g, 0f, 0f}).build());
        // Three g on x is far beyond full tilt, yet the offset is held at one tenth of the width
        // rather than three tenths.
        assertEquals(view.getWidth() * 0.1f, view.getTranslationX(), 0.01f);
    }

    @Test
    public void withoutAccelerometerTheGyroscopeTurnIsSummed() {
        Sensor gyro = add(Sensor.TYPE_GYROSCOPE);
        ParallaxPhotoActivity screen = start();
        ImageView view = screen.findViewById(R.id.iv_parallax_photo);
        // The expected offsets make a 30 degree turn full tilt, so this rate reaches full tilt
        // after one second.
        float fullTiltPerSecond = (float) Math.toRadians(30);

        // A zero rate at time zero contributes no turn, whatever interval follows.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0f, 0f, 0f}).setTimestamp(0).build());
        // Stamped 0.5 s later (500,000,000 ns) at 30°/s about y: a 15° turn, half of full tilt, so
        // X moves half of its limit.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0f, fullTiltPerSecond, 0f}).setTimestamp(500_000_000L).build());
        assertEquals(0.5f * view.getWidth() * 0.1f, view.getTranslationX(), 0.01f);
        // A further 0.25 s at -30°/s about x adds -7.5°, a quarter of full tilt, so Y moves -0.25
        // of its limit while X keeps its earlier half.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{-fullTiltPerSecond, 0f, 0f}).setTimestamp(750_000_000L).build());
        assertEquals(0.5f * view.getWidth() * 0.1f, view.getTranslationX(), 0.01f);
        assertEquals(-0.25f * view.getHeight() * 0.1f, view.getTranslationY(), 0.01f);
    }

    @Test
    public void withoutTiltSensorsSaysUnsupported() {
        ParallaxPhotoActivity screen = start();
        // No accelerometer or gyroscope was added, so the hint must equal the unsupported-string
        // resource.
        assertEquals(screen.getString(R.string.can_not_support),
                ((TextView) screen.findViewById(R.id.tv_parallax_hint)).getText().toString());
    }
}

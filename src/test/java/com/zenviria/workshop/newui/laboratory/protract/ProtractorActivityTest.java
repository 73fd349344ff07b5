/*
 * Robolectric tests for the protractor screen. Touches on the view set two arms around a vertex at
 * the bottom centre of its padded area, and the screen reports the angle between them.
 * Accelerometer events report the tilt of the phone. touch converts offsets from the vertex, with
 * y measured upward, into view coordinates. A shared ShadowSensorManager supplies the
 * accelerometer only in the test that adds one, so the other tests run without it.
 */
package com.zenviria.workshop.newui.laboratory.protract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The protractor (lab item 4): two arms on the screen, and the tilt of the phone. */
@RunWith(RobolectricTestRunner.class)
public class ProtractorActivityTest {

    /**
     * Created with each test instance. A sensor added here before LabScreens.start is already
     * present when the screen starts.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    /** Touches the protractor dx right of and dy above its vertex. */
    private static void touch(ProtractorView view, int action, float dx, float dy) {
        // The vertex sits at the horizontal centre of the area inside the padding and on the
        // bottom padding edge; dy is subtracted because view y grows downward.
        float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 2f + dx;
        float y = view.getHeight() - view.getPaddingBottom() - dy;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String angle(ProtractorActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_protractor_angle)).getText().toString();
    }

    @Test
    public void measuresTheAngleBetweenTheDraggedArms() {
        ProtractorActivity screen = LabScreens.start(ProtractorActivity.class, 4, "量角器");
        ProtractorView view = screen.findViewById(R.id.protractor_view);
        assertEquals("夹角：90.0°", angle(screen));

        // A tap straight above the vertex, at 90°, moves one arm, and the reading changes from
        // 90.0 to 60.0.
        touch(view, MotionEvent.ACTION_DOWN, 0, 100);
        touch(view, MotionEvent.ACTION_UP, 0, 100);
        assertEquals("夹角：60.0°", angle(screen));

        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 10);
        touch(view, MotionEvent.ACTION_UP, 100, 10);
        // The drag ends at atan2(10, 100) ≈ 5.7° above the base line, so the expected reading is
        // 90 − 5.7 = 84.3°.
        assertEquals(String.format("夹角：%.1f°", 90 - Math.toDegrees(Math.atan2(10, 100))), angle(screen));
    }

    @Test
    public void armsStayOnTheScaleBelowTheBaseLine() {
        ProtractorActivity screen = LabScreens.start(ProtractorActivity.class, 4, "量角器");
        ProtractorView view = screen.findViewById(R.id.protractor_view);
        // Touches below the base line (negative dy) still produce readings on the scale: 120.0 on
        // the right side and 60.0 on the left.
        touch(view, MotionEvent.ACTION_DOWN, 50, -40);
        assertEquals("夹角：120.0°", angle(screen));
        touch(view, MotionEvent.ACTION_MOVE, -50, -40);
        assertEquals("夹角：60.0°", angle(screen));
    }

    @Test
    public void tiltOfThePhoneReadsFromTheAccelerometer() {
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(acc);
        ProtractorActivity screen = LabScreens.start(ProtractorActivity.class, 4, "量角器");

        float g = 9.81f;
        // Gravity split as x = −g·sin 30° and y = g·cos 30° must read back as a 30.0° tilt.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc,
                new float[]{(float) (-g * Math.sin(Math.toRadians(30))), (float) (g * Math.cos(Math.toRadians(30))), 0f}).build());
        assertEquals("倾斜角：30.0°", ((TextView) screen.findViewById(R.id.tv_protractor_tilt)).getText().toString());
    }

    @Test
    public void withoutAccelerometerTiltSaysUnsupported() {
        // No accelerometer was added, so the tilt line shows the unsupported text instead of an
        // angle.
        ProtractorActivity screen = LabScreens.start(ProtractorActivity.class, 4, "量角器");
        assertEquals(screen.getString(R.string.can_not_support),
                ((TextView) screen.findViewById(R.id.tv_protractor_tilt)).getText().toString());
    }
}

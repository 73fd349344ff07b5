/*
 * Robolectric tests for the magnetic field detector. A magnetometer is registered with the shadow
 * SensorManager before the screen starts, readings are pushed straight to the screen's listeners,
 * and the field, axis, status and peak texts are read back. The screen smooths each reading, so
 * every expected figure depends on the earlier readings as well as the current one. One test
 * registers no sensor and checks that the screen explains this and finishes.
 */
package com.zenviria.workshop.newui.laboratory.magnetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The magnetic field detector (lab item 1036): filtered field strength, bands, alarm, peak. */
@RunWith(RobolectricTestRunner.class)
public class MagneticDetectorActivityTest {

    /**
     * Shadow of the application's SensorManager; sensors added and events sent here reach the
     * screen's listeners.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private MagneticDetectorActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Must run before the screen starts, because the screen looks for the sensor when it opens; a
     * test that skips it gets the no-magnetometer dialog.
     */
    private Sensor magnetometer() {
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(mag);
        return mag;
    }

    @Test
    public void showsFilteredFieldAndAlarmsOnStrongField() {
        Sensor mag = magnetometer();
        activity = LabScreens.start(MagneticDetectorActivity.class, 1036, "磁场探测");
        assertEquals("磁力计已就绪", text(R.id.tvStatus));

        // The filter takes 30% of each reading: (30, 0, 40) first reads (9, 0, 12), 15 μT.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{30f, 0f, 40f}).build());
        assertEquals("15.0 μT", text(R.id.tvTotal));
        assertEquals("X: +9.0 μT", text(R.id.tvX));
        assertEquals("磁场偏弱", text(R.id.tvStatus));

        // Filtered: x = 0.3 × 300 + 0.7 × 9 = 96.3 and z = 0.3 × 400 + 0.7 × 12 = 128.4, and
        // √(96.3² + 128.4²) = 160.5 μT, which raises the alarm and sets the new peak.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{300f, 0f, 400f}).build());
        assertEquals("160.5 μT", text(R.id.tvTotal));
        assertEquals("⚠⚠ 强磁场警报！", text(R.id.tvStatus));
        assertEquals("峰值: 160.5 μT", text(R.id.tvPeak));
        // The alarm also starts the vibrator.
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void peakResetAndChartsWaitForTheReward() {
        Sensor mag = magnetometer();
        activity = LabScreens.start(MagneticDetectorActivity.class, 1036, "磁场探测");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[]{30f, 0f, 40f}).build());
        // Before the reward the chart is covered by its lock overlay, and the reset button is
        // marked as locked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip_overlay_graph).getVisibility());
        assertEquals("🔒 重置峰值", text(R.id.btnReset));

        // A locked reset changes nothing, so the peak stays at the first reading's 15.0.
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals("峰值: 15.0 μT", text(R.id.tvPeak));
        // After the reward both lock overlays are hidden, and reset clears the peak to zero.
        LabScreens.watchAdReward(activity);

        assertEquals(View.GONE, activity.findViewById(R.id.vip_overlay_graph).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vip_overlay_gauge).getVisibility());
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals("峰值: 0.0 μT", text(R.id.tvPeak));
    }

    @Test
    public void withoutMagnetometerExplainsAndCloses() {
        // No sensor was added, so the screen opens a dialog; its positive button finishes the
        // activity once the main looper runs.
        activity = LabScreens.start(MagneticDetectorActivity.class, 1036, "磁场探测");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

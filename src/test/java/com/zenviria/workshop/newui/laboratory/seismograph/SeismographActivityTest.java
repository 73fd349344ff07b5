/*
 * Drives the seismograph screen with fake sensor events and checks its readouts, alert handling
 * and unlock overlays. Each test registers one sensor of a chosen type before starting the screen,
 * because the screen looks for its sensor as it starts and shows a dialog when it finds none.
 * Events go to every registered listener, and the main looper is drained after each one so that UI
 * updates posted to the main thread land before the assertions read the views.
 */
package com.zenviria.workshop.newui.laboratory.seismograph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToneGenerator;

/** The seismograph (lab item 1049): shake strength, levels against the threshold, alert log. */
@RunWith(RobolectricTestRunner.class)
public class SeismographActivityTest {

    /**
     * This is the shadow of the application's real sensor service, so the sensors added here are
     * the ones the screen finds. JUnit builds a new instance for each test method.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private SeismographActivity activity;
    private Sensor sensor;

    private void open(int type) {
        sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        activity = LabScreens.start(SeismographActivity.class, 1049, "地震仪");
    }

    private void shake(float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
        // Draining the looper runs what the listener posted; without it the views could still hold
        // the previous reading.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int logged() {
        return ((LinearLayout) activity.findViewById(R.id.layoutEventLog)).getChildCount();
    }

    @Test
    public void measuresShakesAndLogsAlerts() {
        open(Sensor.TYPE_LINEAR_ACCELERATION);
        // The total is √(9+16) = 5.00, padded with a leading space, and X keeps its sign as +3.00.
        // Since 5 is under the default threshold, the status is moderate.
        shake(3f, 4f, 0f);
        assertEquals(" 5.00 m/s²", text(R.id.tvTotal));
        assertEquals("+3.00", text(R.id.tvX));
        assertEquals(activity.getString(R.string.seismograph_status_moderate), text(R.id.tvStatus));
        assertEquals("5.00", text(R.id.tvPeak));
        assertEquals("≈ 里氏 4.2 级", text(R.id.tvMagnitude));

        // The total is √(81+144) = 15, which crosses the default threshold. The status turns to
        // alert, the count and the log each get one entry, and one tone plays.
        shake(9f, 12f, 0f);
        assertEquals(activity.getString(R.string.seismograph_status_alert), text(R.id.tvStatus));
        assertEquals("1", text(R.id.tvEventCount));
        assertEquals(1, logged());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // A second alert within 1.5 s is not logged again.
        shake(9f, 12f, 0f);
        assertEquals(1, logged());

        activity.findViewById(R.id.btnReset).performClick();
        assertEquals("0.00", text(R.id.tvPeak));
        assertEquals("0", text(R.id.tvEventCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEventLogEmpty).getVisibility());
    }

    @Test
    public void presetThresholdAndSoundSwitchShapeTheAlert() {
        open(Sensor.TYPE_LINEAR_ACCELERATION);
        // The 5.0 preset moves the slider to progress 40 as well as changing the label.
        activity.findViewById(R.id.btnPreset5).performClick();
        assertEquals("5.0", text(R.id.tvThresholdValue));
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBarThreshold)).getProgress());
        activity.findViewById(R.id.btnToggleSound).performClick();
        assertEquals("🔕 " + activity.getString(R.string.seismograph_alert_sound_off), text(R.id.btnToggleSound));

        // A total of exactly 5.0 meets the 5.0 threshold and counts as an alert, so reaching the
        // threshold is enough. With sound off, the alert is logged but no tone plays.
        shake(3f, 4f, 0f);
        assertEquals(activity.getString(R.string.seismograph_status_alert), text(R.id.tvStatus));
        assertEquals(1, logged());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void plainAccelerometerHasGravityFilteredOut() {
        open(Sensor.TYPE_ACCELEROMETER);
        // Sixty gravity-only samples let the gravity filter settle, so the 9.81 on Z no longer
        // shows in the total.
        for (int i = 0; i < 60; i++) {
            shake(0f, 0f, 9.81f);
        }
        assertEquals(" 0.00 m/s²", text(R.id.tvTotal));
        assertEquals(activity.getString(R.string.seismograph_status_calm), text(R.id.tvStatus));
    }

    @Test
    public void withoutAccelerometerExplainsAndCloses() {
        // No sensor is registered, so starting the screen brings up the dialog, and its button
        // closes the screen.
        activity = LabScreens.start(SeismographActivity.class, 1049, "地震仪");
        ShadowDialog.getLatestDialog().findViewById(R.id.goto_download_app).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spectrumAndEventLogOpenWithTheReward() {
        open(Sensor.TYPE_LINEAR_ACCELERATION);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vipOverlayEventLog).getVisibility());
        // One reward, started from the spectrum overlay, lifts the event-log overlay too, even
        // though it was never tapped.
        activity.findViewById(R.id.vipOverlaySpectrum).performClick();
        LabScreens.watchAdReward(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.vipOverlayEventLog).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vipOverlaySpectrum).getVisibility());
    }
}

/*
 * Drives the decibel meter under Robolectric with a shadowed MediaRecorder whose peak amplitude
 * the test sets by hand. It then checks the shown level, the min, average and max stats, pausing,
 * reset and the refused-permission path. The first test grants RECORD_AUDIO before starting the
 * screen, so the toggle starts sampling at once. The second test grants nothing, so the toggle
 * asks for the permission and the test answers with a denial.
 */
package com.zenviria.workshop.newui.laboratory.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The decibel meter (lab item 1012): microphone level in dB with min, average and max. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecibelMeterActivityTest.MicrophoneLevel.class)
public class DecibelMeterActivityTest {

    /** The microphone: its peak amplitude is whatever the test sets. */
    @Implements(MediaRecorder.class)
    public static class MicrophoneLevel extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instance itself. The value is never reset,
         * so a test that depends on it must set it before the toggle starts sampling.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    private DecibelMeterActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String stat(int id) {
        // Each stat is an included layout whose number sits in its child tv_value, so the lookup
        // goes through the stat's container first.
        return ((TextView) activity.findViewById(id).findViewById(R.id.tv_value)).getText().toString();
    }

    @Test
    public void measuresTheMicrophoneLevel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = LabScreens.start(DecibelMeterActivity.class, 1012, "分贝仪");

        // An amplitude of 1000 is expected to read 60.0 and 100 to read 40.0, which matches
        // 20·log10 of the amplitude.
        MicrophoneLevel.amplitude = 1000;
        activity.findViewById(R.id.fab_toggle).performClick();
        // idle() runs the sample posted by the toggle without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60.0", text(R.id.tv_decibel_value));
        assertEquals("轻度干扰 (闹市边缘)", text(R.id.tv_environment_status));

        MicrophoneLevel.amplitude = 100;
        // Moving the clock 100 ms lets the next sample run with the new amplitude. The stats then
        // cover two readings: min 40, max 60 and average (60 + 40) / 2 = 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("40.0", text(R.id.tv_decibel_value));
        assertEquals("40.0", stat(R.id.stat_min));
        assertEquals("50.0", stat(R.id.stat_avg));
        assertEquals("60.0", stat(R.id.stat_max));

        activity.findViewById(R.id.fab_toggle).performClick();
        assertEquals("已暂停", text(R.id.tv_environment_status));
        // Reset after a pause clears the stats to "-", sets the level to 0.0 and puts the status
        // back to its idle text.
        activity.findViewById(R.id.fab_reset).performClick();
        assertEquals("-", stat(R.id.stat_max));
        assertEquals("0.0", text(R.id.tv_decibel_value));
        assertEquals("等待监测", text(R.id.tv_environment_status));
    }

    @Test
    public void refusedMicrophoneDoesNotStart() {
        activity = LabScreens.start(DecibelMeterActivity.class, 1012, "分贝仪");
        activity.findViewById(R.id.fab_toggle).performClick();
        // Without the permission the toggle requests it instead of starting, and the requested
        // array is handed back unchanged below.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);

        // Request code 200 is the one the activity is expected to recognise; a denial must show a
        // toast and leave the status idle.
        activity.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要麦克风权限以检测声音", ShadowToast.getTextOfLatestToast());
        assertEquals("等待监测", text(R.id.tv_environment_status));
    }
}

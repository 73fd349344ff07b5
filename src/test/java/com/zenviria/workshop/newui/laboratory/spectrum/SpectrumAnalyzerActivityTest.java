/*
 * Tests the decibel meter and spectrum screen against a fake microphone that plays a steady 1 kHz
 * sine. Each test sets the sine's peak in `amplitude`, then calls `start`, which installs the
 * source and opens the screen. Tests then advance the main looper with `poll` so the screen's
 * timed updates run. Since the level is 20·log10 of the RMS, changing the peak mid-test is how the
 * tests drive the isolation comparison and the alarm.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The decibel meter and spectrum analyser (lab item 1050). */
@RunWith(RobolectricTestRunner.class)
public class SpectrumAnalyzerActivityTest {

    /** Microphone input: a 1 kHz sine of the given peak. */
    private static volatile int amplitude;
    /**
     * Sampled at 44100 Hz; `n` keeps counting across reads, so each buffer continues the wave
     * where the last one stopped. `amplitude` is read per sample, so a change takes effect on the
     * next read.
     */
    private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        private long n;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, n++) {
                // A peak of 10000 fits in a short; a peak above 32767 would wrap in the cast
                // instead of clipping.
                data[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * n / 44100.0));
            }
            // Always fills the whole request and never reports an end of stream or an error.
            return size;
        }
    };

    private SpectrumAnalyzerActivity activity;

    /**
     * Without `granted` the app holds no microphone permission, which is what the denial test
     * needs. The source is set before the screen opens so any recording it starts reads `MIC`.
     */
    private SpectrumAnalyzerActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowAudioRecord.setSource(MIC);
        activity = LabScreens.start(SpectrumAnalyzerActivity.class, 1050, "分贝计与频谱仪");
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void poll() {
        // Moves the main looper's clock on 120 ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
    }

    @Test
    public void measuresTheLevelAndTheRewardShowsTheToneAt1kHz() {
        amplitude = 10000;
        start(true);
        activity.findViewById(R.id.btn_toggle).performClick();
        poll();
        // RMS of a 10000 peak sine is 7071: 20·log10(7071) = 77.0 dB.
        assertEquals("暂停", text(R.id.btn_toggle));
        assertEquals("77.0", text(R.id.tv_decibel));
        assertEquals("交通噪音（关窗测试）", text(R.id.tv_status));
        // Before the reward the peak frequency stays hidden and the hint shows in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_peak_freq).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_freq_hint).getVisibility());

        // Tapping a members' tool while it is locked, then finishing the reward, removes the mask
        // over those tools.
        activity.findViewById(R.id.btn_snap_a).performClick();
        LabScreens.watchAdReward(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.mask_vip_play).getVisibility());
        poll();
        assertEquals("1000 Hz", text(R.id.tv_peak_freq));
        assertEquals("B5", text(R.id.tv_note_name));
        // The maximum equals the current reading because the level never changed.
        assertEquals("77.0", text(R.id.tv_max));

        activity.findViewById(R.id.btn_toggle).performClick();
        assertEquals("已暂停", text(R.id.tv_status));
    }

    @Test
    public void unlockedPlaysCompareWindowsAndAlarmAboveTheThreshold() {
        amplitude = 10000;
        start(true);
        activity.findViewById(R.id.btn_snap_a).performClick();
        LabScreens.watchAdReward(activity);

        // Snapping starts the microphone and records 200 ms later.
        activity.findViewById(R.id.btn_snap_a).performClick();
        // Two polls make 240 ms, past the 200 ms delay before snapshot A is recorded.
        poll();
        poll();
        // A peak of 1000 has an RMS of 707.1, and 20·log10(707.1) = 57.0 dB, exactly 20 dB below
        // the first level.
        amplitude = 1000;
        poll();
        // Snapshot B is read right after the click, while the microphone is already running.
        activity.findViewById(R.id.btn_snap_b).performClick();
        assertEquals("开窗：77.0 dB\n关窗：57.0 dB\n隔音约 20.0 dB  （隔音很强！）", text(R.id.tv_iso_result));

        // The alarm begins at the present 57 dB, which is below the 60 dB threshold, so it only
        // reports that it is watching.
        activity.findViewById(R.id.btn_alert_toggle).performClick();
        poll();
        assertEquals("监测中：超过 60 dB 将震动提醒", text(R.id.tv_alert_status));
        amplitude = 10000;
        poll();
        assertEquals("警报！当前 77.0 dB 已超阈值", text(R.id.tv_alert_status));
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void deniedMicrophoneWarnsAndStaysIdle() {
        start(false);
        activity.findViewById(R.id.btn_toggle).performClick();
        // The toggle asks for the microphone with request code 300; the denial is then delivered
        // by hand.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要麦克风权限以采集声音", ShadowToast.getTextOfLatestToast());
        // The button keeps its start label, so no measuring began.
        assertEquals("开始监测", text(R.id.btn_toggle));
    }
}

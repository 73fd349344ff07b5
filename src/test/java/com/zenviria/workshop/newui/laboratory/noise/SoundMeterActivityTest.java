/*
 * Tests the sound meter by feeding a synthetic sine wave to the microphone through
 * ShadowAudioRecord and reading the static World.dbCount that drives the dial. The start helper
 * optionally grants RECORD_AUDIO, installs the source and builds the activity through an
 * ActivityController. That controller is then paused, stopped, resumed and finally destroyed after
 * each test. The tests cover the level for a known peak, silence keeping the last level, the reset
 * to 30 on leaving, and measuring starting after a late permission grant.
 */
package com.zenviria.workshop.newui.laboratory.noise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.zenviria.div.andriodtools.newcode.home.ui.home.mobilephonetools.weight.World;
import com.zenviria.workshop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The noise meter (changyong 6): microphone peaks shown as decibels on the dial. */
@RunWith(RobolectricTestRunner.class)
public class SoundMeterActivityTest {

    /** Microphone input: a 440 Hz sine of the given peak. */
    private static volatile int amplitude;
    /**
     * The source produces samples from the static volatile amplitude, so a test can change the
     * input level while the meter is reading.
     */
    private static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        // The sample counter runs across calls, so the sine keeps its phase from one read to the
        // next.
        private long n;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++, n++) {
                // The sample index is divided by 8000, giving a 440 Hz tone at 8000 samples per
                // second whose peak is close to amplitude.
                data[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 440 * n / 8000.0));
            }
            return size;
        }
    };

    private ActivityController<SoundMeterActivity> controller;

    /**
     * The source is installed on every start, because ShadowAudioRecord's source is static.
     */
    private SoundMeterActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowAudioRecord.setSource(MIC);
        controller = Robolectric.buildActivity(SoundMeterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SoundMeterActivity.class)).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @After
    public void finish() {
        // The controller is driven to destroyed after every test so that the meter stops reading
        // before the next test changes amplitude.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheMicrophonePeakInDecibels() {
        amplitude = 1000;
        SoundMeterActivity activity = start(true);
        idle();
        // The expectations pair a peak of 1000 with 60 dB and a peak of 10000 with 80 dB, so ten
        // times the peak adds 20 dB.
        assertEquals(60f, World.dbCount, 0.1f);
        assertEquals("噪声检测", activity.getSupportActionBar().getTitle());
        assertEquals("file:///android_asset/noise.html",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        // Silence is skipped: the dial keeps the last level.
        amplitude = 0;
        idle();
        assertEquals(60f, World.dbCount, 0.1f);
    }

    @Test
    public void leavingResetsTheDialAndComingBackMeasuresAgain() {
        amplitude = 1000;
        start(true);
        idle();
        controller.pause().stop();
        // Pausing and stopping sets the dial back to exactly 30, and a restart measures again from
        // the new input.
        assertEquals(30f, World.dbCount, 0f);

        amplitude = 10000;
        controller.restart().start().resume();
        idle();
        assertEquals(80f, World.dbCount, 0.1f);
    }

    @Test
    public void withoutPermissionItAsksAndMeasuresOnceGranted() {
        amplitude = 1000;
        // World.dbCount is static and may still hold a level from an earlier test, so it is forced
        // to 30 to show that nothing is measured before the grant.
        World.setDbCount(30f);
        SoundMeterActivity activity = start(false);
        idle();
        assertEquals(30f, World.dbCount, 0f);

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_door).performClick();
        // The dialog's button must request the permission with request code 1111. The test then
        // grants the permission and calls onRequestPermissionsResult with that same code, after
        // which measuring starts.
        assertEquals(1111, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1111, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(60f, World.dbCount, 0.1f);
    }
}

/*
 * Tests the noise generator screen together with NoiseService. The screen asks for the service to
 * be started, and deliverToService hands each request to a ServiceController the way the system
 * would. The service's sound is captured through the ShadowAudioTrack data listener into a byte
 * buffer, and readiness is tracked through NoiseService's static percent listener. The tests count
 * zero crossings to tell flat noise from low-passed noise. They also check that equalizer settings
 * survive leaving the screen and that a start without settings stops the service. Static listeners
 * and the service are cleaned up after each test.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.sound.ShortPcmAudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** The noise generator (changyong 11): equalizer-shaped noise from a foreground service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortPcmAudioTrack.class)
public class NoiseGeneratorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    /**
     * Audio is written from the service's playback thread while the test thread reads the buffer,
     * so every access to sound is synchronized on it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (sound) {
            sound.write(data, 0, data.length);
        }
    };
    private final AtomicInteger readySounds = new AtomicInteger();
    /**
     * Only a report of 100 percent counts as a finished sound; the stopped flag and reason are
     * ignored.
     */
    private final NoiseService.PercentListener ready = (percent, stopped, reason) -> {
        if (percent == 100) readySounds.incrementAndGet();
    };
    private ServiceController<NoiseService> service;

    @After
    public void stop() {
        // Both listener registries are static and would keep collecting in later tests if they
        // were not removed here.
        if (service != null) service.destroy();
        NoiseService.removePercentListener(ready);
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static ActivityController<NoiseGeneratorActivity> open() {
        return Robolectric.buildActivity(NoiseGeneratorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoiseGeneratorActivity.class)).setup();
    }

    /** Hands the screen's latest request to the service, as the system would. */
    private void deliverToService() {
        // The first request creates the service with start id 1; later requests reuse it with
        // start id 2 instead of building a second service.
        Intent request = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(NoiseService.class, request).create().startCommand(0, 1);
        } else {
            service.withIntent(request).startCommand(0, 2);
        }
    }

    /** Waits for the n-th sound to be made, then for one second of it. */
    private short[] secondOfSound(int n) throws InterruptedException {
        // The test waits up to 1000 rounds of 10 ms for the n-th ready report, idling the main
        // looper so that posted callbacks run. It then discards earlier audio so the second it
        // reads belongs to the new sound.
        for (int i = 0; i < 1000 && readySounds.get() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        synchronized (sound) {
            sound.reset();
        }
        // The target of 2 × 44100 bytes is one second of 16-bit mono at 44100 Hz; if it never
        // fills, the copy below throws BufferUnderflowException.
        for (int i = 0; i < 1000 && sound.size() < 2 * 44100; i++) Thread.sleep(10);
        short[] pcm = new short[44100];
        synchronized (sound) {
            // The bytes are read as little-endian shorts, so two bytes make one PCM sample.
            ShortBuffer in = ByteBuffer.wrap(sound.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            in.get(pcm);
        }
        return pcm;
    }

    /**
     * Counts upward crossings from negative to zero or above, which roughly gives the strongest
     * frequencies per second: flat noise crosses often, rumble rarely.
     */
    private static int crossings(short[] pcm) {
        int n = 0;
        for (int i = 1; i < pcm.length; i++) if (pcm[i - 1] < 0 && pcm[i] >= 0) n++;
        return n;
    }

    private static void drag(EqualizerView eq, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Positions are fractions of the view size, so 0.24 of the width and 0.0 of the height map
        // to pixels whatever the layout gives.
        float w = eq.getWidth(), h = eq.getHeight();
        eq.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * w, y * h, 0));
        eq.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX * w, y * h, 0));
        eq.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX * w, y * h, 0));
    }

    private static int icon(NoiseGeneratorActivity a) {
        ImageView view = a.findViewById(R.id.noise_generator_activity_stop_play);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String title(NoiseGeneratorActivity a) {
        return ((TextView) a.findViewById(R.id.noise_generator_activity_stop_play_title)).getText().toString();
    }

    @Test
    public void playsNoiseShapedByTheEqualizerAndStops() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        NoiseService.addPercentListener(ready);
        NoiseGeneratorActivity activity = open().get();
        assertEquals(R.mipmap.bofangzhong, icon(activity));

        activity.findViewById(R.id.noise_generator_activity_stop_play).performClick();
        deliverToService();
        int flat = crossings(secondOfSound(1));
        assertEquals(R.mipmap.stopnewnew, icon(activity));
        assertTrue(title(activity).startsWith("噪音播放"));

        // Only the lowest quarter of the bands (up to about 100 Hz) left up: a deep rumble.
        EqualizerView eq = activity.findViewById(R.id.EqualizerView);
        // The first sweep runs along the bottom edge across almost the whole width and pulls every
        // band down.
        drag(eq, 0f, 0.99f, 1f);
        // The second sweep runs along the top edge over the first 24 percent of the width and
        // raises only the lowest bands again.
        drag(eq, 0f, 0.24f, 0f);
        deliverToService();
        int low = crossings(secondOfSound(2));
        assertTrue("flat " + flat, flat > 3000);
        // A second of flat noise must give more than 3000 crossings, while the low-passed sound
        // must give fewer than 150.
        assertTrue("low " + low, low < 150);

        activity.findViewById(R.id.noise_generator_activity_stop_play).performClick();
        // Stopping goes through stopService, and the test destroys the controller itself because
        // Robolectric does not.
        assertEquals(NoiseService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertEquals(R.mipmap.bofangzhong, icon(activity));
        assertEquals("噪音播放", title(activity));
    }

    @Test
    public void leavingSavesTheNoiseAndTheNextVisitPlaysIt() {
        ActivityController<NoiseGeneratorActivity> first = open();
        EqualizerView eq = first.get().findViewById(R.id.EqualizerView);
        drag(eq, 0f, 0.99f, 0.75f);   // every band at a quarter
        // This discards the request caused by the drag, so the next started service read is the
        // one the reopened screen sends.
        shadowOf(app).getNextStartedService();
        first.pause().stop().destroy();

        open();
        PhononMutable played = new PhononMutable();
        // readIntent must accept the request and yield bars at 0.25, since the drag at 0.75 of the
        // height set each band to one minus that fraction.
        assertTrue(played.readIntent(shadowOf(app).getNextStartedService()));
        assertEquals(0.25f, played.getBar(0), 0.01f);
        assertEquals(0.25f, played.getBar(31), 0.01f);

        // A start without noise settings stops the service at once.
        service = Robolectric.buildService(NoiseService.class, new Intent(app, NoiseService.class)).create().startCommand(0, 1);
        // The bare intent carries no noise settings, and the service must stop itself at once.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

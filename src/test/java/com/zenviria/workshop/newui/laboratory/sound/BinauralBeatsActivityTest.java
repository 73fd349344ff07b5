/*
 * Starts the binaural-beats screen, plays a preset and captures the PCM it writes. It then counts
 * zero crossings per channel to read each ear's frequency. The ShortPcmAudioTrack shadow lets
 * 16-bit writes reach the listener. The listener is added before the screen is built and removed
 * only after it is destroyed, so every write in between lands in one byte stream.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/** Binaural beats (changyong 44): two sines a beat apart, one in each ear. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortPcmAudioTrack.class)
public class BinauralBeatsActivityTest {

    /**
     * The audio thread writes here and the test thread reads, and both lock on it.
     */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (sound) {
            sound.write(data, 0, data.length);
        }
    };
    private ActivityController<BinauralBeatsActivity> controller;
    private BinauralBeatsActivity activity;

    @Before
    public void start() {
        ShadowAudioTrack.addAudioDataListener(listener);
        controller = Robolectric.buildActivity(BinauralBeatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BinauralBeatsActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rising zero crossings of one channel over one second of 44.1 kHz stereo frames. */
    private static int cyclesPerSecond(short[] frames, int channel) {
        int cycles = 0;
        // Samples are interleaved left then right, so one second is 88200 shorts. Starting at
        // 88200 skips the first second, and stepping by 2 compares each sample with the previous
        // one on the same channel. A 200 Hz sine gives about 200 rising crossings.
        for (int i = 2 * 44100 + channel; i < 4 * 44100; i += 2) {
            if (frames[i - 2] < 0 && frames[i] >= 0) cycles++;
        }
        return cycles;
    }

    @Test
    public void presetPlaysTheBaseInTheLeftEarAndBasePlusBeatInTheRight() throws Exception {
        activity.findViewById(R.id.rb_15_min).performClick();
        activity.findViewById(R.id.btn_relaxation).performClick();
        assertEquals("200 Hz", text(R.id.tv_base_freq_value));
        assertEquals("10.0 Hz α波 放松专注", text(R.id.tv_beat_freq_value));
        assertTrue(text(R.id.tv_timer_status).startsWith("剩余 15:00\n(预计 "));

        // Waits up to about ten seconds for 8 × 44100 bytes, which is two seconds of 16-bit
        // stereo.
        for (int i = 0; i < 1000 && sound.size() < 8 * 44100; i++) Thread.sleep(10);
        activity.findViewById(R.id.btn_play_stop).performClick();
        short[] frames = new short[4 * 44100];
        synchronized (sound) {
            ShortBuffer pcm = ByteBuffer.wrap(sound.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // pcm.get throws BufferUnderflowException if fewer than two seconds were captured.
            pcm.get(frames);
        }
        assertEquals(200, cyclesPerSecond(frames, 0), 1);
        // The right ear plays 200 + 10 = 210 Hz; each count may be off by one.
        assertEquals(210, cyclesPerSecond(frames, 1), 1);
    }

    @Test
    public void slidersMapToFrequenciesAndBeatBands() {
        SeekBar base = activity.findViewById(R.id.seekbar_base_freq);
        SeekBar beat = activity.findViewById(R.id.seekbar_beat_freq);
        base.setProgress(0);
        assertEquals("50 Hz", text(R.id.tv_base_freq_value));

        // Beat progress is in tenths of a hertz, so 5 gives 0.5 Hz. That falls in no band, so the
        // label after the two spaces is empty. Progress 39 and 40 show the band edge at 4.0 Hz.
        beat.setProgress(5);
        assertEquals("0.5 Hz  ", text(R.id.tv_beat_freq_value));
        beat.setProgress(39);
        assertEquals("3.9 Hz δ波 深度睡眠", text(R.id.tv_beat_freq_value));
        beat.setProgress(40);
        assertEquals("4.0 Hz θ波 冥想放松", text(R.id.tv_beat_freq_value));
        beat.setProgress(140);
        assertEquals("14.0 Hz β波 清醒专注", text(R.id.tv_beat_freq_value));
        beat.setProgress(300);
        assertEquals("30.0 Hz γ波 高度专注", text(R.id.tv_beat_freq_value));
    }
}

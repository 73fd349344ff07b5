/*
 * Tests the hearing test screen: one tone at a time per ear, rising through the frequencies, each
 * answered heard or not heard, ending in a range per ear. A listener on Robolectric's audio track
 * captures written PCM so the tests can check the tone's frequency, loudness and channel. The main
 * looper is advanced in `STEP_MS` steps to show that an unanswered tone grows louder and then
 * counts as not heard. The screen is torn down and the listener removed after every test, because
 * the listener list is static.
 */
package com.zenviria.workshop.newui.laboratory.voicetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.sound.ShortPcmAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** Hearing test (changyong 12): rising tones per ear, heard / not heard, the range per ear. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortPcmAudioTrack.class)
public class VoiceMainActivityTest {

    /** Holds the first second of stereo sound written after the last clear(). */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    /**
     * The tone thread writes the audio, so the buffer is guarded. Appending stops once it holds at
     * least 4·44100 bytes: one second of 16-bit stereo at 4 bytes per frame.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (sound) {
            if (sound.size() < 4 * 44100) sound.write(data, 0, data.length);
        }
    };
    private ActivityController<VoiceMainActivity> controller;
    private VoiceMainActivity activity;

    @Before
    public void start() {
        // Registered before the screen is built, so no early write is missed.
        ShadowAudioTrack.addAudioDataListener(listener);
        controller = Robolectric.buildActivity(VoiceMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceMainActivity.class)).setup();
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

    /** One second of stereo frames, once the tone thread has written it. */
    private short[] oneSecond() throws InterruptedException {
        // Polls for up to about 5 s of real time, waiting for the tone thread to write a full
        // second.
        for (int i = 0; i < 500; i++) {
            synchronized (sound) {
                if (sound.size() >= 4 * 44100) {
                    short[] frames = new short[2 * 44100];
                    // The samples are little-endian 16-bit, interleaved left then right, so
                    // 2·44100 shorts make one second.
                    ByteBuffer.wrap(sound.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frames);
                    return frames;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no tone written");
    }

    private void clearSound() {
        synchronized (sound) {
            sound.reset();
        }
    }

    /** Loudest sample of a channel in the second half (the first may still hold a chunk of the tone before). */
    private static int peak(short[] frames, int channel) {
        int peak = 0;
        // The start index 44100 is even, so stepping by 2 from `channel` stays on one channel: 0
        // for left, 1 for right.
        for (int i = frames.length / 2 + channel; i < frames.length; i += 2) peak = Math.max(peak, Math.abs(frames[i]));
        return peak;
    }

    private static void step() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VoiceMainActivity.STEP_MS));
    }

    private void answer(String answers) {
        for (char c : answers.toCharArray()) {
            // 'y' answers heard; any other character answers not heard.
            activity.findViewById(c == 'y' ? R.id.voice_heard : R.id.voice_not_heard).performClick();
        }
    }

    @Test
    public void eachEarHearsRisingTonesAndGetsItsRange() throws Exception {
        activity.findViewById(R.id.voice_start).performClick();
        assertEquals("左耳", text(R.id.voice_ear));
        assertEquals("125 Hz", text(R.id.voice_freq));
        assertEquals("音量 1/8", text(R.id.voice_volume));
        short[] frames = oneSecond();
        int cycles = 0;
        for (int i = 2; i < frames.length; i += 2) {
            // Counts upward zero crossings on the left channel; over one second that equals the
            // frequency, within one.
            if (frames[i - 2] < 0 && frames[i] >= 0) cycles++;
        }
        assertEquals(125, cycles, 1);
        assertEquals(328, peak(frames, 0), 1);
        // The first tone plays in the left ear only, at the quiet first volume.
        assertEquals(0, peak(frames, 1));

        // Nine answers finish the left ear: 125 Hz not heard, the next six heard, the last two
        // not. The range runs from the lowest to the highest tone marked heard.
        answer("nyyyyyynn");
        assertEquals("右耳", text(R.id.voice_ear));
        assertEquals("125 Hz", text(R.id.voice_freq));
        clearSound();
        frames = oneSecond();
        // The right ear's tones play on the right channel only.
        assertEquals(0, peak(frames, 0));
        assertTrue(peak(frames, 1) > 0);

        answer("yyyyyynnn");
        assertEquals("左耳：250 Hz – 8000 Hz\n右耳：125 Hz – 4000 Hz", text(R.id.voice_result));
        // Once both ears are done, answering is disabled and start offers a retest.
        assertFalse(activity.findViewById(R.id.voice_heard).isEnabled());
        assertEquals("重新测试", text(R.id.voice_start));
    }

    @Test
    public void anUnansweredToneGrowsToFullVolumeThenCountsAsNotHeard() throws Exception {
        activity.findViewById(R.id.voice_start).performClick();
        step();
        assertEquals("音量 2/8", text(R.id.voice_volume));
        // Each unanswered step raises the volume by one eighth: 1 at the start plus 7 steps
        // reaches 8/8.
        for (int i = 0; i < 6; i++) step();
        assertEquals("音量 8/8", text(R.id.voice_volume));
        clearSound();
        // Full volume comes close to the 16-bit maximum of 32767.
        assertTrue(peak(oneSecond(), 0) > 32000);

        // One more step at full volume counts as not heard and moves to the next frequency,
        // starting again at 1/8.
        step();
        assertEquals("250 Hz", text(R.id.voice_freq));
        assertEquals("音量 1/8", text(R.id.voice_volume));
        answer("yyyyyyyy" + "nnnnnnnnn");
        assertEquals("左耳：250 Hz – 16000 Hz\n右耳：未听到", text(R.id.voice_result));
    }

    @Test
    public void leavingTheScreenEndsTheTest() {
        activity.findViewById(R.id.voice_start).performClick();
        controller.pause();
        assertFalse(activity.findViewById(R.id.voice_heard).isEnabled());
        assertTrue(activity.findViewById(R.id.voice_start).isEnabled());
        for (int i = 0; i < 10; i++) step();
        // After pausing, ten steps still leave the first frequency, so no tone advanced.
        assertEquals("125 Hz", text(R.id.voice_freq));
        // Resumed so that the @After pause starts from a resumed screen.
        controller.resume();
    }
}

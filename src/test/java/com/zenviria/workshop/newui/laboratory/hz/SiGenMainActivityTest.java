/*
 * Records every buffer the signal generator writes to AudioTrack through a ShadowAudioTrack
 * listener, then checks the duty cycle and frequency of the pulse wave it plays. Writes can arrive
 * while the test thread is polling. For that reason, both the listener and the reads lock on the
 * shared byte stream. The test registers the listener, and tearDown removes it.
 */
package com.zenviria.workshop.newui.laboratory.hz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenviria.workshop.R;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.TimeUnit;

/** The signal generator (lab item 5) as StartActivityUtils.onChangYongClick opens it. */
@RunWith(RobolectricTestRunner.class)
public class SiGenMainActivityTest {

    /**
     * Collects raw PCM bytes from every write. It is only touched under its own lock.
     */
    private final ByteArrayOutputStream sound = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audioData, format) -> {
        synchronized (sound) {
            sound.write(audioData, 0, audioData.length);
        }
    };

    @After
    public void tearDown() {
        // The registration in ShadowAudioTrack is static, so without this it would outlive the
        // test.
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    @Test
    public void playsThePulseAtTheChosenDutyAndFrequency() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiGenMainActivity.class);
        SiGenMainActivity activity = Robolectric.buildActivity(SiGenMainActivity.class, intent).setup().get();
        View duty = activity.findViewById(R.id.sigen_duty_layout);
        // The duty control stays hidden until the pulse waveform is chosen.
        assertEquals(View.GONE, duty.getVisibility());

        activity.findViewById(R.id.sigen_pulse).performClick();
        assertEquals(View.VISIBLE, duty.getVisibility());
        ((IndicatorSeekBar) activity.findViewById(R.id.sigen_duty_seek)).setProgress(25);
        View play = activity.findViewById(R.id.playOrStop);
        play.performClick();
        assertTrue(play.isSelected());
        // Waits up to five seconds for 96000 bytes. That is 48000 16-bit samples, the one second
        // the later loop treats as 48000 samples.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (size() < 96000 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        play.performClick();
        assertFalse(play.isSelected());

        // One second of the 1000 Hz default: a quarter of each period high, 1000 rising edges.
        ShortBuffer samples;
        synchronized (sound) {
            // Reads the bytes as native-order shorts. Only the first 96000 bytes are examined,
            // even if more were written.
            samples = ByteBuffer.wrap(sound.toByteArray(), 0, 96000).order(ByteOrder.nativeOrder()).asShortBuffer();
        }
        int high = 0;
        int rising = 0;
        // A sample above zero counts as high, and a sample that rises from negative to positive
        // counts as an edge. At 1000 Hz each period is 48 samples, and 12 of them are high at 25
        // %.
        for (int i = 0; i < 48000; i++) {
            short s = samples.get(i);
            if (s > 0) {
                high++;
                if (i > 0 && samples.get(i - 1) < 0) {
                    rising++;
                }
            }
        }
        assertEquals(0.25, high / 48000.0, 0.01);
        assertEquals(1000, rising, 1);
    }

    /**
     * Reads under the same lock the listener writes with.
     */
    private int size() {
        synchronized (sound) {
            return sound.size();
        }
    }
}

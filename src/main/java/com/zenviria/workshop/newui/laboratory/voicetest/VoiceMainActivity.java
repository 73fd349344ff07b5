/*
 * Runs a hearing test: startTest clears the results and starts a writer thread that streams
 * generated 16-bit stereo PCM to an AudioTrack, while a main-thread handler raises the tone's
 * volume one step each second. A tone ends when the user answers or the loudest step runs out.
 * answer then records the result in heard and moves on to the next frequency, and after the last
 * frequency to the right ear. The UI thread changes the shared generator's frequency and volume
 * while the audio thread keeps pulling samples from it. After both ears, stopTest releases the
 * audio and range sums up each ear.
 */
package com.zenviria.workshop.newui.laboratory.voicetest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorHarmonic;
import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

import java.util.Arrays;

/**
 * 听力评估: for the left ear, then the right, tones from low to high frequency, each growing louder
 * step by step until the user says heard or not heard (after the loudest step it counts as not
 * heard). The result is the range of frequencies heard by each ear.
 */
public class VoiceMainActivity extends BaseTooBarUIActivity {

    /**
     * The test order for each ear, lowest first; freqIndex walks this array, and range reports
     * indices into it.
     */
    static final int[] FREQUENCIES = {125, 250, 500, 1000, 2000, 4000, 8000, 12000, 16000};
    /** Volume steps, percent of full scale: about 6 dB apart. */
    static final int[] VOLUMES = {1, 2, 4, 8, 16, 32, 64, 100};
    /**
     * Length of one volume step: an unanswered tone shows step 0 at 0 s and step 7 at 7 s, and
     * counts as not heard at about 8 s.
     */
    static final long STEP_MS = 1000;
    private static final int SAMPLE_RATE = 44100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WaveFormGenerator generator = new WaveFormGenerator(SAMPLE_RATE);
    /**
     * Indexed heard[ear][freqIndex], with row 0 left and row 1 right; startTest sets every entry
     * to false before a run.
     */
    private final boolean[][] heard = new boolean[2][FREQUENCIES.length];
    /** 0 left, 1 right, -1 while no test runs. */
    private int ear = -1;
    private int freqIndex;
    private int volumeStep;

    private AudioTrack audioTrack;
    private Thread audioThread;
    /**
     * Volatile so the writer loop sees the false that stopAudio sets on the main thread, and
     * leaves the loop.
     */
    private volatile boolean playing;

    private TextView tvEar, tvFreq, tvVolume, tvResult;
    private Button btnStart, btnHeard, btnNotHeard;

    private final Runnable louder = new Runnable() {
        @Override
        public void run() {
            // Pre-increment: from step 0, steps 1 to 7 are played, and the call that would reach 8
            // records not heard instead of reading past VOLUMES.
            if (++volumeStep < VOLUMES.length) {
                generator.updateVolume(VOLUMES[volumeStep]);
                showTone();
                // Reposts itself, so each tone has one chain of steps until removeCallbacks stops
                // it.
                handler.postDelayed(this, STEP_MS);
            } else {
                answer(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_main_layout);
        needToolbar(getString(R.string.tinglipinggu));
        generator.setDigitalGenerator(new WaveFormDigitalGeneratorHarmonic(generator));
        tvEar = findViewById(R.id.voice_ear);
        tvFreq = findViewById(R.id.voice_freq);
        tvVolume = findViewById(R.id.voice_volume);
        tvResult = findViewById(R.id.voice_result);
        btnStart = findViewById(R.id.voice_start);
        btnHeard = findViewById(R.id.voice_heard);
        btnNotHeard = findViewById(R.id.voice_not_heard);
        btnStart.setOnClickListener(v -> startTest());
        btnHeard.setOnClickListener(v -> answer(true));
        btnNotHeard.setOnClickListener(v -> answer(false));
        setAnswering(false);
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    private void startTest() {
        // A finished test leaves its results in heard, so they are cleared here.
        for (boolean[] row : heard) Arrays.fill(row, false);
        tvResult.setText("");
        ear = 0;
        freqIndex = 0;
        setAnswering(true);
        // playTone runs before startAudio so the generator holds the first tone's settings before
        // the first samples are pulled.
        playTone();
        startAudio();
    }

    private void playTone() {
        volumeStep = 0;
        // The two trailing flags are ear == 0 and ear == 1, so exactly one of them is true for the
        // ear under test.
        generator.setParam(FREQUENCIES[freqIndex], VOLUMES[0], false, ear == 0, ear == 1);
        showTone();
        handler.postDelayed(louder, STEP_MS);
    }

    private void showTone() {
        tvEar.setText(ear == 0 ? R.string.voice_left_ear : R.string.voice_right_ear);
        tvFreq.setText(getString(R.string.voice_freq, FREQUENCIES[freqIndex]));
        tvVolume.setText(getString(R.string.voice_volume, volumeStep + 1, VOLUMES.length));
    }

    private void answer(boolean isHeard) {
        // A tap that arrives after stopTest, when ear is -1, is ignored.
        if (ear < 0) return;
        // Cancels the pending step, so a late louder can't record a second answer against the next
        // tone.
        handler.removeCallbacks(louder);
        heard[ear][freqIndex] = isHeard;
        // Example: after the answer at index 8 (16000 Hz) freqIndex wraps to 0 and ear goes from 0
        // to 1; after the same on the right, ear reaches 2 and the test ends.
        if (++freqIndex == FREQUENCIES.length) {
            freqIndex = 0;
            if (++ear == 2) {
                stopTest();
                btnStart.setText(R.string.voice_restart);
                tvResult.setText(range(0) + "\n" + range(1));
                return;
            }
        }
        playTone();
    }

    /** "左耳：250 Hz – 8000 Hz": the lowest to the highest frequency the ear heard. */
    private String range(int whichEar) {
        String name = getString(whichEar == 0 ? R.string.voice_left_ear : R.string.voice_right_ear);
        int low = -1, high = -1;
        // Gaps are not reported: heard at 250, 1000 and 8000 Hz but not at 500 Hz still gives 250
        // Hz to 8000 Hz.
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (heard[whichEar][i]) {
                if (low < 0) low = i;
                high = i;
            }
        }
        return low < 0 ? getString(R.string.voice_result_none, name)
                : getString(R.string.voice_result_range, name, FREQUENCIES[low], FREQUENCIES[high]);
    }

    private void stopTest() {
        handler.removeCallbacks(louder);
        ear = -1;
        setAnswering(false);
        stopAudio();
    }

    private void setAnswering(boolean answering) {
        btnHeard.setEnabled(answering);
        btnNotHeard.setEnabled(answering);
        // Start stays disabled while answers are open, so a second audio thread can't start on top
        // of a running one.
        btnStart.setEnabled(!answering);
    }

    private void startAudio() {
        // The size is in bytes; with 16-bit samples, bufferSize / 2 below is the count of shorts
        // per write across both channels.
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // The loop writes through this local copy, because stopAudio sets the field to null.
        AudioTrack track = audioTrack;
        playing = true;
        track.play();
        audioThread = new Thread(() -> {
            while (playing) {
                short[] data = generator.getDigitalData(bufferSize / 2);
                // In stream mode this write blocks until the track has room, which paces the loop
                // at the playback rate.
                track.write(data, 0, data.length);
            }
        }, "hearing-test-tone");
        audioThread.start();
    }

    private void stopAudio() {
        playing = false;
        // With no thread the audio is already stopped, so an onPause after a finished test changes
        // nothing here.
        if (audioThread == null) return;
        try {
            // Waits up to 500 ms for the writer loop to notice playing is false before the track
            // is stopped and released.
            audioThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioThread = null;
        audioTrack.stop();
        audioTrack.release();
        audioTrack = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A test left half way is not resumed: the tones stop and it starts again from the start.
        stopTest();
    }
}

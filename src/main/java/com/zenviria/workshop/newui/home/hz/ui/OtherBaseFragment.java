/*
 * Shared playback for the tone pages. A subclass sets frequency, volume, currentTypeWave and
 * center, calls updateCurrentTypeWave to build a fresh WaveFormGenerator, then runs it with
 * typeWaveStartPlay and typeWaveStopPlay. Starting makes a stream-mode AudioTrack of the
 * platform's minimum size, plus a thread that pulls chunks from the generator and writes them
 * until playing turns false. playing is volatile because the UI thread clears it while the writer
 * reads it. Writer failures reach onException on the writer thread, and destroying the view stops
 * the sound.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.newui.home.hz.HZBaseFragment;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGenerator;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorHarmonic;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorPulse;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorSaw;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorTriangle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The tone pages' shared player: a WaveFormGenerator built for currentTypeWave (0 sine, 1
 * triangle, 2 saw, 3 pulse) and a writer thread that streams its chunks into an AudioTrack while
 * playing is set.
 */
public class OtherBaseFragment extends HZBaseFragment {

    protected final int sampleRate = 48000;
    /** Writer's sleep while the generator has no data, and the longest wait for it on stop. */
    protected final int waitPeriod = 200;
    protected WaveFormGenerator waveGenerator;
    protected AudioTrack audioTrack;
    protected Thread threadWaveGenerator;
    protected volatile boolean playing = false;
    protected int frequency;
    protected int volume;
    protected int currentTypeWave = 0;
    protected int center = 50;
    /**
     * Chunk size in 16-bit samples asked of the generator for each write; typeWaveStartPlay sets
     * it from the track's minimum buffer.
     */
    protected int minSamplesSize;

    /** Builds a new generator for the current wave type, frequency and volume; restarts a running player. */
    protected void updateCurrentTypeWave() {
        // A new generator starts at phase 0, so a rebuild restarts the wave from the beginning of
        // its period.
        waveGenerator = new WaveFormGenerator(sampleRate);
        waveGenerator.setParam(frequency, volume, true, false, false);
        WaveFormDigitalGenerator digitalGenerator = null;
        if (currentTypeWave == 0) {
            digitalGenerator = new WaveFormDigitalGeneratorHarmonic(waveGenerator);
        } else if (currentTypeWave == 1) {
            digitalGenerator = new WaveFormDigitalGeneratorTriangle(waveGenerator);
        } else if (currentTypeWave == 2) {
            digitalGenerator = new WaveFormDigitalGeneratorSaw(waveGenerator);
        } else if (currentTypeWave == 3) {
            digitalGenerator = new WaveFormDigitalGeneratorPulse(waveGenerator);
        }
        // Any other currentTypeWave leaves the shape null; typeWaveStartPlay then creates the
        // track but starts no writer.
        if (digitalGenerator != null) {
            digitalGenerator.setParam(center);
        }
        waveGenerator.setDigitalGenerator(digitalGenerator);
        waveGenerator.init(frequency);
        // The restart builds a new track whose channel layout follows the new generator's mono
        // flag.
        if (playing) {
            typeWaveStopPlay();
            typeWaveStartPlay();
        }
    }

    protected void typeWaveStartPlay() {
        // One track at a time: a restart (onException) lets go of the old one first.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        playing = true;
        int channelOut = AudioFormat.CHANNEL_OUT_STEREO;
        if (waveGenerator != null && waveGenerator.isMono()) {
            channelOut = AudioFormat.CHANNEL_OUT_MONO;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelOut, AudioFormat.ENCODING_PCM_16BIT);
        // Bytes to 16-bit samples.
        minSamplesSize = minBufferSize / 2;
        // Each chunk is minSamplesSize shorts, which is exactly minBufferSize bytes, so every
        // write fills about one whole track buffer.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelOut,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        // With no shape the track is created but never played and nothing is written, while
        // playing stays true until a stop.
        if (waveGenerator == null || waveGenerator.getDigitalGenerator() == null) {
            return;
        }
        // The thread keeps its own reference, so a later start or stop that replaces the field
        // cannot redirect its writes; comparing it with audioTrack in the catch tells whether this
        // track is still the current one.
        final AudioTrack track = audioTrack;
        threadWaveGenerator = new Thread() {
            @Override
            public void run() {
                while (playing) {
                    try {
                        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                            throw new IllegalStateException("AudioTrack is not properly initialized");
                        }
                        short[] data = waveGenerator.getDigitalData(minSamplesSize);
                        if (data != null && data.length > 0) {
                            byte[] bytes = new byte[data.length * 2];
                            // Shorts go into the byte array in native order, the layout that
                            // 16-bit PCM byte writes take.
                            ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(data);
                            // In stream mode write blocks until the track has room: that paces the loop.
                            int writeResult = track.write(bytes, 0, bytes.length);
                            if (writeResult < 0) {
                                throw new IllegalStateException("AudioTrack write failed with error: " + writeResult);
                            }
                        } else {
                            Thread.sleep(waitPeriod);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the writer quietly, without calling onException.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        // A track released by typeWaveStopPlay fails here too; only a failure of
                        // the track still in use is reported.
                        if (playing && audioTrack == track) {
                            LogUtils.Sming(" typeWaveStartPlay " + e);
                            onException();
                        }
                        break;
                    }
                }
            }
        };
        threadWaveGenerator.start();
        // The writer may fill the buffer before play is called, which stream mode allows.
        track.play();
    }

    protected void typeWaveStopPlay() {
        // Clearing playing first makes the writer's loop and its catch treat the release below as
        // a stop and not as a failure.
        playing = false;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (threadWaveGenerator != null) {
            try {
                // Waits at most waitPeriod ms; a writer that is still blocked or sleeping is let
                // go and ends at its next check of playing.
                threadWaveGenerator.join(waitPeriod);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            threadWaveGenerator = null;
        }
    }

    /** Called from the writer thread when the track fails while playing. */
    protected void onException() {
    }

    /** Asked by SectionsPagerAdapter when another page is shown; pages stop their own sound. */
    public void stopVoice() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playing) {
            typeWaveStopPlay();
        }
    }
}

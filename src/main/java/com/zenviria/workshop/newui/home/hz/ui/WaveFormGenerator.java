/*
 * Produces PCM chunks on demand: each getDigitalData call moves a stored phase forward by
 * frequency / sampleRate per frame, samples the wave shape there and scales it by volume. The
 * setters and the chunk method share one lock, so a change made while sound is streaming applies
 * from the next chunk.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGenerator;

/**
 * Turns a wave shape (the digital generator) into 16-bit PCM at a fixed sample rate. The phase
 * runs on from one chunk to the next, so a frequency change (init) is heard without a click.
 * init and updateVolume come from the UI thread while a writer thread takes chunks, hence the
 * locking.
 */
public class WaveFormGenerator {

    private final int sampleRate;
    private int frequency;
    private int volume;
    private boolean mono;
    private boolean left;
    private boolean right;
    private WaveFormDigitalGenerator digitalGenerator;
    /** Position in the current period, 0 inclusive to 1 exclusive. */
    private double phase;
    /**
     * Set by getDigitalData and read only through getSamples.
     */
    private int samples;

    public WaveFormGenerator(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * volume is 0 to 100. In stereo, left or right alone puts the wave on that channel only;
     * neither (or both) puts it on both.
     */
    public synchronized void setParam(int frequency, int volume, boolean mono, boolean left, boolean right) {
        this.frequency = frequency;
        this.volume = volume;
        this.mono = mono;
        this.left = left;
        this.right = right;
    }

    public synchronized void setDigitalGenerator(WaveFormDigitalGenerator digitalGenerator) {
        this.digitalGenerator = digitalGenerator;
    }

    public synchronized WaveFormDigitalGenerator getDigitalGenerator() {
        return digitalGenerator;
    }

    /** Sets the frequency in Hz; the phase is kept. */
    public synchronized void init(int frequency) {
        this.frequency = frequency;
    }

    public synchronized void updateVolume(int volume) {
        this.volume = volume;
    }

    public synchronized boolean isMono() {
        return mono;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * The next chunk of minSamples shorts (interleaved left/right in stereo), or null while there
     * is no wave shape or no frequency yet.
     */
    public synchronized short[] getDigitalData(int minSamples) {
        if (digitalGenerator == null || frequency <= 0 || minSamples <= 0) {
            return null;
        }
        int channels = mono ? 1 : 2;
        // An odd size loses a sample in stereo (minSamples 7 gives 3 frames, 6 shorts), and at
        // least one frame is always made.
        int frames = Math.max(1, minSamples / channels);
        short[] data = new short[frames * channels];
        // Volume 50 gives an amplitude of 16383.5, so the shape's -1 to 1 maps to about -16384 to
        // 16384.
        double amplitude = Short.MAX_VALUE * volume / 100.0;
        // At 440 Hz and 48000 Hz the step is about 0.00917, so one period spans about 109 frames.
        double step = (double) frequency / sampleRate;
        boolean toLeft = mono || left || !right;
        boolean toRight = mono || right || !left;
        for (int i = 0; i < frames; i++) {
            short value = (short) Math.round(digitalGenerator.getValue(phase) * amplitude);
            if (mono) {
                data[i] = value;
            } else {
                data[2 * i] = toLeft ? value : 0;
                data[2 * i + 1] = toRight ? value : 0;
            }
            phase += step;
            // Wrapping keeps phase within 0 to 1 for the shapes, and the fraction left over
            // carries into the next chunk.
            phase -= Math.floor(phase);
        }
        samples = data.length;
        return data;
    }

    /** Length of the chunk getDigitalData last returned. */
    public synchronized int getSamples() {
        return samples;
    }
}

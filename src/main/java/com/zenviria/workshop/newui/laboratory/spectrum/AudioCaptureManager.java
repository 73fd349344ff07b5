/*
 * Captures microphone audio and turns it into readings for display: a level in dB, 64 spectrum
 * bands, a peak frequency and a waveform. start opens and starts the recorder, and processFrame is
 * then called repeatedly. Each call pulls whatever samples have arrived into a sliding 2048-sample
 * window and recomputes all readings from that window with FFT.transform. The getters return the
 * results of the last call. stop pauses, and release frees the recorder so a later start builds a
 * new one.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (44.1 kHz mono, 16-bit) and keeps, for the latest 2048 samples, the level
 * in dB (20·log10 of the RMS), the spectrum (Hann window and FFT) in 64 bands, the strongest
 * frequency and the waveform. processFrame reads what has arrived without waiting.
 */
public class AudioCaptureManager {

    public static final int SAMPLE_RATE = 44100;
    /**
     * Must be a power of two for FFT.transform. It gives 44100 / 2048, about 21.5 Hz, per
     * frequency bin.
     */
    private static final int FFT_SIZE = 2048;
    private static final int BANDS = 64;
    /**
     * Number of newest samples kept for the waveform.
     */
    private static final int WAVEFORM_SIZE = 512;
    /** Below this RMS the input counts as silence and no peak is named. */
    private static final double PEAK_MIN_RMS = 10;

    /**
     * Null until start succeeds, and set back to null by release; processFrame does nothing while
     * it is null.
     */
    private AudioRecord record;
    private final short[] readBuffer = new short[FFT_SIZE];
    private final double[] window = new double[FFT_SIZE];
    /**
     * Sliding window of the latest samples, oldest first, kept between calls.
     */
    private final double[] samples = new double[FFT_SIZE];
    /**
     * Scratch arrays for the transform; they are overwritten on every frame.
     */
    private final double[] re = new double[FFT_SIZE];
    private final double[] im = new double[FFT_SIZE];
    private final float[] magnitudes = new float[BANDS];
    private final float[] waveform = new float[WAVEFORM_SIZE];
    private double currentDb;
    private double peakFrequency;

    public AudioCaptureManager() {
        for (int i = 0; i < FFT_SIZE; i++) {
            // Hann coefficients, 0 at both ends and close to 1 in the middle, which taper the
            // window's edges before the transform.
            window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1));
        }
    }

    /** @return false when the microphone can't be opened */
    @SuppressLint("MissingPermission")
    public boolean start() {
        try {
            if (record == null) {
                // The buffer is twice the larger of the platform minimum and 4096 bytes (2048
                // 16-bit samples).
                int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FFT_SIZE * 2) * 2);
            }
            // A recorder that failed to open reports STATE_UNINITIALIZED instead of throwing. It
            // is released so the next start tries a fresh one.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                release();
                return false;
            }
            record.startRecording();
            // startRecording may fail without throwing, so success is read from the recording
            // state.
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (RuntimeException e) {
            release();
            return false;
        }
    }

    public void stop() {
        // Only a recorder that is recording is stopped; other states are left alone.
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
    }

    public void release() {
        if (record != null) {
            stop();
            record.release();
            record = null;
        }
    }

    /** Takes in the samples that arrived since the last call and recomputes every reading. */
    public void processFrame() {
        if (record == null) return;
        // The non-blocking read returns at once with up to 2048 buffered samples: 0 when none have
        // arrived, negative on error.
        int n = record.read(readBuffer, 0, FFT_SIZE, AudioRecord.READ_NON_BLOCKING);
        if (n <= 0) return;
        // Drops the oldest n samples and appends the new ones. For n = 512, entries 512..2047 move
        // to 0..1535 and the new samples fill 1536..2047.
        System.arraycopy(samples, n, samples, 0, FFT_SIZE - n);
        for (int i = 0; i < n; i++) {
            samples[FFT_SIZE - n + i] = readBuffer[i];
        }

        double sum = 0;
        for (double s : samples) sum += s * s;
        // RMS over the whole window in raw 16-bit units, so a full-scale sine reads about 87 dB.
        // Below 1 the level reads 0 to keep the log finite.
        double rms = Math.sqrt(sum / FFT_SIZE);
        currentDb = rms < 1 ? 0 : 20 * Math.log10(rms);

        for (int i = 0; i < WAVEFORM_SIZE; i++) {
            // The newest 512 samples, scaled from 16-bit values to -1..1.
            waveform[i] = (float) (samples[FFT_SIZE - WAVEFORM_SIZE + i] / 32768.0);
        }

        for (int i = 0; i < FFT_SIZE; i++) {
            // The window is applied to a copy, so samples stays untouched for the next frame's
            // shift.
            re[i] = samples[i] * window[i];
            im[i] = 0;
        }
        FFT.transform(re, im, false);
        int half = FFT_SIZE / 2;
        double[] mag = new double[half];
        // Bin 0 (the constant offset) is never a candidate, because the search starts at 1.
        int peakBin = 1;
        for (int k = 1; k < half; k++) {
            mag[k] = Math.hypot(re[k], im[k]);
            if (mag[k] > mag[peakBin]) peakBin = k;
        }
        // A peak in the last bin below Nyquist has no right-hand neighbour to interpolate with.
        if (rms < PEAK_MIN_RMS || peakBin >= half - 1) {
            peakFrequency = 0;
        } else {
            // Parabolic interpolation of the log magnitudes of the peak bin and its neighbours.
            double a = Math.log(mag[peakBin - 1] + 1e-9), b = Math.log(mag[peakBin] + 1e-9), c = Math.log(mag[peakBin + 1] + 1e-9);
            double denom = a - 2 * b + c;
            // The offset falls between -0.5 and 0.5 bins. With equal neighbours it is 0, and bin
            // 20 then gives 20 * 44100 / 2048, about 430.7 Hz.
            double offset = denom == 0 ? 0 : 0.5 * (a - c) / denom;
            peakFrequency = (peakBin + offset) * SAMPLE_RATE / FFT_SIZE;
        }

        // 64 log-spaced bands from 20 Hz to the Nyquist frequency, each its loudest bin in dB,
        // scaled to 0..1 over 0..90 dB of a full-scale window.
        double full = 32768.0 * FFT_SIZE / 4;
        for (int band = 0; band < BANDS; band++) {
            // Band edges are 20 Hz times 1102.5 to the power band/64, turned into bins. Band 0
            // starts at round(0.93), clamped to bin 1, and the top edge lands on bin 1024, which
            // the loop excludes.
            int from = bin(20 * Math.pow(SAMPLE_RATE / 2.0 / 20, (double) band / BANDS));
            // Each band spans at least one bin, so neighbouring low bands whose edges round to the
            // same bin can read the same bin.
            int to = Math.max(from + 1, bin(20 * Math.pow(SAMPLE_RATE / 2.0 / 20, (double) (band + 1) / BANDS)));
            double m = 0;
            for (int k = from; k < to && k < half; k++) m = Math.max(m, mag[k]);
            double db = m <= 0 ? -90 : 20 * Math.log10(m / full);
            magnitudes[band] = (float) Math.max(0, Math.min(1, (db + 90) / 90));
        }
    }

    private static int bin(double freq) {
        // Rounds a frequency to its bin and never returns bin 0.
        return Math.max(1, (int) Math.round(freq * FFT_SIZE / SAMPLE_RATE));
    }

    public double getCurrentDb() {
        return currentDb;
    }

    /** @return the strongest frequency in Hz, or 0 for silence */
    public double getPeakFrequency() {
        return peakFrequency;
    }

    public float[] getSpectrumMagnitudes() {
        // The copies stay fixed for the caller while later frames overwrite the internal arrays.
        return magnitudes.clone();
    }

    public float[] getWaveform() {
        return waveform.clone();
    }
}

/*
 * Synthesises one 1.2-second note for a key. Guitar comes from pluck; every other sound set comes
 * from voice, a decaying sum of harmonics sampled at each time t. The wave then gets a short
 * linear fade-in and fade-out and is scaled into 16-bit samples.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import java.util.Random;

/** Makes one note (16-bit mono PCM) in the timbre of a sound set. */
final class PianoSynth {

    static final int SAMPLE_RATE = 44100;
    private static final double SECONDS = 1.2;

    private PianoSynth() {
    }

    /** Frequency of a key, in semitones from C4 (261.63 Hz). */
    static double frequency(int key) {
        // Key 9 is A4 at 440 Hz, and each key is one equal-tempered semitone. Key 12 gives 440 ×
        // 2^(3/12) ≈ 523.25 Hz.
        return 440.0 * Math.pow(2, (key - 9) / 12.0);
    }

    static short[] note(int soundSet, int key) {
        double f = frequency(key);
        int n = (int) (SAMPLE_RATE * SECONDS);
        double[] wave = new double[n];
        if (soundSet == PianoSettingActivity.typeGuitar) {
            pluck(wave, f);
        } else {
            for (int i = 0; i < n; i++) {
                double t = (double) i / SAMPLE_RATE;
                wave[i] = voice(soundSet, f, t);
            }
        }
        short[] pcm = new short[n];
        int attack = SAMPLE_RATE / 200;
        int release = SAMPLE_RATE / 20;
        for (int i = 0; i < n; i++) {
            // The attack is 220 samples and the release 2205 (about 5 ms and 50 ms). The envelope
            // starts at 0 on the first sample and ends at 0 on the last.
            double env = Math.min(1, (double) i / attack) * Math.min(1, (double) (n - 1 - i) / release);
            // After clipping to [-1, 1] the wave is scaled by 0.6, so the loudest sample is about
            // 19660.
            pcm[i] = (short) Math.round(Math.max(-1, Math.min(1, wave[i] * env)) * 0.6 * Short.MAX_VALUE);
        }
        return pcm;
    }

    private static double voice(int soundSet, double f, double t) {
        switch (soundSet) {
            case PianoSettingActivity.typeMusicBox:
                return Math.exp(-t / 0.35) * (0.7 * sin(f, t) + 0.3 * sin(4 * f, t));
            case PianoSettingActivity.typePiano:
                return Math.exp(-t / 0.8) * (0.6 * sin(f, t) + 0.25 * sin(2 * f, t) + 0.1 * sin(3 * f, t) + 0.05 * sin(4 * f, t));
            case PianoSettingActivity.typePiano2:
                return Math.exp(-t / 1.0) * (0.5 * sin(f, t) + 0.2 * sin(2 * f, t) + 0.2 * sin(3 * f, t) + 0.1 * sin(5 * f, t));
            case PianoSettingActivity.typeVibraphone:
                // The middle factor is a 6 Hz tremolo that swings the level between 0.7 and 1.
                return Math.exp(-t / 1.2) * (1 - 0.3 * (0.5 + 0.5 * sin(6, t))) * (0.8 * sin(f, t) + 0.2 * sin(4 * f, t));
            default:
                return sin(f, t);
        }
    }

    private static double sin(double f, double t) {
        return Math.sin(2 * Math.PI * f * t);
    }

    /** Karplus-Strong plucked string. */
    private static void pluck(double[] out, double f) {
        // One ring period in samples. Key 0 (261.63 Hz) gives round(168.6) = 169.
        int period = Math.max(2, (int) Math.round(SAMPLE_RATE / f));
        double[] ring = new double[period];
        // Seeded with the period, so a given key always gets the same noise burst.
        Random random = new Random(period);
        for (int i = 0; i < period; i++) ring[i] = random.nextDouble() * 2 - 1;
        for (int i = 0; i < out.length; i++) {
            int p = i % period;
            out[i] = ring[p];
            // Each pass takes 0.996 of the average of two neighbours, so high partials die first
            // and the note fades.
            ring[p] = 0.498 * (ring[p] + ring[(p + 1) % period]);
        }
    }
}

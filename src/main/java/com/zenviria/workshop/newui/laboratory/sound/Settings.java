/*
 * Process-wide mutable equalizer state in static fields that all code shares. reverbPreset and
 * bassStrength start at -1, and equalizerModel starts null.
 */
package com.zenviria.workshop.newui.laboratory.sound;

/**
 * Shared static equalizer state.
 */
public class Settings {

    public static int presetPos = 0;
    public static short reverbPreset = -1;
    public static short bassStrength = -1;
    public static int[] seekbarpos = new int[5];
    public static boolean isEqualizerEnabled = true;
    public static boolean isEqualizerReloaded = true;
    public static EqualizerModel equalizerModel;
    public static boolean isEditing = false;
    public static double ratio = 1.0;
}

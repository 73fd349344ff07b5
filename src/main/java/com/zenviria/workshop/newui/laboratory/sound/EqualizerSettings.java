/*
 * Mutable equalizer state holder; the constructor allocates the five-element, zero-filled
 * seekbarpos array.
 */
package com.zenviria.workshop.newui.laboratory.sound;

/**
 * Equalizer settings
 */
public class EqualizerSettings {

    public short bassStrength;
    public int presetPos;
    public int[] seekbarpos;
    public short reverbPreset;

    public EqualizerSettings() {
        this.seekbarpos = new int[5];
    }
}

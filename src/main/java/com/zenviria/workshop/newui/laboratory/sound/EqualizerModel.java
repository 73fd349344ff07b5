package com.zenviria.workshop.newui.laboratory.sound;

/**
 * The equalizer state that Settings.equalizerModel holds; nothing reads its members yet.
 */
public class EqualizerModel {
}

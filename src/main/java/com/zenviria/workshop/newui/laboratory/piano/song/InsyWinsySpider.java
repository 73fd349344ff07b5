/*
 * Holds this song's melody as one shared constant, parsed by Melody.fromString from a key and
 * space-separated note tokens.
 */
package com.zenviria.workshop.newui.laboratory.piano.song;

import com.zenviria.workshop.newui.laboratory.piano.Melody;

public class InsyWinsySpider {
    public static final Melody melody =
            Melody.fromString("insy_winsy_spider", "G1 C2 C2 C2 D2 E2 E2 E2 D2 C2 D2 E2 C2 E2 E2 F2 G2 G2 F2 E2 F2 G2 E2 C2 C2 D2 E2 E2 D2 C2 D2 E2 C2 G1 G1 C2 C2 C2 D2 E2 E2 E2 D2 C2 D2 E2 C2");
}

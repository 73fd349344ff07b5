/*
 * Provides the song as a single static Melody, built once from its key and its space-separated
 * note names.
 */
package com.zenviria.workshop.newui.laboratory.piano.song;

import com.zenviria.workshop.newui.laboratory.piano.Melody;

public class TwinkleTwinkleLittleStar {
    public static final Melody melody =
            Melody.fromString("twinkle_twinkle_little_star", "C C G G A A G F F E E D D C G G F F E E D G G F F E E D C C G G A A G F F E E D D C");
}

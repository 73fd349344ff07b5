/*
 * Defines a named melody as one constant, built by Melody.fromString from space-separated note
 * tokens.
 */
package com.zenviria.workshop.newui.laboratory.piano.song;

import com.zenviria.workshop.newui.laboratory.piano.Melody;

public class ImALittleTeapot {
    public static final Melody melody =
            Melody.fromString("im_a_little_teapot", "C D E F G C2 A C2 G F F F E E D D D C C D E F G C2 A C2 G C2 A G G F E D C ");
}

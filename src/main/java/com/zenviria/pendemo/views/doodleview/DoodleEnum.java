/*
 * Wraps the input mode enum that DoodleView reads when it builds the paint for each new stroke.
 */
package com.zenviria.pendemo.views.doodleview;

/**
 * Modes of DoodleView.
 */
public class DoodleEnum {

    /** DRAW paints with the pen; ERASE clears strokes and leaves the background. */
    public enum InputMode {
        DRAW, ERASE
    }
}

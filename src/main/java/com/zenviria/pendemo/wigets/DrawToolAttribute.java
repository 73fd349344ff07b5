/*
 * Mutable holder for one pen's settings, plus the four type codes DoodleView switches on. copy
 * gives an independent instance, so a change to one holder does not reach another.
 */
package com.zenviria.pendemo.wigets;

/**
 * One pen: its type (TYPE_*), colour, stroke width in px and alpha (0-255).
 */
public class DrawToolAttribute {
    /**
     * The type codes start at 1 because DrawToolsPicker uses them as its radio button ids, which
     * are i + 1.
     */
    public static final int TYPE_PEN = 1;
    public static final int TYPE_SQUARE = 2;
    public static final int TYPE_BRUSH = 3;
    public static final int TYPE_HIGHLIGHTER = 4;

    public int type;
    public int color;
    public float width;
    public int alpha;

    public DrawToolAttribute(int type, int color, float width, int alpha) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.alpha = alpha;
    }

    public DrawToolAttribute copy() {
        return new DrawToolAttribute(type, color, width, alpha);
    }
}

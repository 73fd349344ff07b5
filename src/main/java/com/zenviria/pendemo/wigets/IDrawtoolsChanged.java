/*
 * Listener contract for pen changes. Every pen passed in is a fresh copy, so a listener may keep
 * or change it without touching the picker's state. DrawToolsPicker reports one attribute per
 * change, so the array holds a single entry.
 */
package com.zenviria.pendemo.wigets;

/**
 * Listener of DrawToolsPicker.
 */
public interface IDrawtoolsChanged {

    /** Which parts of the pen a change touched. */
    enum AttType {
        TYPE, COLOR, WIDTH, ALPHA
    }

    /**
     * @param newToolAtt  the pen after the change
     * @param drawToolAtt the pen before it
     * @param attType     the parts that differ
     */
    void onDrawToolChanged(DrawToolAttribute newToolAtt, DrawToolAttribute drawToolAtt, AttType[] attType);

    /** Called once with the picker's pen when the listener is added. */
    void drawToolInit(DrawToolAttribute newToolAtt);
}

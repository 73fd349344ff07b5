/*
 * Base of the wave shapes that WaveFormGenerator samples once per output frame through getValue: a
 * subclass maps a phase in 0 to 1 to a level in -1 to 1, and some use center to shape it.
 */
package com.zenviria.workshop.newui.home.hz.digitalgenerator;

import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/**
 * One wave shape: the value, -1 to 1, at a point of the period (phase 0 to 1). center is a
 * percentage of the period whose meaning each shape gives (pulse: duty, triangle: where the peak
 * sits); 50 is the plain shape.
 */
public abstract class WaveFormDigitalGenerator {

    protected int center = 50;

    /** Made for the generator that will sample it (it is handed on with setDigitalGenerator). */
    public WaveFormDigitalGenerator(WaveFormGenerator waveFormGenerator) {
    }

    public void setParam(int center) {
        this.center = center;
    }

    public abstract double getValue(double phase);
}

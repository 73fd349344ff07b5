/*
 * Sawtooth shape for WaveFormGenerator, linear in phase: phase 0 gives -1, 0.5 gives 0 and just
 * under 1 nearly 1, and center is ignored.
 */
package com.zenviria.workshop.newui.home.hz.digitalgenerator;

import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/** Sawtooth: rises evenly from -1 to 1 over the period, then drops back. */
public class WaveFormDigitalGeneratorSaw extends WaveFormDigitalGenerator {

    public WaveFormDigitalGeneratorSaw(WaveFormGenerator waveFormGenerator) {
        super(waveFormGenerator);
    }

    @Override
    public double getValue(double phase) {
        return 2 * phase - 1;
    }
}

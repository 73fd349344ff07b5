/*
 * Sine shape for WaveFormGenerator, one full cycle per unit of phase: phase 0.25 gives 1 and 0.75
 * gives -1, and center is ignored.
 */
package com.zenviria.workshop.newui.home.hz.digitalgenerator;

import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/** Sine wave. */
public class WaveFormDigitalGeneratorHarmonic extends WaveFormDigitalGenerator {

    public WaveFormDigitalGeneratorHarmonic(WaveFormGenerator waveFormGenerator) {
        super(waveFormGenerator);
    }

    @Override
    public double getValue(double phase) {
        return Math.sin(2 * Math.PI * phase);
    }
}

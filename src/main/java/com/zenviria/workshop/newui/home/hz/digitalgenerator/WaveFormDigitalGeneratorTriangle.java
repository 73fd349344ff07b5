/*
 * Triangle shape for WaveFormGenerator, lopsided whenever center is not 50.
 */
package com.zenviria.workshop.newui.home.hz.digitalgenerator;

import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/** Triangle: rises from -1 to the peak at center percent of the period, then falls back to -1. */
public class WaveFormDigitalGeneratorTriangle extends WaveFormDigitalGenerator {

    public WaveFormDigitalGeneratorTriangle(WaveFormGenerator waveFormGenerator) {
        super(waveFormGenerator);
    }

    @Override
    public double getValue(double phase) {
        double peak = center / 100.0;
        if (phase < peak) {
            // With center 25 the rise is steep: phase 0.125 gives -1 + 2 * 0.125 / 0.25 = 0, and
            // phase 0.625 on the fall also gives 0.
            return -1 + 2 * phase / peak;
        }
        return 1 - 2 * (phase - peak) / (1 - peak);
    }
}

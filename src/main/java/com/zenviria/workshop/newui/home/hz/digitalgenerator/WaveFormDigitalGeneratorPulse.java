/*
 * Pulse shape for WaveFormGenerator with only two levels: with center 25, phases 0 to 0.25 give 1
 * and phases 0.25 to 1 give -1.
 */
package com.zenviria.workshop.newui.home.hz.digitalgenerator;

import com.zenviria.workshop.newui.home.hz.ui.WaveFormGenerator;

/** Pulse (square at 50): high for the first center percent of the period, low for the rest. */
public class WaveFormDigitalGeneratorPulse extends WaveFormDigitalGenerator {

    public WaveFormDigitalGeneratorPulse(WaveFormGenerator waveFormGenerator) {
        super(waveFormGenerator);
    }

    @Override
    public double getValue(double phase) {
        return phase < center / 100.0 ? 1 : -1;
    }
}

/*
 * Exercises WaveFormGenerator directly at 48000 samples a second. A digital generator object picks
 * the wave shape, setParam and init supply frequency and volume, and getDigitalData returns the
 * next chunk of 16-bit samples. Shapes are checked by reading exactly one period and scaling it to
 * the range -1..1. Channel placement and the null results for a missing shape or a zero frequency
 * are covered separately.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGenerator;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorHarmonic;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorPulse;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorSaw;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorTriangle;

import org.junit.Test;

public class WaveFormGeneratorTest {

    private static WaveFormGenerator generator(int frequency, int volume) {
        WaveFormGenerator generator = new WaveFormGenerator(48000);
        // Volume 100 gives full scale and 50 gives half, as the sine test measures.
        generator.setParam(frequency, volume, true, false, false);
        return generator;
    }

    @Test
    public void sineOf1kHzCrossesZero2000TimesASecondAtFullVolume() {
        WaveFormGenerator generator = generator(1000, 100);
        generator.setDigitalGenerator(new WaveFormDigitalGeneratorHarmonic(generator));
        generator.init(1000);
        // One second, taken in chunks as the player does: the phase runs on between chunks.
        short[] second = new short[48000];
        // 48000 / 1920 = 25 chunks fill the second exactly; the phase must carry across each join,
        // or crossings would be lost or doubled there.
        for (int at = 0; at < second.length; at += 1920) {
            short[] chunk = generator.getDigitalData(1920);
            assertEquals(chunk.length, generator.getSamples());
            System.arraycopy(chunk, 0, second, at, chunk.length);
        }
        int crossings = 0;
        int max = 0;
        for (int i = 1; i < second.length; i++) {
            // A crossing is a change of sign; 1 kHz at 48 kHz is 48 samples per period with two
            // crossings each, so 2000 in a second, give or take 1.
            if ((second[i - 1] < 0) != (second[i] < 0)) {
                crossings++;
            }
            max = Math.max(max, second[i]);
        }
        assertEquals(2000, crossings, 1);
        assertEquals(Short.MAX_VALUE, max, 20);

        // Half volume should peak near 32767 / 2 = 16383 over 480 samples, which is ten periods.
        generator.updateVolume(50);
        int halfMax = 0;
        for (short s : generator.getDigitalData(480)) {
            halfMax = Math.max(halfMax, s);
        }
        assertEquals(Short.MAX_VALUE / 2, halfMax, 20);
    }

    /** One period of 100 samples (480 Hz at 48 kHz), scaled to -1..1. */
    private static double[] period(WaveFormDigitalGenerator kind, WaveFormGenerator generator, int center) {
        // At 480 Hz one period is 48000 / 480 = 100 samples; each call reads exactly one period,
        // so the next shape starts from the same phase, which the index-0 checks rely on.
        kind.setParam(center);
        generator.setDigitalGenerator(kind);
        short[] data = generator.getDigitalData(100);
        double[] values = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            values[i] = data[i] / (double) Short.MAX_VALUE;
        }
        return values;
    }

    @Test
    public void eachKindHasItsShape() {
        WaveFormGenerator generator = generator(480, 100);

        // Center 25 gives 25 high samples out of 100, each at full scale, starting high and ending
        // low.
        double[] pulse = period(new WaveFormDigitalGeneratorPulse(generator), generator, 25);
        int high = 0;
        for (double v : pulse) {
            assertEquals(1, Math.abs(v), 1e-3);
            if (v > 0) {
                high++;
            }
        }
        assertEquals(25, high);
        assertTrue(pulse[0] > 0 && pulse[99] < 0);

        double[] saw = period(new WaveFormDigitalGeneratorSaw(generator), generator, 50);
        for (int i = 1; i < saw.length; i++) {
            // The saw rises from -1 by 2 / 100 = 0.02 per sample.
            assertEquals(0.02, saw[i] - saw[i - 1], 1e-3);
        }
        assertEquals(-1, saw[0], 1e-3);

        double[] triangle = period(new WaveFormDigitalGeneratorTriangle(generator), generator, 50);
        assertEquals(-1, triangle[0], 1e-3);
        assertEquals(1, triangle[50], 1e-3);
        assertEquals(0, triangle[25], 1e-3);
        assertEquals(0, triangle[75], 1e-3);
    }

    @Test
    public void stereoPutsTheWaveOnTheChosenChannel() {
        WaveFormGenerator generator = new WaveFormGenerator(48000);
        generator.setParam(480, 100, false, true, false);
        generator.setDigitalGenerator(new WaveFormDigitalGeneratorPulse(generator));
        short[] data = generator.getDigitalData(200);
        assertEquals(200, data.length);
        // With the second flag set, the 200 values hold full scale at index 0 and 0 at index 1.
        assertEquals(Short.MAX_VALUE, data[0]);
        assertEquals(0, data[1]);
    }

    @Test
    public void noDataWithoutAShapeOrAFrequency() {
        WaveFormGenerator generator = generator(1000, 100);
        // Before any digital generator is set, getDigitalData returns null, and init(0) also
        // leaves it returning null.
        assertNull(generator.getDigitalData(100));
        generator.setDigitalGenerator(new WaveFormDigitalGeneratorHarmonic(generator));
        generator.init(0);
        assertNull(generator.getDigitalData(100));
    }
}

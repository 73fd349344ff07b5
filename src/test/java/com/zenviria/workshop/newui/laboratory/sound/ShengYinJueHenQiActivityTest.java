/*
 * Runs the equaliser screen against shadowed audio effects and checks that bands, presets, bass
 * boost and reverb reach the effects and return on the next launch. DeviceEqualizer acts like a
 * device's equaliser: it answers parameter queries with a fixed level range, five centre
 * frequencies and two presets, and turns a preset choice into band levels. The screen keeps its
 * effects and slider positions in static Settings fields, so freshProcess clears them before each
 * test and again mid-test to act like a restarted process. NoEqualizer makes construction fail.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/** Equaliser (changyong 4): bands, presets, bass boost and reverb on the output mix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShengYinJueHenQiActivityTest.DeviceEqualizer.class)
public class ShengYinJueHenQiActivityTest {

    /** An equaliser as a device has one: ±15 dB, five bands, two presets that set the levels. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * These are in millihertz: 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14 kHz. The screen shows
         * them as "230 Hz" and "14.0 kHz".
         */
        static final int[] CENTER_MILLI_HZ = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};
        /**
         * Each row holds one preset's five band levels in millibels. In row 1, band 2 is -100,
         * shown as -1.0 dB.
         */
        static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}};

        private static ByteBuffer bytes(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // A key holds the parameter id as its first int and, for per-band or per-preset
            // queries, an index as its second. duplicate() leaves the caller's buffer position
            // alone, and a key shorter than 8 bytes uses index 0.
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            int arg = k.remaining() >= 8 ? k.getInt(4) : 0;
            switch (k.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The range is -1500 to 1500 millibels, which is ±15 dB. The band sliders are
                    // offset by it, so progress 1500 means 0 dB.
                    return Optional.of((ByteBuffer) bytes(4).putShort((short) -1500).putShort((short) 1500).flip());
                case Equalizer.PARAM_BAND_LEVEL:
                    return Optional.of((ByteBuffer) bytes(2).putShort((short) 0).flip());
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of((ByteBuffer) bytes(4).putInt(CENTER_MILLI_HZ[arg]).flip());
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return Optional.of((ByteBuffer) bytes(2).putShort((short) 2).flip());
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // Names are NUL-terminated ISO-8859-1 bytes.
                    return Optional.of(ByteBuffer.wrap((arg == 0 ? "Normal\0" : "Rock\0").getBytes(StandardCharsets.ISO_8859_1)));
                default:
                    return super.getDefaultParameter(key);
            }
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Setting the current preset first stores that preset's five band levels through the
            // base shadow. Each uses an 8-byte key of id and band and a 2-byte level, so later
            // band reads return the preset's values. The call itself is then stored too.
            if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
                for (int band = 0; band < 5; band++) {
                    super.native_setParameter(8, bytes(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
                            2, bytes(2).putShort(PRESET_LEVELS[preset][band]).array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** A device without the effects: making one fails. */
    @Implements(Equalizer.class)
    public static class NoEqualizer extends ShadowEqualizer {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("Effect library not loaded");
        }
    }

    private ActivityController<ShengYinJueHenQiActivity> controller;
    private ShengYinJueHenQiActivity activity;

    /** A new process: nothing loaded, no effects running. */
    @Before
    public void freshProcess() {
        Settings.equalizerModel = null;
        Settings.isEqualizerReloaded = true;
        Settings.isEqualizerEnabled = true;
        Settings.presetPos = 0;
        // After this reset the screen has no live model, so values seen after the mid-test
        // relaunch must be restored from somewhere other than these fields.
        Settings.bassStrength = -1;
        Settings.reverbPreset = -1;
        Settings.seekbarpos = new int[5];
    }

    private void open() {
        controller = Robolectric.buildActivity(ShengYinJueHenQiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShengYinJueHenQiActivity.class)).setup();
        activity = controller.get();
    }

    private View band(int band) {
        return ((LinearLayout) activity.findViewById(R.id.eq_bands)).getChildAt(band);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // A Spinner delivers its selection callback through a posted message, so the looper is
        // drained before any check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bandsBassAndReverbShapeTheSoundAndAreKeptForTheNextLaunch() {
        open();
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.eq_bands)).getChildCount());
        assertEquals("230 Hz", text(band(1), R.id.eq_band_freq));
        assertEquals("14.0 kHz", text(band(4), R.id.eq_band_freq));

        ((SeekBar) band(1).findViewById(R.id.eq_band_seek)).setProgress(1500 + 600);
        ((SeekBar) activity.findViewById(R.id.eq_bass_seek)).setProgress(500);
        select(R.id.eq_reverb_spinner, 5);
        // Band progress 2100 minus the 1500 offset is 600 millibels, shown as +6.0 dB. Bass
        // progress 500 reads as 50%, and reverb position 5 maps straight to preset 5.
        assertEquals("+6.0 dB", text(band(1), R.id.eq_band_value));
        assertEquals("50%", text(activity.getWindow().getDecorView(), R.id.eq_bass_value));
        EqualizerModel model = Settings.equalizerModel;
        assertEquals(600, model.equalizer.getBandLevel((short) 1));
        assertEquals(500, model.bassBoost.getRoundedStrength());
        assertEquals(5, model.presetReverb.getPreset());
        assertTrue(model.equalizer.getEnabled() && model.bassBoost.getEnabled() && model.presetReverb.getEnabled());
        controller.pause().stop().destroy();

        // Destroying the screen and clearing the statics act like a new process. The reopened
        // screen must rebuild the sliders and effects with the same values.
        freshProcess();
        open();
        assertEquals(1500 + 600, ((SeekBar) band(1).findViewById(R.id.eq_band_seek)).getProgress());
        assertEquals(500, ((SeekBar) activity.findViewById(R.id.eq_bass_seek)).getProgress());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.eq_reverb_spinner)).getSelectedItemPosition());
        assertEquals(600, Settings.equalizerModel.equalizer.getBandLevel((short) 1));
        assertEquals(500, Settings.equalizerModel.bassBoost.getRoundedStrength());
        assertEquals(5, Settings.equalizerModel.presetReverb.getPreset());
    }

    @Test
    public void presetSetsTheBandsAndMovingABandMakesItCustomAgain() {
        open();
        Spinner presets = activity.findViewById(R.id.eq_preset_spinner);
        assertEquals("自定义", presets.getItemAtPosition(0));
        // Position 0 is the custom entry, so device preset i sits at position i + 1. Position 2 is
        // therefore "Rock", preset 1.
        assertEquals("Rock", presets.getItemAtPosition(2));

        select(R.id.eq_preset_spinner, 2);
        assertEquals(1, Settings.equalizerModel.equalizer.getCurrentPreset());
        assertEquals("-1.0 dB", text(band(2), R.id.eq_band_value));
        // Preset 1 gives band 2 a level of -100, which is slider progress 1400.
        assertEquals(1500 - 100, ((SeekBar) band(2).findViewById(R.id.eq_band_seek)).getProgress());

        ((SeekBar) band(0).findViewById(R.id.eq_band_seek)).setProgress(1500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Moving band 0 to 0 dB drops the spinner back to custom. The other bands keep the Rock
        // levels, as band 2's -100 shows.
        assertEquals(0, presets.getSelectedItemPosition());
        assertEquals(0, Settings.equalizerModel.equalizer.getBandLevel((short) 0));
        assertEquals(-100, Settings.equalizerModel.equalizer.getBandLevel((short) 2));

        ((SwitchCompat) activity.findViewById(R.id.eq_switch)).setChecked(false);
        EqualizerModel model = Settings.equalizerModel;
        // The switch turns off all three effects together.
        assertFalse(model.equalizer.getEnabled() || model.bassBoost.getEnabled() || model.presetReverb.getEnabled());
    }

    @Test
    @Config(shadows = NoEqualizer.class)
    public void aDeviceWithoutEffectsIsToldSo() {
        open();
        // Making the effect fails, so the screen shows the unsupported note, hides the controls
        // and leaves no model.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eq_unsupported).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.eq_controls).getVisibility());
        assertNull(Settings.equalizerModel);
    }
}

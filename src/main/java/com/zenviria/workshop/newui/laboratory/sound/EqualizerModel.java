/*
 * Wraps the three audio effects attached to one session and keeps them in step with the static
 * values in Settings. apply pushes Settings onto the effects. usePreset pulls a preset's band
 * levels back into Settings.seekbarpos, so the stored slider positions match what the equaliser
 * plays.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

/**
 * The running sound effects that Settings.equalizerModel holds: equaliser, bass boost and reverb
 * preset on one audio session (0 is the output mix, all sound). Kept there, they go on shaping the
 * sound after the screen closes.
 */
public class EqualizerModel {

    public final Equalizer equalizer;
    public final BassBoost bassBoost;
    public final PresetReverb presetReverb;

    /** Throws RuntimeException where the device lacks one of the effects. */
    public EqualizerModel(int audioSession) {
        equalizer = new Equalizer(0, audioSession);
        BassBoost bass = null;
        // If a later effect fails, the ones already created are released before rethrowing, so no
        // effect stays held.
        try {
            bass = new BassBoost(0, audioSession);
            presetReverb = new PresetReverb(0, audioSession);
        } catch (RuntimeException e) {
            equalizer.release();
            if (bass != null) bass.release();
            throw e;
        }
        bassBoost = bass;
    }

    /** Number of bands the screen shows: the device's, at most the five of Settings.seekbarpos. */
    public int getBands() {
        return Math.min(equalizer.getNumberOfBands(), Settings.seekbarpos.length);
    }

    /** Puts the values of Settings on the effects; a preset's band levels go into Settings. */
    public void apply() {
        setEnabled(Settings.isEqualizerEnabled);
        // A preset wins over the stored band levels; a negative bass strength or reverb preset
        // below leaves that effect as it is.
        if (Settings.presetPos > 0) {
            usePreset(Settings.presetPos);
        } else {
            for (short band = 0; band < getBands(); band++) {
                equalizer.setBandLevel(band, (short) Settings.seekbarpos[band]);
            }
        }
        if (Settings.bassStrength >= 0) bassBoost.setStrength(Settings.bassStrength);
        if (Settings.reverbPreset >= 0) presetReverb.setPreset(Settings.reverbPreset);
    }

    /** presetPos counts from 1 (0 is the user's own levels). */
    public void usePreset(int presetPos) {
        // For example, presetPos 3 selects equaliser preset 2.
        equalizer.usePreset((short) (presetPos - 1));
        // Only the first getBands() bands are copied, which fits within the length of seekbarpos.
        for (short band = 0; band < getBands(); band++) {
            Settings.seekbarpos[band] = equalizer.getBandLevel(band);
        }
    }

    /**
     * All three effects are switched on or off together.
     */
    public void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        bassBoost.setEnabled(enabled);
        presetReverb.setEnabled(enabled);
    }
}

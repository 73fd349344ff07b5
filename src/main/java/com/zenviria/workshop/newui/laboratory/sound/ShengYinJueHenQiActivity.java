/*
 * Shows the equaliser screen and keeps the audio effects, the static Settings values and the saved
 * preferences in step. onCreate first copies the saved values into Settings with loadSettings,
 * then reuses or creates the shared EqualizerModel. Only with a model does it build the controls.
 * Every control listener writes both to Settings and to the matching effect on the model. onPause
 * writes Settings back to preferences as JSON plus an enabled flag, so a later process can restore
 * them through loadSettings.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 声音均衡器: band levels, equaliser presets, bass boost and a reverb preset on the output mix
 * (audio session 0). The values live in Settings and are kept in preferences as EqualizerSettings.
 */
public class ShengYinJueHenQiActivity extends BaseTooBarUIActivity {

    /**
     * Preference key for the EqualizerSettings JSON that onPause writes and loadSettings reads
     * back.
     */
    static final String SP_SETTINGS = "equalizer_settings";
    static final String SP_ENABLED = "equalizer_enabled";

    /**
     * Stays null when the model could not be created; onPause uses that to skip saving.
     */
    private EqualizerModel model;
    /**
     * Lower end of the band level range. Each band slider runs from 0 to max minus min, so a
     * slider's progress plus minLevel is the band level.
     */
    private short minLevel;
    /**
     * Indexed by band number and filled in initViews; showBandLevels and the slider listeners
     * reach each band's views through these arrays.
     */
    private final SeekBar[] bandSeeks = new SeekBar[5];
    private final TextView[] bandValues = new TextView[5];
    /** True while the screen itself moves the band sliders. */
    private boolean syncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheng_yin_jue_hen_qi_layout);
        needToolbar(getString(R.string.shengyingjuhenqi));
        // Runs before the model is touched, so the restored Settings values are in place before
        // the controls read them.
        loadSettings();
        // Any RuntimeException while creating or applying the model switches to the unsupported
        // panel and returns before model is set. Nothing is built, and onPause then saves nothing.
        try {
            // The model is kept in Settings so later openings of the screen reuse it; only the
            // first opening creates and applies it.
            if (Settings.equalizerModel == null) {
                Settings.equalizerModel = new EqualizerModel(0);
                Settings.equalizerModel.apply();
            }
        } catch (RuntimeException e) {
            findViewById(R.id.eq_unsupported).setVisibility(View.VISIBLE);
            findViewById(R.id.eq_controls).setVisibility(View.GONE);
            return;
        }
        model = Settings.equalizerModel;
        initViews();
    }

    /** Once a process: the saved values into Settings. */
    private void loadSettings() {
        // Clearing the flag makes every later call return here, so preferences are read once until
        // something sets the flag again.
        if (!Settings.isEqualizerReloaded) return;
        Settings.isEqualizerReloaded = false;
        // With no saved value the equaliser counts as enabled.
        Settings.isEqualizerEnabled = SPUtils.getBoolean(SPUtils.SP_FILE_NAME, SP_ENABLED, true);
        String json = SPUtils.getString(SPUtils.SP_FILE_NAME, SP_SETTINGS, "");
        // An empty string means nothing has been saved yet, and the defaults already in Settings
        // stay.
        if (json.isEmpty()) return;
        EqualizerSettings saved = new Gson().fromJson(json, EqualizerSettings.class);
        Settings.bassStrength = saved.bassStrength;
        Settings.presetPos = saved.presetPos;
        Settings.reverbPreset = saved.reverbPreset;
        // Copies only as many levels as both arrays hold, so a saved array of another length can't
        // overrun Settings.seekbarpos.
        System.arraycopy(saved.seekbarpos, 0, Settings.seekbarpos, 0,
                Math.min(saved.seekbarpos.length, Settings.seekbarpos.length));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (model == null) return;
        EqualizerSettings settings = new EqualizerSettings();
        settings.bassStrength = Settings.bassStrength;
        settings.presetPos = Settings.presetPos;
        settings.reverbPreset = Settings.reverbPreset;
        // The clone gives the saved object its own array instead of sharing the one in Settings.
        settings.seekbarpos = Settings.seekbarpos.clone();
        SPUtils.saveValue(SPUtils.SP_FILE_NAME, SP_SETTINGS, JsonUtils.toJson(settings));
        SPUtils.saveValue(SPUtils.SP_FILE_NAME, SP_ENABLED, Settings.isEqualizerEnabled);
    }

    private void initViews() {
        SwitchCompat enable = findViewById(R.id.eq_switch);
        enable.setChecked(Settings.isEqualizerEnabled);
        enable.setOnCheckedChangeListener((button, on) -> {
            Settings.isEqualizerEnabled = on;
            model.setEnabled(on);
        });

        Spinner presets = findViewById(R.id.eq_preset_spinner);
        List<String> names = new ArrayList<>();
        // Spinner position 0 is the custom entry, and positions 1 on hold the equaliser's presets
        // in their own order.
        names.add(getString(R.string.eq_custom));
        for (short i = 0; i < model.equalizer.getNumberOfPresets(); i++) {
            names.add(model.equalizer.getPresetName(i));
        }
        presets.setAdapter(spinnerAdapter(names));
        presets.setSelection(Settings.presetPos);
        presets.setOnItemSelectedListener(new ItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also reports its selection after setSelection and on first layout, so
                // re-reports of the stored position are ignored. This also keeps the restored
                // preset from being applied again on opening.
                if (position == Settings.presetPos) return;
                Settings.presetPos = position;
                // Choosing custom applies nothing, and the bands keep their current levels.
                if (position > 0) {
                    model.usePreset(position);
                    showBandLevels();
                }
            }
        });

        minLevel = model.equalizer.getBandLevelRange()[0];
        int maxLevel = model.equalizer.getBandLevelRange()[1];
        LinearLayout bands = findViewById(R.id.eq_bands);
        for (short band = 0; band < model.getBands(); band++) {
            View row = getLayoutInflater().inflate(R.layout.eq_band_item, bands, false);
            // Centre frequencies come in milliHertz: 1_000_000 shows as "1.0 kHz", and 60_000 as
            // "60 Hz".
            int milliHz = model.equalizer.getCenterFreq(band);
            ((TextView) row.findViewById(R.id.eq_band_freq)).setText(milliHz >= 1_000_000
                    ? String.format(Locale.US, "%.1f kHz", milliHz / 1_000_000f)
                    : String.format(Locale.US, "%d Hz", milliHz / 1000));
            bandValues[band] = row.findViewById(R.id.eq_band_value);
            bandSeeks[band] = row.findViewById(R.id.eq_band_seek);
            bandSeeks[band].setMax(maxLevel - minLevel);
            // Copied to a final local so the listener can capture it.
            final short b = band;
            bandSeeks[band].setOnSeekBarChangeListener(new SeekChange() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 maps to minLevel, and levels are shown divided by 100, so a level
                    // of 300 reads "+3.0 dB".
                    short level = (short) (progress + minLevel);
                    bandValues[b].setText(String.format(Locale.US, "%+.1f dB", level / 100f));
                    // While showBandLevels moves the sliders only the label changes. Nothing is
                    // written to the equaliser or Settings, and the preset is not switched to
                    // custom.
                    if (syncing) return;
                    model.equalizer.setBandLevel(b, level);
                    Settings.seekbarpos[b] = level;
                    // Moving a band marks the settings as custom. Since presetPos is already 0
                    // when the spinner reports the change, the spinner listener returns without
                    // applying anything.
                    if (Settings.presetPos != 0) {
                        Settings.presetPos = 0;
                        presets.setSelection(0);
                    }
                }
            });
            bands.addView(row);
        }
        showBandLevels();

        TextView bassValue = findViewById(R.id.eq_bass_value);
        SeekBar bass = findViewById(R.id.eq_bass_seek);
        bass.setOnSeekBarChangeListener(new SeekChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows progress divided by 10 as a percentage, so 1000 reads 100%.
                bassValue.setText(String.format(Locale.US, "%d%%", progress / 10));
                Settings.bassStrength = (short) progress;
                model.bassBoost.setStrength((short) progress);
            }
        });
        // Negative stored strengths start the slider at 0. If the progress is unchanged,
        // setProgress does not call the listener, so the next line sets the label itself.
        bass.setProgress(Math.max(0, (int) Settings.bassStrength));
        bassValue.setText(String.format(Locale.US, "%d%%", bass.getProgress() / 10));

        Spinner reverb = findViewById(R.id.eq_reverb_spinner);
        String[] reverbNames = getResources().getStringArray(R.array.eq_reverb_presets);
        reverb.setAdapter(spinnerAdapter(Arrays.asList(reverbNames)));
        reverb.setSelection(Math.max(0, (int) Settings.reverbPreset));
        reverb.setOnItemSelectedListener(new ItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the reverb preset number.
                Settings.reverbPreset = (short) position;
                model.presetReverb.setPreset((short) position);
            }
        });
    }

    /**
     * Moves every band slider to its value in Settings.seekbarpos with syncing set, so the
     * listeners only redraw labels.
     */
    private void showBandLevels() {
        syncing = true;
        for (int band = 0; band < model.getBands(); band++) {
            // The stored level minus minLevel turns it back into slider progress.
            bandSeeks[band].setProgress(Settings.seekbarpos[band] - minLevel);
            bandValues[band].setText(String.format(Locale.US, "%+.1f dB", Settings.seekbarpos[band] / 100f));
        }
        syncing = false;
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Empty touch callbacks, so each listener only has to implement onProgressChanged.
     */
    private abstract static class SeekChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Empty onNothingSelected, so each listener only has to implement onItemSelected.
     */
    private abstract static class ItemSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

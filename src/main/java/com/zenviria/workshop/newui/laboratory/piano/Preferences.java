/*
 * Reads the keyboard settings from two stores. Sound set and theme come through
 * SharedPreferencesUtils under SharedPreferenceConstants keys. The melody switch and song list
 * come from the default SharedPreferences, which is where a PreferenceFragmentCompat such as
 * SettingsFragment saves its values.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferenceConstants;
import com.zenviria.workshop.newui.home.hz.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard's settings: sound set and theme (chosen in PianoSettingActivity's dialogs), and the
 * melody settings of SettingsFragment.
 */
public class Preferences {

    public static final String KEY_MELODIES_ENABLED = "melodies_enabled";
    /**
     * These keys must equal the ones on the preference screen for its saved values to be read
     * here.
     */
    public static final String KEY_SELECTED_MELODIES = "selected_melodies";

    /** One of PianoSettingActivity's sound types; guitar when nothing is saved. */
    public static int selectedSoundSet(Context context) {
        return (int) SharedPreferencesUtils.get(context, SharedPreferenceConstants.PIANO_TYPE, PianoSettingActivity.typeGuitar);
    }

    /** One of PianoSettingActivity's themes; theme 1 when nothing is saved. */
    public static int selectedTheme(Context context) {
        return (int) SharedPreferencesUtils.get(context, SharedPreferenceConstants.THEME_TYPE, PianoSettingActivity.theme1);
    }

    /** When on, every key plays the next note of the selected songs. */
    public static boolean areMelodiesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MELODIES_ENABLED, false);
    }

    public static Set<String> selectedMelodies(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing saved, every song in default_selected_melodies counts as selected.
        Set<String> defaults = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.default_selected_melodies)));
        // The returned set belongs to SharedPreferences and should only be read, as
        // PianoMainActivity does with contains.
        return prefs.getStringSet(KEY_SELECTED_MELODIES, defaults);
    }
}

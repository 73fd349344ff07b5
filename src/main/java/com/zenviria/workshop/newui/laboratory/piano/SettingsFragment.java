/*
 * Builds the melody settings screen from new_root_preferences. Its values land in the default
 * SharedPreferences, where Preferences reads them.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zenviria.workshop.R;

/** The melody settings under the keyboard settings. */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.new_root_preferences, rootKey);
    }
}

/*
 * Holds the live PhononMutable that the screen edits in place, plus the lock and auto-play flags.
 * loadState and saveState move all three through preferences under fixed keys; saveState only
 * fills the editor, so the caller must commit it. sendToService puts the current bars and volume
 * settings into an intent for NoiseService and sets auto-play.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * What the noise screen edits: the Phonon, whether the equalizer is locked, and whether the noise
 * starts by itself (it does once it has been played here). Saved in and loaded from preferences.
 */
public class UIState {

    public interface LockListener {
        enum LockEvent {TOGGLE, BUSY}

        void onLockStateChange(LockEvent event);
    }

    private static final String KEY_PHONON = "phonon";
    private static final String KEY_LOCKED = "locked";
    private static final String KEY_AUTO_PLAY = "autoPlay";

    private final Context context;
    private final List<LockListener> lockListeners = new ArrayList<>();
    private PhononMutable phonon = new PhononMutable();
    private boolean locked;
    private boolean autoPlay;

    public UIState(Context context) {
        // Keeping the application context means this object never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public void loadState(SharedPreferences prefs) {
        PhononMutable loaded = new PhononMutable();
        // A missing or invalid saved Phonon keeps the current one.
        if (loaded.loadFromJSON(prefs.getString(KEY_PHONON, null))) {
            phonon = loaded;
        }
        locked = prefs.getBoolean(KEY_LOCKED, false);
        autoPlay = prefs.getBoolean(KEY_AUTO_PLAY, false);
    }

    public void saveState(SharedPreferences.Editor editor) {
        editor.putString(KEY_PHONON, phonon.toJSON());
        editor.putBoolean(KEY_LOCKED, locked);
        editor.putBoolean(KEY_AUTO_PLAY, autoPlay);
    }

    /** Starts the noise, or changes what is playing to the current Phonon. */
    public void sendToService() {
        Intent intent = new Intent(context, NoiseService.class);
        phonon.writeIntent(intent);
        // A foreground-service start, after which the service must call startForeground promptly;
        // NoiseService does so in onStartCommand.
        ContextCompat.startForegroundService(context, intent);
        autoPlay = true;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    /**
     * Returns the live object, not a copy: EqualizerView changes bars through it.
     */
    public PhononMutable getPhonon() {
        return phonon;
    }

    public boolean getLocked() {
        return locked;
    }

    public void addLockListener(LockListener listener) {
        // A listener already in the list is not added again.
        if (!lockListeners.contains(listener)) lockListeners.add(listener);
    }

    public void removeLockListener(LockListener listener) {
        lockListeners.remove(listener);
    }
}

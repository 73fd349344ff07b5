/*
 * Runs the on-screen keyboard. onCreate reads the theme, sound set and melody choices from
 * Preferences and sends each PianoView key press to onKeyPressed. In melody mode the pressed key
 * is replaced by the next note of the current song. play synthesises PCM once per key and starts a
 * new static AudioTrack for every press, so notes overlap; it keeps at most MAX_SOUNDING tracks
 * alive and releases the oldest first. onDestroy releases the tracks that remain.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.piano.song.ImALittleTeapot;
import com.zenviria.workshop.newui.laboratory.piano.song.InsyWinsySpider;
import com.zenviria.workshop.newui.laboratory.piano.song.TwinkleTwinkleLittleStar;
import com.zenviria.workshop.newui.laboratory.piano.song.WaltzingMatilda;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The keyboard: a key plays its note in the selected sound set and theme. With melodies on, every
 * key plays the next note of the selected songs instead, one song after another.
 */
public class PianoMainActivity extends BaseTooBarUIActivity {

    /**
     * Cap on live AudioTracks. The press that would exceed it releases the oldest track and cuts
     * that note short.
     */
    private static final int MAX_SOUNDING = 8;

    /**
     * PCM per key, made with the sound set read in onCreate; later presses of the same key reuse
     * it.
     */
    private final SparseArray<short[]> notes = new SparseArray<>();
    private final ArrayDeque<AudioTrack> sounding = new ArrayDeque<>();
    private final List<Melody> melodies = new ArrayList<>();
    private int soundSet;
    private boolean melodiesEnabled;
    /**
     * melodyIndex selects the song in melodies and melodyPosition the next note in it. Only
     * onKeyPressed moves them.
     */
    private int melodyIndex;
    private int melodyPosition;
    private TextView songView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano_main);
        needToolbar(getString(R.string.xunigangqingjianpan));
        songView = findViewById(R.id.piano_song);
        PianoView pianoView = findViewById(R.id.piano_view);
        pianoView.setTheme(Preferences.selectedTheme(this));
        pianoView.setOnKeyListener(this::onKeyPressed);
        soundSet = Preferences.selectedSoundSet(this);

        Set<String> selected = Preferences.selectedMelodies(this);
        // Songs are kept in this fixed order, filtered by the saved ids, so playback never follows
        // the order in which songs were selected.
        for (Melody melody : new Melody[]{TwinkleTwinkleLittleStar.melody, ImALittleTeapot.melody,
                InsyWinsySpider.melody, WaltzingMatilda.melody}) {
            if (selected.contains(melody.getId())) melodies.add(melody);
        }
        // Melody mode needs at least one song, so melodies.get in onKeyPressed and showSong always
        // finds an element.
        melodiesEnabled = Preferences.areMelodiesEnabled(this) && !melodies.isEmpty();
        songView.setVisibility(melodiesEnabled ? View.VISIBLE : View.GONE);
        showSong();
    }

    private void onKeyPressed(int key) {
        if (melodiesEnabled) {
            Melody melody = melodies.get(melodyIndex);
            key = melody.keyAt(melodyPosition++);
            // At the end of a song the position wraps to 0 and the next song starts. With two
            // songs, index 1 moves back to 0.
            if (melodyPosition == melody.length()) {
                melodyPosition = 0;
                melodyIndex = (melodyIndex + 1) % melodies.size();
            }
            showSong();
        }
        play(key);
    }

    private void showSong() {
        if (!melodiesEnabled) return;
        Melody melody = melodies.get(melodyIndex);
        String[] ids = getResources().getStringArray(R.array.default_selected_melodies);
        String[] names = getResources().getStringArray(R.array.melody_entries);
        // The display name is found by the id's position in default_selected_melodies. That array
        // and melody_entries must therefore list the songs in the same order.
        String name = names[java.util.Arrays.asList(ids).indexOf(melody.getId())];
        songView.setText(getString(R.string.piano_song_progress, name, melodyPosition, melody.length()));
    }

    private void play(int key) {
        short[] pcm = notes.get(key);
        if (pcm == null) {
            pcm = PianoSynth.note(soundSet, key);
            notes.put(key, pcm);
        }
        if (sounding.size() >= MAX_SOUNDING) {
            sounding.removeFirst().release();
        }
        // The buffer size is in bytes, two per 16-bit sample. In static mode the whole note is
        // written before play starts.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, PianoSynth.SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STATIC);
        // If the track could not be created, it is released and the press stays silent without
        // taking a slot in sounding.
        if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            track.release();
            return;
        }
        track.write(pcm, 0, pcm.length);
        track.play();
        sounding.addLast(track);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (AudioTrack track : sounding) track.release();
        sounding.clear();
    }
}

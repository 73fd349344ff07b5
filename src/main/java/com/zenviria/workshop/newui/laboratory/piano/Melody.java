/*
 * Turns a whitespace-separated string of note names into an array of semitone keys counted from
 * C4, then hands them out by position. PianoMainActivity walks a melody with length and keyAt,
 * from position 0 to length() - 1.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as a list of keys. Notes are written like "C", "Bb", "F#" with an optional octave
 * ("C2"); octave 1 is the keyboard's lower octave (C4 to B4), octave 2 the upper one. A key is
 * the number of semitones from C4.
 */
public class Melody {

    private static final int[] NOTE_OFFSETS = {9, 11, 0, 2, 4, 5, 7}; // A B C D E F G

    private final String id;
    private final int[] keys;

    private Melody(String id, int[] keys) {
        this.id = id;
        this.keys = keys;
    }

    public static Melody fromString(String id, String notes) {
        List<Integer> keys = new ArrayList<>();
        // Tokens are split on runs of whitespace after trimming. A blank string still gives one
        // empty token, and parseNote then throws on its first character.
        for (String token : notes.trim().split("\\s+")) {
            keys.add(parseNote(token));
        }
        int[] result = new int[keys.size()];
        for (int i = 0; i < result.length; i++) result[i] = keys.get(i);
        return new Melody(id, result);
    }

    private static int parseNote(String token) {
        char letter = Character.toUpperCase(token.charAt(0));
        if (letter < 'A' || letter > 'G') {
            throw new IllegalArgumentException("Not a note: " + token);
        }
        int key = NOTE_OFFSETS[letter - 'A'];
        int i = 1;
        // Only the second character can be an accidental, and only a lowercase b means flat. So a
        // lone "b" is the note B (11), while "Bb2" gives 11 - 1 + 12 = 22.
        if (i < token.length() && (token.charAt(i) == 'b' || token.charAt(i) == '#')) {
            key += token.charAt(i) == '#' ? 1 : -1;
            i++;
        }
        // Anything after the letter and accidental is parsed as the octave, and non-digits there
        // throw NumberFormatException. With no octave the note is in octave 1, so "F#" gives 5 + 1
        // = 6.
        int octave = i < token.length() ? Integer.parseInt(token.substring(i)) : 1;
        return key + (octave - 1) * 12;
    }

    public String getId() {
        return id;
    }

    public int length() {
        return keys.length;
    }

    public int keyAt(int position) {
        return keys[position];
    }
}

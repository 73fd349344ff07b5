/*
 * Drives the virtual piano: the settings screen stores the chosen voice and theme, and the
 * keyboard it starts plays generated notes through the shadowed AudioTrack. A listener registered
 * before each test and removed after it keeps the bytes of the last note written. lastFrequency()
 * counts rising zero crossings in those bytes to find the pitch. choose() sets an option through
 * its dialog, keyboard() starts the piano from the settings screen, and tap() presses a key by its
 * position as a fraction of the keyboard.
 */
package com.zenviria.workshop.newui.laboratory.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.piano.song.ImALittleTeapot;
import com.zenviria.workshop.newui.laboratory.sound.ShortPcmAudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/** The virtual piano (changyong 9): settings, then a keyboard of generated notes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortPcmAudioTrack.class)
public class PianoSettingActivityTest {

    /**
     * Each write replaces the previous one, so a check right after a tap sees that tap's note.
     */
    private final AtomicReference<byte[]> lastNote = new AtomicReference<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, data, format) -> lastNote.set(data);

    @Before
    public void listen() {
        // ShadowAudioTrack keeps its listeners statically, so this one is removed after each test.
        // Otherwise it would keep collecting later tests' audio.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the card's dialog, checks one radio button and confirms with tv_goto_door. Only the
     * latest dialog is used, so each choice must be confirmed before the next one starts.
     */
    private static void choose(android.app.Activity settings, int card, int radio) {
        settings.findViewById(card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.findViewById(R.id.tv_goto_door).performClick();
    }

    /** Taps the keyboard at a fraction of its width and height. */
    private static void tap(PianoMainActivity piano, float x, float y) {
        PianoView keys = piano.findViewById(R.id.piano_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and place make one tap. A y near the bottom reaches
        // only white keys; one near the top reaches black keys.
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * keys.getWidth(), y * keys.getHeight(), 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * keys.getWidth(), y * keys.getHeight(), 0));
    }

    /** Frequency of the last note written, from its rising zero crossings over one second. */
    private int lastFrequency() {
        // Decodes 16-bit little-endian PCM: the high byte keeps its sign and the low byte is
        // masked to stay unsigned.
        byte[] b = lastNote.get();
        int crossings = 0;
        // 44100 samples are one second at a 44100 Hz rate, so the crossing count is the frequency
        // in hertz; a 262 Hz tone crosses upward about 262 times. The note must be at least 88202
        // bytes long or the loop reads past its end.
        for (int i = 1; i < 44100; i++) {
            short prev = (short) ((b[2 * i - 1] << 8) | (b[2 * i - 2] & 0xFF));
            short cur = (short) ((b[2 * i + 1] << 8) | (b[2 * i] & 0xFF));
            if (prev < 0 && cur >= 0) crossings++;
        }
        return crossings;
    }

    private static PianoMainActivity keyboard(android.app.Activity settings) {
        settings.findViewById(R.id.qidongxunijianpan).performClick();
        // Robolectric records the start without launching it, so the piano is built from the
        // captured intent. Idling the main looper then runs its startup posts.
        Intent next = shadowOf(settings).getNextStartedActivity();
        PianoMainActivity piano = Robolectric.buildActivity(PianoMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return piano;
    }

    @Test
    public void chosenSoundIsSavedAndKeysPlayTheirNotes() {
        PianoSettingActivity settings = Robolectric.buildActivity(PianoSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PianoSettingActivity.class)).setup().get();
        assertEquals("吉他", text(settings, R.id.activity_main_setting_pianoli_vioce_name));
        assertEquals("经典黑白", text(settings, R.id.activity_main_setting_pianoli_theme));
        SettingsFragment melodies = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The settings fragment must contain the melody-selection preference.
        assertNotNull(melodies.findPreference(Preferences.KEY_SELECTED_MELODIES));

        choose(settings, R.id.cardView_voice_setting, R.id.radioButton5);
        choose(settings, R.id.cardView_theme_setting, R.id.radioButton3);
        assertEquals("正弦波", text(settings, R.id.activity_main_setting_pianoli_vioce_name));
        assertEquals("暗夜", text(settings, R.id.activity_main_setting_pianoli_theme));
        // Reopening the voice dialog shows that the chosen voice was kept.
        settings.findViewById(R.id.cardView_voice_setting).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton5)).isChecked());

        PianoMainActivity piano = keyboard(settings);
        // x is measured in white keys: 14 span the keyboard, so key k has its centre at (k + 0.5)
        // / 14. 1 / 14 is the border between the first two white keys, where a black key lies.
        tap(piano, 0.5f / 14, 0.9f);    // first white key: C4
        assertEquals(262, lastFrequency(), 1);
        tap(piano, 1f / 14, 0.3f);      // black key between C4 and D4: C#4
        assertEquals(277, lastFrequency(), 1);
        tap(piano, 13.5f / 14, 0.9f);   // last white key: B5
        assertEquals(988, lastFrequency(), 1);
    }

    @Test
    public void withSongsOnEveryKeyPlaysTheNextNoteSongAfterSong() {
        // Written before the settings screen is built, so the keyboard starts in song mode with
        // these two songs. commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Preferences.KEY_MELODIES_ENABLED, true)
                .putStringSet(Preferences.KEY_SELECTED_MELODIES, new HashSet<>(Arrays.asList("im_a_little_teapot", "insy_winsy_spider")))
                .commit();
        PianoSettingActivity settings = Robolectric.buildActivity(PianoSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PianoSettingActivity.class)).setup().get();
        choose(settings, R.id.cardView_voice_setting, R.id.radioButton5);
        PianoMainActivity piano = keyboard(settings);
        // The label counts notes played out of the song's length, starting at 0.
        int length = ImALittleTeapot.melody.length();
        assertEquals("我是一个小茶壶 · 0/" + length, text(piano, R.id.piano_song));

        // "C D E F G C2": the sixth tap plays C5 wherever it lands.
        for (int i = 0; i < 6; i++) tap(piano, 0.5f / 14, 0.9f);
        // In song mode each tap plays the song's next note wherever it lands, so six taps on the
        // first key end on 523 Hz.
        assertEquals(523, lastFrequency(), 1);
        assertEquals("我是一个小茶壶 · 6/" + length, text(piano, R.id.piano_song));

        // Playing the remaining notes finishes the song, and the label moves to the next selected
        // song with its count back at 0.
        for (int i = 6; i < length; i++) tap(piano, 0.5f / 14, 0.9f);
        assertTrue(text(piano, R.id.piano_song).startsWith("小蜘蛛 · 0/"));
        tap(piano, 0.5f / 14, 0.9f);    // the spider song starts on G1: G4
        assertEquals(392, lastFrequency(), 1);
    }
}

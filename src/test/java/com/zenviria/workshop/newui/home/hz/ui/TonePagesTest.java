/*
 * Drives the tone-generator screen under Robolectric by launching HzActivity, moving its
 * ViewPager2 to a page and tapping that page's views. Sound is detected through a ShadowAudioTrack
 * listener that adds every written buffer's sample count to a shared counter. Saved settings are
 * checked by destroying the first activity, starting a fresh one and reading each page's private
 * waveGenerator field by reflection. The note-list test binds every adapter row by hand instead of
 * waiting for layout.
 */
package com.zenviria.workshop.newui.home.hz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.HzActivity;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorSaw;
import com.zenviria.workshop.newui.home.hz.digitalgenerator.WaveFormDigitalGeneratorTriangle;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The tone generator (home item 5) as StartActivityUtils.onHomeClick opens it. */
@RunWith(RobolectricTestRunner.class)
public class TonePagesTest {

    /**
     * Running total of samples written to any AudioTrack, where zero means no sound has arrived
     * yet. The listener adds to it while waitForSound's loop reads it, so it is atomic.
     */
    private final AtomicInteger written = new AtomicInteger();
    /**
     * Adds the length of each written buffer. Only the first test registers it, so the other tests
     * leave the count at zero.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, audioData, format) -> written.addAndGet(audioData.length);

    /**
     * ShadowAudioTrack keeps its listeners statically, so this one must be removed after each
     * test. Otherwise later tests would keep adding to an old instance's counter.
     */
    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * setup() carries the activity through create, start and resume until it is visible, so the
     * controller returned here holds a screen the tests can tap.
     */
    private static ActivityController<HzActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HzActivity.class);
        return Robolectric.buildActivity(HzActivity.class, intent).setup();
    }

    /**
     * Switches pages without smooth scrolling and idles the main looper so the adapter attaches
     * the page fragment before the tag lookup. For example, position 5 gives tag "f5", and
     * findFragmentByTag returns null if no fragment has that tag yet.
     */
    private static Fragment showPage(HzActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
        // FragmentStateAdapter tags each page "f" + its item id (the position here).
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * Polls every 10 ms for up to 5 seconds until a sample is written. On timeout it returns
     * quietly and leaves the following assertion to fail.
     */
    private void waitForSound() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (written.get() == 0 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void playingAPageWritesToAnAudioTrackAndStopOrLeavingStopsIt() throws Exception {
        // Registered before launch so that even the earliest write is counted.
        ShadowAudioTrack.addAudioDataListener(listener);
        HzActivity activity = start().get();
        // Position 5 is the page under test, and the title check confirms the pager really landed
        // there.
        CleanWaterFragment page = (CleanWaterFragment) showPage(activity, 5);
        assertEquals(activity.getString(R.string.hz_tab_clean),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Frames come only as the clock moves: the sweep's first frames give the generator its
        // frequency.
        ShadowChoreographer.setPaused(true);
        // The first tap on the page's button starts playback.
        page.getView().findViewById(R.id.cleanWater).performClick();
        // Moves the paused clock 100 ms so the frames queued by the tap run and the generator
        // receives its frequency.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitForSound();
        assertTrue(written.get() > 0);
        assertTrue(page.playing);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, page.audioTrack.getPlayState());

        // A second tap on the same button toggles playback off, and the page must also drop its
        // AudioTrack to null.
        page.getView().findViewById(R.id.cleanWater).performClick();
        assertFalse(page.playing);
        assertNull(page.audioTrack);
        // Takes a snapshot of the count and waits 300 ms. An unchanged total shows that nothing is
        // still writing samples after the stop.
        int after = written.get();
        Thread.sleep(300);
        assertEquals(after, written.get());

        // Another page shown: the one playing stops.
        page.getView().findViewById(R.id.cleanWater).performClick();
        // Playback is restarted so that leaving the page can be tested next.
        assertTrue(page.playing);
        showPage(activity, 0);
        assertFalse(page.playing);
        assertNull(page.audioTrack);
    }

    /**
     * getDeclaredField looks only in the page's own class, not its superclasses. A page class that
     * does not declare waveGenerator itself makes this throw NoSuchFieldException.
     */
    private static WaveFormGenerator generatorOf(Fragment page) throws Exception {
        Field field = page.getClass().getDeclaredField("waveGenerator");
        field.setAccessible(true);
        return (WaveFormGenerator) field.get(page);
    }

    /**
     * Asks the generator for 4800 samples and returns their largest absolute value. Math.abs on an
     * int never overflows here, so the result lies between 0 and 32768.
     */
    private static int peak(WaveFormGenerator generator) {
        int max = 0;
        for (short s : generator.getDigitalData(4800)) {
            max = Math.max(max, Math.abs(s));
        }
        return max;
    }

    /**
     * Opens the wave dialog, picks an option and confirms. The order matters: confirming without a
     * pick keeps the saved wave, as the third test relies on.
     */
    private static void chooseWave(Fragment page, int optionId) {
        page.getView().findViewById(R.id.niceImageViewWave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(optionId).performClick();
        dialog.findViewById(R.id.tv_goto_door).performClick();
    }

    @Test
    public void savedVolumeAndWaveAreReadBackAfterRestart() throws Exception {
        ActivityController<HzActivity> first = start();
        // Page 0 holds the single-tone generator, and its sound button opens the volume dialog.
        Fragment single = showPage(first.get(), 0);
        single.getView().findViewById(R.id.niceImageViewSound).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((IndicatorSeekBar) volume.findViewById(R.id.indicatorSeekBarVoice)).setProgress(40);
        volume.findViewById(R.id.tv_goto_door).performClick();
        chooseWave(single, R.id.choiceVoiceWaveLayoutJuchi);
        chooseWave(showPage(first.get(), 2), R.id.choiceVoiceWaveLayoutSanJiao);
        // The first activity is fully torn down, so only persisted settings can reach the next
        // one.
        first.pause().stop().destroy();

        HzActivity again = start().get();
        WaveFormGenerator singleTone = generatorOf(showPage(again, 0));
        // Page 0 should come back with the saw wave, and page 2 with the triangle wave.
        assertTrue(singleTone.getDigitalGenerator() instanceof WaveFormDigitalGeneratorSaw);
        // Expected peak is Short.MAX_VALUE * 0.4 = 13106.8, give or take 200. Page 2 is checked
        // against the same value although the volume was set only on page 0.
        assertEquals(Short.MAX_VALUE * 0.4, peak(singleTone), 200);
        WaveFormGenerator notes = generatorOf(showPage(again, 2));
        assertTrue(notes.getDigitalGenerator() instanceof WaveFormDigitalGeneratorTriangle);
        assertEquals(Short.MAX_VALUE * 0.4, peak(notes), 200);
    }

    @Test
    public void confirmingTheWaveDialogWithoutAPickKeepsTheSavedWave() throws Exception {
        ActivityController<HzActivity> first = start();
        chooseWave(showPage(first.get(), 0), R.id.choiceVoiceWaveLayoutJuchi);
        chooseWave(showPage(first.get(), 2), R.id.choiceVoiceWaveLayoutSanJiao);
        first.pause().stop().destroy();

        HzActivity again = start().get();
        // For each page, opens the wave dialog and confirms it without picking, which must leave
        // the wave saved by the first activity in place.
        for (int position : new int[]{0, 2}) {
            showPage(again, position).getView().findViewById(R.id.niceImageViewWave).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_door).performClick();
        }
        assertTrue(generatorOf(showPage(again, 0)).getDigitalGenerator() instanceof WaveFormDigitalGeneratorSaw);
        assertTrue(generatorOf(showPage(again, 2)).getDigitalGenerator() instanceof WaveFormDigitalGeneratorTriangle);
    }

    @Test
    public void noteListNamesEachPitchInItsOwnOctave() {
        RecyclerView list = showPage(start().get(), 2).getView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        String[] rows = new String[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // View type 0 is passed because only one row layout is read. Each row is bound by
            // hand, so no layout pass is needed.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // Joins the note name and its frequency with a space, for example "C5 523.25Hz".
            rows[i] = ((TextView) holder.itemView.findViewById(R.id.mTitle)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.mTitle1)).getText();
        }
        // Rows 7 and 8 are an octave apart (523.25 doubled is 1046.5), and row 15 is one more
        // doubling at 2093.0. So each octave boundary shows up as a change in the number after the
        // note name.
        assertEquals("C5 523.25Hz", rows[7]);
        assertEquals("C6 1046.5Hz", rows[8]);
        assertEquals("C7 2093.0Hz", rows[15]);
    }
}

package com.zenviria.workshop.newui.home.hz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class OtherBaseFragmentTest {

    private final AtomicInteger written = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, audioData, format) -> written.addAndGet(audioData.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }


    @Test
    public void playingWritesToAnAudioTrackAndStopStopsIt() throws Exception {
        ShadowAudioTrack.addAudioDataListener(listener);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CleanWaterFragment page = CleanWaterFragment.newInstance(6);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Frames come only as the clock moves: the sweep's first frames give the generator its
        // frequency.
        ShadowChoreographer.setPaused(true);
        page.getView().findViewById(R.id.cleanWater).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        long end = System.nanoTime() + 5_000_000_000L;
        while (written.get() == 0 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertTrue(written.get() > 0);
        assertTrue(page.playing);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, page.audioTrack.getPlayState());

        page.getView().findViewById(R.id.cleanWater).performClick();
        assertFalse(page.playing);
        assertNull(page.audioTrack);
        int after = written.get();
        Thread.sleep(300);
        assertEquals(after, written.get());
    }
}

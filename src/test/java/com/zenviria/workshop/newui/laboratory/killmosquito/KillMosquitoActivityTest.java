/*
 * Opens the repeller screen with a plain intent and walks it through one start and stop. The
 * window keeps the screen on, and the start button begins playback on an AudioTrack. Stopping
 * clears both the playing flag and the track. The test reads the activity's playing and audioTrack
 * fields directly, so they must stay reachable from this package.
 */
package com.zenviria.workshop.newui.laboratory.killmosquito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;
import android.view.View;
import android.view.WindowManager;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sound mosquito repeller (lab item 7) as StartActivityUtils.onChangYongClick opens it. */
@RunWith(RobolectricTestRunner.class)
public class KillMosquitoActivityTest {

    @Test
    public void startsAndStopsTheSweep() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KillMosquitoActivity.class);
        KillMosquitoActivity activity = Robolectric.buildActivity(KillMosquitoActivity.class, intent).setup().get();
        // The masked bit is set only if the activity added FLAG_KEEP_SCREEN_ON to its window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Pressing got reveals clean_wenzi; the start press on cleanWater follows this step.
        activity.findViewById(R.id.got).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_wenzi).getVisibility());
        activity.findViewById(R.id.cleanWater).performClick();
        assertTrue(activity.playing);
        // PLAYSTATE_PLAYING shows play() was called on the track that was created.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, activity.audioTrack.getPlayState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_layout).getVisibility());

        activity.findViewById(R.id.stop_layout).performClick();
        assertFalse(activity.playing);
        // Stopping both clears the flag and sets the field to null.
        assertNull(activity.audioTrack);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_layout).getVisibility());
    }
}

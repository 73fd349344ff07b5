/*
 * Drives the scoreboard screen through its score buttons, the start/pause clock, the team name
 * dialog, reset with its confirmation, and the share menu. tap clicks the given views and then
 * advances the main looper 500 ms, so delayed updates land before labels are read. idle advances
 * the looper by a chosen time. The clock assertions also rely on real Thread.sleep calls, because
 * looper time alone does not move the clock's reading.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The scoreboard (lab item 29): two teams' scores, a pausable match clock, a shared snapshot. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardActivityTest {

    private ScoreboardActivity activity;

    @Before
    public void start() {
        activity = LabScreens.start(ScoreboardActivity.class, 29, "计分板");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
        // The 500 ms advance runs any work the screen posted with a delay of up to that long.
        idle(500);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void keepsScoreAndSharesTheBoard() {
        tap(R.id.btn_team1_add, R.id.btn_team1_add, R.id.btn_team2_add);
        assertEquals("2", text(R.id.tv_team1_score));
        assertEquals("1", text(R.id.tv_team2_score));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        idle(0);
        // Sharing goes through a chooser, so the text is read from the inner intent stored under
        // EXTRA_INTENT. The idle(0) just before runs posted work first.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the part before the source line is compared, so text after it can change without
        // failing this test. The duration is zero because the clock never started.
        assertEquals("队伍A 2 : 1 队伍B\n持续时间: 00:00:00",
                share.getStringExtra(Intent.EXTRA_TEXT).split("\n来源")[0]);
        // Sharing also inserts an image row into the external media store, and it is the first
        // insert the resolver saw.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void scoresStayAtZeroClockPausesNamesChangeAndResetKeepsNames() throws InterruptedException {
        // Minus on a score of zero leaves it at zero.
        tap(R.id.btn_team2_minus);
        assertEquals("0", text(R.id.tv_team2_score));

        // The clock reads wall time: a second running, then a paused second that does not count.
        tap(R.id.btn_start_pause);
        assertEquals("暂停", text(R.id.btn_start_pause));
        Thread.sleep(1100);
        // The 1100 ms sleep lets one second of wall time pass, and idle(200) then gives the screen
        // a chance to refresh the label.
        idle(200);
        assertEquals("00:00:01", text(R.id.tv_timer));
        tap(R.id.btn_start_pause);
        Thread.sleep(1100);
        tap(R.id.btn_start_pause);
        // While paused, 1.1 s went by, yet after resuming the label still reads 00:00:01. So
        // paused time is not counted, and resuming does not reset the display.
        assertEquals("00:00:01", text(R.id.tv_timer));

        activity.findViewById(R.id.tv_team1_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("红队");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("红队", text(R.id.tv_team1_name));

        tap(R.id.btn_team1_add, R.id.btn_reset);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset only takes effect after the positive button and a looper pass. It restores the
        // score, the clock and the start label, but keeps the team name.
        idle(0);
        assertEquals("0", text(R.id.tv_team1_score));
        assertEquals("00:00:00", text(R.id.tv_timer));
        assertEquals("开始", text(R.id.btn_start_pause));
        assertEquals("红队", text(R.id.tv_team1_name));
    }
}

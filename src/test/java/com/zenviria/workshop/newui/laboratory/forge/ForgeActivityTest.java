/*
 * Drives the focus-forge screen end to end under Robolectric. Each test starts it through
 * startAtPicker, which waits out the prelude and proves the duration picker is showing, so it must
 * come first. The main looper clock is then moved in small slices with idle, which lets the paused
 * Choreographer run animation frames and the countdown together. Clicks are checked against the
 * shared preferences the screen writes: the chosen length under duration_min and finished sessions
 * as a JSON array under forge_history. Long, custom and history features sit behind a gate dialog
 * that unlockByAd clears.
 */
package com.zenviria.workshop.newui.laboratory.forge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Focus forge (lab item 1023): a real countdown with a hammering smith; long sessions for members. */
@RunWith(RobolectricTestRunner.class)
public class ForgeActivityTest {

    /**
     * Same preference file the screen uses: reading it shows what a click stored, and writing it
     * before startAtPicker seeds records the screen will load.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("forge_prefs", Context.MODE_PRIVATE);

    @Before
    public void framesFollowTheClock() {
        // The loading dots and the hammer animate forever: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Advances the main looper in slices of step milliseconds until at least ms have passed, so
     * the paused Choreographer draws one frame per slice. An ms that is not a multiple of step
     * rounds up to a whole slice, and idle(500, 100) runs five 100 ms slices.
     */
    private static void idle(long ms, long step) {
        for (long t = 0; t < ms; t += step) {
            // idleFor runs every task and frame that falls due within this slice before the next
            // slice starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** Starts the screen and waits through the loading dots and the prelude to the duration picker. */
    private static ForgeActivity startAtPicker() {
        ForgeActivity activity = LabScreens.start(ForgeActivity.class, 1023, "专注锻造");
        // Six seconds in 16 ms slices is 375 frames, enough for the loading dots and the prelude
        // to finish before the picker is checked.
        idle(6000, 16);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_duration_select).getVisibility());
        return activity;
    }

    /**
     * Reads a TextView from either a Dialog or a ForgeActivity; any other root fails with a
     * ClassCastException.
     */
    private static String text(Object root, int id) {
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((ForgeActivity) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void unlockByAd(ForgeActivity activity) {
        // Presses the watch-ad button on the most recent dialog, so a gate dialog must already be
        // showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        // Runs the reward screen through create, start and resume with the captured intent, then
        // idles half a second so whatever it posts to the main looper runs before the caller
        // checks the unlock.
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        idle(500, 100);
    }

    @Test
    public void oneMinuteForgeHammersCountsDownAndRecordsTheSession() throws Exception {
        ForgeActivity activity = startAtPicker();
        // The three-minute button has no lock prefix, while the ten-minute one in the next test
        // does.
        assertEquals("3'", text(activity, R.id.btn_duration_3));
        activity.findViewById(R.id.btn_duration_1).performClick();
        // The read defaults to 0, so getting 1 proves the click stored the length.
        assertEquals(1, prefs.getInt("duration_min", 0));
        activity.findViewById(R.id.btn_start_forge).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_prelude).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_forge_main).getVisibility());

        // Two seconds of 16 ms frames reach the first hammer stroke, which vibrates for 30 ms.
        idle(2000, 16);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // Fifty-nine more seconds bring the total past the 60 s of a one-minute session, so the
        // completion dialog is up.
        idle(59000, 100);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("锻造完成", shadowOf(done).getTitle().toString());
        JSONArray history = new JSONArray(prefs.getString("forge_history", "[]"));
        assertEquals(1, history.length());
        assertEquals(1, history.getJSONObject(0).getInt("duration_min"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One frame lets the dismissal and the finish run.
        idle(16, 16);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longAndCustomDurationsAndHistoryWaitForTheAdReward() {
        ForgeActivity activity = startAtPicker();
        assertEquals("🔒 10'", text(activity, R.id.btn_duration_10));
        activity.findViewById(R.id.btn_duration_10).performClick();
        // The default here is 3, so the assertion holds whether 3 was stored or nothing was:
        // either way the locked click changed nothing.
        assertEquals(3, prefs.getInt("duration_min", 3));
        // Tapping history while locked opens the gate. One reward then unlocks the ten-minute and
        // custom lengths as well.
        activity.findViewById(R.id.iv_forge_history).performClick();
        unlockByAd(activity);

        assertEquals("10'", text(activity, R.id.btn_duration_10));
        EditText custom = activity.findViewById(R.id.et_custom_minutes);
        // Zero, 121 and an empty field are each refused and leave duration_min at 3, while 45
        // below is accepted.
        for (String bad : new String[]{"0", "121", ""}) {
            custom.setText(bad);
            activity.findViewById(R.id.btn_duration_custom).performClick();
            assertEquals(3, prefs.getInt("duration_min", 3));
        }
        custom.setText("45");
        activity.findViewById(R.id.btn_duration_custom).performClick();
        assertEquals(45, prefs.getInt("duration_min", 0));

        // A new screen is locked again and will not start the member length it remembers.
        ForgeActivity again = startAtPicker();
        assertEquals("🔒 自定义", text(again, R.id.btn_duration_custom));
        again.findViewById(R.id.btn_start_forge).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_forge_main).getVisibility());
        // The gate dialog is recognised by its watch-ad button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd) != null);
    }

    @Test
    public void leavingMidForgeScrapsItWithoutARecord() {
        ForgeActivity activity = startAtPicker();
        activity.findViewById(R.id.btn_duration_1).performClick();
        activity.findViewById(R.id.btn_start_forge).performClick();
        idle(1000, 16);

        // Pausing and resuming counts as leaving mid-session and brings up the failure dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AlertDialog scrapped = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("锻造失败", shadowOf(scrapped).getTitle().toString());
        // A further full minute passes the session length, yet no newer alert appears and no
        // history key is written, so the countdown stopped.
        idle(60000, 500);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == scrapped);
        assertFalse(prefs.contains("forge_history"));
    }

    @Test
    public void historyListsNewestFirstWithTotalsAndClears() {
        // Shared epoch milliseconds for two seeded records; the third record has no timestamp.
        long day = 1717300000000L;
        // Totals from this seed: 5 + 100 + 30 = 135 minutes shows as 2 h 15 min, and the longest,
        // 100 minutes, as 1 h 40 min.
        prefs.edit().putString("forge_history", "[{\"duration_min\":5,\"timestamp\":" + day + "},"
                + "{\"duration_min\":100,\"timestamp\":" + day + "},{\"duration_min\":30}]").commit();
        ForgeActivity activity = startAtPicker();
        // The first tap opens the gate and unlockByAd clears it; the tap after the unlock opens
        // the history dialog.
        activity.findViewById(R.id.iv_forge_history).performClick();
        unlockByAd(activity);
        activity.findViewById(R.id.iv_forge_history).performClick();

        Dialog history = ShadowDialog.getLatestDialog();
        assertEquals("3", text(history, R.id.tv_total_count));
        assertEquals("2 小时 15 分钟", text(history, R.id.tv_total_time));
        assertEquals("1 小时 40 分钟", text(history, R.id.tv_longest_session));
        ViewGroup list = history.findViewById(R.id.layout_history_list);
        assertEquals(3, list.getChildCount());
        // Newest first: the last seeded record (30 minutes) is child 0 with index 1, and the first
        // seeded record (5 minutes) is child 2.
        View newest = list.getChildAt(0);
        assertEquals("1", ((TextView) newest.findViewById(R.id.tv_record_index)).getText().toString());
        assertEquals("30 分钟", ((TextView) newest.findViewById(R.id.tv_record_duration)).getText().toString());
        assertEquals("🔥", ((TextView) newest.findViewById(R.id.tv_record_streak)).getText().toString());
        assertEquals("💪", ((TextView) list.getChildAt(2).findViewById(R.id.tv_record_streak)).getText().toString());

        // Clearing asks for confirmation. After the positive press and one frame, the latest
        // dialog shows the empty state and the key is removed.
        history.findViewById(R.id.btn_clear_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(16, 16);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_empty_state).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layout_history_list).getVisibility());
        assertFalse(prefs.contains("forge_history"));
    }
}

/*
 * Exercises the gravity maze by feeding fake accelerometer readings and stepping frames by hand.
 * It then checks the level cards, the completion dialog, the editor and the values stored in the
 * "gravity_maze" preferences. Every test calls start first, then tilt or frames to let the ball
 * move. Locked content goes through a reward dialog that unlockByAd completes by running
 * MediationRewardActivity. The editor tests place a tile by computing a grid cell's screen
 * position from the editor view's size.
 */
package com.zenviria.workshop.newui.laboratory.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Gravity maze (lab item 1033): tilt the phone to roll the ball to the goal; levels unlock in turn. */
@RunWith(RobolectricTestRunner.class)
public class GravityMazeActivityTest {

    /**
     * Shadow of the app's SensorManager, used to register a fake accelerometer and push readings
     * to any listener the maze registered.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    /**
     * The preferences file the screen persists progress to; tests read results from it and may
     * seed it before start.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("gravity_maze", Context.MODE_PRIVATE);
    private Sensor accelerometer;
    private GravityMazeActivity activity;

    @Before
    public void setUp() {
        // The maze redraws itself every frame: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        // The accelerometer is registered before launch so the screen can find it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    private void start() {
        activity = LabScreens.start(GravityMazeActivity.class, 1033, "重力迷宫");
        // One frame after launch lets the first layout and draw happen.
        frames(R.id.maze_game_view, 1);
    }

    /**
     * Runs frames; Robolectric shows no window, so each frame draws the maze here. The maze steps
     * its physics by the wall clock, capped at 40 ms: each frame waits that long.
     */
    private void frames(int viewId, int count) {
        View maze = activity.findViewById(viewId);
        for (int i = 0; i < count; i++) {
            try {
                // A real sleep is needed because idling the looper advances only Robolectric's
                // clock, not the wall clock the physics reads.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            // Before layout the view has zero size and Bitmap.createBitmap rejects a zero width or
            // height, so drawing is skipped until then.
            if (maze.getWidth() > 0) {
                maze.draw(new Canvas(Bitmap.createBitmap(maze.getWidth(), maze.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Tilts the phone (accelerometer x, y) and lets the ball roll. */
    private void tilt(float x, float y, int count) {
        // z is held at 9 and only x and y steer; in the first test a negative x rolls the ball
        // right and a positive y rolls it down.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 9f}).build());
        frames(R.id.maze_game_view, count);
    }

    private View card(int index) {
        // The level grid is the second child of layout_levels; the third child is the
        // custom-levels header checked in the editor test.
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_levels)).getChildAt(1);
        return grid.getChildAt(index);
    }

    private String cardTitle(int index) {
        // A card's title is the first TextView inside its first child group; locked cards show a
        // lock and the number, sometimes with the name.
        return ((TextView) ((ViewGroup) ((ViewGroup) card(index)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void unlockByAd() {
        // Relies on the gate dialog being the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        // Running the reward activity through setup delivers the reward, and the five frames let
        // the maze screen react to it.
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        frames(R.id.maze_game_view, 5);
    }

    @Test
    public void tiltingRollsTheBallToTheGoalAndOpensTheNextLevel() {
        start();
        assertEquals("1. 新手起步", cardTitle(0));
        // With nothing stored only level 1 is open, so level 2 shows just a lock and its number.
        assertEquals("🔒 2", cardTitle(1));
        card(0).performClick();
        frames(R.id.maze_game_view, 2);
        assertEquals("新手起步", text(R.id.tv_game_title));

        // Right along the top row, down the right-hand corridor, then left onto the goal.
        tilt(-6f, 0f, 40);
        tilt(0f, 6f, 40);
        tilt(6f, 0f, 40);

        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("⭐⭐⭐", ((TextView) done.findViewById(R.id.tv_complete_stars)).getText().toString());
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_complete_best).getVisibility());
        // Finishing level index 0 stores 3 stars, raises unlocked from the default 1 to 2, and
        // records a best time above zero.
        assertEquals(3, prefs.getInt("level_0_stars", 0));
        assertEquals(2, prefs.getInt("unlocked", 1));
        assertTrue(prefs.getLong("level_0_best", 0) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next_level).getVisibility());

        done.findViewById(R.id.btn_complete_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_select).getVisibility());
        assertEquals("2. 拐角练习", cardTitle(1));
        assertEquals("🔒 3", cardTitle(2));
        card(2).performClick();
        assertEquals("请先通过第 2 关", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelsFromTheNinthWaitForTheAdReward() {
        // Seeding unlocked to 9 makes level 9 next in line, yet its card still shows a lock
        // because from the ninth level the reward is needed too.
        prefs.edit().putInt("unlocked", 9).commit();
        start();
        assertEquals("8. 旋涡迷宫", cardTitle(7));
        assertEquals("🔒 9. 山路十八弯", cardTitle(8));
        card(8).performClick();
        // Tapping the locked card keeps the selection screen and opens the reward dialog that
        // unlockByAd uses.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_select).getVisibility());
        unlockByAd();

        assertTrue(ShadowToast.showedToast("已临时解锁全部功能"));
        assertEquals("9. 山路十八弯", cardTitle(8));
        card(8).performClick();
        assertEquals("山路十八弯", text(R.id.tv_game_title));
    }

    @Test
    public void editorPaintsATrapThatSendsTheBallBackAndSavesLevels() throws Exception {
        start();
        activity.findViewById(R.id.iv_editor).performClick();
        frames(R.id.maze_editor_view, 2);
        // A new editor grid is 11 columns by 13 rows, the numbers the touch math below relies on.
        assertEquals("11×13", text(R.id.btn_editor_size));

        // Member tools and sizes open the gate instead.
        ViewGroup tools = activity.findViewById(R.id.layout_editor_tools);
        // Tool index 8 is a member tool, so clicking it shows the gate dialog with a watch-ad
        // button instead of selecting the tool.
        tools.getChildAt(8).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd) != null);

        // A trap two cells right of the start.
        tools.getChildAt(2).performClick();
        View editor = activity.findViewById(R.id.maze_editor_view);
        // The grid is fitted and centered; e.g. a 550 × 780 view gives cell = min(50, 60) = 50,
        // left = 0 and top = (780 − 650) / 2 = 65.
        float cell = Math.min(editor.getWidth() / 11f, editor.getHeight() / 13f);
        float left = (editor.getWidth() - 11 * cell) / 2f;
        float top = (editor.getHeight() - 13 * cell) / 2f;
        long t = SystemClock.uptimeMillis();
        // Touching at 3.5 and 1.5 cells hits the middle of column 3, row 1, which with the numbers
        // above is (175, 140).
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + 3.5f * cell, top + 1.5f * cell, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, left + 3.5f * cell, top + 1.5f * cell, 0));

        activity.findViewById(R.id.btn_editor_save).performClick();
        JSONArray saved = new JSONArray(prefs.getString("custom_levels", "[]"));
        assertEquals(1, saved.length());
        assertEquals("自定义 1", saved.getJSONObject(0).getString("name"));

        activity.findViewById(R.id.btn_editor_test).performClick();
        frames(R.id.maze_game_view, 2);
        assertEquals("编辑器试玩", text(R.id.tv_game_title));
        // The same rightward roll as level 1 crosses the trap, which counts a fall and sends the
        // ball back.
        tilt(-6f, 0f, 25);
        // The falls counter must be the hole emoji followed by a positive number; on failure the
        // message prints the actual text.
        assertTrue(text(R.id.tv_falls), text(R.id.tv_falls).matches("🕳 [1-9]\\d*"));
        assertTrue(ShadowToast.showedToast("掉入陷阱！回到起点"));

        activity.findViewById(R.id.iv_game_back).performClick();
        ViewGroup levels = activity.findViewById(R.id.layout_levels);
        // Back on the selection screen, the custom section header counts the one saved level.
        assertEquals("✏️ 自定义关卡 (1)", ((TextView) levels.getChildAt(2)).getText().toString());
    }

    @Test
    public void restartBringsBackABombTheBallSetOff() {
        start();
        activity.findViewById(R.id.iv_editor).performClick();
        frames(R.id.maze_editor_view, 2);
        ViewGroup tools = activity.findViewById(R.id.layout_editor_tools);
        // The bomb tool at index 10 is a member tool: the first click only opens the gate, so it
        // is clicked again after unlocking.
        tools.getChildAt(10).performClick();
        unlockByAd();

        // A bomb two cells right of the start.
        tools.getChildAt(10).performClick();
        View editor = activity.findViewById(R.id.maze_editor_view);
        float cell = Math.min(editor.getWidth() / 11f, editor.getHeight() / 13f);
        float x = (editor.getWidth() - 11 * cell) / 2f + 3.5f * cell;
        float y = (editor.getHeight() - 13 * cell) / 2f + 1.5f * cell;
        long t = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));

        activity.findViewById(R.id.btn_editor_test).performClick();
        frames(R.id.maze_game_view, 2);
        tilt(-6f, 0f, 25);
        assertEquals("🕳 1", text(R.id.tv_falls));
        // Restart replays the level, and the same roll afterwards is expected to end with the same
        // single fall as the first run.
        activity.findViewById(R.id.btn_restart).performClick();
        tilt(-6f, 0f, 25);
        assertEquals("🕳 1", text(R.id.tv_falls));
    }
}

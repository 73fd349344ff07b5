/*
 * Drives the path-effect lab screen and its fullscreen player under Robolectric with native
 * graphics. The tests check that the outline text reveals over time, that locked theme chips are
 * gated by a reward ad, that the playback controls change state, that blank text is refused, and
 * that a vertical swipe sets window brightness. Every test begins with start(), which opens the
 * screen and runs a few frames. Progress is then measured by advancing the paused choreographer
 * with idle() and counting bright pixels with litPixels(). Intents started by the demo screen are
 * captured and fed to the fullscreen activity to check the extras it receives.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Path effect (lab item 1013): text outlines drawn by themed renderers; one theme free. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathEffectDemoActivityTest {

    @Before
    public void framesFollowTheClock() {
        // The preview loops forever: frames run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on frame by frame, since each vsync waits for the clock. */
    private static void idle(long ms) {
        // Steps in whole 16 ms frames and rounds up: idle(10) advances one frame of 16 ms,
        // idle(50) advances four frames (64 ms), and idle(1000) advances 63 frames (1008 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Counts pixels bright enough to belong to drawn strokes, so a larger count means more of the
     * text is revealed. The view must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    private static int litPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view into an offscreen bitmap, since Robolectric renders nothing to a screen.
        // NATIVE graphics mode is what makes the strokes produce real pixels here.
        view.draw(new Canvas(bitmap));
        int lit = 0;
        // Samples every second column and row, a quarter of the pixels, which is enough to compare
        // counts between frames.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                int p = bitmap.getPixel(x, y);
                // Sums the blue, green and red bytes and ignores alpha. A pixel counts above 120:
                // pure red (255) counts, while a grey of 40 per channel (sum 120) does not.
                if ((p & 0xFF) + ((p >> 8) & 0xFF) + ((p >> 16) & 0xFF) > 120) lit++;
            }
        }
        return lit;
    }

    /**
     * Opens the screen as lab item 1013, then runs 64 ms of frames so the preview animation has
     * started before a test inspects it.
     */
    private static PathEffectDemoActivity start() {
        PathEffectDemoActivity activity = LabScreens.start(PathEffectDemoActivity.class, 1013, "描边特效");
        idle(50);
        return activity;
    }

    /**
     * The chips are the container's children in theme order, so this index is the theme index
     * later sent to the fullscreen player.
     */
    private static View chip(PathEffectDemoActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.themeChipContainer)).getChildAt(index);
    }

    @Test
    public void revealsTheTextAndPlaysItFullscreen() {
        PathEffectDemoActivity activity = start();
        PathEffectTextView view = activity.findViewById(R.id.pathEffectView);
        assertTrue(view.isAnimationRunning());
        // After 1200 ms some strokes must be drawn, and two seconds later more must be, so the
        // count has to grow rather than merely be nonzero.
        idle(1200);
        int partial = litPixels(view);
        idle(2000);
        assertTrue(partial > 0 && litPixels(view) > partial);

        ((ViewGroup) activity.findViewById(R.id.quickTextRow)).getChildAt(2).performClick();
        assertEquals("生日快乐", ((EditText) activity.findViewById(R.id.etMessage)).getText().toString());
        activity.findViewById(R.id.btnApplyPlay).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PathEffectFullscreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("生日快乐", full.getStringExtra(PathEffectFullscreenActivity.EXTRA_TEXT));
        // Expects the defaults, since nothing was changed before playing: theme 0 (the free one),
        // speed progress 50 and looping on.
        assertEquals(0, full.getIntExtra(PathEffectFullscreenActivity.EXTRA_THEME_INDEX, -1));
        assertEquals(50, full.getIntExtra(PathEffectFullscreenActivity.EXTRA_SPEED_PROGRESS, -1));
        assertTrue(full.getBooleanExtra(PathEffectFullscreenActivity.EXTRA_LOOP, false));

        // Robolectric only records startActivity, so the captured intent is started by hand here.
        PathEffectFullscreenActivity player = Robolectric.buildActivity(PathEffectFullscreenActivity.class, full).setup().get();
        idle(1500);
        PathEffectTextView fullView = player.findViewById(R.id.pathEffectViewFull);
        assertTrue(fullView.isAnimationRunning() && litPixels(fullView) > 0);
    }

    @Test
    public void lockedThemeOpensTheGateAndTheAdRewardUnlocksEveryTheme() {
        PathEffectDemoActivity activity = start();
        // Tapping a locked chip opens a dialog instead of changing the theme, and leaves the free
        // chip selected.
        chip(activity, 1).performClick();
        assertFalse(chip(activity, 1).isSelected());
        assertTrue(chip(activity, 0).isSelected());

        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        // Running the reward activity through setup is what delivers the reward. The 500 ms of
        // frames let the result reach the demo screen before the toast is checked.
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        idle(500);
        assertTrue(ShadowToast.showedToast("已解锁全部主题"));

        // Once every theme is unlocked, chip 15 becomes selectable, and its index travels to the
        // player.
        chip(activity, 15).performClick();
        assertTrue(chip(activity, 15).isSelected());
        assertFalse(chip(activity, 0).isSelected());
        activity.findViewById(R.id.btnApplyPlay).performClick();
        assertEquals(15, shadowOf(activity).getNextStartedActivity()
                .getIntExtra(PathEffectFullscreenActivity.EXTRA_THEME_INDEX, -1));
    }

    @Test
    public void playbackControlsPauseStopAndPlayOnceWithoutLoop() {
        PathEffectDemoActivity activity = start();
        PathEffectTextView view = activity.findViewById(R.id.pathEffectView);
        TextView toggle = activity.findViewById(R.id.btnTogglePlay);
        assertEquals("暂停", toggle.getText().toString());

        // Each press is followed by one 16 ms frame so the state change and the label update are
        // processed.
        toggle.performClick();
        idle(10);
        assertTrue(view.isAnimationPaused());
        assertEquals("播放", toggle.getText().toString());
        toggle.performClick();
        idle(10);
        assertEquals("暂停", toggle.getText().toString());

        // Unlike pause, stop ends the animation entirely and sets the toggle label back to play.
        activity.findViewById(R.id.btnStop).performClick();
        idle(10);
        assertFalse(view.isAnimationRunning());
        assertEquals("播放", toggle.getText().toString());

        // Without loop the text plays through reveal, hold and fade once (4680 ms at mid speed).
        activity.findViewById(R.id.switchLoop).performClick();
        // Loop is now off, so playback runs once. After 4000 ms it is still inside the 4680 ms
        // run; after a further 1008 ms, 5008 ms in all, it has ended by itself.
        toggle.performClick();
        idle(4000);
        assertTrue(view.isAnimationRunning());
        idle(1000);
        assertFalse(view.isAnimationRunning());
    }

    @Test
    public void blankTextStopsThePreviewAndIsNotPlayedFullscreen() {
        PathEffectDemoActivity activity = start();
        ((EditText) activity.findViewById(R.id.etMessage)).setText("   ");
        // Text of only spaces stops the preview within one frame.
        idle(10);
        assertFalse(((PathEffectTextView) activity.findViewById(R.id.pathEffectView)).isAnimationRunning());

        activity.findViewById(R.id.btnApplyPlay).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        // No activity is started, so blank text never reaches the fullscreen player.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullscreenSwipeSetsBrightnessWithinItsBounds() {
        PathEffectFullscreenActivity player = Robolectric.buildActivity(PathEffectFullscreenActivity.class,
                new Intent().putExtra(PathEffectFullscreenActivity.EXTRA_TEXT, "HELLO")).setup().get();
        // Brightness 51 on the 0 to 255 system scale is 0.2, the starting value the swipe adjusts.
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        float height = player.getResources().getDisplayMetrics().heightPixels;

        // Swiping up by half the display height raises brightness by 0.5, from 0.2 to 0.7.
        swipe(player, height, height / 2);
        assertEquals(0.2f + 0.5f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        // Swiping down by the full height would take brightness below zero. The expected 0.01
        // shows the value stops at that floor.
        swipe(player, 0, height);
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.001f);

        player.findViewById(R.id.btnExitFullscreen).performClick();
        assertTrue(player.isFinishing());
    }

    /**
     * Sends a down and a move straight to the activity's onTouchEvent, with no up, so the
     * brightness must change during the move. x stays at 10, so only vertical distance matters.
     */
    private static void swipe(PathEffectFullscreenActivity player, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
    }
}

/*
 * Tests the particle sandbox screen, lab item 1032. Touches spray particles on a canvas view.
 * Screenshots and GIFs are encoded in the background and written to the gallery. Some modes,
 * recording and sharing stay locked until an ad reward. The choreographer is paused, so frames
 * happen only when frames() moves the looper clock and draws the view onto an offscreen 320 × 480
 * canvas. The particle count is parsed from its label, and await() polls for what the background
 * encoder posts back, failing with the latest toast if nothing arrives.
 */
package com.zenviria.workshop.newui.laboratory.particle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Particle sandbox (lab item 1032): touch sprays particles; screenshots free, GIF, share and six modes for members. */
@RunWith(RobolectricTestRunner.class)
public class ParticleSandboxActivityTest {

    @Before
    public void framesFollowTheClock() {
        // The canvas redraws itself every frame: frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs frames of the screen; Robolectric shows no window, so each frame draws the canvas here.
     * The canvas times particles by the wall clock and caps a frame at 50 ms: each frame here waits
     * that long, so it ages the particles by exactly 50 ms.
     */
    private static void frames(ParticleSandboxActivity activity, int count) throws InterruptedException {
        View canvas = activity.findViewById(R.id.particle_view);
        // One bitmap is reused for every frame. Only the view's drawing onto it matters, and its
        // pixels are never checked.
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            // Sleeping in real time lets the wall clock, which times the particles, reach the 50
            // ms cap.
            Thread.sleep(50);
            // Advancing the looper by the same 50 ms runs any callbacks due within that interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each draw is one simulation step, so count frames age the particles by count × 50
            // ms; for example, 30 frames age them 1.5 s.
            canvas.draw(screen);
        }
    }

    /** Waits for the screen's background encoder and the result it posts back. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls of 10 ms each, about five seconds in all. Each poll sleeps real time for
        // the worker thread, then runs whatever it posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // On timeout, the failure message shows the latest toast text to help tell which step
        // stalled.
        assertTrue(ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the final argument is a meta state of 0, so
        // one pointer with no modifier keys goes straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static int count(ParticleSandboxActivity activity) {
        String text = ((TextView) activity.findViewById(R.id.tv_particle_count)).getText().toString();
        // The label is a number followed by the particle suffix, so stripping the suffix leaves an
        // integer to parse.
        return Integer.parseInt(text.replace(" 粒子", ""));
    }

    private static TextView mode(ParticleSandboxActivity activity, int index) {
        // Mode buttons are the modes layout's children, in order.
        return (TextView) ((ViewGroup) activity.findViewById(R.id.layout_modes)).getChildAt(index);
    }

    private static void unlockByAd(ParticleSandboxActivity activity) throws InterruptedException {
        // Tapping watch-ad in the latest dialog must start the reward activity. Running it through
        // setup(), then six frames, lets the unlock reach the sandbox, as later assertions expect.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        frames(activity, 6);
    }

    @Test
    public void holdingSpraysFireAndTheScreenshotGoesToTheGallery() throws Exception {
        ParticleSandboxActivity activity = LabScreens.start(ParticleSandboxActivity.class, 1032, "粒子沙盒");
        View canvas = activity.findViewById(R.id.particle_view);
        assertEquals("☝ 滑动喷射火焰", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
        // Holding at (100, 200) for 8 frames (400 ms) sprays particles. After release, 30 frames
        // (1.5 s) of aging leave none, so every fire particle is gone within 1.5 s.
        touch(canvas, MotionEvent.ACTION_DOWN, 100, 200);
        frames(activity, 8);
        assertTrue(count(activity) > 0);
        touch(canvas, MotionEvent.ACTION_UP, 100, 200);
        frames(activity, 30);
        assertEquals(0, count(activity));

        touch(canvas, MotionEvent.ACTION_DOWN, 100, 200);
        // Holding again for 10 frames puts particles on the canvas for the screenshot.
        frames(activity, 10);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The shadow resolver's first insert yields id 1, so whatever is written to that Uri lands
        // in this buffer.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        activity.findViewById(R.id.btn_screenshot).performClick();
        await(() -> ShadowToast.showedToast("截图已保存到相册"));

        // The screenshot is also kept as the only file in the particle_shots cache folder, and its
        // bytes must match what reached the gallery.
        File[] shots = new File(activity.getCacheDir(), "particle_shots").listFiles();
        assertEquals(1, shots.length);
        assertArrayEquals(Files.readAllBytes(shots[0].toPath()), gallery.toByteArray());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The gallery row is a PNG stored under Pictures/ParticleSandbox.
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/ParticleSandbox", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void lockedModesRecordingAndSharingOpenAfterTheAdReward() throws Exception {
        ParticleSandboxActivity activity = LabScreens.start(ParticleSandboxActivity.class, 1032, "粒子沙盒");
        // Locked items carry a lock prefix until the reward.
        assertEquals("🔒 雪花", mode(activity, 3).getText().toString());
        assertEquals("🔒 录制 GIF", ((TextView) activity.findViewById(R.id.btn_record)).getText().toString());
        // Tapping a locked mode opens the unlock dialog instead of switching to it, so the fire
        // hint stays.
        mode(activity, 3).performClick();
        assertEquals("☝ 滑动喷射火焰", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
        unlockByAd(activity);

        // After the reward the user is asked to tap again; the mode is not switched automatically.
        assertTrue(ShadowToast.showedToast("已解锁，请重新操作"));
        assertEquals("❄ 雪花", mode(activity, 3).getText().toString());
        mode(activity, 3).performClick();
        assertEquals("☝ 滑动飘洒雪花", ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());

        activity.findViewById(R.id.btn_share).performClick();
        // Sharing is refused while nothing has been recorded or captured.
        assertTrue(ShadowToast.showedToast("请先录制GIF或截图"));

        TextView record = activity.findViewById(R.id.btn_record);
        record.performClick();
        // While recording, the button shows the stop label. Twelve drawn frames then give a GIF of
        // 4 frames, one for every three draws.
        assertEquals("⏹ 停止录制", record.getText().toString());
        frames(activity, 12);
        record.performClick();
        assertTrue(ShadowToast.showedToast("正在生成 GIF (4 帧)..."));
        await(() -> ShadowToast.showedToast("GIF 已保存到相册"));
        File gif = new File(activity.getCacheDir(), "gif").listFiles()[0];
        // The file must begin with the GIF89a header.
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));

        activity.findViewById(R.id.btn_share).performClick();
        // Sharing goes through a chooser that wraps an image/gif send intent, whose stream Uri
        // uses the app's FileProvider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
    }

    @Test
    public void fireworksBurstOnceAndClearEmptiesTheCanvas() throws Exception {
        ParticleSandboxActivity activity = LabScreens.start(ParticleSandboxActivity.class, 1032, "粒子沙盒");
        // Index 1 selects the mode under test, which needs no unlock; a single touch down starts
        // it.
        mode(activity, 1).performClick();
        View canvas = activity.findViewById(R.id.particle_view);
        touch(canvas, MotionEvent.ACTION_DOWN, 150, 200);
        frames(activity, 4);
        // After 4 frames there are particles. Four more frames may only lower the count, so a held
        // touch does not keep adding a burst.
        int burst = count(activity);
        assertTrue(burst > 0);
        frames(activity, 4);
        assertTrue(count(activity) <= burst);

        // Clear empties the canvas, and the count label shows 0 after the next frames.
        activity.findViewById(R.id.iv_clear).performClick();
        frames(activity, 4);
        assertEquals(0, count(activity));
    }
}

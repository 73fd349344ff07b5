/*
 * Exercises the Fourier drawing screen with native graphics, so the canvas renders real pixels. A
 * FakeMediaStore, installed before the screen starts, collects each gallery save as a row with its
 * bytes. Tests draw with synthetic touch events or pick preset shapes, then check the circle
 * count, hint and slider labels. Locked presets, higher speeds and every export (screenshot, GIF,
 * share) wait on LabScreens.watchAdReward. Shares are read back from the chooser intent the screen
 * starts.
 */
package com.zenviria.workshop.newui.laboratory.fourier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Native graphics mode is what lets saved bitmaps decode as real PNG and GIF data in the export
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourierDrawActivityTest {

    private FakeMediaStore media;
    private FourierDrawActivity screen;

    @Before
    public void setUp() {
        // Installed before the screen starts, so its saves land in media.rows.
        media = FakeMediaStore.install();
        screen = LabScreens.start(FourierDrawActivity.class, 1045, "傅里叶画家");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private TextView preset(int id, int index) {
        return (TextView) ((LinearLayout) screen.findViewById(id)).getChildAt(index);
    }

    /**
     * Polls until the newest toast has the expected text; String.valueOf turns a missing toast
     * into "null", so the wait keeps polling instead of throwing.
     */
    private void toastIs(String expected) {
        TestBackend.await(() -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Draws a closed loop of 40 points around the middle of the canvas. */
    private void drawLoop() {
        FourierDrawView canvas = screen.findViewById(R.id.fourier_view);
        // The loop is centred at half the width and a third of the height, with radii 80 and 60.
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends 41 events: DOWN at i = 0, MOVE for 1 to 39 and UP at 40, each 10 ms apart. Point
        // 40 is at angle 2π, the same place as point 0, so the path closes.
        for (int i = 0; i <= 40; i++) {
            double a = 2 * Math.PI * i / 40;
            float x = cx + (float) (80 * Math.cos(a));
            float y = cy + (float) (60 * Math.sin(a));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
        }
        // Drains queued work so the redraw started by the UP is running before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawnLoop_isRedrawnByRotatingCircles_cappedAtFiftyForFreeUsers() {
        drawLoop();
        FourierDrawView canvas = screen.findViewById(R.id.fourier_view);
        assertTrue(canvas.isAnimating());
        assertEquals("🌀 256 个圆正在重绘你的图形", text(R.id.tv_hint));
        assertEquals("256 个谐波", text(R.id.tv_circle_count));
        // The hint and count report 256 harmonics, but a free user's circles slider shows only 50.
        assertEquals("50", text(R.id.tv_circles_val));

        // Redraw empties the canvas to 0 circles; drawing a new loop yields 256 again.
        screen.findViewById(R.id.btn_redraw).performClick();
        assertEquals(0, canvas.getTotalCircles());
        drawLoop();
        assertEquals(256, canvas.getTotalCircles());
    }

    @Test
    public void lockedShapesSpeedAndExports_waitForTheRewardVideo() {
        // Child 3 of the classic preset row carries a lock prefix until the reward is watched.
        TextView star = preset(R.id.layout_presets_classic, 3);
        assertTrue(text(R.id.btn_record_gif).startsWith("🔒"));
        assertTrue(star.getText().toString().startsWith("🔒 "));
        star.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((SeekBar) screen.findViewById(R.id.seek_speed)).setProgress(200);
        assertEquals("1.5x", text(R.id.tv_speed_val));
        // A screenshot while locked writes nothing to the fake store.
        screen.findViewById(R.id.iv_screenshot).performClick();
        assertTrue(media.rows.isEmpty());

        LabScreens.watchAdReward(screen);
        assertTrue(!star.getText().toString().startsWith("🔒"));
        star.performClick();
        // Once unlocked, the star is drawn with 256 circles and the circles slider shows all of
        // them.
        assertTrue(text(R.id.tv_hint).startsWith("🌀 256 个圆正在绘制"));
        assertEquals("全部", text(R.id.tv_circles_val));
        ((SeekBar) screen.findViewById(R.id.seek_speed)).setProgress(199);
        assertEquals("3.0x", text(R.id.tv_speed_val));
    }

    @Test
    public void recordedGif_isSavedToTheGalleryAndShared() throws Exception {
        // The first tap on the locked record button only opens the gate. After the reward, the
        // next tap starts recording, and a tap half a second later stops and saves.
        screen.findViewById(R.id.btn_record_gif).performClick();
        LabScreens.watchAdReward(screen);
        preset(R.id.layout_presets_classic, 0).performClick();
        screen.findViewById(R.id.btn_record_gif).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.findViewById(R.id.btn_record_gif).performClick();
        toastIs("GIF 已保存到相册");

        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("image/gif", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/FourierDraw", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // ImageIO decodes the saved bytes to count frames and read the size: at least five frames
        // from half a second, with a longest side of 360 pixels.
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(row.bytes()))) {
            gif.setInput(in);
            assertTrue(gif.getNumImages(true) >= 5);
            assertEquals(360, Math.max(gif.getWidth(0), gif.getHeight(0)));
        }

        screen.findViewById(R.id.iv_share).performClick();
        // The share activity is started only after a wait, so the test polls for it. The started
        // intent is a chooser that wraps the send intent in EXTRA_INTENT.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        try (InputStream shared = screen.getContentResolver().openInputStream(stream)) {
            byte[] bytes = shared.readAllBytes();
            // Reading through the content resolver shows the file-provider URI resolves, and the
            // first six bytes are the GIF89a signature.
            assertEquals("GIF89a", new String(bytes, 0, 6));
        }
    }

    @Test
    public void share_needsAScreenshotFirst_thenSendsTheCurrentFrame() throws Exception {
        // The first share tap opens the gate. After the unlock, sharing with nothing captured only
        // toasts and starts no activity.
        screen.findViewById(R.id.iv_share).performClick();
        LabScreens.watchAdReward(screen);
        screen.findViewById(R.id.iv_share).performClick();
        assertEquals("请先截图或录制 GIF", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        preset(R.id.layout_presets_classic, 1).performClick();
        screen.findViewById(R.id.iv_screenshot).performClick();
        toastIs("截图已保存到相册");
        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("image/png", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] png = row.bytes();
        FourierDrawView canvas = screen.findViewById(R.id.fourier_view);
        // The saved PNG is as wide as the canvas view.
        assertEquals(canvas.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        screen.findViewById(R.id.iv_share).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing after a screenshot sends image/jpeg, even though the gallery copy is PNG.
        assertEquals("image/jpeg", send.getType());
    }
}

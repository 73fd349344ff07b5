/*
 * Drives the touch drawing screen with synthetic one-finger swipes and reads the view's bitmap to
 * see what was drawn. A swipe is a down, one move and an up at a fixed y, so it leaves a
 * horizontal stroke whose middle pixel is checked. The test draws, clears, draws again and saves.
 * It then looks for the saved PNG in the public DCIM folder and for a row in the external image
 * store.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.zenviria.workshop.R;
import com.zenviria.workshop.widget.TouchDrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The touch test (lab item 1006): finger paths are drawn, cleared, and saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTouchTestActivityTest {

    private static void swipe(TouchDrawView view, float x0, float x1, float y) {
        // All three events share one down time, and their event times step by 10 ms, so the view
        // sees one gesture. metaState 0 means no modifier keys.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    public void fingerPathIsDrawn_clearWipesIt_saveWritesAPictureToTheGallery() {
        ScreenTouchTestActivity a = LabScreens.start(ScreenTouchTestActivity.class, 1006, "触屏测试");
        // Idling first lets the view finish layout, so the width check below sees its real size.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0f);
        TouchDrawView draw = a.findViewById(R.id.draw_view);
        // A width over 300 px keeps the whole swipe, from x 50 to x 250, inside the view.
        assertTrue(draw.getWidth() > 300);

        swipe(draw, 50, 250, 100);
        // x 150 is the midpoint of a stroke from x 50 to x 250 at y 100, so it must be red.
        assertEquals(Color.RED, draw.getBitmap().getPixel(150, 100));
        a.findViewById(R.id.btn_clear).performClick();
        assertEquals(Color.WHITE, draw.getBitmap().getPixel(150, 100));

        swipe(draw, 50, 250, 100);
        // The DCIM folder is created before saving so the screen has a directory to write into.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        a.findViewById(R.id.btn_save).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .listFiles((dir, name) -> name.startsWith("screenTouch_") && name.endsWith(".png"));
        // Exactly one file with the screenTouch_ prefix and the .png suffix must exist after one
        // save.
        assertEquals(1, saved.length);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().stream()
                .anyMatch(s -> s.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
    }
}

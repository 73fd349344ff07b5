/*
 * Loads a drawn PNG into ObjectCounterActivity through FakeMediaStore's picker answer and taps it
 * at picture coordinates. The test then waits for the count that runs off the main thread and
 * reads the result label and the replaced bitmap. Native graphics mode makes drawing, compressing
 * and decoding produce real pixels, which the colour sampling and marking need. The store is
 * installed before the screen starts, and each pick follows a press of the choose button.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** 物体计数 (lab item 31): pick a picture, tap an object's colour, count the round ones, see them marked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectCounterActivityTest {

    /** White 400 x 300 with three red discs, one blue disc (radius 30) and a green bar. */
    private static byte[] discs() {
        // Disc centres are (60,60), (200,150), (330,230) for red and (330,60) for blue. Each disc
        // is 60 px across.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(60, 60, 30, paint);
        canvas.drawCircle(200, 150, 30, paint);
        canvas.drawCircle(330, 230, 30, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(330, 60, 30, paint);
        paint.setColor(Color.GREEN);
        // The bar is 150 × 20 px, so it has the tapped colour but is not round.
        canvas.drawRect(100, 230, 250, 250, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Touches the picture at picture pixel (x, y), through the view's scaling. */
    private static void tap(ObjectCounterActivity screen, float x, float y) {
        ImageView image = screen.findViewById(R.id.iv_counter_image);
        float[] point = {x, y};
        // The image matrix maps picture pixels to view coordinates, so taps stay correct however
        // the ImageView scales the picture.
        image.getImageMatrix().mapPoints(point);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. A matching ACTION_UP never follows.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    private static String result(ObjectCounterActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_counter_result)).getText().toString();
    }

    private static void awaitResult(ObjectCounterActivity screen) throws Exception {
        // Each check idles the main looper, so results posted from the counting work are applied.
        // It then reports done once the label has left the in-progress text.
        TestBackend.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return !result(screen).equals("正在计数…");
        });
    }

    @Test
    public void countsTheRoundObjectsOfTheTappedColourAndMarksThem() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ObjectCounterActivity screen = LabScreens.start(ObjectCounterActivity.class, 31, "物体计数");
        // The choose button starts the picker. pick answers it, and the idle lets the chosen
        // picture load into the ImageView.
        screen.findViewById(R.id.btn_choose_image).performClick();
        FakeMediaStore.pick(screen, media.addPicture(discs()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ImageView image = screen.findViewById(R.id.iv_counter_image);
        Bitmap picked = ((BitmapDrawable) image.getDrawable()).getBitmap();

        // Tapping the centre of a red disc samples pure red, so all three red discs count and the
        // blue one does not.
        tap(screen, 200, 150);
        assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.v_sample_color).getBackground()).getColor());
        awaitResult(screen);
        assertEquals("共找到 3 个圆形物体", result(screen));
        Bitmap marked = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The marks go on a new bitmap, and the picked bitmap stays unmarked.
        assertNotSame(picked, marked);
        // The mark's label disc (pink) sits on each red object's centre.
        assertEquals(0xFFFF4081, marked.getPixel(42, 60));

        tap(screen, 330, 60);
        awaitResult(screen);
        assertEquals("共找到 1 个圆形物体", result(screen));
    }

    @Test
    public void needsAPictureAndIgnoresTapsBesideIt() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ObjectCounterActivity screen = LabScreens.start(ObjectCounterActivity.class, 31, "物体计数");
        // A tap before any picture is chosen only raises a toast.
        tap(screen, 10, 10);
        assertEquals("先选择一张图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_choose_image).performClick();
        // Three arbitrary bytes do not decode as an image, so the screen reports it cannot open
        // the picture.
        FakeMediaStore.pick(screen, media.addPicture(new byte[]{1, 2, 3}));
        assertEquals("无法打开这张图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_choose_image).performClick();
        FakeMediaStore.pick(screen, media.addPicture(discs()));
        ImageView image = screen.findViewById(R.id.iv_counter_image);
        Bitmap picked = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // x = −5 lies left of the picture. The tap is ignored: the hint stays and the bitmap is
        // not replaced.
        tap(screen, -5, 150);
        assertEquals("点一下要计数的物体，按它的颜色计数", result(screen));
        assertSame(picked, ((BitmapDrawable) image.getDrawable()).getBitmap());

        // The green bar is not round.
        tap(screen, 170, 240);
        awaitResult(screen);
        assertEquals("没有找到这种颜色的圆形物体", result(screen));
    }
}

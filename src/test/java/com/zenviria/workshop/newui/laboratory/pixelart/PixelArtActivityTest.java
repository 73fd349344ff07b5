/*
 * Robolectric tests for the pixel-art screen, run with real native graphics so that pixels can be
 * read back and checked. Each test starts the screen through LabScreens with a fresh
 * FakeMediaStore. pickPicture feeds it a generated PNG that is red on the left half and blue on
 * the right, then waits for the hint to report the default grid. From that state the tests cover
 * saving to the gallery, the wallpaper intents, locked grid and palette chips, brush strokes with
 * undo and redo, and the failure and teardown paths. LabScreens.watchAdReward unlocks whatever the
 * reward dialog guards. Work that finishes after a click is polled with TestBackend.await rather
 * than assumed to be done.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and PNG encoding do real pixel work, so the decoded
 * colours asserted below are meaningful; the Config swaps in the empty shadow declared inside the
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PixelArtActivityTest.PlainWallpaperManager.class)
public class PixelArtActivityTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and can't load on SDK
     * 35; this empty one lets the framework's WallpaperManager run as it is.
     */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    /**
     * Replaced in every setUp; its rows list records each inserted image with its ContentValues,
     * uri and written bytes, and tests index it from 0.
     */
    private FakeMediaStore media;
    private PixelArtActivity screen;

    @Before
    public void setUp() {
        // The store is installed before the screen starts, and the assertions expect it to hold no
        // rows at first.
        media = FakeMediaStore.install();
        screen = LabScreens.start(PixelArtActivity.class, 1052, "像素画");
    }

    /** A 40x40 picture, red on the left half and blue on the right. */
    private static byte[] halfRedHalfBlue() {
        // At 40 pixels wide the colour boundary falls at x = 20, the exact middle, so when the
        // picture is reduced to 32 columns, column 0 comes from red and column 31 from blue.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(20, 0, 40, 40, blue);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; these bytes are what addPicture
        // stores as the picked file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String hint() {
        return ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString();
    }

    /**
     * The click must first start an ACTION_PICK activity; FakeMediaStore.pick then delivers the
     * stored picture as the result. The grid is not built synchronously with the pick, so the
     * helper polls until the hint shows the default 32×32 cells with 8 colours.
     */
    private void pickPicture() throws Exception {
        screen.findViewById(R.id.btn_pick_image).performClick();
        // getNextStartedActivity also removes the pick intent from the queue, so later peeks in
        // the tests only see intents started after this point.
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction());
        FakeMediaStore.pick(screen, media.addPicture(halfRedHalfBlue()));
        TestBackend.await(() -> hint().equals("32×32 格，8 色"));
    }


    private PixelCanvasView canvas() {
        return screen.findViewById(R.id.pixel_canvas);
    }

    /** Taps the canvas at x pixels from its centre (the grid is centred in it). */
    private void tap(float dx) {
        PixelCanvasView canvas = canvas();
        float x = canvas.getWidth() / 2f + dx;
        // A 32-row grid centred in the view has the boundary between rows 15 and 16 exactly at the
        // centre; the extra pixel puts every tap inside row 16, which is the row the brush test
        // checks.
        float y = canvas.getHeight() / 2f + 1;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP arrive 50 ms apart at the same point, so the view sees a tap with no
        // movement.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pickedPicture_becomesAPixelGrid_savedToTheGalleryAfterTheRewardVideo() throws Exception {
        pickPicture();
        // The top-left cell takes the red half and the bottom-right cell takes the blue half of
        // the source picture.
        assertEquals(Color.RED, canvas().getModel().colorAt(0, 0));
        assertEquals(Color.BLUE, canvas().getModel().colorAt(31, 31));

        // The first save click only opens the reward dialog, so no row is written yet; after the
        // reward, the button shows its plain save label.
        screen.findViewById(R.id.btn_save_gallery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(media.rows.isEmpty());
        LabScreens.watchAdReward(screen);
        assertEquals("保存到相册", ((TextView) screen.findViewById(R.id.btn_save_gallery)).getText().toString());

        screen.findViewById(R.id.btn_save_gallery).performClick();
        // The test waits until the row exists and its IS_PENDING value is back to 0, which means
        // the write is complete.
        TestBackend.await(() -> !media.rows.isEmpty()
                && Integer.valueOf(0).equals(media.rows.get(0).values.getAsInteger(MediaStore.MediaColumns.IS_PENDING)));
        FakeMediaStore.Row row = media.rows.get(0);
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("pixel_art_\\d+\\.png"));
        assertEquals("image/png", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/像素画工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] png = row.bytes();
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The export draws each of the 32 cells 33 pixels wide, giving 1056 pixels. x = 10 falls
        // in column 0 (red) and x = 1000 in column 30 (1000 / 33 ≈ 30.3), which is in the blue
        // half.
        assertEquals(32 * 33, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(10, 500));
        assertEquals(Color.BLUE, saved.getPixel(1000, 500));
    }

    @Test
    public void wallpaper_goesToTheSystemCropper_orToAnAppChooserWithoutOne() throws Exception {
        pickPicture();
        // The first wallpaper click is gated just like saving; the reward unlocks it for the
        // clicks that follow.
        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        LabScreens.watchAdReward(screen);

        // No activity handles the crop action yet, so the screen falls back to a chooser that
        // wraps ACTION_ATTACH_DATA for the image it has just saved, row 0.
        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        // peek leaves the intent in the queue, so getNextStartedActivity can still take it.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(media.rows.get(0).uri, attach.getData());

        // An activity is registered whose filter matches the crop-and-set action, the default
        // category and content uris, so the package manager can resolve the crop intent.
        ComponentName cropper = new ComponentName("com.android.wallpapercropper", "com.android.wallpapercropper.WallpaperCropActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cropper, filter);
        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, crop.getAction());
        // Each wallpaper click saves a fresh image, so the second attempt points at row 1 rather
        // than row 0.
        assertEquals(media.rows.get(1).uri, crop.getData());
    }

    @Test
    public void largerGridsAndFixedPalettes_areLockedUntilTheRewardVideo() throws Exception {
        pickPicture();
        // Before the reward these clicks change nothing. Idling for 300 ms lets any delayed
        // rebuild run, so the unchanged hint and the locked chip label really show that the clicks
        // were refused.
        screen.findViewById(R.id.chip_grid_64).performClick();
        screen.findViewById(R.id.chip_palette_gb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("32×32 格，8 色", hint());
        assertEquals("64 🔒", ((TextView) screen.findViewById(R.id.chip_grid_64)).getText().toString());

        LabScreens.watchAdReward(screen);
        screen.findViewById(R.id.chip_grid_64).performClick();
        screen.findViewById(R.id.chip_palette_gb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the reward, the same two clicks rebuild the grid at 64×64 cells with the fixed
        // 4-colour palette; the rebuild is awaited because it does not finish within the click.
        TestBackend.await(() -> hint().equals("64×64 格，4 色"));
    }

    @Test
    public void brushEdits_undoAndRedo_keepFiveStepsForFreeUsers() throws Exception {
        pickPicture();
        PixelArtModel model = canvas().getModel();
        // The palette order depends on the picked picture, so the blue swatch is looked up by
        // index. If blue were missing, the loop would run past the end of the array and throw.
        int blue = 0;
        while (model.palette[blue] != Color.BLUE) {
            blue++;
        }
        ((LinearLayout) screen.findViewById(R.id.layout_palette)).getChildAt(blue).performClick();
        // The grid fits the smaller of the view's width and height after 48 pixels are taken off,
        // divided into 32 cells; for a 480-pixel width that gives (480 − 48) / 32 = 13.5 pixels
        // per cell.
        float cell = Math.min(canvas().getWidth() - 48f, canvas().getHeight() - 48f) / 32f;
        for (int k = 0; k < 6; k++) {
            // The centre of the view lies on the boundary between columns 15 and 16, so an offset
            // of −0.5 cells hits column 15 and −5.5 cells hits column 10. The result is six
            // separate strokes, each one its own history step.
            tap(-(k + 0.5f) * cell);
        }
        for (int col = 10; col <= 15; col++) {
            assertEquals(Color.BLUE, model.colorAt(col, 16));
        }

        // With five steps kept, five undos turn columns 14 down to 10 back to red; the sixth finds
        // nothing left and shows the toast.
        for (int i = 0; i < 6; i++) {
            screen.findViewById(R.id.btn_undo).performClick();
        }
        assertEquals("没有可撤销的步骤", ShadowToast.getTextOfLatestToast());
        // The first stroke (column 15) fell out of the five-step history.
        assertEquals(Color.BLUE, model.colorAt(15, 16));
        assertEquals(Color.RED, model.colorAt(14, 16));

        // Redo reapplies the stroke undone last, column 14; column 13's stroke stays undone.
        screen.findViewById(R.id.btn_redo).performClick();
        assertEquals(Color.BLUE, model.colorAt(14, 16));
        assertEquals(Color.RED, model.colorAt(13, 16));
    }

    @Test
    public void unreadablePicture_keepsTheEmptyScreen() throws Exception {
        screen.findViewById(R.id.btn_pick_image).performClick();
        // The bytes do not decode as an image, so the screen reports a read failure and keeps its
        // empty layout visible.
        FakeMediaStore.pick(screen, media.addPicture("not a picture".getBytes()));
        TestBackend.await(() -> "图片读取失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void leavingWhileThePictureDecodes_doesNotCrash() throws Exception {
        // A second instance of the screen, built from the same intent, is destroyed while its
        // picked picture is still being processed. The real 500 ms sleep gives the background work
        // time to finish, and idling then runs whatever it posted. The test passes as long as
        // nothing throws.
        ActivityController<PixelArtActivity> left = Robolectric.buildActivity(PixelArtActivity.class, screen.getIntent()).setup();
        left.get().findViewById(R.id.btn_pick_image).performClick();
        FakeMediaStore.pick(left.get(), media.addPicture(halfRedHalfBlue()));
        left.destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

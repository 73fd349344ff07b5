/*
 * Checks the ID photo screen with native graphics, so bitmaps hold real pixels. The first test
 * puts a banded PNG into FakeMediaStore, picks it, chooses two-inch size, saves it, and decodes
 * the saved row to check its size. The other tests call crop directly to show that it keeps the
 * centre of both wide and tall pictures, and check that saving without a photo is refused.
 */
package com.zenviria.workshop.newui.laboratory.other.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** ID photo (lab item 40): the picked photo cut to the chosen size and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDPhotoActivityTest {

    /** A wide picture in three bands: red, green, blue from left to right. */
    private static Bitmap bands(int w, int h) {
        // Width and height are taken as given, so any size can be made.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            // Band edges are computed in floats, so widths that are not a multiple of 3 still
            // split evenly. For 900 px the bands are 0–300, 300–600 and 600–900.
            canvas.drawRect(w * i / 3f, 0, w * (i + 1) / 3f, h, paint);
        }
        return bitmap;
    }

    @Test
    public void cutsThePickedPhotoToTwoInchesAndSavesIt() throws Exception {
        // The fake media store is installed before the screen starts, so picking and saving go
        // through it.
        FakeMediaStore media = FakeMediaStore.install();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bands(900, 400).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri photo = media.addPicture(png.toByteArray());
        IDPhotoActivity screen = LabScreens.start(IDPhotoActivity.class, 40, "证件照");

        screen.findViewById(R.id.btn_id_photo_pick).performClick();
        // Delivers the stored picture as the result of the pick that the button started.
        FakeMediaStore.pick(screen, photo);
        screen.findViewById(R.id.rb_id_photo_two).performClick();
        // Two-inch size is 413 × 579 pixels at 300 dpi.
        assertEquals("413 × 579 像素（300 dpi）", ((TextView) screen.findViewById(R.id.tv_id_photo_info)).getText().toString());
        screen.findViewById(R.id.btn_id_photo_save).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        FakeMediaStore.Row saved = media.rows.get(0);
        // The saved photo is a JPEG, even though the picked picture was a PNG.
        assertEquals("image/jpeg", saved.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] bytes = saved.bytes();
        // Decoding the saved bytes shows that the file itself has the chosen size.
        Bitmap out = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(413, out.getWidth());
        assertEquals(579, out.getHeight());
    }

    @Test
    public void keepsTheMiddleOfThePhoto() {
        // For a 900 × 400 source and a 295 × 413 target, the crop keeps the full height and a
        // centred column about 286 px wide, from x 307 to 593, which lies wholly in the green
        // band. That column is then scaled to 295 × 413.
        Bitmap wide = IDPhotoActivity.crop(bands(900, 400), 295, 413);
        assertEquals(295, wide.getWidth());
        assertEquals(413, wide.getHeight());
        // Samples the left edge, the centre and the right edge of the output.
        for (int x : new int[]{0, 147, 294}) {
            assertEquals(Color.GREEN, wide.getPixel(x, 200));
        }
        // A tall photo loses its top and bottom alike: the middle row stays in the middle.
        Bitmap tall = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.WHITE);
        for (int x = 0; x < 100; x++) {
            tall.setPixel(x, 500, Color.BLACK);
        }
        // For 100 × 1000 to 100 × 140, the full width is kept and rows 430 to 570 are cut out, so
        // row 500 lands at row 70.
        Bitmap cut = IDPhotoActivity.crop(tall, 100, 140);
        // Only the red channel is checked, which allows the line to come out blended rather than
        // pure black.
        assertTrue(Color.red(cut.getPixel(50, 70)) < 128);
        assertEquals(Color.WHITE, cut.getPixel(50, 0));
    }

    @Test
    public void savingWithoutAPhotoAsksForOne() {
        IDPhotoActivity screen = LabScreens.start(IDPhotoActivity.class, 40, "证件照");
        // Saving with no photo picked is refused with a toast.
        screen.findViewById(R.id.btn_id_photo_save).performClick();
        assertEquals("请先选择一张照片", ShadowToast.getTextOfLatestToast());
    }
}

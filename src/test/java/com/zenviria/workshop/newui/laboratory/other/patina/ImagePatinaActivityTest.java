/*
 * Tests the photo patina screen, lab item 37, under native graphics so bitmaps really hold and
 * decode pixels. The input is mid-gray, so any colour cast comes from the effect: after aging,
 * average red must exceed green and green must exceed blue. One test runs the whole pick, preview
 * and save path through FakeMediaStore. Another calls the static age(bitmap, strength) directly to
 * check that 0 leaves pixels alone and that higher strength pushes the tone further and adds
 * grain. The last covers the slider label and saving with no photo.
 */
package com.zenviria.workshop.newui.laboratory.other.patina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Photo patina (lab item 37): sepia and grain at the chosen strength, saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePatinaActivityTest {

    /**
     * All three channels are equal, so the starting tone is neutral.
     */
    private static final int GRAY = Color.rgb(128, 128, 128);

    /**
     * Averages each channel over every pixel, summing into longs and truncating the division. A
     * bitmap with no pixels would divide by zero.
     */
    private static int[] average(Bitmap bitmap) {
        long r = 0, g = 0, b = 0;
        int n = bitmap.getWidth() * bitmap.getHeight();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                r += Color.red(p);
                g += Color.green(p);
                b += Color.blue(p);
            }
        }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    @Test
    public void agesThePickedPhotoAndSavesIt() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Uri photo = media.addPicture(FakeMediaStore.png(60, 40, GRAY));
        ImagePatinaActivity screen = LabScreens.start(ImagePatinaActivity.class, 37, "照片做旧");
        screen.findViewById(R.id.btn_patina_pick).performClick();
        FakeMediaStore.pick(screen, photo);

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_patina_preview)).getDrawable()).getBitmap();
        int[] tone = average(shown);
        // Red over green over blue is the sepia ordering required of the preview.
        assertTrue(tone[0] > tone[1] && tone[1] > tone[2]);
        screen.findViewById(R.id.btn_patina_save).performClick();

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved image is the first gallery row. Decoding it checks that the full 60-pixel
        // width survived and that red still leads blue by more than 20.
        byte[] bytes = media.rows.get(0).bytes();
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(60, saved.getWidth());
        int[] savedTone = average(saved);
        assertTrue(savedTone[0] > savedTone[2] + 20);
    }

    @Test
    public void strengthSetsHowFarThePhotoAges() {
        Bitmap gray = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        gray.eraseColor(GRAY);
        Bitmap untouched = ImagePatinaActivity.age(gray, 0);
        // Strength 0 must return every pixel unchanged, checked at two opposite corners.
        assertEquals(GRAY, untouched.getPixel(0, 0));
        assertEquals(GRAY, untouched.getPixel(19, 19));

        int[] half = average(ImagePatinaActivity.age(gray, 50));
        int[] full = average(ImagePatinaActivity.age(gray, 100));
        // The gap between red and blue is wider at 100 than at 50.
        assertTrue(full[0] - full[2] > half[0] - half[2]);
        Bitmap grainy = ImagePatinaActivity.age(gray, 100);
        // On a flat input, grain at full strength makes neighbouring pixels differ, so two equal
        // neighbours fail this check.
        assertNotEquals(grainy.getPixel(0, 0), grainy.getPixel(1, 0));
    }

    @Test
    public void movingTheSliderShowsTheStrength() {
        ImagePatinaActivity screen = LabScreens.start(ImagePatinaActivity.class, 37, "照片做旧");
        ((SeekBar) screen.findViewById(R.id.sb_patina_strength)).setProgress(25);
        // Progress 25 is shown as a percentage label.
        assertEquals("做旧强度：25%", ((TextView) screen.findViewById(R.id.tv_patina_strength)).getText().toString());
        screen.findViewById(R.id.btn_patina_save).performClick();
        // Saving before any photo is picked is refused with a toast.
        assertEquals("请先选择一张照片", ShadowToast.getTextOfLatestToast());
    }
}

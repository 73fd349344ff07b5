/*
 * Checks the Gaussian blur screen on a 20x12 black picture with one white pixel at (10, 6), picked
 * together with a red picture through FakeMediaStore. At radius 2 the preview must spread the dot
 * evenly along its row and column and leave farther pixels black. Saving must then write both
 * picked pictures.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {

    @Test
    public void gaussBlursRowsAndColumns_andSavesEveryPicture() throws Exception {
        // One white dot on black.
        Bitmap dot = Bitmap.createBitmap(20, 12, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(10, 6, Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        dot.compress(Bitmap.CompressFormat.PNG, 100, png);
        FakeMediaStore media = FakeMediaStore.install();
        Uri photo = media.addPicture(png.toByteArray());
        Uri second = media.addPicture(FakeMediaStore.png(20, 12, Color.RED));

        BlurActivity screen = Robolectric.buildActivity(BlurActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, photo, second);
        screen.findViewById(R.id.iw_blur_mode_gauss).performClick();
        ((SeekBar) screen.findViewById(R.id.iw_blur_seek)).setProgress(2);
        assertEquals("半径: 2 px", ((TextView) screen.findViewById(R.id.iw_blur_intensity_val)).getText().toString());

        Bitmap blurred = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iw_blur_preview)).getDrawable()).getBitmap();
        // The dot spreads the same way along its row and its column, and nowhere else.
        assertNotEquals(Color.BLACK, blurred.getPixel(10, 4));
        assertEquals(blurred.getPixel(8, 6), blurred.getPixel(10, 4));
        // The diagonal neighbours up-left and down-right get the same value.
        assertEquals(blurred.getPixel(9, 5), blurred.getPixel(11, 7));
        // Three pixels below the dot and at the far left edge are out of reach of a 2 px radius,
        // so they stay black.
        assertEquals(Color.BLACK, blurred.getPixel(10, 9));
        assertEquals(Color.BLACK, blurred.getPixel(0, 6));

        screen.findViewById(R.id.iw_blur_save).performClick();
        // Saving finishes off the main thread, so the test waits for the result card before
        // counting rows.
        TestBackend.await(() -> screen.findViewById(R.id.iw_blur_result_card).getVisibility() == View.VISIBLE);
        // Two new media rows mean both picked pictures were saved, not only the one previewed.
        assertEquals(2, media.rows.size());
        assertEquals("已处理并保存 2 张", ((TextView) screen.findViewById(R.id.iw_blur_result)).getText().toString());
    }
}

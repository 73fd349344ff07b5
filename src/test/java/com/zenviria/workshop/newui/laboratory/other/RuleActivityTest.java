/*
 * Renders the ruler view into a white bitmap with native graphics and checks its ticks by sampling
 * pixels. inked looks for a dark pixel in a three-row band. The test walks each millimetre from 1
 * to 39 and checks three things: a tick at every millimetre, a blank gap half a millimetre later,
 * and the tick's length, by sampling at two distances from the left edge.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The ruler (lab item 8): a tick every millimetre at the screen's real pixels per inch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuleActivityTest {

    /**
     * A pixel counts as ink when its red channel is below 128. Checking the rows just above and
     * below tolerates a tick that is one pixel off or anti-aliased. y must lie between 1 and the
     * bitmap height minus 2, or getPixel throws.
     */
    private static boolean inked(Bitmap bitmap, int x, int y) {
        for (int row = y - 1; row <= y + 1; row++) {
            if (Color.red(bitmap.getPixel(x, row)) < 128) return true;
        }
        return false;
    }

    @Test
    public void ticksFollowTheScreensPixelsPerInch() {
        RuleActivity activity = LabScreens.start(RuleActivity.class, 8, "尺子");
        assertEquals("尺子", activity.getSupportActionBar().getTitle());
        // 254 dots per inch: 10 px a millimetre, whatever the density bucket says.
        activity.getResources().getDisplayMetrics().ydpi = 254f;
        View ruler = activity.findViewById(R.id.ruler);
        // The bitmap matches the view's laid-out size. ydpi is set before draw so the ticks are
        // placed at 254 dpi.
        Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ruler.draw(new Canvas(bitmap));
        float density = activity.getResources().getDisplayMetrics().density;

        for (int mm = 1; mm < 40; mm++) {
            assertTrue("tick at " + mm + " mm", inked(bitmap, 2, mm * 10));
            // At 10 px a millimetre, y = mm * 10 + 5 sits halfway between two ticks and must be
            // blank; for mm 3 that is y 35.
            assertTrue("gap after " + mm + " mm", !inked(bitmap, 2, mm * 10 + 5));
            // Millimetre ticks are short, 5 mm ticks longer, centimetre ticks longest.
            assertEquals(mm % 5 == 0, inked(bitmap, (int) (15 * density), mm * 10));
            // For mm 10 all three samples are inked (x 2, 15 dp and 25 dp). For mm 5 only x 2 and
            // 15 dp are inked. For mm 3 only x 2 is inked.
            assertEquals(mm % 10 == 0, inked(bitmap, (int) (25 * density), mm * 10));
        }
    }
}

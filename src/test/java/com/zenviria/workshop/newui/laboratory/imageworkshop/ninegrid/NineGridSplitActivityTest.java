/*
 * Drives the nine-grid split screen end to end under Robolectric. A 100×91 blue PNG is put in the
 * fake media store, picked and saved as nine cells. The test then checks each saved row's name and
 * decoded size, and the newest history summary.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.ninegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NineGridSplitActivityTest {

    @Test
    public void savesNineCellsInRowOrder_lastRowAndColumnTakeTheRemainder() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Uri photo = media.addPicture(FakeMediaStore.png(100, 91, Color.BLUE));
        NineGridSplitActivity screen = Robolectric.buildActivity(NineGridSplitActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, photo);
        screen.findViewById(R.id.iw_nine_save_all).performClick();

        assertEquals(9, media.rows.size());
        // 100 / 3 = 33 with remainder 1, so the first two columns are 33 wide and the third takes
        // 33 + 1 = 34; cells are listed row by row, so the pattern repeats every three entries.
        int[] widths = {33, 33, 34, 33, 33, 34, 33, 33, 34};
        // 91 / 3 = 30 with remainder 1, so only the bottom row (cells 7 to 9) is 31 tall.
        int[] heights = {30, 30, 30, 30, 30, 30, 31, 31, 31};
        for (int i = 0; i < 9; i++) {
            FakeMediaStore.Row row = media.rows.get(i);
            // Names carry the 1-based cell number, so the store's row order must match grid order,
            // starting top-left.
            assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("iw_grid_" + (i + 1) + "_"));
            byte[] jpeg = row.bytes();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read: outWidth and outHeight are filled without decoding any
            // pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            assertEquals(widths[i], bounds.outWidth);
            assertEquals(heights[i], bounds.outHeight);
        }
        assertEquals("九宫格拆分 9 张", new ImageWorkshopHistoryRepository().loadRecent(1).get(0).getSummary());
    }
}

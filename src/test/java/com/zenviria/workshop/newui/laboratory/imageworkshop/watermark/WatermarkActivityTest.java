/*
 * Drives the watermark screen end to end over a fake media store. Five gray pictures are picked
 * and the screen keeps three for a non-member. A save with no watermark text is refused, and a
 * save with text writes one gallery row per kept picture and records a history entry.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatermarkActivityTest {

    @Test
    public void nonVipBatchIsCutToThree_eachGetsTheWatermarkAndIsSaved() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // Five pictures, two more than the limit that the later toast and counter expect.
        Uri[] photos = new Uri[5];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = media.addPicture(FakeMediaStore.png(200, 100, Color.GRAY));
        }
        WatermarkActivity screen = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, photos);
        assertEquals("一次最多处理 3 张图片，已取前 3 张", ShadowToast.getTextOfLatestToast());
        assertEquals("已选择 3 张图片", ((TextView) screen.findViewById(R.id.tv_pick_info)).getText().toString());

        // No text: nothing is saved.
        screen.findViewById(R.id.iw_wm_save).performClick();
        assertEquals(screen.getString(R.string.iw_wm_no_text), ShadowToast.getTextOfLatestToast());
        // Rows only grow on a real save, so an empty list shows that the refused save wrote
        // nothing.
        assertTrue(media.rows.isEmpty());

        ((EditText) screen.findViewById(R.id.iw_wm_text)).setText("一个工坊");
        screen.findViewById(R.id.iw_wm_save).performClick();
        // Saving finishes asynchronously; the result card turning visible is the signal that all
        // three rows are written.
        TestBackend.await(() -> screen.findViewById(R.id.iw_wm_result_card).getVisibility() == View.VISIBLE);
        assertEquals(3, media.rows.size());
        assertEquals("已为 3 张图片加水印并保存", ((TextView) screen.findViewById(R.id.iw_wm_result)).getText().toString());
        // Reads only the single newest history entry, which this save must have produced.
        assertEquals("添加水印 3 张", new ImageWorkshopHistoryRepository().loadRecent(1).get(0).getSummary());
    }
}

/*
 * Checks the long picture splitter, which updates its cards asynchronously, so the test waits with
 * TestBackend.await until the preview or result card is visible before reading text. A 60 by 1000
 * picture at the default three parts must yield strips 333, 333 and 334 px high, each saved as its
 * own row at full width. The second test covers refusals: running before any pick, and part counts
 * that are empty or outside 2 to 40.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.longsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LongImageSplitActivityTest {

    @Test
    public void cutsTheLongPictureIntoStrips_lastOneTakesTheRemainder() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        Uri photo = media.addPicture(FakeMediaStore.png(60, 1000, Color.GREEN));
        LongImageSplitActivity screen = Robolectric.buildActivity(LongImageSplitActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, photo);
        TestBackend.await(() -> screen.findViewById(R.id.iw_long_preview_card).getVisibility() == View.VISIBLE);
        // 1000 / 3 = 333 by integer division, shown as the approximate strip height.
        assertEquals("3 段 · 每段约 333 px 高", ((TextView) screen.findViewById(R.id.tv_preview_info)).getText().toString());

        screen.findViewById(R.id.iw_long_run).performClick();
        TestBackend.await(() -> screen.findViewById(R.id.iw_long_result_card).getVisibility() == View.VISIBLE);
        assertEquals("已切成 3 段并保存", ((TextView) screen.findViewById(R.id.iw_long_result)).getText().toString());
        // The last strip takes the remainder: 1000 - 2*333 = 334.
        int[] heights = {333, 333, 334};
        for (int i = 0; i < 3; i++) {
            byte[] jpeg = media.rows.get(i).bytes();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            assertEquals(60, bounds.outWidth);
            assertEquals(heights[i], bounds.outHeight);
        }
    }

    @Test
    public void partsOutside2To40_areRefused() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        LongImageSplitActivity screen = Robolectric.buildActivity(LongImageSplitActivity.class).setup().get();
        // Running with no picture only shows a prompt toast.
        screen.findViewById(R.id.iw_long_run).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(60, 1000, Color.GREEN)));
        EditText parts = screen.findViewById(R.id.iw_long_parts);
        // 1 and 41 lie just outside 2 to 40, and empty text has no number. Each is refused with
        // the same toast, and nothing is saved.
        for (String bad : new String[] {"1", "41", ""}) {
            parts.setText(bad);
            screen.findViewById(R.id.iw_long_run).performClick();
            assertEquals(screen.getString(R.string.iw_long_invalid), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(media.rows.isEmpty());
    }
}

/*
 * Runs the compress tool against FakeMediaStore. Picking a picture shows its size and the default
 * quality. Saving writes a finished JPEG row into the app's picture folder plus a history entry.
 * Sharing reuses the saved row unless a new picture has been picked since. The send intent is read
 * as the EXTRA_INTENT inside the started intent, which is how a chooser wraps its target.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressActivityTest {

    @Test
    public void savesThePickedPictureAsJpegAndSharesThatRow() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // A 400 by 300 red PNG, whose size the meta line must start with.
        Uri photo = media.addPicture(FakeMediaStore.png(400, 300, Color.RED));
        ImageCompressActivity screen = Robolectric.buildActivity(ImageCompressActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, photo);
        assertTrue(((TextView) screen.findViewById(R.id.iw_compress_meta)).getText().toString().startsWith("400 × 300"));
        // 85 is the default quality, and it appears again in the history summary.
        assertEquals("质量：85", ((TextView) screen.findViewById(R.id.iw_compress_quality_val)).getText().toString());

        screen.findViewById(R.id.iw_compress_save).performClick();
        FakeMediaStore.Row row = media.rows.get(0);
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("iw_compress_"));
        assertEquals("image/jpeg", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/一个工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING is 0, so the row was marked finished after its bytes were written.
        assertEquals(0, (int) row.values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        byte[] jpeg = row.bytes();
        // The first two bytes 0xFFD8 are the JPEG start-of-image marker, which shows the PNG was
        // re-encoded.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding only the bounds confirms the width stays 400.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(400, bounds.outWidth);
        // The save also adds one history entry, read back as the most recent.
        assertEquals("压缩图片 质量 85", new ImageWorkshopHistoryRepository().loadRecent(1).get(0).getSummary());

        // Sharing hands on the saved row; it does not save again.
        screen.findViewById(R.id.iw_compress_share).performClick();
        // The chooser wraps the send intent. Its stream is the saved row's uri, and no second row
        // appears.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(row.uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, media.rows.size());
    }

    @Test
    public void sharingAfterANewPick_savesAndSharesTheNewPicture() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ImageCompressActivity screen = Robolectric.buildActivity(ImageCompressActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(400, 300, Color.RED)));
        // The first picture is saved. The second pick makes that saved row out of date for
        // sharing.
        screen.findViewById(R.id.iw_compress_save).performClick();
        screen.findViewById(R.id.btn_pick).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(200, 100, Color.BLUE)));

        // Share first saves the new picture, which creates a second row, and then shares that
        // row's uri.
        screen.findViewById(R.id.iw_compress_share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, media.rows.size());
        assertEquals(media.rows.get(1).uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void unreadablePicture_closesWithAMessage() {
        FakeMediaStore.install();
        ImageCompressActivity screen = Robolectric.buildActivity(ImageCompressActivity.class).setup().get();
        screen.findViewById(R.id.btn_pick).performClick();
        // The fake store has no row for this uri, so the screen shows the load-failure toast and
        // finishes.
        FakeMediaStore.pick(screen, Uri.parse("content://media/external/images/media/77"));
        assertEquals(screen.getString(R.string.iw_load_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}

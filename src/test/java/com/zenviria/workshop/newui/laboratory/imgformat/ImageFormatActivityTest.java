/*
 * Checks the format conversion screen: a picture picked from a fake media store is converted with
 * one of the format chips, saved into the store, listed in history and shared through the app's
 * file provider. The written bytes are then inspected to prove they really are the chosen format.
 * convertAndSave is the shared path for every conversion: it clicks a chip, converts, waits for
 * the result card, saves and waits for the confirming toast. Chips 4 and 5 are member formats that
 * need RewardGate.watchAd first, and a non-member picking two pictures is refused a batch.
 */
package com.zenviria.workshop.newui.laboratory.imgformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.RewardGate;
import com.zenviria.workshop.newui.laboratory.other.FileProviderRoots;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageFormatActivityTest {

    /**
     * Reads a TextView's current text as a plain string for exact or prefix comparison.
     */
    private static String text(ImageFormatActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Converts with the chip at formatIndex and saves; returns the saved row. */
    private static FakeMediaStore.Row convertAndSave(ImageFormatActivity screen, FakeMediaStore media, int formatIndex) {
        ((ViewGroup) screen.findViewById(R.id.layout_format_chips)).getChildAt(formatIndex).performClick();
        screen.findViewById(R.id.btn_convert).performClick();
        TestBackend.await(() -> screen.findViewById(R.id.card_result).getVisibility() == View.VISIBLE);
        // Row and toast counts are taken before saving, so the wait below and the returned row
        // refer only to this save.
        int before = media.rows.size();
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_save).performClick();
        // The save's toast comes once the bytes are written.
        TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(screen.getString(R.string.img_format_save_done), ShadowToast.getTextOfLatestToast());
        // Returns the first row this save added, skipping rows left by an earlier conversion; in a
        // batch it is the first picture's row.
        return media.rows.get(before);
    }

    @Test
    public void convertsPngToJpg_savesAndSharesTheResult() throws Exception {
        FileProviderRoots.reset();
        FakeMediaStore media = FakeMediaStore.install();
        ImageFormatActivity screen = LabScreens.start(ImageFormatActivity.class, 1026, "格式转换");
        screen.findViewById(R.id.layout_pick_zone).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(400, 300, Color.BLUE)));
        // Only the prefix is compared because the file size shown after the second dot is not
        // fixed.
        assertTrue(text(screen, R.id.tv_source_info).startsWith("PNG · 400 × 300 · "));

        // A PNG picture is offered JPG.
        FakeMediaStore.Row row = convertAndSave(screen, media, 1);
        assertEquals("JPG", text(screen, R.id.tv_after_format));
        assertEquals("400 × 300", text(screen, R.id.tv_after_resolution));
        assertEquals("image/jpeg", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] jpeg = row.bytes();
        // The first two bytes must be 0xFF 0xD8, the marker a JPEG file starts with, so the row
        // holds encoded JPEG and not the source PNG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rv_history)).getAdapter().getItemCount());

        screen.findViewById(R.id.btn_share).performClick();
        // The started activity is a chooser; the real send intent is nested in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", shared.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            // Reading the shared uri back must yield exactly the saved bytes, so sharing hands on
            // the same encoding that was saved.
            assertArrayEquals(jpeg, in.readAllBytes());
        }

        // BMP (free) is a real bitmap file: its header describes the picture.
        byte[] bmp = convertAndSave(screen, media, 3).bytes();
        assertEquals("BM", new String(bmp, 0, 2, StandardCharsets.US_ASCII));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is parsed, so outWidth and outHeight come from
        // the BMP header itself.
        BitmapFactory.decodeByteArray(bmp, 0, bmp.length, bounds);
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void nonVipConvertsOnePicture_theRewardUnlocksTheMemberFormats() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ImageFormatActivity screen = LabScreens.start(ImageFormatActivity.class, 1026, "格式转换");
        screen.findViewById(R.id.layout_pick_zone).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(40, 30, Color.RED)),
                media.addPicture(FakeMediaStore.png(40, 30, Color.GREEN)));
        // The batch hint is shown and the source info then describes a single 40 × 30 picture.
        assertEquals(screen.getString(R.string.img_format_vip_batch_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(text(screen, R.id.tv_source_info).startsWith("PNG · 40 × 30 · "));

        // GIF is a member format: the gate opens; its reward unlocks it here.
        ((ViewGroup) screen.findViewById(R.id.layout_format_chips)).getChildAt(4).performClick();
        // Clicking the GIF chip opened the reward gate; watching the ad is what unlocks it on this
        // screen.
        RewardGate.watchAd(screen);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.img_format_unlocked_toast)));

        byte[] gif = convertAndSave(screen, media, 4).bytes();
        assertEquals("GIF", text(screen, R.id.tv_after_format));
        assertEquals("GIF89a", new String(Arrays.copyOf(gif, 6), StandardCharsets.US_ASCII));
    }

    @Test
    public void tiffIsSavedAsTiff_itsHeaderDescribesThePixelsWritten() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ImageFormatActivity screen = LabScreens.start(ImageFormatActivity.class, 1026, "格式转换");
        screen.findViewById(R.id.layout_pick_zone).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(200, 100, Color.RED)));
        ((ViewGroup) screen.findViewById(R.id.layout_format_chips)).getChildAt(5).performClick();
        RewardGate.watchAd(screen);

        FakeMediaStore.Row row = convertAndSave(screen, media, 5);
        assertEquals("image/tiff", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        ByteBuffer tiff = ByteBuffer.wrap(row.bytes()).order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, Long> tags = new HashMap<>();
        // The 32-bit value at byte 4 is the offset of the tag table, whose first 16-bit value is
        // its entry count.
        int ifd = tiff.getInt(4);
        for (int i = 0; i < tiff.getShort(ifd); i++) {
            int at = ifd + 2 + i * 12;
            // Each 12-byte entry has the tag at +0, the type at +2 and the value at +8; type 3
            // values are read as 16 bits and masked with 0xFFFF so they stay unsigned, and other
            // types are read as 32-bit ints.
            long value = tiff.getShort(at + 2) == 3 ? tiff.getShort(at + 8) & 0xFFFF : tiff.getInt(at + 8);
            tags.put(tiff.getShort(at) & 0xFFFF, value);
        }
        long samples = tags.get(0x0115), offset = tags.get(0x0111), count = tags.get(0x0117);
        // For this 200 × 100 picture the byte count must be 20000 per sample, e.g. 60000 with 3
        // samples or 80000 with 4.
        assertEquals(200 * 100 * samples, count);
        // Offset plus count equal to the file length means the pixel data ends exactly at the end
        // of the file.
        assertEquals(tiff.capacity(), offset + count);
        // Tag 0x0152 must be present exactly when there are more than 3 samples per pixel.
        assertEquals(samples > 3, tags.containsKey(0x0152));
    }

    @Test
    public void batchConversion_savesAndSharesEveryConvertedPicture() throws Exception {
        FileProviderRoots.reset();
        FakeMediaStore media = FakeMediaStore.install();
        ImageFormatActivity screen = LabScreens.start(ImageFormatActivity.class, 1026, "格式转换");
        ((ViewGroup) screen.findViewById(R.id.layout_format_chips)).getChildAt(4).performClick();
        RewardGate.watchAd(screen);
        screen.findViewById(R.id.layout_pick_zone).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(40, 30, Color.RED)),
                media.addPicture(FakeMediaStore.png(20, 10, Color.GREEN)));

        convertAndSave(screen, media, 3);
        // One row per picked picture, both from a single save click.
        assertEquals(2, media.rows.size());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        byte[] second = media.rows.get(1).bytes();
        BitmapFactory.decodeByteArray(second, 0, second.length, bounds);
        // The second row is 20 wide, so the rows follow the order the pictures were picked.
        assertEquals(20, bounds.outWidth);

        screen.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A batch is shared as one SEND_MULTIPLE intent carrying a uri list rather than a single
        // stream.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
    }
}

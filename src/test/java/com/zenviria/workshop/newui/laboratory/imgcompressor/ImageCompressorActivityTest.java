/*
 * Covers the image compressor screen opened as a lab entry. A picked picture is compressed and the
 * result card shows its resolution; saving writes a JPEG row under Pictures. Sharing hands out a
 * file provider URI whose bytes equal the saved ones. A second test shows the target-size mode is
 * locked for non-members until the reward is watched, after which a 50 KB target is met even for
 * noise. openWith must run before compress, since compress presses the button and waits on the
 * result card.
 */
package com.zenviria.workshop.newui.laboratory.imgcompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorActivityTest {

    private static String text(ImageCompressorActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ImageCompressorActivity openWith(FakeMediaStore media, byte[] picture) throws Exception {
        // The entry number and title go unchanged to LabScreens.start, which opens the screen as
        // the lab would.
        ImageCompressorActivity screen = LabScreens.start(ImageCompressorActivity.class, 1048, "图片压缩");
        screen.findViewById(R.id.btn_select_image).performClick();
        FakeMediaStore.pick(screen, media.addPicture(picture));
        return screen;
    }

    private static void compress(ImageCompressorActivity screen) {
        screen.findViewById(R.id.btn_compress).performClick();
        // Compression runs in the background; waiting for the result card keeps the later save and
        // share clicks from acting on an unfinished result.
        TestBackend.await(() -> screen.findViewById(R.id.card_result).getVisibility() == View.VISIBLE);
    }

    /** A w x h PNG of random pixels: it does not shrink much on its own. */
    private static byte[] noise(int w, int h) {
        int[] pixels = new int[w * h];
        // The fixed seed of 7 makes the picture identical on every run, so the size check is
        // repeatable.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // OR-ing in 0xFF000000 keeps every pixel opaque while the lower 24 bits pick a random
            // colour; random colours leave PNG little to squeeze, so meeting the target depends on
            // the compressor.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void compressesThePicture_savesItToTheGallery_andSharesItThroughTheFileProvider() throws Exception {
        FileProviderRoots.reset();
        FakeMediaStore media = FakeMediaStore.install();
        ImageCompressorActivity screen = openWith(media, FakeMediaStore.png(400, 300, Color.RED));
        assertTrue(text(screen, R.id.tv_original_info).startsWith("400×300"));

        compress(screen);
        // Default compression keeps the resolution at 400×300.
        assertEquals("400×300", text(screen, R.id.tv_resolution_after));

        screen.findViewById(R.id.btn_save).performClick();
        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("image/jpeg", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/图片压缩工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] saved = row.bytes();
        // 0xFFD8 is the JPEG start-of-image marker, read by joining the first two bytes high to
        // low.
        assertEquals(0xFFD8, (saved[0] & 0xFF) << 8 | (saved[1] & 0xFF));

        screen.findViewById(R.id.btn_share).performClick();
        // The share goes through a chooser, so the actual send intent sits in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", shared.getAuthority());
        assertEquals("image/jpeg", send.getType());
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            // Identical bytes show that the share serves the same file that was saved.
            assertArrayEquals(saved, in.readAllBytes());
        }
    }

    @Test
    public void targetSizeIsMemberOnly_theRewardUnlocksIt_andTheResultFitsTheTarget() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        ImageCompressorActivity screen = openWith(media, noise(300, 300));
        // The visible tag marks features that are member-only for this user.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tools_vip_tag).getVisibility());

        screen.findViewById(R.id.tab_target).performClick();
        // As a non-member, tapping the target tab leaves the panel hidden; RewardGate.watchAd then
        // completes the reward.
        assertEquals(View.GONE, screen.findViewById(R.id.panel_target).getVisibility());
        RewardGate.watchAd(screen);
        // The tag disappears once the reward unlocks the feature.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_tools_vip_tag).getVisibility());

        screen.findViewById(R.id.tab_target).performClick();
        screen.findViewById(R.id.target_50).performClick();
        compress(screen);
        screen.findViewById(R.id.btn_save).performClick();
        // 50 * 1024 = 51,200 bytes is the 50 KB target, and the saved file may not exceed it.
        assertTrue(media.rows.get(0).bytes().length <= 50 * 1024);
    }
}

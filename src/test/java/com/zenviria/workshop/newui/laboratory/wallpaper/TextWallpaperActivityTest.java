/*
 * Drives the text wallpaper screen with native graphics to check that a typed line is saved to a
 * fake media store as a full HD PNG, that sharing hands out a content URI, that input is capped,
 * and that locked styles and colours stay inert until a reward video is watched. setUp installs a
 * new FakeMediaStore and starts the screen before every test. saveAndDecode clicks save, waits for
 * the save to finish and decodes the newest stored row. count then samples that bitmap to prove a
 * colour was actually drawn.
 */
package com.zenviria.workshop.newui.laboratory.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWallpaperActivityTest {

    /**
     * Child index of the style chip used as the locked style, in the layout_style_chips row.
     */
    private static final int NEON = 15;

    private FakeMediaStore media;
    private TextWallpaperActivity screen;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        screen = LabScreens.start(TextWallpaperActivity.class, 1051, "文字壁纸工厂");
    }

    private Bitmap saveAndDecode() throws Exception {
        // Row count is taken before the click, so the new image is read at that index even after
        // earlier saves; the third save in the locked-style test reads rows.get(2).
        int before = media.rows.size();
        screen.findViewById(R.id.btn_save).performClick();
        // Both must hold: the save button is enabled again and a row was added.
        TestBackend.await(() -> screen.findViewById(R.id.btn_save).isEnabled() && media.rows.size() > before);
        byte[] png = media.rows.get(before).bytes();
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * Samples every second pixel on both axes and needs an exact ARGB match, so blended edge
     * pixels are not counted; a 1080x1920 image gives 540 * 960 = 518400 samples.
     */
    private static int count(Bitmap image, int color) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                if (image.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }


    @Test
    public void typedLine_isSavedAsAFullHdWallpaperToTheGallery() throws Exception {
        ((EditText) screen.findViewById(R.id.et_text)).setText("凡是过去，皆为序章。");
        Bitmap wallpaper = saveAndDecode();
        FakeMediaStore.Row row = media.rows.get(0);
        // File name must be the prefix, 8 digits, an underscore, 6 digits and .png.
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("壁纸_\\d{8}_\\d{6}\\.png"));
        assertEquals("Pictures/文字壁纸工厂", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1080, wallpaper.getWidth());
        assertEquals(1920, wallpaper.getHeight());
        // The pixel at (5, 5) sits in the corner, away from the text, so it shows the background
        // colour.
        assertEquals(0xFF0F172A, wallpaper.getPixel(5, 5));
        // More than 100 sampled pixels in exactly the text colour proves the line was rendered.
        assertTrue(count(wallpaper, 0xFFF8FAFC) > 100);
    }

    @Test
    public void share_handsTheWallpaperOnThroughTheFileProvider() throws Exception {
        screen.findViewById(R.id.btn_share).performClick();
        // The share runs asynchronously, so the test waits until an activity start has been
        // queued.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent is a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        // Reading the URI back through the content resolver proves it resolves to a full-height
        // image.
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            assertEquals(1920, BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void textIsCutAtAHundredCharacters() {
        EditText text = screen.findViewById(R.id.et_text);
        // 120 NUL characters each replaced by the same character give a 120-character string, 20
        // over the limit.
        text.setText(new String(new char[120]).replace('\0', '字'));
        assertEquals(100, text.length());
        assertEquals("100/100", ((TextView) screen.findViewById(R.id.tv_char_count)).getText().toString());
    }

    @Test
    public void vipStylesAndColours_waitForTheRewardVideo() throws Exception {
        LinearLayout styles = screen.findViewById(R.id.layout_style_chips);
        LinearLayout colours = screen.findViewById(R.id.layout_colors);
        // Before unlocking, the mask covers the advanced options.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mask_advanced).getVisibility());
        styles.getChildAt(NEON).performClick();
        // Clicking a locked style opens a dialog instead of applying it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        colours.getChildAt(7).performClick();            // red
        // Neither locked click changed the saved background.
        assertEquals(0xFF0F172A, saveAndDecode().getPixel(5, 5));

        screen.findViewById(R.id.mask_advanced).performClick();
        LabScreens.watchAdReward(screen);
        // Tapping the mask and watching the reward removes the mask.
        assertEquals(View.GONE, screen.findViewById(R.id.mask_advanced).getVisibility());
        colours.getChildAt(7).performClick();
        Bitmap red = saveAndDecode();
        // After unlocking, the same colour click applies: red text pixels appear in the saved
        // image.
        assertTrue(count(red, 0xFFEF4444) > 100);
        styles.getChildAt(NEON).performClick();
        // The locked style now changes the background corner.
        assertNotEquals(0xFF0F172A, saveAndDecode().getPixel(5, 5));
    }
}

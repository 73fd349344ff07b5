/*
 * Tests the text-to-image screen with Robolectric's native graphics, so the PNG it renders can be
 * decoded and its pixels checked. Each test starts with a fake media store installed and the
 * screen launched. typeRedOnYellow fills in text, colors and width. The tests then save to the
 * store, share through the file provider, check floors on small slider values, or check the
 * storage permission request on an old SDK.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToImageActivityTest {

    private FakeMediaStore media;
    private TextToImageActivity screen;

    @Before
    public void setUp() {
        // The fake store is installed before launch so the screen's saves land in media.rows.
        media = FakeMediaStore.install();
        screen = LabScreens.start(TextToImageActivity.class, 33, "文字转图");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void typeRedOnYellow() {
        ((EditText) screen.findViewById(R.id.et_input_text)).setText("你好世界");
        ((RadioButton) screen.findViewById(R.id.rb_text_red)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.rb_bg_yellow)).setChecked(true);
        ((SeekBar) screen.findViewById(R.id.sb_width)).setProgress(400);
        // Idling the main looper runs updates the screen posted, so the preview reflects the new
        // settings before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap decode(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /**
     * Scans every pixel for an exact ARGB match and returns false if none matches.
     */
    private static boolean hasPixel(Bitmap image, int color) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void typedText_isSavedToTheGalleryAsThePreviewCard() throws Exception {
        typeRedOnYellow();
        assertEquals("你好世界", text(R.id.tv_preview_text));

        screen.findViewById(R.id.btn_save).performClick();
        // The row is read right after the click with no wait, so the save must complete during the
        // click.
        FakeMediaStore.Row row = media.rows.get(0);
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("text2image_\\d+\\.png"));
        assertEquals("image/png", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/一个工坊", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap image = decode(row.bytes());
        assertEquals(400, image.getWidth());
        // Column 200 is the middle of the 400-wide picture and row 5 is near its top, a spot
        // expected to show the yellow background.
        assertEquals(Color.YELLOW, image.getPixel(200, 5));
        // At least one exactly red pixel shows the text was drawn in the chosen color.
        assertTrue(hasPixel(image, Color.RED));
    }

    @Test
    public void share_handsThePictureOnThroughTheFileProvider() throws Exception {
        typeRedOnYellow();
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The read grant lets the receiving app open the file-provider uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            assertEquals(400, decode(in.readAllBytes()).getWidth());
        }
    }

    @Test
    public void emptyTextAndSmallValues_fallBackToThePlaceholderAndFloors() {
        ((SeekBar) screen.findViewById(R.id.sb_text_size)).setProgress(4);
        ((SeekBar) screen.findViewById(R.id.sb_width)).setProgress(150);
        assertEquals("请输入文字", text(R.id.tv_preview_text));
        // Text size progress 4 is raised to 10 and width 150 to 200, and the preview card's width
        // follows the raised value.
        assertEquals("10", text(R.id.tv_text_size_val));
        assertEquals("200", text(R.id.tv_width_val));
        assertEquals(200, screen.findViewById(R.id.cv_preview).getLayoutParams().width);
    }

    @Test
    public void saveBelowApi29_withoutStoragePermission_asksForIt() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 28 sends the save down the path for old platforms; the finally block
        // restores the real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            screen.findViewById(R.id.btn_save).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // With no permission granted, saving requests WRITE_EXTERNAL_STORAGE instead of writing.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }
}

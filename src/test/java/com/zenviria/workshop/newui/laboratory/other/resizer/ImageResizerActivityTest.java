/*
 * Tests the image resizer screen, lab item 38, using a 400 × 300 magenta PNG picked through
 * FakeMediaStore by openWith(). Processing, saving and sharing finish later, so TestBackend.await
 * polls until the result card shows, the saved toast appears or an activity is started. The first
 * test checks the default halving, the PNG gallery row and its bytes, and that the shared file is
 * a JPEG. The second covers size mode, where the two fields follow each other through the image's
 * aspect ratio and a zero size is refused.
 */
package com.zenviria.workshop.newui.laboratory.other.resizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.FileProviderRoots;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/**
 * Each test installs its own FakeMediaStore before opening the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageResizerActivityTest {

    /**
     * Starts the screen, taps select, and answers the picker with a new 400 × 300 picture added to
     * the given store, which must already be installed.
     */
    private static ImageResizerActivity openWith(FakeMediaStore media) throws Exception {
        ImageResizerActivity screen = LabScreens.start(ImageResizerActivity.class, 38, "图片缩放");
        screen.findViewById(R.id.btn_select_image).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(400, 300, Color.MAGENTA)));
        return screen;
    }

    private static String text(ImageResizerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void halvesThePicture_savesItAsPng_andSharesIt() throws Exception {
        // Resets the shared FileProviderRoots state before this test reaches the share step.
        FileProviderRoots.reset();
        FakeMediaStore media = FakeMediaStore.install();
        ImageResizerActivity screen = openWith(media);
        assertEquals("原始尺寸: 400 x 300", text(screen, R.id.tv_original_info));

        screen.findViewById(R.id.btn_process).performClick();
        TestBackend.await(() -> screen.findViewById(R.id.card_result).getVisibility() == View.VISIBLE);
        // The default mode halves both sides, so 400 × 300 becomes 200 × 150.
        assertEquals("新尺寸: 200 x 150", text(screen, R.id.tv_result_info));

        screen.findViewById(R.id.rb_png).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        FakeMediaStore.Row row = media.rows.get(0);
        // Choosing PNG sets the MIME type, and the file is stored under Pictures/Resizer.
        assertEquals("image/png", row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/Resizer", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] png = row.bytes();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only decoding reads the PNG's size without allocating its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(150, bounds.outHeight);

        screen.findViewById(R.id.btn_share).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Sharing starts a chooser. The real send intent is its EXTRA_INTENT, and its EXTRA_STREAM
        // holds the Uri of the shared file.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            byte[] jpeg = in.readAllBytes();
            // The first two bytes must be the JPEG start-of-image marker, so the shared copy is a
            // JPEG even though PNG was chosen for saving.
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        }
    }

    @Test
    public void sizeMode_keepsTheRatioWhileTyping_andRefusesZero() throws Exception {
        ImageResizerActivity screen = openWith(FakeMediaStore.install());
        screen.findViewById(R.id.rb_mode_size).performClick();
        EditText width = screen.findViewById(R.id.et_width);
        EditText height = screen.findViewById(R.id.et_height);
        // Switching to size mode fills both fields with the original 400 and 300.
        assertEquals("400", width.getText().toString());
        assertEquals("300", height.getText().toString());

        // The focused field leads: typing 800 into width sets height to 800 × 300 / 400 = 600.
        width.requestFocus();
        width.setText("800");
        assertEquals("600", height.getText().toString());

        // With height focused, 0 gives width 0 × 400 / 300 = 0.
        height.requestFocus();
        height.setText("0");
        assertEquals("0", width.getText().toString());
        // Processing a zero size shows a toast, and the result card stays hidden.
        screen.findViewById(R.id.btn_process).performClick();
        assertEquals("尺寸必须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.card_result).getVisibility());
    }
}

/*
 * Drives the photo editor screen: picking a picture from a fake MediaStore, rotating it, saving it
 * to DCIM and the gallery, sharing it, and the reward gate on member filters and frames.
 * openWithPicture loads a 200 x 100 cyan PNG and waits for the loaded toast. source() reads the
 * current bitmap back from the editor view, so sizes can be checked after each edit. The library
 * package is instrumented so that ShadowImageFilterView can replace its GL filter view, while
 * ShadowInsertImage lets the gallery insert read from a file.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.RewardGate;
import com.zenviria.workshop.newui.laboratory.other.FileProviderRoots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

/** The photo editor (lab 1004), opened as StartActivityUtils does: a plain Intent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ja.burhanrashid52.photoeditor", shadows = {ShadowImageFilterView.class, ShadowInsertImage.class})
public class PhotoEditorActivityTest {

    // Assumes the source drawable is a BitmapDrawable. Edits replace its bitmap, so the size read
    // here reflects rotation and framing.
    private static Bitmap source(PhotoEditorActivity screen) {
        PhotoEditorView view = screen.findViewById(R.id.photoEditorView);
        return ((BitmapDrawable) view.getSource().getDrawable()).getBitmap();
    }

    private static PhotoEditorActivity openWithPicture(FakeMediaStore media) throws Exception {
        PhotoEditorActivity screen = Robolectric.buildActivity(PhotoEditorActivity.class).setup().get();
        screen.findViewById(R.id.xuanzetupian).performClick();
        FakeMediaStore.pick(screen, media.addPicture(FakeMediaStore.png(200, 100, Color.CYAN)));
        // Loading ends with a toast, so the test waits for that text rather than for a fixed time.
        TestBackend.await(() -> screen.getString(R.string.photo_editor_loaded_msg).equals(ShadowToast.getTextOfLatestToast()));
        return screen;
    }

    @Test
    public void editsThePickedPicture_savesItToTheGallery_andSharesIt() throws Exception {
        FileProviderRoots.reset();
        FakeMediaStore media = FakeMediaStore.install();
        PhotoEditorActivity screen = openWithPicture(media);
        assertEquals(200, source(screen).getWidth());

        screen.findViewById(R.id.btn_rotate).performClick();
        // A quarter turn turns the 200 x 100 picture into 100 x 200.
        assertEquals(100, source(screen).getWidth());
        assertEquals(200, source(screen).getHeight());

        // Saving writes a PNG into DCIM (there on a device) and enters it in the gallery.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        screen.findViewById(R.id.baocun).performClick();
        TestBackend.await(() -> screen.getString(R.string.baocunchenggong).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        // Exactly one file, so a save writes only once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("handWrite_"));
        byte[] jpeg = media.rows.get(0).bytes();
        // The gallery copy begins with the JPEG start marker FF D8, so it is a JPEG even though
        // the DCIM file is a PNG.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));

        screen.findViewById(R.id.fenxiang).performClick();
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started activity is a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            // 0x89 is the first byte of the PNG signature, so the shared stream is the PNG,
            // readable through the content resolver.
            assertEquals(0x89, in.read());
        }
    }

    @Test
    public void memberFiltersAndFramesWaitForTheReward() throws Exception {
        PhotoEditorActivity screen = openWithPicture(FakeMediaStore.install());
        // The member tip stays visible until the reward is earned.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_vip_tip).getVisibility());

        screen.findViewById(R.id.btn_filter_toggle).performClick();
        RecyclerView filters = screen.findViewById(R.id.rvFilterView);
        // 5000 pixels wide so the row lays out at least seven filter items and position 6 has a
        // view holder.
        filters.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 5000, 300);
        View documentary = filters.findViewHolderForAdapterPosition(6).itemView;
        // The lock mark appended to the name shows the filter is gated.
        assertEquals("纪实🔒", ((TextView) documentary.findViewById(R.id.txtFilterName)).getText().toString());

        screen.findViewById(R.id.btn_frame).performClick();
        // Before the reward, tapping frame leaves the frame panel hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_frames).getVisibility());
        RewardGate.watchAd(screen);

        assertEquals(View.GONE, screen.findViewById(R.id.tv_vip_tip).getVisibility());
        // Laid out again so the rebound item shows the name without the lock.
        filters.layout(0, 0, 5000, 300);
        assertEquals("纪实", ((TextView) filters.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.txtFilterName)).getText().toString());
        screen.findViewById(R.id.btn_frame).performClick();
        screen.findViewById(R.id.chip_frame_white).performClick();
        // The frame is 28 dp on each side, never under 8 pixels. At density 1 that is 28 pixels,
        // so width 200 becomes 256.
        int frame = Math.max(8, (int) (28 * screen.getResources().getDisplayMetrics().density));
        assertEquals(200 + 2 * frame, source(screen).getWidth());
    }
}

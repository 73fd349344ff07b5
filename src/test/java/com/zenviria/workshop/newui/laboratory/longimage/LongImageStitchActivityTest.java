/*
 * Robolectric tests for the long-image stitching flow. A mode button on LongImageStitchActivity
 * opens a picture picker, FakeMediaStore.pick returns the chosen Uris, and the screen then starts
 * VerticalStitchPreviewActivity with the mode in EXTRA_MODE and the Uris in "image_uris". The
 * preview is built straight from that intent, or from one made by hand, and its stitch button
 * leads to a result dialog whose size line and save button are checked. ShadowGetBitmap is listed
 * in @Config so that the asserted sizes come from the real pictures. The dialog and the save toast
 * appear only some time after their clicks, so the tests poll with TestBackend.await before
 * reading them.
 */
package com.zenviria.workshop.newui.laboratory.longimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Long image stitching (lab item 1042): mode and pictures, then the stitch preview screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGetBitmap.class)
public class LongImageStitchActivityTest {

    /**
     * Shared by the picker screen and the preview, which are different activities.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenModeAndPicturesAreStitchedAndSaved() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // Red is 300 × 200 and green is 400 × 600; horizontal mode brings both to the tallest
        // height, 600.
        Uri red = media.addPicture(FakeMediaStore.png(300, 200, Color.RED));
        Uri green = media.addPicture(FakeMediaStore.png(400, 600, Color.GREEN));
        LongImageStitchActivity activity = LabScreens.start(LongImageStitchActivity.class, 1042, "长图拼接");

        activity.findViewById(R.id.btn_horizontal_stitch).performClick();
        FakeMediaStore.pick(activity, red, green);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerticalStitchPreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(VerticalStitchPreviewActivity.MODE_HORIZONTAL, open.getStringExtra(VerticalStitchPreviewActivity.EXTRA_MODE));
        ArrayList<Uri> uris = open.getParcelableArrayListExtra("image_uris", Uri.class);
        assertEquals(Arrays.asList(red, green), uris);

        VerticalStitchPreviewActivity preview = Robolectric.buildActivity(VerticalStitchPreviewActivity.class, open).setup().get();
        // The count and height labels are filled only after the main looper runs, so it is drained
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("横向长图拼接", preview.getSupportActionBar().getTitle().toString());
        assertEquals("已选 2 张图片", text(preview, R.id.tv_image_count));
        // The view is named tv_target_width, but in horizontal mode it shows the shared height.
        assertEquals("统一高度: 600px", text(preview, R.id.tv_target_width));

        preview.findViewById(R.id.btn_stitch).performClick();
        // Waits until a dialog holding the info view is showing.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_stitch_info) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // Red scaled to height 600 becomes 300 × 600 / 200 = 900 wide, and 900 + 400 = 1300, with
        // no gap between the pictures.
        assertEquals("尺寸: 1300 × 600 px", ((TextView) result.findViewById(R.id.tv_stitch_info)).getText().toString());

        // Saving goes to the fake media store under the stitch album folder, and the decoded file
        // must match the size the dialog reported.
        result.findViewById(R.id.btn_preview_save).performClick();
        TestBackend.await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        FakeMediaStore.Row row = media.rows.get(0);
        assertEquals("Pictures/长图拼接", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeByteArray(row.bytes(), 0, row.bytes().length);
        assertEquals(1300, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void aCancelledPickOpensNothingAndAnEmptyPreviewWillNotStitch() {
        LongImageStitchActivity activity = LabScreens.start(LongImageStitchActivity.class, 1042, "长图拼接");
        activity.findViewById(R.id.btn_grid_stitch).performClick();
        // Grid mode starts a chooser for pictures for a result; this is the intent the cancelled
        // result is returned to.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // A cancelled result carries no data, and the screen must then start no preview.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Grid mode with no "image_uris" extra gives a preview with nothing to stitch.
        Intent empty = new Intent(activity, VerticalStitchPreviewActivity.class)
                .putExtra(VerticalStitchPreviewActivity.EXTRA_MODE, VerticalStitchPreviewActivity.MODE_GRID);
        VerticalStitchPreviewActivity preview = Robolectric.buildActivity(VerticalStitchPreviewActivity.class, empty).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_empty).getVisibility());
        // The column selector shows in grid mode even before any picture is there.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_column_selector).getVisibility());
        preview.findViewById(R.id.btn_stitch).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridCellsAreTheAverageLongSideInTheChosenColumns() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // The long sides are 200, 300 and 400, which average to 300 px for each square cell.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(media.addPicture(FakeMediaStore.png(200, 100, Color.RED)),
                media.addPicture(FakeMediaStore.png(100, 300, Color.GREEN)), media.addPicture(FakeMediaStore.png(400, 400, Color.BLUE))));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VerticalStitchPreviewActivity.class)
                .putExtra(VerticalStitchPreviewActivity.EXTRA_MODE, VerticalStitchPreviewActivity.MODE_GRID)
                .putParcelableArrayListExtra("image_uris", uris);
        VerticalStitchPreviewActivity preview = Robolectric.buildActivity(VerticalStitchPreviewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With three pictures the grid starts at three columns.
        assertEquals("3列 · 单元格: 300px", text(preview, R.id.tv_target_width));

        preview.findViewById(R.id.btn_column_selector).performClick();
        // The column dialog lists its choices in ll_column_options; the first child is the
        // two-column choice, as the button label then shows.
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.ll_column_options);
        options.getChildAt(0).performClick();
        assertEquals("2列", text(preview, R.id.btn_column_selector));

        preview.findViewById(R.id.btn_stitch).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_stitch_info) != null);
        // 2 columns x 2 rows of 300 px cells with 3 px gaps around them
        assertEquals("尺寸: 609 × 609 px",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_stitch_info)).getText().toString());
    }
}

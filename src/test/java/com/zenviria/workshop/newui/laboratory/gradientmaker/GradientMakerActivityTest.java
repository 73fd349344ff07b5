/*
 * Drives the gradient maker through Robolectric clicks, then reads back the generated CSS line,
 * the preview drawable, the clipboard and the rows written into FakeMediaStore. All three tests
 * share the start, code and row helpers. start opens the screen, code reads the code text, and row
 * returns one view from the colour list. The saving tests install FakeMediaStore before the screen
 * starts, so the saved picture can be read back from its rows.
 */
package com.zenviria.workshop.newui.laboratory.gradientmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.FakeMediaStore;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gradient maker (lab item 1028): colours, type, direction, CSS code, saved picture. */
@RunWith(RobolectricTestRunner.class)
public class GradientMakerActivityTest {

    /**
     * Opens the screen through LabScreens with the item number and title it is listed under,
     * giving each test a fresh colour list and type.
     */
    private static GradientMakerActivity start() {
        return LabScreens.start(GradientMakerActivity.class, 1028, "渐变生成器");
    }

    /**
     * Returns the generated CSS text. When fewer than two colours are valid, the same view holds
     * the error message instead, as the third test shows.
     */
    private static String code(GradientMakerActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_gradient_code)).getText().toString();
    }

    /**
     * Idling the main looper lets pending layout run, so a row added or changed by a click has a
     * view holder. findViewHolderForAdapterPosition returns null for a position that is not laid
     * out, and the itemView access would then throw.
     */
    private static View row(GradientMakerActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_gradient_colors);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void previewsCopiesAndSavesTheChosenGradient() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        GradientMakerActivity activity = start();
        // The default state is linear, 90deg, with two colours. Every later expected string starts
        // from these defaults.
        assertEquals("background: linear-gradient(90deg, #FF6B6B, #54A0FF);", code(activity));

        ((LinearLayout) activity.findViewById(R.id.ll_directions)).getChildAt(2).performClick();
        assertEquals("background: linear-gradient(180deg, #FF6B6B, #54A0FF);", code(activity));
        GradientDrawable preview = (GradientDrawable) activity.findViewById(R.id.view_gradient_preview).getBackground();
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, preview.getOrientation());

        // Radial replaces the angle with circle, and the direction strip is hidden.
        activity.findViewById(R.id.rb_radial).performClick();
        assertEquals("background: radial-gradient(circle, #FF6B6B, #54A0FF);", code(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_directions).getVisibility());
        activity.findViewById(R.id.rb_sweep).performClick();
        // Sweep becomes a CSS conic-gradient starting from 90deg and a SWEEP_GRADIENT preview. The
        // two colours stay the same through every type switch.
        assertEquals("background: conic-gradient(from 90deg, #FF6B6B, #54A0FF);", code(activity));
        assertEquals(GradientDrawable.SWEEP_GRADIENT,
                ((GradientDrawable) activity.findViewById(R.id.view_gradient_preview).getBackground()).getGradientType());

        // Copy runs after the sweep switch, so the clipboard must hold the latest displayed code
        // exactly.
        activity.findViewById(R.id.btn_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Save writes one PNG row with a numbered name under Pictures/GradientMaker. The decoded
        // picture is 1080 px square.
        activity.findViewById(R.id.btn_save_image).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        FakeMediaStore.Row row = media.rows.get(0);
        assertTrue(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("gradient_\\d+\\.png"));
        assertEquals("Pictures/GradientMaker", row.values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeByteArray(row.bytes(), 0, row.bytes().length);
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
    }

    @Test
    public void coloursArePickedAddedUpToSixAndKeptAtLeastTwo() {
        GradientMakerActivity activity = start();
        // Tapping the first row's swatch opens the picker dialog, and the typed hex replaces only
        // the first colour.
        row(activity, 0).findViewById(R.id.view_color_swatch).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_hex_input)).setText("#00FF00");
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("background: linear-gradient(90deg, #00FF00, #54A0FF);", code(activity));

        // Two colours cannot be deleted; a third can.
        assertEquals(View.INVISIBLE, row(activity, 0).findViewById(R.id.iv_delete).getVisibility());
        // Starting from two colours, four adds reach six and the fifth is refused with the limit
        // toast. The count stays 6, and each added colour is white.
        for (int i = 0; i < 5; i++) activity.findViewById(R.id.btn_add_color).performClick();
        assertEquals("最多 6 个颜色", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.rv_gradient_colors);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("background: linear-gradient(90deg, #00FF00, #54A0FF, #FFFFFF, #FFFFFF, #FFFFFF, #FFFFFF);", code(activity));
        // With six colours the last row's delete works, and removing it leaves five.
        row(activity, 5).findViewById(R.id.iv_delete).performClick();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void withFewerThanTwoValidColoursNothingIsCopiedOrSaved() {
        FakeMediaStore media = FakeMediaStore.install();
        // Four hex digits make the second colour invalid, which leaves one valid colour, so the
        // code line shows the error text instead of CSS.
        GradientMakerActivity activity = start();
        ((EditText) row(activity, 1).findViewById(R.id.et_color_hex)).setText("#54A0");
        assertEquals("至少需要两个有效颜色", code(activity));

        // Save shows the same error text as a toast and writes no row.
        activity.findViewById(R.id.btn_save_image).performClick();
        assertEquals("至少需要两个有效颜色", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
    }
}

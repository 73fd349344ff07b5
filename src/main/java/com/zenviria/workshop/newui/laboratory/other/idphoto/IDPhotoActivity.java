/*
 * Turns a picked photo into a centered ID-photo crop at 300 dpi pixel sizes and saves it as a
 * JPEG. The gallery picker hands its Uri to onPicked, which decodes into source and calls
 * showCrop. showCrop reads the checked size, crops source into result and previews it. Changing
 * the size radio button reruns showCrop from the same source. Save only writes result, so a photo
 * must be picked first.
 */
package com.zenviria.workshop.newui.laboratory.other.idphoto;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

/** Picks a photo, crops it to the chosen ID-photo size (300 dpi pixels) and saves it. */
public class IDPhotoActivity extends BaseTooBarUIActivity {
    /**
     * Side limit handed to the decoding helper for the picked image.
     */
    private static final int MAX_SIDE = 2048;

    private ImageView ivPreview;
    private TextView tvInfo;
    private RadioGroup rgSize;
    /**
     * source holds the decoded photo; result holds the last crop, rebuilt on every size change.
     */
    private Bitmap source;
    private Bitmap result;
    /**
     * Registered as a field initializer, so the launcher exists before the activity starts.
     */
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_photo);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        ivPreview = findViewById(R.id.iv_id_photo_preview);
        tvInfo = findViewById(R.id.tv_id_photo_info);
        rgSize = findViewById(R.id.rg_id_photo_size);
        // A size change recrops at once; before any photo is picked showCrop returns without doing
        // anything.
        rgSize.setOnCheckedChangeListener((group, checkedId) -> showCrop());
        findViewById(R.id.btn_id_photo_pick).setOnClickListener(v -> picker.launch("image/*"));
        findViewById(R.id.btn_id_photo_save).setOnClickListener(v -> save());
    }

    private void onPicked(Uri uri) {
        // A null Uri means the picker was closed without a choice; the current photo is kept.
        if (uri == null) {
            return;
        }
        try {
            source = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
        } catch (Exception e) {
            // Decode errors and a null decode both end in the failure toast below.
            source = null;
        }
        if (source == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.photo_editor_select_fail));
            return;
        }
        showCrop();
    }

    /** One inch 25×35 mm, two inch 35×49 mm, small two inch 35×45 mm, at 300 dpi. */
    private int[] chosenSize() {
        // Sizes are millimetres × 300 / 25.4, rounded. For example 35 mm gives 413.4, so 413 px.
        int checked = rgSize.getCheckedRadioButtonId();
        if (checked == R.id.rb_id_photo_two) {
            // Two inch: 35×49 mm, and 49 mm gives 578.7, so 579 px.
            return new int[]{413, 579};
        } else if (checked == R.id.rb_id_photo_small_two) {
            // Small two inch: 35×45 mm, and 45 mm gives 531.5, so 531 px.
            return new int[]{413, 531};
        }
        // One inch (25×35 mm gives 295×413) is also the fallback when no other button is checked.
        return new int[]{295, 413};
    }

    private void showCrop() {
        if (source == null) {
            return;
        }
        int[] size = chosenSize();
        // Always crops from the full source, so switching sizes never crops an earlier crop again.
        result = crop(source, size[0], size[1]);
        ivPreview.setImageBitmap(result);
        tvInfo.setText(getString(R.string.id_photo_info, size[0], size[1]));
    }

    /** Cuts the middle of the photo to the w:h shape and scales it to w×h. */
    static Bitmap crop(Bitmap src, int w, int h) {
        int cropW = src.getWidth();
        int cropH = src.getHeight();
        // Compares the aspect ratios by cross-multiplying in long, which avoids float error and
        // int overflow. For a 4000×3000 source and 295×413, 1,652,000 > 885,000, so the source is
        // too wide.
        if ((long) cropW * h > (long) cropH * w) {
            // For that case the width becomes round(3000 × 295 / 413) = 2143. The max(1, …) keeps
            // a very thin image from giving width 0.
            cropW = Math.max(1, Math.round((float) cropH * w / h));
        } else {
            cropH = Math.max(1, Math.round((float) cropW * h / w));
        }
        // Centres the window: (4000 − 2143) / 2 = 928 px from the left, 0 from the top.
        Bitmap middle = Bitmap.createBitmap(src, (src.getWidth() - cropW) / 2, (src.getHeight() - cropH) / 2, cropW, cropH);
        // The centered part is then scaled with filtering to exactly w×h, for example 295×413.
        return Bitmap.createScaledBitmap(middle, w, h, true);
    }

    private void save() {
        // Before any successful pick there is nothing to save.
        if (result == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.image_pick_first));
            return;
        }
        try {
            // JPEG quality 95 and the name "id_photo" are passed to the export helper. Any
            // exception it throws becomes the failure toast.
            ImageExportHelper.saveJpeg(this, result, 95, "id_photo");
            ToastNativeLayoutUtils.toast(this, getString(R.string.baocunchenggong));
        } catch (Exception e) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.msg1));
        }
    }
}

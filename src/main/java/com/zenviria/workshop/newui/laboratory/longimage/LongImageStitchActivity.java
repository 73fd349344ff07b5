/*
 * Lets the user pick a stitch mode, then one or more images through the system picker. It then
 * hands the mode and the image uris to VerticalStitchPreviewActivity. The chosen mode waits in a
 * field between the button tap and the picker's result.
 */
package com.zenviria.workshop.newui.laboratory.longimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.ArrayList;

/**
 * 长图拼接入口：选择拼接方式和图片，交给 VerticalStitchPreviewActivity 排序、拼接和保存。
 */
public class LongImageStitchActivity extends BaseTooBarUIActivity {

    /**
     * Lets onActivityResult tell this screen's picker result apart from other results.
     */
    private static final int REQUEST_PICK_IMAGES = 1042;

    /** Mode buttons and the modes they start, in the same order. */
    private static final int[] BUTTONS = {
            R.id.btn_vertical_stitch, R.id.btn_horizontal_stitch, R.id.btn_grid_stitch, R.id.btn_mirror_stitch,
            R.id.btn_watermark_stitch, R.id.btn_polaroid_stitch, R.id.btn_film_stitch, R.id.btn_frame_stitch
    };
    private static final String[] MODES = {
            VerticalStitchPreviewActivity.MODE_VERTICAL, VerticalStitchPreviewActivity.MODE_HORIZONTAL,
            VerticalStitchPreviewActivity.MODE_GRID, VerticalStitchPreviewActivity.MODE_MIRROR,
            VerticalStitchPreviewActivity.MODE_WATERMARK, VerticalStitchPreviewActivity.MODE_POLAROID,
            VerticalStitchPreviewActivity.MODE_FILM, VerticalStitchPreviewActivity.MODE_FRAME
    };

    /**
     * Set by the tapped button and read when the picker returns; vertical is the default.
     */
    private String mode = VerticalStitchPreviewActivity.MODE_VERTICAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_image_stitch);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.lab_long_image_title));

        // BUTTONS and MODES are parallel arrays, so button i starts MODES[i]; both must keep the
        // same length and order.
        for (int i = 0; i < BUTTONS.length; i++) {
            final String buttonMode = MODES[i];
            findViewById(BUTTONS[i]).setOnClickListener(v -> {
                mode = buttonMode;
                pickImages();
            });
        }
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Asks the picker to allow choosing several images at once.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.stitch_pick_images)), REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != RESULT_OK || data == null) return;
        ArrayList<Uri> uris = new ArrayList<>();
        // A multiple selection comes back as clip data and a single one as data; clip data is
        // checked first.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // A result that carries no uri only shows a toast.
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.stitch_no_images, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent preview = new Intent(this, VerticalStitchPreviewActivity.class);
        preview.putExtra(VerticalStitchPreviewActivity.EXTRA_MODE, mode);
        // The preview screen reads the images under the "image_uris" key.
        preview.putParcelableArrayListExtra("image_uris", uris);
        startActivity(preview);
    }
}

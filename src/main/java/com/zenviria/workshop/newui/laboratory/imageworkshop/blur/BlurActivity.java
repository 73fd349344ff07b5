/*
 * Lets the user pick images up to a membership-based limit, previews a mosaic or a two-pass box
 * blur on the first one, and saves every picked image through the same effect as a JPEG. Images
 * come either as a URI string list in the launching intent or from a multi-select content picker,
 * and both paths end in onImagesPicked, which trims the list and decodes the first image into
 * sourceBitmap. The mode buttons and the slider change mosaicMode and intensity, then re-render
 * the preview from the unchanged sourceBitmap. saveAll reads the same two fields as it processes
 * each image on a background thread.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.blur;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.membership.MembershipGate;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片打码/去隐私：像素化/马赛克 + 高斯模糊（Stack Blur 算法）。
 */
public class BlurActivity extends BaseTooBarUIActivity {

    /**
     * Request code that links the picker started in openPicker to the result handled in
     * onActivityResult.
     */
    private static final int REQ_PICK = 31001;
    /**
     * Longest side passed to the decoder, both for the preview image and for every image that is
     * saved.
     */
    private static final int MAX_SIDE = 4096;

    /**
     * URIs of the current selection in pick order. Index 0 is the one previewed, and saveAll
     * processes all of them.
     */
    private final ArrayList<Uri> sourceUris = new ArrayList<>();
    /**
     * Decoded first image. Every preview render starts from it rather than from the last result,
     * so effects never stack.
     */
    private Bitmap sourceBitmap;
    private TextView tvPickInfo;
    private ImageView preview;
    private View resultCard;
    private TextView tvResult;

    // Mode UI
    private View modeMosaic;
    private View modeGauss;
    private TextView tvIntensityTitle;
    private TextView tvIntensityVal;
    /**
     * Picks which effect applyEffect runs: true for mosaic, false for the stack blur.
     */
    private boolean mosaicMode = true;
    private int intensity = 8; // mosaic block size or gauss radius

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.iw_tool_blur);
        }

        preview = findViewById(R.id.iw_blur_preview);
        tvIntensityVal = findViewById(R.id.iw_blur_intensity_val);
        tvIntensityTitle = findViewById(R.id.iw_blur_intensity_title);
        modeMosaic = findViewById(R.id.iw_blur_mode_mosaic);
        modeGauss = findViewById(R.id.iw_blur_mode_gauss);
        resultCard = findViewById(R.id.iw_blur_result_card);
        tvResult = findViewById(R.id.iw_blur_result);
        tvPickInfo = findViewById(R.id.tv_pick_info);
        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        // Images handed in by the launcher are loaded before the listeners exist. The preview
        // drawn here uses the default mosaic mode and intensity 8, and it is redrawn at the end of
        // onCreate with the slider's value.
        ArrayList<String> uriList = getIntent().getStringArrayListExtra("iw_uri_list");
        if (uriList != null && !uriList.isEmpty()) {
            for (String s : uriList) {
                sourceUris.add(Uri.parse(s));
            }
            onImagesPicked();
        }

        // Mode switch
        modeMosaic.setOnClickListener(v -> {
            mosaicMode = true;
            updateModeButtons();
            updateIntensityLabel();
            updatePreview();
        });
        modeGauss.setOnClickListener(v -> {
            mosaicMode = false;
            updateModeButtons();
            updateIntensityLabel();
            updatePreview();
        });

        SeekBar seek = findViewById(R.id.iw_blur_seek);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Progress 0 and 1 both become 2, so a block size or radius below 2 never reaches
                // the effects.
                intensity = Math.max(2, progress);
                updateIntensityLabel();
                updatePreview();
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) {}
            @Override
            public void onStopTrackingTouch(SeekBar s) {}
        });
        // Matches intensity to the slider's starting position, because onProgressChanged has not
        // fired yet.
        intensity = Math.max(2, seek.getProgress());

        findViewById(R.id.iw_blur_save).setOnClickListener(v -> saveAll());

        updateModeButtons();
        updateIntensityLabel();
        updatePreview();
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req != REQ_PICK || res != RESULT_OK || data == null) {
            return;
        }
        // A new pick replaces the whole earlier selection. Multi-select results arrive in
        // ClipData, where items without a URI are skipped, and a single pick arrives through
        // getData.
        sourceUris.clear();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri u = clip.getItemAt(i).getUri();
                if (u != null) {
                    sourceUris.add(u);
                }
            }
        } else if (data.getData() != null) {
            sourceUris.add(data.getData());
        }
        onImagesPicked();
    }

    private void onImagesPicked() {
        int maxBatch = MembershipGate.maxBatchImages();
        // Extra images are cut from the end, so the first maxBatch picks stay. With a limit of 9,
        // picking 12 drops items 9 to 11.
        if (sourceUris.size() > maxBatch) {
            sourceUris.subList(maxBatch, sourceUris.size()).clear();
            Toast.makeText(this, getString(R.string.iw_batch_limit, maxBatch), Toast.LENGTH_SHORT).show();
        }
        // An empty selection only resets the label and returns before any decoding.
        if (sourceUris.isEmpty()) {
            tvPickInfo.setText("尚未选择图片");
            return;
        }
        tvPickInfo.setText(String.format("已选择 %d 张图片", sourceUris.size()));
        loadFirstImage();
        updatePreview();
    }

    private void loadFirstImage() {
        try {
            sourceBitmap = BitmapIoUtils.decodeSampledFromUri(this, sourceUris.get(0), MAX_SIDE);
            preview.setImageBitmap(sourceBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_load_fail, Toast.LENGTH_SHORT).show();
            // A decode failure closes the activity.
            finish();
        }
    }

    private void updateModeButtons() {
        updateModeBtn(modeMosaic, mosaicMode);
        updateModeBtn(modeGauss, !mosaicMode);
    }

    private void updateModeBtn(View v, boolean active) {
        // Only TextView buttons are restyled; any other view type keeps its look.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (active) {
                tv.setBackgroundColor(Color.parseColor("#E8EAF6"));
                tv.setTextColor(Color.parseColor("#5C6BC0"));
            } else {
                tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
                tv.setTextColor(Color.parseColor("#9E9E9E"));
            }
        }
    }

    private void updateIntensityLabel() {
        if (mosaicMode) {
            tvIntensityTitle.setText("📏  像素大小");
            tvIntensityVal.setText("像素块: " + intensity + " × " + intensity);
        } else {
            tvIntensityTitle.setText("📏  模糊半径");
            tvIntensityVal.setText("半径: " + intensity + " px");
        }
    }

    private void updatePreview() {
        // There is nothing to draw until an image has loaded. Each call renders a new bitmap from
        // the unchanged source.
        if (sourceBitmap == null) return;
        Bitmap result = applyEffect(sourceBitmap);
        preview.setImageBitmap(result);
    }

    private Bitmap applyEffect(Bitmap src) {
        if (mosaicMode) {
            return applyMosaic(src, intensity);
        } else {
            return applyStackBlur(src, intensity);
        }
    }

    /** 像素化/马赛克：缩小再放大 */
    private Bitmap applyMosaic(Bitmap src, int blockSize) {
        // The image shrinks by blockSize and scales back up without filtering, so each small pixel
        // becomes one flat block. A 1000 px wide image with block size 8 shrinks to 125 px, and
        // each of those pixels spreads back over 8 columns. When the image is narrower than a
        // block, max(1, …) keeps one pixel, and the whole row becomes one colour.
        if (blockSize <= 1) return src.copy(Bitmap.Config.ARGB_8888, true);
        int w = src.getWidth();
        int h = src.getHeight();
        int smallW = Math.max(1, w / blockSize);
        int smallH = Math.max(1, h / blockSize);
        Bitmap small = Bitmap.createScaledBitmap(src, smallW, smallH, false);
        Bitmap scaled = Bitmap.createScaledBitmap(small, w, h, false);
        // createScaledBitmap can hand back its input when the size does not change, so the small
        // bitmap is freed only when it is a separate object.
        if (small != scaled && !small.isRecycled()) {
            small.recycle();
        }
        return scaled;
    }

    /** 高斯模糊：Stack Blur 算法（纯 Java 实现，无 RenderScript 依赖） */
    private Bitmap applyStackBlur(Bitmap src, int radius) {
        if (radius <= 0) return src.copy(Bitmap.Config.ARGB_8888, true);
        // The radius is capped at 40, so slider values above 40 give the same blur in this mode.
        radius = Math.min(radius, 40);

        // A mutable ARGB_8888 copy lets setPixels write the result while src stays untouched for
        // the next render.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Horizontal pass
        int[] outPixels = new int[w * h];
        // The first pass writes its output transposed into outPixels. The second call, with w and
        // h given in swapped order, averages along what were columns and writes into pixels.
        stackBlurProcess(pixels, outPixels, w, h, radius);
        // Second pass with width and height swapped
        stackBlurProcess(outPixels, pixels, h, w, radius);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Takes a sliding-window average along rows of w pixels, with div = 2·radius+1 (radius 8 gives
     * 17). Indices past either row end are clamped, which repeats the edge colours. Output alpha
     * is always opaque. The output is written transposed (h pixels a row), so the second call
     * blurs the columns and writes the image back in its first layout.
     */
    private void stackBlurProcess(int[] in, int[] out, int w, int h, int radius) {
        int div = radius * 2 + 1;
        int wm = w - 1;
        int[] r = new int[div * 256];
        int[] g = new int[div * 256];
        int[] b = new int[div * 256];

        for (int i = 0; i < div * 256; i++) {
            r[i] = (i >> 16) & 0xFF;
            g[i] = (i >> 8) & 0xFF;
            b[i] = i & 0xFF;
        }

        for (int y = 0; y < h; y++) {
            int rsum = 0, gsum = 0, bsum = 0;
            // Fills the window for x = 0 by summing offsets −radius to radius, clamped to the row,
            // so the first pixel counts radius+1 times. For radius 2 the sum is p0, p0, p0, p1,
            // p2.
            for (int i = -radius; i <= radius; i++) {
                int p = in[Math.min(Math.max(i, 0), wm) + y * w];
                rsum += (p >> 16) & 0xFF;
                gsum += (p >> 8) & 0xFF;
                bsum += p & 0xFF;
            }
            for (int x = 0; x < w; x++) {
                // Integer division truncates, so averages round down. After x is written, the
                // pixel at x−radius leaves the window and the one at x+radius+1 enters. With
                // radius 2 at x = 0, p0 leaves and p3 enters, which gives p0, p0, p1, p2, p3 for x
                // = 1. Each sum stays at most 255·81, far below int overflow.
                out[y + x * h] = 0xFF000000 | (rsum / div) << 16 | (gsum / div) << 8 | (bsum / div);
                int p1 = in[Math.max(x - radius, 0) + y * w];
                int p2 = in[Math.min(x + radius + 1, wm) + y * w];
                rsum += ((p2 >> 16) & 0xFF) - ((p1 >> 16) & 0xFF);
                gsum += ((p2 >> 8) & 0xFF) - ((p1 >> 8) & 0xFF);
                bsum += (p2 & 0xFF) - (p1 & 0xFF);
            }
        }
    }

    private void saveAll() {
        // Images are decoded, blurred and saved one at a time on a worker thread. The list is
        // copied first, so a new pick during saving does not change the running batch.
        final ArrayList<Uri> uris = new ArrayList<>(sourceUris);
        new Thread(() -> {
            int saved = 0;
            for (Uri uri : uris) {
                // A failed decode or save skips that image and the loop goes on, so saved counts
                // only the images actually written.
                try {
                    Bitmap bmp = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
                    Bitmap result = applyEffect(bmp);
                    ImageExportHelper.saveJpeg(this, result, 92, "iw_blur");
                    saved++;
                    // Both bitmaps are freed before the next image is decoded, so a successful
                    // iteration leaves only one image's bitmaps alive at a time.
                    if (result != bmp && !result.isRecycled()) {
                        result.recycle();
                    }
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final int savedCount = saved;
            // History and views are changed back on the UI thread, and a history entry is written
            // only when at least one image was saved.
            runOnUiThread(() -> {
                if (savedCount > 0) {
                    ImageWorkshopHistoryRepository repo = new ImageWorkshopHistoryRepository();
                    repo.insert("PRIVACY_BLUR", getString(R.string.iw_blur_hist, savedCount));
                    resultCard.setVisibility(View.VISIBLE);
                    tvResult.setText(getString(R.string.iw_blur_saved_fmt, savedCount));
                    Toast.makeText(this, R.string.iw_saved, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.iw_save_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded source when the screen is destroyed.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }
}

/*
 * Stamps one text watermark onto a batch of images and saves the results as JPEGs. URIs arrive
 * either as an intent string list or from the system picker, are trimmed to the membership batch
 * limit, and the first one is decoded as the preview base. Every control writes into the wm*
 * fields and calls updatePreview, which draws on a fresh copy of that base through applyWatermark.
 * saveAll reuses applyWatermark on a worker thread for each full image, exports each one through
 * ImageExportHelper, and reports the count back on the UI thread.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.watermark;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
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
 * 添加水印 —— 批量模式（多图统一水印，可编辑文字/颜色/位置，可铺满）
 */
public class WatermarkActivity extends BaseTooBarUIActivity {

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQ_PICK = 31001;
    /**
     * Longest-edge limit used both for the preview base and for every exported image; an
     * 8000-pixel edge gets inSampleSize 2 and decodes at 4000.
     */
    private static final int MAX_SIDE = 4096;

    /**
     * buildColorDots creates one dot per entry in this order, and updateColorDots maps child i
     * back to COLORS[i], so the dot count and the array must stay in step. Entry 0 is the default
     * colour.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF,
            0xFF000000,
            0xFF5C6BC0,
            0xFFF44336,
            0xFFFF9800,
            0xFF4CAF50,
    };

    // 多图
    private final ArrayList<Uri> sourceUris = new ArrayList<>();

    private ImageView preview;
    private TextView tvPickInfo;
    private EditText etText;
    private TextView tvSizeVal;
    private TextView tvAlphaVal;
    private LinearLayout colorGroup;
    /**
     * Compared by identity in the position click listener to pick wmPosition.
     */
    private View posBl, posBr, posCenter;
    private SwitchCompat switchTile;
    private SwitchCompat switchDiagonal;
    // 预览用：取第一张做底图（downsample）
    private Bitmap sourceBitmap;

    /**
     * Selection is shown by comparing colour values, so this must equal one of the COLORS entries
     * for a dot to appear selected.
     */
    private int wmColor = COLORS[0];
    private int wmSize = 24;       // dp
    private int wmAlpha = 50;      // 0~100
    private int wmPosition = 0;    // 0=bottom-left, 1=bottom-right, 2=center
    /**
     * When tiling is on, wmPosition is ignored and the text repeats across the whole image.
     */
    private boolean wmTile = false;
    /**
     * Rotates each drawn text by -30 degrees about its own approximate centre, in both single and
     * tiled mode.
     */
    private boolean wmDiagonal = false;

    private View resultCard;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watermark);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.iw_tool_watermark);
        }

        preview = findViewById(R.id.iw_wm_preview);
        etText = findViewById(R.id.iw_wm_text);
        tvSizeVal = findViewById(R.id.iw_wm_size_val);
        tvAlphaVal = findViewById(R.id.iw_wm_alpha_val);
        colorGroup = findViewById(R.id.iw_wm_color_group);
        posBl = findViewById(R.id.iw_wm_pos_bl);
        posBr = findViewById(R.id.iw_wm_pos_br);
        posCenter = findViewById(R.id.iw_wm_pos_center);
        switchTile = findViewById(R.id.iw_wm_tile_switch);
        switchDiagonal = findViewById(R.id.iw_wm_diagonal_switch);
        resultCard = findViewById(R.id.iw_wm_result_card);
        tvResult = findViewById(R.id.iw_wm_result);
        tvPickInfo = findViewById(R.id.tv_pick_info);

        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        // 通过 Intent 传入的 URI 列表（多图）
        ArrayList<String> uriStrings = getIntent().getStringArrayListExtra("iw_uri_list");
        // Runs before the seek bar listeners and the size sync below, so a preview drawn here
        // still uses the field default size of 24.
        if (uriStrings != null && !uriStrings.isEmpty()) {
            for (String s : uriStrings) sourceUris.add(Uri.parse(s));
            onImagesPicked();
        }

        buildColorDots();

        AppCompatSeekBar sizeSeek = findViewById(R.id.iw_wm_size_seek);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 12, so progress 0 gives 12 dp and progress 12 gives 24 dp.
                wmSize = progress + 12;
                tvSizeVal.setText(String.valueOf(wmSize));
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Setting a listener does not report the current progress, so the size is read once from
        // the layout's initial seek bar value.
        wmSize = sizeSeek.getProgress() + 12;
        tvSizeVal.setText(String.valueOf(wmSize));

        AppCompatSeekBar alphaSeek = findViewById(R.id.iw_wm_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wmAlpha = progress;
                tvAlphaVal.setText(progress + "%");
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        tvAlphaVal.setText(wmAlpha + "%");

        // Any view other than posBl or posBr maps to centre (2).
        View.OnClickListener posClick = v -> {
            if (v == posBl) wmPosition = 0;
            else if (v == posBr) wmPosition = 1;
            else wmPosition = 2;
            updatePositionButtons();
            updatePreview();
        };
        posBl.setOnClickListener(posClick);
        posBr.setOnClickListener(posClick);
        posCenter.setOnClickListener(posClick);

        switchTile.setOnCheckedChangeListener((btn, checked) -> {
            wmTile = checked;
            updatePreview();
        });
        switchDiagonal.setOnCheckedChangeListener((btn, checked) -> {
            wmDiagonal = checked;
            updatePreview();
        });

        // Returning false leaves the key to the EditText's normal handling. The focus listener
        // below also refreshes the preview when editing ends.
        etText.setOnKeyListener((v, k, e) -> {
            updatePreview();
            return false;
        });
        etText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) updatePreview();
        });

        findViewById(R.id.iw_wm_save).setOnClickListener(v -> saveAll());

        // Returns early until an image has been loaded.
        updatePreview();
    }

    private void openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE lets the picker return several images through ClipData, which
        // onActivityResult reads.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK && resultCode == RESULT_OK && data != null) {
            // A new pick replaces the previous list instead of adding to it. Multiple selections
            // come through ClipData, and a single one through getData.
            sourceUris.clear();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) sourceUris.add(uri);
                }
            } else if (data.getData() != null) {
                sourceUris.add(data.getData());
            }
            onImagesPicked();
        }
    }

    private void onImagesPicked() {
        // Trims the list in place. For example, with a limit of 9 and 12 picks, subList(9,
        // 12).clear() removes indexes 9 to 11 and leaves 9.
        int maxBatch = MembershipGate.maxBatchImages();
        if (sourceUris.size() > maxBatch) {
            sourceUris.subList(maxBatch, sourceUris.size()).clear();
            Toast.makeText(this, getString(R.string.iw_batch_limit, maxBatch), Toast.LENGTH_SHORT).show();
        }
        // An empty result leaves sourceBitmap untouched, so the last preview base stays on screen.
        if (sourceUris.isEmpty()) {
            tvPickInfo.setText("尚未选择图片");
            return;
        }
        tvPickInfo.setText(String.format("已选择 %d 张图片", sourceUris.size()));
        // Decoding runs synchronously on the UI thread, because loadFirstImage is called directly.
        loadFirstImage();
        updatePreview();
    }

    /** 加载第一张图片作为预览底图 */
    private void loadFirstImage() {
        if (sourceUris.isEmpty()) return;
        try {
            // If the decode returns null, the preview is cleared and updatePreview then returns
            // early on the null base.
            sourceBitmap = BitmapIoUtils.decodeSampledFromUri(this, sourceUris.get(0), MAX_SIDE);
            preview.setImageBitmap(sourceBitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_load_fail, Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== 颜色圆点 ====================

    private void buildColorDots() {
        // Dot size and spacing are in dp converted to pixels; at density 2, a dot is 56 px with a
        // 12 px gap.
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (28 * density);
        int margin = (int) (6 * density);

        colorGroup.removeAllViews();
        for (int i = 0; i < COLORS.length; i++) {
            final int idx = i;
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, margin, 0);
            dot.setLayoutParams(lp);

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLORS[i]);
            // This initial stroke does not last: updateColorDots at the end replaces every
            // background, and its ring marks the selection.
            circle.setStroke(i == 0 ? 3 : 0, Color.parseColor("#5C6BC0"));
            dot.setBackground(circle);
            dot.setClickable(true);
            dot.setFocusable(true);

            dot.setOnClickListener(v -> {
                wmColor = COLORS[idx];
                updateColorDots();
                updatePreview();
            });

            colorGroup.addView(dot);
        }
        updateColorDots();
    }

    /**
     * Rebuilds each dot's drawable and gives a 3 dp ring only to the dot whose colour equals
     * wmColor. Child position i is assumed to match COLORS[i].
     */
    private void updateColorDots() {
        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            View dot = colorGroup.getChildAt(i);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(COLORS[i]);
            if (COLORS[i] == wmColor) {
                float density = getResources().getDisplayMetrics().density;
                circle.setStroke((int) (3 * density), Color.parseColor("#5C6BC0"));
            }
            dot.setBackground(circle);
        }
    }

    private void updatePositionButtons() {
        updatePosBtn(posBl, wmPosition == 0);
        updatePosBtn(posBr, wmPosition == 1);
        updatePosBtn(posCenter, wmPosition == 2);
    }

    private void updatePosBtn(View btn, boolean selected) {
        // Views that are not TextViews are left unstyled.
        if (!(btn instanceof TextView)) return;
        TextView tv = (TextView) btn;
        if (selected) {
            tv.setBackgroundColor(Color.parseColor("#E8EAF6"));
            tv.setTextColor(Color.parseColor("#5C6BC0"));
        } else {
            tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
            tv.setTextColor(Color.parseColor("#9E9E9E"));
        }
    }

    // ==================== 预览 ====================

    private void updatePreview() {
        // With text empty after trimming, the unmodified base is shown and no copy is made.
        if (sourceBitmap == null) return;

        String text = etText.getText().toString().trim();
        if (text.isEmpty()) {
            preview.setImageBitmap(sourceBitmap);
            return;
        }

        Bitmap result = applyWatermark(sourceBitmap, text);
        preview.setImageBitmap(result);
    }

    private Bitmap applyWatermark(Bitmap src, String text) {
        // A mutable ARGB_8888 copy is needed for Canvas drawing, and it keeps src clean so the
        // preview base can be redrawn after every setting change.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(wmColor);
        // Called after setColor, so it replaces the colour's own alpha. For example, 50% gives
        // 0.5*255 = 127.5, which becomes 127.
        paint.setAlpha((int) (wmAlpha / 100.0f * 255));
        float density = getResources().getDisplayMetrics().density;
        // Scaled by screen density, not by image size. At density 3, 24 dp is 72 px on any image,
        // so the mark is relatively smaller on larger images.
        float textSizePx = wmSize * density;
        paint.setTextSize(textSizePx);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.LEFT);

        if (wmTile) {
            drawTiledWatermark(canvas, paint, text, result.getWidth(), result.getHeight(), textSizePx);
        } else {
            drawSingleWatermark(canvas, paint, text, result.getWidth(), result.getHeight());
        }

        return result;
    }

    private void drawSingleWatermark(Canvas canvas, Paint paint, String text, int w, int h) {
        // With left alignment, x is the text's left edge and y its baseline. Example for
        // bottom-right: w=1000, textWidth=200, margin 24*2=48 gives x=752 and y=h-48.
        float textWidth = paint.measureText(text);
        float margin = 24 * getResources().getDisplayMetrics().density;

        float x, y;
        switch (wmPosition) {
            case 1: // bottom-right
                x = w - textWidth - margin;
                y = h - margin;
                break;
            case 2: // center
                x = (w - textWidth) / 2f;
                y = h / 2f;
                break;
            default: // bottom-left
                x = margin;
                y = h - margin;
                break;
        }

        if (wmDiagonal) {
            canvas.save();
            // The pivot is the horizontal midpoint and half a text size above the baseline,
            // roughly the centre of the glyphs. save/restore limits the rotation to this one draw.
            canvas.rotate(-30f, x + textWidth / 2f, y - paint.getTextSize() / 2f);
        }

        // 阴影
        paint.setShadowLayer(4f, 1f, 1f, Color.parseColor("#40000000"));
        canvas.drawText(text, x, y, paint);
        paint.clearShadowLayer();

        if (wmDiagonal) {
            canvas.restore();
        }
    }

    private void drawTiledWatermark(Canvas canvas, Paint paint, String text, int w, int h, float textSizePx) {
        float textWidth = paint.measureText(text);
        float density = getResources().getDisplayMetrics().density;
        // Horizontal step is the text width plus 40 dp, and vertical step is three text sizes.
        // With textSizePx=72, width 300 and density 3, this gives 420 and 216.
        float spacingX = textWidth + 40 * density;
        float spacingY = textSizePx * 3f;

        paint.setShadowLayer(2f, 1f, 1f, Color.parseColor("#30000000"));

        // The first baseline sits one step below the top. Columns start half a text width left of
        // the edge and run past the right edge, so partial copies fill both sides. Rows are not
        // staggered.
        for (float row = spacingY; row < h; row += spacingY) {
            for (float col = -textWidth / 2f; col < w + textWidth; col += spacingX) {
                if (wmDiagonal) {
                    canvas.save();
                    // Each tile rotates about its own centre, and restore keeps the rotations from
                    // stacking.
                    canvas.rotate(-30f, col + textWidth / 2f, row - textSizePx / 2f);
                    canvas.drawText(text, col, row, paint);
                    canvas.restore();
                } else {
                    canvas.drawText(text, col, row, paint);
                }
            }
        }

        paint.clearShadowLayer();
    }

    // ==================== 多图保存 ====================

    private void saveAll() {
        // Both the no-image case and the empty-text case show the iw_wm_no_text message.
        if (sourceUris.isEmpty()) {
            Toast.makeText(this, R.string.iw_wm_no_text, Toast.LENGTH_SHORT).show();
            return;
        }

        String text = etText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.iw_wm_no_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // Images are decoded, watermarked and saved one at a time on a worker thread. The list is
        // copied first, so a new pick during saving does not change the running batch.
        final ArrayList<Uri> uris = new ArrayList<>(sourceUris);
        // Colour, size, alpha, position, tile and diagonal are read from the fields each time an
        // image is drawn, not captured here; only the text and the URI list are fixed for the
        // batch.
        new Thread(() -> {
            int successCount = 0;
            for (Uri uri : uris) {
                try {
                    // Each image is decoded again from its URI at up to MAX_SIDE; the preview
                    // bitmap is not reused for export.
                    Bitmap bmp = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
                    // 无法解码的图片跳过
                    if (bmp == null) continue;
                    Bitmap processed = applyWatermark(bmp, text);
                    // Quality 92 on the 0 to 100 JPEG scale. Every file shares the iw_watermark
                    // base, made distinct by the timestamp.
                    ImageExportHelper.saveJpeg(this, processed, 92, "iw_watermark");
                    // Counted only after saveJpeg returns; an IOException from decoding or saving
                    // skips just that image.
                    successCount++;
                    // Both bitmaps are recycled after each save, so only one image's pixels are
                    // held at a time.
                    if (processed != bmp && !processed.isRecycled()) {
                        processed.recycle();
                    }
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Copied into an effectively final local so the UI lambda can capture it.
            final int savedCount = successCount;
            // History entry, result card and toast are updated on the main thread. The history
            // entry is written only when at least one image was saved.
            runOnUiThread(() -> {
                if (savedCount > 0) {
                    new ImageWorkshopHistoryRepository().insert("WATERMARK",
                            getString(R.string.iw_wm_hist, savedCount));
                    resultCard.setVisibility(View.VISIBLE);
                    tvResult.setText(getString(R.string.iw_wm_saved_fmt, savedCount));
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
        // Frees the preview base. Watermarked preview copies are not tracked here.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }
}

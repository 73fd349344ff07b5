/*
 * Lets the user pick one image, shows a downsampled preview with dashed cut lines and numbered
 * bands, and on run cuts the full image into N horizontal strips that are saved as JPEGs. A URI
 * from the picker or from the "iw_uri_list" extra flows through onImagePicked, then
 * loadPreviewBitmap (background decode), then updatePreview, which redraws on every change to the
 * part count. runSplit works on a worker thread with BitmapRegionDecoder, decoding one strip at a
 * time, and its count is posted back to the UI thread along with a history row. sourceUri,
 * sourceBitmapForPreview and the original size fields are shared between the UI thread and these
 * worker threads.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.longsplit;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 长图切割工具。
 *
 * - 选图后自动加载原图预览（按高度缩放到安全尺寸）
 * - 输入切割段数后实时更新预览，显示每段边界线
 * - 执行后结果卡片显示完成状态
 */
public class LongImageSplitActivity extends BaseTooBarUIActivity {

    /**
     * Request code passed to the chooser; onActivityResult ignores any result that does not carry
     * it.
     */
    private static final int REQ_PICK = 31001;
    // 预览区最大高度（px），避免超长图导致内存问题
    private static final int PREVIEW_MAX_HEIGHT = 1200;

    private TextView tvPickInfo;
    private EditText etParts;
    private View previewCard;
    private ImageView ivPreview;
    private TextView  tvPreviewInfo;
    private TextView  tvPreviewSize;
    private View resultCard;

    /**
     * Set by the picker result or the incoming extra, and read by the run button, the preview
     * loader and runSplit.
     */
    private Uri    sourceUri;
    /**
     * Downsampled, unannotated preview; each redraw copies it, so it stays clean for the next part
     * count.
     */
    private Bitmap sourceBitmapForPreview;
    /**
     * Full-resolution size from the bounds decode, so the info text reports real strip heights
     * rather than preview heights.
     */
    private int    originalWidth;
    private int    originalHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_image_split);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.iw_tool_long));
        }

        tvPickInfo      = findViewById(R.id.tv_pick_info);
        View btnPick    = findViewById(R.id.btn_pick);
        etParts         = findViewById(R.id.iw_long_parts);
        TextView runBtn = findViewById(R.id.iw_long_run);
        TextView result = findViewById(R.id.iw_long_result);
        resultCard      = findViewById(R.id.iw_long_result_card);

        // ── 预览区 ──
        previewCard    = findViewById(R.id.iw_long_preview_card);
        ivPreview      = findViewById(R.id.iv_preview);
        tvPreviewInfo  = findViewById(R.id.tv_preview_info);
        tvPreviewSize  = findViewById(R.id.tv_preview_size);

        btnPick.setOnClickListener(v -> openPicker());

        // 切割段数实时更新预览
        etParts.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Runs on every keystroke; before any preview has loaded, updatePreview returns at
            // once.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // runSplit receives the application context for its content resolver and for saving the
        // strips.
        final Context appContext = getApplicationContext();
        runBtn.setOnClickListener(v -> {
            if (sourceUri == null) { Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show(); return; }
            int parts;
            // Empty or non-numeric text lands in the catch and only shows the invalid toast.
            try { parts = Integer.parseInt(etParts.getText().toString().trim()); }
            catch (NumberFormatException ex) { Toast.makeText(this, R.string.iw_long_invalid, Toast.LENGTH_SHORT).show(); return; }
            // Same 2 to 40 range that updatePreview accepts; the two checks must stay in sync or
            // the preview will disagree with the run.
            if (parts < 2 || parts > 40) { Toast.makeText(this, R.string.iw_long_invalid, Toast.LENGTH_SHORT).show(); return; }
            final int p = parts;
            new Thread(() -> {
                // The result is the number of strips actually written, and 0 when the image could
                // not be opened.
                int saved = runSplit(appContext, sourceUri, p);
                runOnUiThread(() -> {
                    resultCard.setVisibility(View.VISIBLE);
                    // Any saved strip counts as success; for example, 5 parts with one failed save
                    // reports 4.
                    if (saved > 0) {
                        result.setText(getString(R.string.iw_long_result_fmt, saved));
                        result.setTextColor(getColor(R.color.clr_000000));
                        new ImageWorkshopHistoryRepository().insert("LONG_SPLIT",
                                getString(R.string.iw_hist_long, saved));
                        Toast.makeText(this, R.string.iw_saved, Toast.LENGTH_SHORT).show();
                    } else {
                        result.setText(R.string.iw_long_fail);
                        result.setTextColor(getColor(R.color.red));
                    }
                });
            }).start();
        });

        // 支持从外部直接传入 URI
        ArrayList<String> incoming = getIntent().getStringArrayListExtra("iw_uri_list");
        // Only the first URI in the list is used.
        if (incoming != null && !incoming.isEmpty()) {
            sourceUri = Uri.parse(incoming.get(0));
            // Placed after every findViewById, because onImagePicked writes to tvPickInfo and
            // resultCard.
            onImagePicked();
        }
    }

    // ════════════════════════════════════════════════════════
    // 预览逻辑
    // ════════════════════════════════════════════════════════

    /** 选图后加载原图 Bitmap（缩放到安全尺寸用于预览） */
    private void loadPreviewBitmap() {
        if (sourceUri == null) return;
        new Thread(() -> {
            try {
                // 只读取尺寸，避免 OOM
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                opts.inJustDecodeBounds = true;
                ContentResolver cr = getContentResolver();
                InputStream is = cr.openInputStream(sourceUri);
                if (is != null) { BitmapFactory.decodeStream(is, null, opts); is.close(); }
                originalWidth  = opts.outWidth;
                originalHeight = opts.outHeight;

                // 计算 sampleSize，让预览 Bitmap 高度不超过 PREVIEW_MAX_HEIGHT
                int sampleSize = 1;
                while (originalHeight / sampleSize > PREVIEW_MAX_HEIGHT) sampleSize *= 2;

                // The same options are reused with the bounds flag cleared. The stream is reopened
                // because the first one was consumed and closed.
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                is = cr.openInputStream(sourceUri);
                Bitmap bmp = null;
                if (is != null) {
                    bmp = BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                }
                final Bitmap decoded = bmp;

                // The field is swapped before updatePreview so the redraw uses the new image.
                runOnUiThread(() -> {
                    if (decoded != null) {
                        Bitmap old = sourceBitmapForPreview;
                        sourceBitmapForPreview = decoded;
                        previewCard.setVisibility(View.VISIBLE);
                        tvPreviewSize.setText(
                                String.format(Locale.CHINA, "原图尺寸: %d × %d px",
                                        originalWidth, originalHeight));
                        updatePreview();
                        // Frees the preview of a previously picked image once the view shows the new one.
                        if (old != null && old != decoded && !old.isRecycled())
                            old.recycle();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** 根据当前段数更新预览位图（在预览 Bitmap 上绘制切割线和标签） */
    private void updatePreview() {
        if (sourceBitmapForPreview == null || sourceBitmapForPreview.isRecycled()) return;
        int parts;
        try { parts = Integer.parseInt(etParts.getText().toString().trim()); }
        catch (NumberFormatException e) { ivPreview.setImageBitmap(sourceBitmapForPreview); tvPreviewInfo.setText(""); return; }
        if (parts < 2 || parts > 40) { ivPreview.setImageBitmap(sourceBitmapForPreview); tvPreviewInfo.setText(""); return; }

        Bitmap annotated = generatePreviewBitmap(sourceBitmapForPreview, parts);
        ivPreview.setImageBitmap(annotated);
        // Integer division on the full height; with 5000 px and 3 parts this gives 1666, while
        // runSplit's last strip takes the remainder and is 1668 px.
        int segH = originalHeight / parts;
        tvPreviewInfo.setText(String.format(Locale.CHINA,
                "%d 段 · 每段约 %d px 高", parts, segH));
    }

    /** 在 Bitmap 上绘制切割边界线和段落编号 */
    private Bitmap generatePreviewBitmap(Bitmap src, int parts) {
        int w = src.getWidth();
        int h = src.getHeight();
        // The drawing goes onto a mutable copy, so sourceBitmapForPreview is never altered.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        // Screen density turns the dp-style sizes below into pixels for strokes and text.
        float density = getResources().getDisplayMetrics().density;

        // Derived from the preview height, so the lines match runSplit's cuts in proportion, not
        // in pixels.
        int segH = h / parts;

        // 段落底色（交替淡色，帮助区分段落）
        int[] segColors = {
                Color.parseColor("#1A5C6BC0"), Color.parseColor("#1A43A047"),
                Color.parseColor("#1AFF9800"), Color.parseColor("#1AE91E63"),
                Color.parseColor("#1A9C27B0"), Color.parseColor("#1A00BCD4")
        };

        // 切割线画笔（虚线，红色）
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#E53935"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.5f * density);
        linePaint.setPathEffect(new DashPathEffect(
                new float[]{8 * density, 4 * density}, 0));

        // 段落标签背景画笔
        Paint labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBgPaint.setColor(Color.parseColor("#CC5C6BC0"));
        labelBgPaint.setStyle(Paint.Style.FILL);

        // 段落标签文字画笔
        Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(11f * density);
        labelTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        labelTextPaint.setTextAlign(Paint.Align.CENTER);

        // 段落背景色带画笔
        Paint segBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        segBgPaint.setStyle(Paint.Style.FILL);

        // 绘制切割线
        for (int i = 1; i < parts; i++) {
            int y = i * segH;
            if (i == parts - 1) y = h - (h - y);
            canvas.drawLine(0, y, w, y, linePaint);
        }

        // 绘制段落编号标签（左侧居中）
        float labelW = 28f * density;
        float labelH = 18f * density;
        float labelX = 4f * density;
        for (int i = 0; i < parts; i++) {
            int top    = i * segH;
            // Same rule as runSplit: the last band runs to the bottom edge and absorbs the
            // division remainder.
            int bottom = (i == parts - 1) ? h : (i + 1) * segH;
            float centerY = (top + bottom) / 2f;

            // 每隔一段绘制淡色遮罩，提示分区
            if (i % 2 == 1) {
                segBgPaint.setColor(segColors[i % segColors.length]);
                canvas.drawRect(0, top, w, bottom, segBgPaint);
            }

            // 标签背景（圆角矩形）
            RectF labelRect = new RectF(labelX, centerY - labelH / 2f,
                    labelX + labelW, centerY + labelH / 2f);
            labelBgPaint.setColor(Color.parseColor("#CC5C6BC0"));
            // The corner radius reuses labelX, which is 4 dp.
            canvas.drawRoundRect(labelRect, labelX, labelX, labelBgPaint);

            // 标签文字
            String label = String.valueOf(i + 1);
            // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
            // centerY rather than sitting them on it.
            float textY = centerY - (labelTextPaint.descent() + labelTextPaint.ascent()) / 2f;
            canvas.drawText(label, labelX + labelW / 2f, textY, labelTextPaint);
        }

        // 顶部和底部边框标记
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#5C6BC0"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        canvas.drawLine(0, 0, w, 0, borderPaint);
        // Drawn at h - 1 so the bottom border stays inside the bitmap.
        canvas.drawLine(0, h - 1, w, h - 1, borderPaint);

        return out;
    }

    // ════════════════════════════════════════════════════════
    // 执行切割
    // ════════════════════════════════════════════════════════

    private int runSplit(Context ctx, Uri uri, int parts) {
        ParcelFileDescriptor pfd = null;
        BitmapRegionDecoder decoder = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            pfd = cr.openFileDescriptor(uri, "r");
            if (pfd == null) return 0;
            decoder = BitmapRegionDecoder.newInstance(pfd.getFileDescriptor(), false);
            int w = decoder.getWidth(), h = decoder.getHeight();
            // With h 5000 and 3 parts, the strips are 0 to 1666, 1666 to 3332 and 3332 to 5000.
            int segH = h / parts, saved = 0;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            for (int i = 0; i < parts; i++) {
                int top = i * segH, bottom = (i == parts - 1) ? h : (i + 1) * segH;
                Bitmap piece = decoder.decodeRegion(new Rect(0, top, w, bottom), opts);
                if (piece == null) continue;
                try {
                    ImageExportHelper.saveJpeg(ctx, piece, 92, "iw_long_" + (i + 1));
                    saved++;
                } catch (IOException e) { e.printStackTrace(); }
                finally { if (!piece.isRecycled()) piece.recycle(); }
            }
            return saved;
        } catch (IOException ex) { ex.printStackTrace(); return 0; }
        finally {
            // The decoder and the descriptor are released on every path, including the early
            // return when pfd is null.
            if (decoder != null) decoder.recycle();
            if (pfd != null) { try { pfd.close(); } catch (IOException ignored) {} }
        }
    }

    // ════════════════════════════════════════════════════════
    // 选图
    // ════════════════════════════════════════════════════════

    private void openPicker() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(Intent.createChooser(pick, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) return;
        // Clip data is checked first and only its first item is taken; otherwise the single data
        // URI is used.
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0)
            sourceUri = clipData.getItemAt(0).getUri();
        else if (data.getData() != null)
            sourceUri = data.getData();
        // If neither source yields a URI, sourceUri keeps its earlier value, so the previous image
        // is reloaded, or nothing happens when no image was picked yet.
        onImagePicked();
    }

    /** 选图完成：更新提示文字，加载预览 */
    private void onImagePicked() {
        if (sourceUri == null) return;
        // 提示图片尺寸
        String sizeInfo = "";
        try {
            // This bounds decode runs on the UI thread; any failure just leaves the size text
            // empty.
            InputStream is = getContentResolver().openInputStream(sourceUri);
            if (is != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opts);
                is.close();
                sizeInfo = String.format(Locale.CHINA, " (%d×%d)", opts.outWidth, opts.outHeight);
            }
        } catch (Exception ignored) {}
        tvPickInfo.setText("已选择图片" + sizeInfo);
        // A result from an earlier image is hidden until the next run.
        resultCard.setVisibility(View.GONE);
        // The loader decodes the image again in the background, independently of the size read
        // above.
        loadPreviewBitmap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after recycling makes the null check in updatePreview skip any later
        // redraw.
        if (sourceBitmapForPreview != null && !sourceBitmapForPreview.isRecycled()) {
            sourceBitmapForPreview.recycle();
            sourceBitmapForPreview = null;
        }
    }
}

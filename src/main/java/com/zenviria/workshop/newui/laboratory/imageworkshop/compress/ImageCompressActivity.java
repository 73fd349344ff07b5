/*
 * Compresses one image to JPEG at a quality the user chooses and can share the saved file. The
 * image is the first entry of the launching intent's URI list or the first picked item.
 * onImagePicked drops the earlier bitmap and saved URI, then loadBitmap decodes the new image and
 * shows its dimensions and byte size. The slider only sets quality, which saveCompressed reads
 * when it writes sourceBitmap, and shareLast sends lastSavedUri, saving first when it is null.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.compress;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 图片压缩：质量滑块 + 导出 JPEG。
 */
public class ImageCompressActivity extends BaseTooBarUIActivity {

    private static final int REQ_PICK = 31001;
    private static final int MAX_DECODE_SIDE = 4096;

    /**
     * The image now loaded; a new pick or intent entry replaces it.
     */
    private Uri sourceUri;
    private Bitmap sourceBitmap;
    /**
     * JPEG quality from 50 to 100. The value 85 matches the slider's starting progress of 35.
     */
    private int quality = 85;
    /**
     * URI of the file last written for the current image, or null. shareLast relies on it and
     * onImagePicked clears it.
     */
    private Uri lastSavedUri;

    private ImageView preview;
    private TextView meta;
    private TextView qualityVal;
    private android.widget.TextView tvPickInfo;
    private TextView hint;
    private SeekBar seek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_compress);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.iw_tool_compress));
        }
        tvPickInfo = findViewById(R.id.tv_pick_info);
        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        preview = findViewById(R.id.iw_compress_preview);
        meta = findViewById(R.id.iw_compress_meta);
        seek = findViewById(R.id.iw_compress_seek);
        qualityVal = findViewById(R.id.iw_compress_quality_val);
        hint = findViewById(R.id.iw_compress_hint);
        // The slider covers 0 to 50 and is offset by 50, so quality runs from 50 to 100; progress
        // 35 gives 85.
        seek.setMax(50);
        seek.setProgress(35);
        quality = 50 + seek.getProgress();
        updateQualityLabel();
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Changing quality only updates the label, and nothing is encoded until a save.
                quality = 50 + progress;
                updateQualityLabel();
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) {}
            @Override
            public void onStopTrackingTouch(SeekBar s) {}
        });
        findViewById(R.id.iw_compress_save).setOnClickListener(v -> saveCompressed());
        findViewById(R.id.iw_compress_share).setOnClickListener(v -> shareLast());

        ArrayList<String> uriList = getIntent().getStringArrayListExtra("iw_uri_list");
        if (uriList != null && !uriList.isEmpty()) {
            // Only the first URI is loaded. The list size is passed on just for the count shown to
            // the user.
            sourceUri = Uri.parse(uriList.get(0));
            onImagePicked(uriList.size());
        }
    }

    private void updateQualityLabel() {
        qualityVal.setText(String.format(Locale.CHINA, getString(R.string.iw_quality_fmt), quality));
    }

    private void loadBitmap() {
        try {
            sourceBitmap = BitmapIoUtils.decodeSampledFromUri(this, sourceUri, MAX_DECODE_SIDE);
            preview.setImageBitmap(sourceBitmap);
            // A size of zero or less is shown as ? instead of a number.
            long origSize = BitmapIoUtils.queryUriSizeBytes(this, sourceUri);
            String sizeStr = origSize > 0 ? formatSize(origSize) : "?";
            meta.setText(String.format(Locale.CHINA, getString(R.string.iw_compress_meta_fmt),
                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), sizeStr));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_load_fail, Toast.LENGTH_SHORT).show();
            // A decode failure closes the screen.
            finish();
        }
    }

    private static String formatSize(long bytes) {
        // Uses binary units: 1536 bytes prints 1.5 KB, and 1048576 prints 1.00 MB.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.CHINA, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.CHINA, "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    private void saveCompressed() {
        if (sourceBitmap == null) return;
        try {
            // The decoded bitmap, not the original file, is what gets encoded, and the write runs
            // on the UI thread. The returned URI is kept for shareLast.
            lastSavedUri = ImageExportHelper.saveJpeg(this, sourceBitmap, quality, "iw_compress");
            ImageWorkshopHistoryRepository repo = new ImageWorkshopHistoryRepository();
            repo.insert("COMPRESS", getString(R.string.iw_hist_compress, quality));
            Toast.makeText(this, R.string.iw_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.iw_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareLast() {
        // If nothing has been saved yet, sharing saves first, and the next check stops when that
        // save fails. After a successful save, later shares of the same image reuse that file
        // without saving again.
        if (lastSavedUri == null) {
            saveCompressed();
        }
        if (lastSavedUri == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, lastSavedUri);
        // The receiving app needs read permission on the content URI to open the file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.iw_share)));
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
        int total = 0;
        // Only the first item of a multi-pick is used, though total counts all of them. If the
        // result carries no URI, total stays 0 and sourceUri keeps its earlier value.
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            total = clip.getItemCount();
            sourceUri = clip.getItemAt(0).getUri();
        } else if (data.getData() != null) {
            total = 1;
            sourceUri = data.getData();
        }
        onImagePicked(total);
    }

    private void onImagePicked(int total) {
        if (sourceUri == null) return;
        // Clearing the saved URI stops a share from sending the previous image's file. The old
        // bitmap is recycled before the new one is decoded.
        lastSavedUri = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        // The multi-image hint is set only when more than one image was picked.
        if (total > 1) {
            tvPickInfo.setText("已选择 " + total + " 张图片，将处理第一张");
            hint.setText(getString(R.string.iw_compress_multi_hint, total));
        } else {
            tvPickInfo.setText("已选择 1 张图片");
        }
        loadBitmap();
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

/*
 * Runs ML Kit Chinese text recognition over a batch of picked images, one image per tap. URIs come
 * from the iw_uri_list extra or a multi-select picker, are trimmed to
 * MembershipGate.maxBatchImages in onImagesPicked, and showImage previews the current one. Each
 * tap on btnNext calls recognizeCurrentImage, which decodes on a worker thread and passes the
 * image to the recognizer; its listeners show the text, advance currentIndex and preview the next
 * image. sourceUris, currentIndex and totalRecognized hold the progress; after the last image a
 * history entry is written and the next tap closes the page.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.ocr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.membership.MembershipGate;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片文字识别（ML Kit 中文）。
 * 支持批量选图：逐张展示识别结果，点击「识别下一张」继续。
 */
public class OcrActivity extends BaseTooBarUIActivity {

    /**
     * Request code matched in onActivityResult for the picker reply.
     */
    private static final int REQ_PICK = 31001;
    private static final int MAX_SIDE = 4096;

    private ImageView preview;
    private LinearLayout loadingLayout;
    private View resultCard;
    private TextView tvOcrText;
    private TextView tvPickInfo;
    private TextView tvTextCount;
    private TextView btnNext;

    /**
     * Created once in onCreate and closed in onDestroy; every recognition on this page goes
     * through it.
     */
    private TextRecognizer recognizer;

    private final ArrayList<Uri> sourceUris = new ArrayList<>();
    /**
     * Index of the next image to recognise; it equals sourceUris.size() once the batch is done.
     */
    private int currentIndex = 0;
    /**
     * Counts only images whose recognised text was non-empty; failures and blank results are left
     * out of the history count.
     */
    private int totalRecognized = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.iw_tool_ocr);
        }
        preview = findViewById(R.id.iw_ocr_preview);
        loadingLayout = findViewById(R.id.iw_ocr_loading);
        resultCard = findViewById(R.id.iw_ocr_result_card);
        tvOcrText = findViewById(R.id.iw_ocr_text);
        tvTextCount = findViewById(R.id.iw_ocr_text_count);
        btnNext = findViewById(R.id.iw_ocr_next);
        tvPickInfo = findViewById(R.id.tv_pick_info);
        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());

        ArrayList<String> strs = getIntent().getStringArrayListExtra("iw_uri_list");
        if (strs != null && !strs.isEmpty()) {
            for (String s : strs) {
                sourceUris.add(Uri.parse(s));
            }
            onImagesPicked();
        }

        // Before any image is picked sourceUris is empty, so a tap finishes the activity; after
        // the last image the same branch closes the page.
        btnNext.setOnClickListener(v -> {
            if (currentIndex < sourceUris.size()) {
                recognizeCurrentImage();
            } else {
                finish();
            }
        });

        findViewById(R.id.iw_ocr_copy).setOnClickListener(v -> {
            String text = tvOcrText.getText().toString();
            // Copies whatever the result view shows, which may be the empty-result or failure
            // message rather than recognised text.
            if (!text.isEmpty()) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("OCR", text));
                Toast.makeText(this, R.string.iw_ocr_copied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets currentIndex and previews that image; a decode failure keeps the previous preview, but
     * the label is still updated. A single image gets the plain start label, a batch shows the
     * 1-based position, e.g. (2/5).
     */
    private void showImage(int index) {
        if (index >= sourceUris.size()) {
            return;
        }
        currentIndex = index;
        try {
            Bitmap bmp = BitmapIoUtils.decodeSampledFromUri(this, sourceUris.get(index), MAX_SIDE);
            preview.setImageBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (sourceUris.size() == 1) {
            btnNext.setText("🔍  开始识别");
        } else {
            btnNext.setText(String.format("🔍  识别 (%d/%d)", index + 1, sourceUris.size()));
        }
    }

    private void recognizeCurrentImage() {
        if (currentIndex >= sourceUris.size()) {
            return;
        }
        // The button stays hidden until a listener or the catch block shows it again, so it cannot
        // be tapped while a recognition is running.
        loadingLayout.setVisibility(View.VISIBLE);
        resultCard.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);

        new Thread(() -> {
            try {
                // The image is decoded again here, off the main thread, instead of reusing the
                // preview bitmap.
                Bitmap bmp = BitmapIoUtils.decodeSampledFromUri(this, sourceUris.get(currentIndex), MAX_SIDE);
                InputImage image = InputImage.fromBitmap(bmp, 0);

                // Task listeners added without an executor run on the main thread, so the views
                // can be updated directly inside them.
                recognizer.process(image)
                        .addOnSuccessListener(visionText -> {
                            loadingLayout.setVisibility(View.GONE);
                            resultCard.setVisibility(View.VISIBLE);
                            String text = visionText.getText();
                            if (text.isEmpty()) {
                                tvOcrText.setText(getString(R.string.iw_ocr_empty));
                                tvOcrText.setTextColor(getColor(R.color.colorGrey));
                            } else {
                                tvOcrText.setText(text);
                                tvOcrText.setTextColor(getColor(R.color.clr_000000));
                                totalRecognized++;
                            }
                            tvTextCount.setText(getString(R.string.iw_ocr_text_count, text.length()));

                            // Advancing before the next preview makes the following tap recognise
                            // the next image; when the index reaches the size, the batch is
                            // complete and history is written once.
                            currentIndex++;
                            if (currentIndex < sourceUris.size()) {
                                btnNext.setText(String.format("🔍  识别下一张 (%d/%d)", currentIndex + 1, sourceUris.size()));
                                btnNext.setVisibility(View.VISIBLE);
                                showImage(currentIndex);
                            } else {
                                btnNext.setText("✅  全部识别完成");
                                btnNext.setVisibility(View.VISIBLE);
                                new ImageWorkshopHistoryRepository().insert(
                                        "OCR",
                                        getString(R.string.iw_ocr_hist, totalRecognized));
                            }
                            // Only this copy, decoded for recognition, is recycled; the preview
                            // keeps its own bitmap.
                            if (!bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        })
                        .addOnFailureListener(e -> {
                            loadingLayout.setVisibility(View.GONE);
                            tvOcrText.setText(getString(R.string.iw_ocr_fail));
                            resultCard.setVisibility(View.VISIBLE);
                            btnNext.setVisibility(View.VISIBLE);
                            // A failed image is skipped rather than retried and adds nothing to
                            // totalRecognized.
                            currentIndex++;
                            if (currentIndex < sourceUris.size()) {
                                showImage(currentIndex);
                                btnNext.setText("🔍  跳过，识别下一张");
                            } else {
                                btnNext.setText("✅  完成");
                                new ImageWorkshopHistoryRepository().insert(
                                        "OCR",
                                        getString(R.string.iw_ocr_hist, totalRecognized));
                            }
                        });

            } catch (IOException e) {
                e.printStackTrace();
                // The catch runs on the worker thread, so UI changes go through runOnUiThread;
                // currentIndex is not advanced, so the next tap retries the same image.
                runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.iw_load_fail, Toast.LENGTH_SHORT).show();
                    btnNext.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }

    private void openPicker() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        // Multiple selections arrive as ClipData, which onActivityResult reads.
        it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(it, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A new result replaces the previous batch; if it yields no URIs, onImagesPicked reports
        // that nothing is selected.
        sourceUris.clear();
        ClipData cd = data.getClipData();
        if (cd != null) {
            for (int i = 0; i < cd.getItemCount(); i++) {
                Uri u = cd.getItemAt(i).getUri();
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
        // Keeps only the first maxBatch URIs: with 7 picked and the 3-image limit for non-VIP
        // users, subList(3, 7) is cleared and the first 3 remain.
        if (sourceUris.size() > maxBatch) {
            sourceUris.subList(maxBatch, sourceUris.size()).clear();
            Toast.makeText(this, getString(R.string.iw_batch_limit, maxBatch), Toast.LENGTH_SHORT).show();
        }
        if (sourceUris.isEmpty()) {
            tvPickInfo.setText("尚未选择图片");
            return;
        }
        // Both counters reset for each new batch, so the button labels and the history count start
        // from zero.
        currentIndex = 0;
        totalRecognized = 0;
        tvPickInfo.setText(String.format("已选择 %d 张图片", sourceUris.size()));
        showImage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizer.close();
    }
}

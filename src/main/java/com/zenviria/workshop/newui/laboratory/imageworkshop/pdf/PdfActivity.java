/*
 * Lets the user pick images, or receive them as URI strings in the launching intent's
 * "iw_uri_list" extra, and turns them into a multi-page PDF with one image per page, in list
 * order. sourceUris is the shared selection: the picker result and the intent extra fill it,
 * refreshUi trims it to the membership limit and previews it, and generatePdf reads it.
 * generatePdf copies the list and the page-size mode, then decodes, draws and saves on a worker
 * thread. It uses runOnUiThread to hide the loading overlay and show either the result card or a
 * failure toast. The file goes to a shared Documents subfolder, through MediaStore on API 29+ or
 * direct file IO on older versions.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.pdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.membership.MembershipGate;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 实验室 → 图片工作台：图片合成 PDF
 */
public class PdfActivity extends BaseTooBarUIActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int REQ_PICK = 31001;
    private static final String FOLDER_NAME = "一个工坊";

    /**
     * Serves both as the decode size bound passed to BitmapIoUtils and as the cap on each page
     * side in fit mode.
     */
    private static final int MAX_SIDE = 4096;
    /**
     * A4 size in PDF points (1/72 inch), so a page is about 210 by 297 mm.
     */
    private static final int A4_WIDTH = 595;
    private static final int A4_HEIGHT = 842;

    private TextView tvPickInfo;
    private ImageView preview;
    private View previewCard;
    private View sizeA4, sizeFit;
    /**
     * True selects fixed A4 pages and false selects pages sized to each image; it starts as A4.
     */
    private boolean a4Mode = true;
    private View resultCard;
    private TextView tvResultTitle, tvResultFilename, tvResultPath, tvResultFullPath;
    private View loadingOverlay;
    private View btnSave;

    /**
     * Page order follows this list's order; a new pick replaces its contents, and refreshUi may
     * cut it to the batch limit.
     */
    private final ArrayList<Uri> sourceUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.iw_tool_pdf);
        }

        tvPickInfo = findViewById(R.id.tv_pick_info);
        preview = findViewById(R.id.iw_pdf_preview);
        previewCard = findViewById(R.id.iw_pdf_preview_card);
        sizeA4 = findViewById(R.id.iw_pdf_size_a4);
        sizeFit = findViewById(R.id.iw_pdf_size_fit);
        resultCard = findViewById(R.id.iw_pdf_result_card);
        tvResultTitle = findViewById(R.id.iw_pdf_result_title);
        tvResultFilename = findViewById(R.id.iw_pdf_result_filename);
        tvResultPath = findViewById(R.id.iw_pdf_result_path);
        tvResultFullPath = findViewById(R.id.iw_pdf_result_full_path);
        loadingOverlay = findViewById(R.id.iw_pdf_loading_overlay);
        btnSave = findViewById(R.id.iw_pdf_save);

        findViewById(R.id.btn_pick).setOnClickListener(v -> openPicker());

        sizeA4.setOnClickListener(v -> { a4Mode = true; updateSizeButtons(); });
        sizeFit.setOnClickListener(v -> { a4Mode = false; updateSizeButtons(); });
        // Paints the initial A4 selection, because the click listeners only restyle the buttons
        // when tapped.
        updateSizeButtons();

        btnSave.setOnClickListener(v -> generatePdf());

        // The full-path text is empty until showResult fills it, so tapping copy before any PDF
        // exists does nothing.
        findViewById(R.id.iw_pdf_copy_path).setOnClickListener(v -> {
            String path = tvResultFullPath.getText().toString();
            if (!path.isEmpty()) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("pdf_path", path));
                Toast.makeText(this, "路径已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });

        // A preloaded selection skips the picker; refreshUi still applies the batch limit and
        // loads the preview.
        ArrayList<String> uriStrings = getIntent().getStringArrayListExtra("iw_uri_list");
        if (uriStrings != null && !uriStrings.isEmpty()) {
            for (String s : uriStrings) sourceUris.add(Uri.parse(s));
            refreshUi();
        }
    }

    private void updateSizeButtons() {
        updateBtn(sizeA4, a4Mode);
        updateBtn(sizeFit, !a4Mode);
    }

    /**
     * Only TextView instances are restyled; any other view type is left unchanged.
     */
    private void updateBtn(View v, boolean selected) {
        if (v instanceof android.widget.TextView) {
            android.widget.TextView tv = (android.widget.TextView) v;
            if (selected) {
                tv.setBackgroundColor(Color.parseColor("#E8EAF6"));
                tv.setTextColor(Color.parseColor("#5C6BC0"));
            } else {
                tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
                tv.setTextColor(Color.parseColor("#9E9E9E"));
            }
        }
    }

    private void openPicker() {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        // Multiple selection is requested, so onActivityResult must handle both ClipData and
        // single-URI results.
        it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(it, "选择图片"), REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK && resultCode == RESULT_OK && data != null) {
            // A successful pick replaces the old selection instead of appending to it; a cancelled
            // pick fails the check above and keeps it.
            sourceUris.clear();
            // Multi-select results arrive as ClipData and a single pick arrives through getData;
            // null item URIs are skipped.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri u = clip.getItemAt(i).getUri();
                    if (u != null) sourceUris.add(u);
                }
            } else if (data.getData() != null) {
                sourceUris.add(data.getData());
            }
            refreshUi();
        }
    }

    private void refreshUi() {
        int maxBatch = MembershipGate.maxBatchImages();
        // Keeps the first maxBatch URIs in order; for example, with a limit of 9 and 12 picked,
        // subList(9, 12).clear() drops the last three.
        if (sourceUris.size() > maxBatch) {
            sourceUris.subList(maxBatch, sourceUris.size()).clear();
            Toast.makeText(this, getString(R.string.iw_batch_limit, maxBatch), Toast.LENGTH_SHORT).show();
        }
        if (sourceUris.isEmpty()) {
            tvPickInfo.setText("尚未选择图片");
            previewCard.setVisibility(View.GONE);
            return;
        }
        tvPickInfo.setText(String.format("已选择 %d 张图片，将按顺序合成PDF文件", sourceUris.size()));
        previewCard.setVisibility(View.VISIBLE);
        try {
            // Only the first image is previewed; a decode IOException is only logged, and the
            // preview card stays visible.
            Bitmap b = BitmapIoUtils.decodeSampledFromUri(this, sourceUris.get(0), MAX_SIDE);
            preview.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
        btnSave.setAlpha(0.5f);
        // Making the save button unclickable stops a second generation from starting while one is
        // still running.
        btnSave.setClickable(false);
        resultCard.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
        btnSave.setAlpha(1.0f);
        btnSave.setClickable(true);
    }

    private void generatePdf() {
        if (sourceUris.isEmpty()) {
            Toast.makeText(this, R.string.iw_pdf_no_images, Toast.LENGTH_SHORT).show();
            return;
        }

        // Copying the mode and the list means toggles or new picks made during generation do not
        // affect this run.
        final boolean a4 = a4Mode;
        final List<Uri> uris = new ArrayList<>(sourceUris);

        showLoading();

        new Thread(() -> {
            PdfDocument document = null;
            try {
                document = new PdfDocument();
                for (int i = 0; i < uris.size(); i++) {
                    Uri uri = uris.get(i);
                    Bitmap bm = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
                    // A single undecodable image aborts the whole document, and the catch block
                    // shows the failure toast; nothing is written, because saving happens after
                    // the loop.
                    if (bm == null) throw new IOException("Failed to decode image at index " + i);

                    int pageWidth, pageHeight;
                    if (a4) {
                        pageWidth = A4_WIDTH;
                        pageHeight = A4_HEIGHT;
                    } else {
                        // In fit mode the page takes the bitmap's own size, with each side capped
                        // at MAX_SIDE.
                        pageWidth = Math.min(bm.getWidth(), MAX_SIDE);
                        pageHeight = Math.min(bm.getHeight(), MAX_SIDE);
                    }

                    PdfDocument.PageInfo pageInfo =
                            new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, i + 1).create();
                    PdfDocument.Page page = document.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();

                    // Uses the smaller scale so the image fits inside the page and keeps its
                    // aspect ratio, then centres it. Example on A4: a 1190x1000 bitmap gives
                    // scaleX 0.5 and scaleY 0.842, so the scale is 0.5, the drawn size is 595x500,
                    // x is 0 and y is (842-500)/2 = 171. In fit mode with no cap, the scale is 1
                    // and the image fills the page.
                    float scaleX = (float) pageWidth / bm.getWidth();
                    float scaleY = (float) pageHeight / bm.getHeight();
                    float scale = Math.min(scaleX, scaleY);
                    float x = (pageWidth - bm.getWidth() * scale) / 2;
                    float y = (pageHeight - bm.getHeight() * scale) / 2;
                    RectF rect = new RectF(x, y, x + bm.getWidth() * scale, y + bm.getHeight() * scale);
                    canvas.drawBitmap(bm, null, rect, null);

                    document.finishPage(page);
                    // Recycling each bitmap after its page is finished means only one decoded
                    // bitmap is held at a time.
                    if (!bm.isRecycled()) bm.recycle();
                }

                // The millisecond timestamp gives each run its own file name.
                String filename = "iw_pdf_" + System.currentTimeMillis() + ".pdf";
                String pdfPath = savePdfToFile(document, filename);
                // Reaching this point means every URI produced exactly one page, so the URI count
                // equals the page count.
                final int pageCount = uris.size();
                runOnUiThread(() -> {
                    hideLoading();
                    new ImageWorkshopHistoryRepository().insert("IMAGE_TO_PDF", getString(R.string.iw_pdf_hist, pageCount));
                    showResult(filename, pdfPath, pageCount);
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(this, R.string.iw_pdf_fail, Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Closes the document whether the run succeeded or failed, including a failure
                // partway through the pages.
                if (document != null) document.close();
            }
        }).start();
    }

    /**
     * Shows the directory part of the path, everything before the last slash, and the full path
     * separately. If there is no slash, or it is at index 0, the whole path is shown as the
     * directory. A null or empty path falls back to a display label built from the Documents
     * folder and FOLDER_NAME.
     */
    private void showResult(String filename, String fullPath, int pageCount) {
        resultCard.setVisibility(View.VISIBLE);
        tvResultTitle.setText(String.format("PDF生成成功（共 %d 页）", pageCount));
        tvResultFilename.setText(filename);

        if (fullPath != null && !fullPath.isEmpty()) {
            int lastSlash = fullPath.lastIndexOf('/');
            if (lastSlash > 0) {
                tvResultPath.setText(fullPath.substring(0, lastSlash));
            } else {
                tvResultPath.setText(fullPath);
            }
            tvResultFullPath.setText(fullPath);
        } else {
            String defaultDir = "内部存储/" + Environment.DIRECTORY_DOCUMENTS + "/" + FOLDER_NAME;
            tvResultPath.setText(defaultDir);
            tvResultFullPath.setText(defaultDir + "/" + filename);
        }
        Toast.makeText(this, R.string.iw_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * 保存PDF到文件
     * @return 文件完整路径
     */
    private String savePdfToFile(PdfDocument document, String filename) throws IOException {
        // On API 29 and above, inserts a MediaStore row under Documents/FOLDER_NAME and writes
        // through the returned content URI. The returned string is assembled from the external
        // storage root; it is not read back from the inserted row.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOCUMENTS + "/" + FOLDER_NAME);
            Uri uri = getContentResolver().insert(
                    MediaStore.Files.getContentUri("external"), values);
            // A null insert result becomes an IOException, which generatePdf reports with the
            // failure toast.
            if (uri == null) throw new IOException("MediaStore insert returned null");
            try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                document.writeTo(os);
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + FOLDER_NAME + "/" + filename;
        } else {
            // Below API 29, writes straight into the public Documents directory and creates the
            // subfolder if it is missing; if mkdirs fails, an IOException is thrown.
            File dir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS), FOLDER_NAME);
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                if (!created) throw new IOException("Cannot create directory: " + dir);
            }
            File file = new File(dir, filename);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                document.writeTo(fos);
            }
            // Scanning registers the new file with the media store so it shows up for other apps;
            // the null callback means completion is not awaited.
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()}, new String[]{"application/pdf"}, null);
            return file.getAbsolutePath();
        }
    }
}

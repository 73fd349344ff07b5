/*
 * Two tools share one screen. Images picked with the system picker are listed and, on demand,
 * decoded one by one into a PDF whose pages take each image's pixel size. A picked PDF is rendered
 * page by page into JPEG images. Both jobs run on a plain background thread: setBusy disables all
 * three buttons for the duration, and the final message is posted back on the UI thread.
 * onActivityResult routes picker results by request code.
 */
package com.zenviria.workshop.newui.laboratory.pdftoolbox;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 工具箱：多张图片按顺序合成一个 PDF（每页即一张图片的大小）；PDF 的每一页导出为一张图片。
 */
public class PdfToolBoxActivity extends BaseTooBarUIActivity {

    /**
     * Request codes that onActivityResult uses to tell the image pick from the PDF pick.
     */
    private static final int REQ_IMAGES = 1;
    private static final int REQ_PDF = 2;
    /** 图片解码后长边的上限，页面大小（点）与图片像素一致 */
    private static final int MAX_SIDE = 2048;
    /** PDF 转图片时 1 点画成 2 个像素 */
    private static final int RENDER_SCALE = 2;
    /**
     * Used as the MediaStore RELATIVE_PATH on Q and later, and shown in the success message on
     * every version.
     */
    static final String PDF_FOLDER = Environment.DIRECTORY_DOCUMENTS + "/一个工坊";

    /**
     * Shared by reference with PdfImageAdapter. generatePdf copies the Uris out before its thread
     * starts, so the worker never reads this list.
     */
    private final List<PdfImageAdapter.ImageItem> mImages = new ArrayList<>();
    private PdfImageAdapter mAdapter;
    private TextView mTvEmpty;
    private TextView mTvResult;
    private View mBtnAdd;
    private View mBtnGenerate;
    private View mBtnExtract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_toolbox);
        needToolbar(getString(R.string.lab_pdf_toolbox_title));

        mTvEmpty = findViewById(R.id.tv_pdf_empty);
        mTvResult = findViewById(R.id.tv_pdf_result);
        mBtnAdd = findViewById(R.id.btn_add_images);
        mBtnGenerate = findViewById(R.id.btn_generate_pdf);
        mBtnExtract = findViewById(R.id.btn_extract_pdf);

        RecyclerView rvImages = findViewById(R.id.rv_pdf_images);
        rvImages.setLayoutManager(new LinearLayoutManager(this));
        // refreshList is passed in so the adapter can update the empty hint after it changes the
        // list.
        mAdapter = new PdfImageAdapter(this, mImages, this::refreshList);
        rvImages.setAdapter(mAdapter);

        mBtnAdd.setOnClickListener(v -> pick(REQ_IMAGES, "image/*"));
        mBtnGenerate.setOnClickListener(v -> generatePdf());
        mBtnExtract.setOnClickListener(v -> pick(REQ_PDF, "application/pdf"));
        // Sets the empty hint's first visibility, before any image is added.
        refreshList();
    }

    private void pick(int requestCode, String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is allowed only for images; the PDF picker returns one document.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == REQ_IMAGES);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_IMAGES) {
            // Multi-select results arrive as ClipData, while a single pick may come only through
            // getData, so both are handled.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addImage(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addImage(data.getData());
            }
            // The list view and empty hint are refreshed once, after all picked items have been
            // added.
            mAdapter.notifyDataSetChanged();
            refreshList();
        } else if (requestCode == REQ_PDF && data.getData() != null) {
            extractPages(data.getData());
        }
    }

    private void addImage(Uri uri) {
        // Fallback name, kept when the display-name query throws, returns no row or returns a null
        // name.
        String name = uri.getLastPathSegment();
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        } catch (RuntimeException ignored) {
            // 取不到文件名时用 Uri 的最后一段
        }
        // Sizes below 0 are stored as 0. The image is not decoded here, so an unreadable file only
        // shows up as a failure when the PDF is built.
        mImages.add(new PdfImageAdapter.ImageItem(uri, name, Math.max(0, BitmapIoUtils.queryUriSizeBytes(this, uri))));
    }

    private void refreshList() {
        mTvEmpty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setBusy(boolean busy) {
        // All three buttons are disabled together, so a second job cannot start while one runs.
        mBtnAdd.setEnabled(!busy);
        mBtnGenerate.setEnabled(!busy);
        mBtnExtract.setEnabled(!busy);
        // Only the busy state writes text here; the caller writes the final message after
        // setBusy(false).
        if (busy) {
            mTvResult.setText(R.string.pdf_toolbox_working);
        }
    }

    private void generatePdf() {
        if (mImages.isEmpty()) {
            Toast.makeText(this, R.string.pdf_toolbox_no_images, Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied on the UI thread, so the worker thread never touches mImages.
        List<Uri> uris = new ArrayList<>();
        for (PdfImageAdapter.ImageItem item : mImages) {
            uris.add(item.uri);
        }
        setBusy(true);
        new Thread(() -> {
            String message;
            try {
                String name = writePdf(uris);
                // Any exception from decoding, page drawing or opening the output ends in the fail
                // message instead.
                message = getString(R.string.pdf_toolbox_pdf_done, uris.size(), PDF_FOLDER + "/" + name);
            } catch (Exception e) {
                message = getString(R.string.pdf_toolbox_pdf_fail);
            }
            // Effectively final copy for the lambda, because message is assigned in two branches.
            String shown = message;
            runOnUiThread(() -> {
                setBusy(false);
                mTvResult.setText(shown);
            });
        }).start();
    }

    /** 每张图片一页，页面与图片同样大小；返回保存的文件名。 */
    private String writePdf(List<Uri> uris) throws IOException {
        // Closed in the finally block whether writing succeeds or throws.
        PdfDocument document = new PdfDocument();
        try {
            for (int i = 0; i < uris.size(); i++) {
                // Each image is decoded, drawn to its page and recycled before the next is
                // decoded, so at most one decoded bitmap is held at a time.
                Bitmap bitmap = BitmapIoUtils.decodeSampledFromUri(this, uris.get(i), MAX_SIDE);
                if (bitmap == null) {
                    // One undecodable image aborts the whole PDF. No file is created, because the
                    // output is opened only after all pages are done.
                    throw new IOException("cannot decode image " + i);
                }
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), i + 1).create());
                page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);
                bitmap.recycle();
            }
            // A millisecond timestamp keeps repeated runs from producing the same name.
            String name = "pdf_toolbox_" + System.currentTimeMillis() + ".pdf";
            try (OutputStream out = openPdfOutput(name)) {
                document.writeTo(out);
            }
            return name;
        } finally {
            document.close();
        }
    }

    private OutputStream openPdfOutput(String name) throws IOException {
        // On Q and later the file goes through MediaStore into PDF_FOLDER. Earlier versions write
        // into the app-specific documents directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, PDF_FOLDER);
            Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            // A null Uri and a null stream both end in the IOException below.
            OutputStream out = uri == null ? null : getContentResolver().openOutputStream(uri);
            if (out == null) {
                throw new IOException("MediaStore insert failed");
            }
            return out;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return new FileOutputStream(new File(dir, name));
    }

    private void extractPages(Uri pdf) {
        setBusy(true);
        new Thread(() -> {
            String message;
            // Both the descriptor and the renderer close when the loop finishes or throws.
            try (ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(pdf, "r");
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                int count = renderer.getPageCount();
                for (int i = 0; i < count; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // RENDER_SCALE 2 turns, for example, a 595x842-point page into a 1190x1684
                        // bitmap.
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * RENDER_SCALE,
                                page.getHeight() * RENDER_SCALE, Bitmap.Config.ARGB_8888);
                        // PDF 页面可能是透明的，先铺白底
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // File names number pages from 1. Each bitmap is recycled before the next
                        // page opens, so only one page bitmap is held at a time.
                        ImageExportHelper.saveJpeg(this, bitmap, 95, "pdf_page_" + (i + 1));
                        bitmap.recycle();
                    }
                }
                // Reached only when every page has been saved. A failure on any page shows the
                // open-fail message instead, while pages saved before it remain.
                message = getString(R.string.pdf_toolbox_images_done, count, ImageExportHelper.RELATIVE_FOLDER);
            } catch (Exception e) {
                message = getString(R.string.pdf_toolbox_open_fail);
            }
            String shown = message;
            runOnUiThread(() -> {
                setBusy(false);
                mTvResult.setText(shown);
            });
        }).start();
    }
}

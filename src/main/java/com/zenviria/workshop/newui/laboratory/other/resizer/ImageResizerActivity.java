/*
 * Lets the user pick a gallery image, scale it either by a percentage slider or to a typed width
 * and height, then save the scaled copy to Pictures/Resizer or share it as a JPEG. Control runs
 * from pickImage through onActivityResult, which decodes the image into originalBitmap and sets
 * aspectRatio. processImage then scales that bitmap on a worker thread into resultBitmap, and
 * saveImage and shareImage encode resultBitmap off the UI thread. The listeners set up in
 * setupListeners hold the shared state (percent, isPercentMode and the size fields). Each step
 * returns early until the previous one has produced its bitmap.
 */
package com.zenviria.workshop.newui.laboratory.other.resizer;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageResizerActivity extends BaseActivity {

    /**
     * Matched in onActivityResult so that only the picker's result is handled there.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;

    private ImageView ivOriginal, ivResult;
    private TextView tvOriginalInfo, tvResultInfo, tvPercentValue;
    private Button btnSelect, btnProcess, btnSave, btnShare;
    private RadioGroup rgMode, rgFormat;
    private LinearLayout layoutPercentInput, layoutSizeInput;
    private SeekBar seekPercent;
    private EditText etWidth, etHeight;
    private CheckBox cbMaintainRatio;
    private CardView cardResult;

    /**
     * The decoded source image. It stays null until a pick decodes, and processImage, the mode
     * listener and the size watcher all check it before use.
     */
    private Bitmap originalBitmap;
    /**
     * Assigned on the UI thread once scaling succeeds and replaced on each run; save and share
     * return at once while it is null.
     */
    private Bitmap resultBitmap;
    private Uri originalUri;
    /**
     * Scale in percent, used as percent / 100. The slider listener keeps it at 1 or above.
     */
    private int percent = 50;
    /**
     * Chooses whether processImage reads the slider or the two size fields. The mode radio group
     * sets it.
     */
    private boolean isPercentMode = true;
    /**
     * Width divided by height of the source, e.g. 1000x500 gives 2.0. The size watcher uses it to
     * derive one field from the other.
     */
    private float aspectRatio = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resizer);
        needToolbar("图片缩放");

        // initViews must run first, because every listener registered next dereferences the view
        // fields it assigns.
        initViews();
        setupListeners();
    }

    private void initViews() {
        ivOriginal = findViewById(R.id.iv_original);
        ivResult = findViewById(R.id.iv_result);
        tvOriginalInfo = findViewById(R.id.tv_original_info);
        tvResultInfo = findViewById(R.id.tv_result_info);
        tvPercentValue = findViewById(R.id.tv_percent_value);
        btnSelect = findViewById(R.id.btn_select_image);
        btnProcess = findViewById(R.id.btn_process);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        rgMode = findViewById(R.id.rg_mode);
        rgFormat = findViewById(R.id.rg_format);
        layoutPercentInput = findViewById(R.id.layout_percent_input);
        layoutSizeInput = findViewById(R.id.layout_size_input);
        seekPercent = findViewById(R.id.seek_percent);
        etWidth = findViewById(R.id.et_width);
        etHeight = findViewById(R.id.et_height);
        cbMaintainRatio = findViewById(R.id.cb_maintain_ratio);
        cardResult = findViewById(R.id.card_result);
    }

    private void setupListeners() {
        btnSelect.setOnClickListener(v -> pickImage());

        rgMode.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the percent button counts as size mode.
            isPercentMode = checkedId == R.id.rb_mode_percent;
            if (isPercentMode) {
                layoutPercentInput.setVisibility(View.VISIBLE);
                layoutSizeInput.setVisibility(View.GONE);
                cbMaintainRatio.setVisibility(View.GONE);
            } else {
                layoutPercentInput.setVisibility(View.GONE);
                layoutSizeInput.setVisibility(View.VISIBLE);
                cbMaintainRatio.setVisibility(View.VISIBLE);
                // On entering size mode, the fields are prefilled with the source's own
                // dimensions, so the user edits from the real size.
                if (originalBitmap != null) {
                    etWidth.setText(String.valueOf(originalBitmap.getWidth()));
                    etHeight.setText(String.valueOf(originalBitmap.getHeight()));
                }
            }
        });

        seekPercent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is lifted to 1, so the slider never yields a zero factor. Small
                // images can still truncate to 0 pixels, which processImage rejects.
                percent = Math.max(1, progress);
                tvPercentValue.setText(percent + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One watcher serves both fields. It tells them apart by which field has focus and by
        // identity of the Editable it receives.
        TextWatcher sizeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tag marks a programmatic update so the other field's watcher doesn't echo it back
                if (cbMaintainRatio.isChecked() && originalBitmap != null && (etWidth.getTag() == null && etHeight.getTag() == null)) {
                    // Only the focused field drives the other one, so text set from code into an
                    // unfocused field never starts a recalculation.
                    if (etWidth.hasFocus() && s == etWidth.getText()) {
                        // A number too long for an int throws here; the other field is then left
                        // as it was.
                        try {
                            String w = s.toString();
                            if (!w.isEmpty()) {
                                // Height follows width: with aspectRatio 2.0, typing 300 gives 300
                                // / 2.0 = 150. Fractions are truncated.
                                int newH = (int) (Integer.parseInt(w) / aspectRatio);
                                // The tag is set before setText so the nested afterTextChanged for
                                // etHeight sees a non-null tag and skips. It is cleared right
                                // after so the user's next edit is handled.
                                etHeight.setTag("updating");
                                etHeight.setText(String.valueOf(newH));
                                etHeight.setTag(null);
                            }
                        } catch (Exception ignored) {
                        }
                    } else if (etHeight.hasFocus() && s == etHeight.getText()) {
                        try {
                            String h = s.toString();
                            if (!h.isEmpty()) {
                                // Width follows height: with aspectRatio 2.0, typing 150 gives 150
                                // * 2.0 = 300.
                                int newW = (int) (Integer.parseInt(h) * aspectRatio);
                                etWidth.setTag("updating");
                                etWidth.setText(String.valueOf(newW));
                                etWidth.setTag(null);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };
        etWidth.addTextChangedListener(sizeWatcher);
        etHeight.addTextChangedListener(sizeWatcher);

        btnProcess.setOnClickListener(v -> processImage());
        btnSave.setOnClickListener(v -> saveImage());
        btnShare.setOnClickListener(v -> shareImage());
    }

    private void pickImage() {
        // Opens the picker filtered to images; its answer returns to onActivityResult under
        // REQUEST_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves all state untouched.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                originalUri = data.getData();
                InputStream inputStream = getContentResolver().openInputStream(originalUri);
                // decodeStream returns null for data it cannot decode; the view updates below are
                // then skipped.
                originalBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                if (originalBitmap != null) {
                    ivOriginal.setImageBitmap(originalBitmap);
                    // Padding and tint are removed so the decoded bitmap shows as it is, without
                    // the view's padding or tint.
                    ivOriginal.setPadding(0, 0, 0, 0);
                    ivOriginal.setImageTintList(null);

                    int w = originalBitmap.getWidth();
                    int h = originalBitmap.getHeight();
                    // Float division, so 1000 / 500 gives 2.0 rather than an integer quotient.
                    aspectRatio = (float) w / h;
                    tvOriginalInfo.setText("原始尺寸: " + w + " x " + h);

                    // The process button becomes usable once a source bitmap exists.
                    btnProcess.setClickable(true);
                    btnProcess.setAlpha(1.0f);

                    // In size mode the fields follow the new image at once; in percent mode they
                    // are filled later, when the user switches modes.
                    if (!isPercentMode) {
                        etWidth.setText(String.valueOf(w));
                        etHeight.setText(String.valueOf(h));
                    }
                }
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, "图片过大，内存不足", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void processImage() {
        if (originalBitmap == null) return;

        int targetW, targetH;

        if (isPercentMode) {
            // 50% of a 1000x500 image gives 500x250. Each side is truncated, so 1% of a 50-pixel
            // side becomes 0.
            float ratio = percent / 100f;
            targetW = (int) (originalBitmap.getWidth() * ratio);
            targetH = (int) (originalBitmap.getHeight() * ratio);
        } else {
            try {
                // Empty or non-numeric text throws NumberFormatException, which ends here with a
                // message.
                targetW = Integer.parseInt(etWidth.getText().toString());
                targetH = Integer.parseInt(etHeight.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, "请输入有效尺寸", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Rejects both zero from percent truncation and zero or negative typed values before any
        // bitmap is created.
        if (targetW <= 0 || targetH <= 0) {
            Toast.makeText(this, "尺寸必须大于0", Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("处理中...");
        pd.setCancelable(false);
        pd.show();

        // The worker lambda needs effectively final copies of the targets.
        final int finalW = targetW;
        final int finalH = targetH;

        new Thread(() -> {
            try {
                // Scaling runs on a worker thread with filtering on, so the UI stays responsive
                // for large images.
                Bitmap result = Bitmap.createScaledBitmap(originalBitmap, finalW, finalH, true);

                // View changes are posted back to the UI thread; every outcome dismisses the
                // progress dialog.
                runOnUiThread(() -> {
                    pd.dismiss();
                    resultBitmap = result;
                    ivResult.setImageBitmap(result);
                    cardResult.setVisibility(View.VISIBLE);
                    tvResultInfo.setText("新尺寸: " + finalW + " x " + finalH);

                    if (cardResult.getParent() instanceof View) {
                        ((View) cardResult.getParent()).post(() -> {
                        });
                    }
                    Toast.makeText(this, "处理完成", Toast.LENGTH_SHORT).show();
                });
            } catch (OutOfMemoryError e) {
                runOnUiThread(() -> {
                    pd.dismiss();
                    Toast.makeText(this, "图片过大，内存不足", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    pd.dismiss();
                    Toast.makeText(this, "处理失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void saveImage() {
        if (resultBitmap == null) return;
        // Below API 29 the write to Pictures needs the storage permission; without it, it is
        // requested and this save stops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        // PNG and WebP have their own buttons; any other checked id, or none, falls back to JPEG.
        int checkedProp = rgFormat.getCheckedRadioButtonId();
        Bitmap.CompressFormat format;
        String ext;

        if (checkedProp == R.id.rb_png) {
            format = Bitmap.CompressFormat.PNG;
            ext = ".png";
        } else if (checkedProp == R.id.rb_webp) {
            // Use WEBP_LOSSY on API 30 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                format = Bitmap.CompressFormat.WEBP_LOSSY;
            } else {
                format = Bitmap.CompressFormat.WEBP;
            }
            ext = ".webp";
        } else {
            format = Bitmap.CompressFormat.JPEG;
            ext = ".jpg";
        }

        // The millisecond timestamp gives each save its own name, so earlier saves are not
        // overwritten.
        String filename = "Resized_" + System.currentTimeMillis() + ext;

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("保存中...");
        pd.setCancelable(false);
        pd.show();

        final Bitmap.CompressFormat finalFormat = format;
        final String finalExt = ext;

        new Thread(() -> {
            boolean success = false;
            String errorMsg = "";
            try {
                // From API 29 the file is created through MediaStore, and RELATIVE_PATH places it
                // under Pictures/Resizer with no direct file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    // The MIME subtype comes from the extension: ".jpg" maps to jpeg, while ".png"
                    // and ".webp" drop the dot, giving png and webp.
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + (finalExt.equals(".jpg") ? "jpeg" : finalExt.substring(1)));
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Resizer");

                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // If the insert or the stream returns null, success stays false and the
                    // failure message carries an empty error text.
                    if (uri != null) {
                        OutputStream os = getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            // Quality 100 keeps JPEG and WebP at their highest setting; PNG is
                            // lossless and ignores it.
                            resultBitmap.compress(finalFormat, 100, os);
                            os.close();
                            success = true;
                        }
                    }
                } else {
                    // Below API 29 the file is written straight into the public Pictures/Resizer
                    // folder, which is created if absent.
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Resizer");
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, filename);
                    OutputStream os = new FileOutputStream(file);
                    resultBitmap.compress(finalFormat, 100, os);
                    os.close();
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg = e.getMessage();
            }

            // Final copies carry the outcome into the UI-thread lambda.
            final boolean finalSuccess = success;
            final String finalError = errorMsg;

            runOnUiThread(() -> {
                pd.dismiss();
                if (finalSuccess) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "保存失败: " + finalError, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    private void shareImage() {
        if (resultBitmap == null) return;

        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("准备分享...");
        pd.show();

        new Thread(() -> {
            try {
                // Shares go through the app cache. The fixed name means each share overwrites the
                // previous file.
                File cachePath = new File(getCacheDir(), "share");
                if (!cachePath.exists()) cachePath.mkdirs();
                File file = new File(cachePath, "share_img.jpg");

                FileOutputStream fos = new FileOutputStream(file);
                // Shared images are always JPEG, whatever format is selected for saving.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                // The authority must match a FileProvider declared as package name plus
                // ".fileprovider"; otherwise getUriForFile throws and lands in the catch below.
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

                runOnUiThread(() -> {
                    pd.dismiss();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Lets the receiving app read the content URI without holding storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "分享图片"));
                });
            } catch (Exception e) {
                // On failure the dialog closes with no message to the user.
                e.printStackTrace();
                runOnUiThread(pd::dismiss);
            }
        }).start();
    }
}

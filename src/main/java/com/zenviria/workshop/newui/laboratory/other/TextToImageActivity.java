/*
 * Renders user text onto a CardView preview and exports that card as a PNG image. Every edit,
 * slider move or colour choice calls updatePreview, which rebuilds the whole preview from the
 * current widget state. Save and long-press capture the card with viewToBitmap and pass it to
 * saveBitmapToGallery. Below API 29 that method writes a file into Pictures and sends a media-scan
 * broadcast; from API 29 it goes through a MediaStore insert. Share writes the capture to a fixed
 * cache file and offers it through a FileProvider Uri in a chooser.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文字转图片工具
 */
public class TextToImageActivity extends BaseActivity {

    /**
     * The card's rendered pixels become the saved or shared image, so its width and background
     * colour are part of the output, not just the preview.
     */
    private CardView cvPreview;
    private TextView tvPreviewText;
    private EditText etInputText;
    private SeekBar sbTextSize;
    private SeekBar sbWidth;
    private SeekBar sbPadding;
    private TextView tvTextSizeVal;
    private TextView tvWidthVal;
    private TextView tvPaddingVal;
    private RadioGroup rgTextColor;
    private RadioGroup rgBgColor;
    private Button btnSave;
    private Button btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_image);
        needToolbar("文字转图");

        // initViews must run before initListeners, which dereferences the fields it fills.
        // updatePreview runs last so the card shows the widgets' initial state before any listener
        // fires.
        initViews();
        initListeners();
        updatePreview();
    }

    private void initViews() {
        cvPreview = findViewById(R.id.cv_preview);
        tvPreviewText = findViewById(R.id.tv_preview_text);
        etInputText = findViewById(R.id.et_input_text);
        sbTextSize = findViewById(R.id.sb_text_size);
        sbWidth = findViewById(R.id.sb_width);
        sbPadding = findViewById(R.id.sb_padding);
        tvTextSizeVal = findViewById(R.id.tv_text_size_val);
        tvWidthVal = findViewById(R.id.tv_width_val);
        tvPaddingVal = findViewById(R.id.tv_padding_val);
        rgTextColor = findViewById(R.id.rg_text_color);
        rgBgColor = findViewById(R.id.rg_bg_color);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
    }

    private FrameLayout flPreviewContainer;

    private void initListeners() {
        // 文字变化更新
        etInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 滑块变化更新
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };

        // One listener instance serves all three sliders; it doesn't need to know which one moved
        // because updatePreview rereads every slider.
        sbTextSize.setOnSeekBarChangeListener(seekBarListener);
        sbWidth.setOnSeekBarChangeListener(seekBarListener);
        sbPadding.setOnSeekBarChangeListener(seekBarListener);

        // 颜色选择变化更新
        rgTextColor.setOnCheckedChangeListener((group, checkedId) -> updatePreview());
        rgBgColor.setOnCheckedChangeListener((group, checkedId) -> updatePreview());

        // 保存按钮
        btnSave.setOnClickListener(v -> {
            // A null Uri means the save failed, or below API 29 that the permission was just
            // requested instead. Both cases show this toast; a successful save shows its own toast
            // inside saveBitmapToGallery.
            Bitmap bitmap = viewToBitmap(cvPreview);
            Uri uri = saveBitmapToGallery(bitmap);
            if (uri != null) {
                // Toast handled in save method
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });

        // 分享按钮
        btnShare.setOnClickListener(v -> {
            // The card is captured afresh on each click, so sharing reflects the preview at that
            // moment.
            Bitmap bitmap = viewToBitmap(cvPreview);
            shareBitmap(bitmap);
        });

        // 长按预览区域也支持保存
        cvPreview.setOnLongClickListener(v -> {
            // Saves like the button but ignores the returned Uri, so a null result adds no toast
            // here; returning true consumes the long press.
            Bitmap bitmap = viewToBitmap(cvPreview);
            saveBitmapToGallery(bitmap);
            return true;
        });
    }

    /**
     * Applies text, size, card width, padding and both colours in one pass from the widgets'
     * current values. Because the result depends only on that state, any listener can call it to
     * resync everything.
     */
    private void updatePreview() {
        // 1. 更新文字
        String text = etInputText.getText().toString();
        // An empty field shows a placeholder so the card is never blank, and that placeholder is
        // what gets exported.
        if (text.isEmpty()) {
            text = "请输入文字";
        }
        tvPreviewText.setText(text);

        // 2. 更新字体大小
        int textSize = sbTextSize.getProgress();
        // Progress below 10 is raised to 10; for example, progress 4 both shows and applies 10.
        // setTextSize reads the value in sp.
        if (textSize < 10) textSize = 10;
        tvPreviewText.setTextSize(textSize);
        tvTextSizeVal.setText(String.valueOf(textSize));

        // 3. 更新宽度
        int width = sbWidth.getProgress();
        // The width is floored at 200 and written straight into the card's layout width, which is
        // in pixels; for example, progress 150 gives a 200 px card.
        if (width < 200) width = 200;
        tvWidthVal.setText(String.valueOf(width));
        
        ViewGroup.LayoutParams cardParams = cvPreview.getLayoutParams();
        cardParams.width = width;
        cvPreview.setLayoutParams(cardParams);

        // 4. 更新边距
        int padding = sbPadding.getProgress();
        // The label shows the raw progress, while all four sides get the converted pixel value.
        tvPaddingVal.setText(String.valueOf(padding));
        int paddingPx = ScreenUtils.dp2px(this, padding); // SeekBar progress is dp
        tvPreviewText.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        // 5. 更新文字颜色
        int textColor = Color.BLACK;
        // Black stays when no button is checked (the id is then -1) or when the id matches no
        // branch. The hex literals are opaque ARGB values.
        int checkedTextColorId = rgTextColor.getCheckedRadioButtonId();
        if (checkedTextColorId == R.id.rb_text_white) textColor = Color.WHITE;
        else if (checkedTextColorId == R.id.rb_text_red) textColor = Color.RED;
        else if (checkedTextColorId == R.id.rb_text_green) textColor = Color.GREEN;
        else if (checkedTextColorId == R.id.rb_text_blue) textColor = Color.BLUE;
        else if (checkedTextColorId == R.id.rb_text_yellow) textColor = Color.YELLOW;
        else if (checkedTextColorId == R.id.rb_text_orange) textColor = 0xFFFF9800;
        else if (checkedTextColorId == R.id.rb_text_purple) textColor = 0xFF9C27B0;
        else if (checkedTextColorId == R.id.rb_text_pink) textColor = 0xFFE91E63;
        else if (checkedTextColorId == R.id.rb_text_gray) textColor = 0xFF888888;
        
        tvPreviewText.setTextColor(textColor);

        // 6. 更新背景颜色
        int bgColor = Color.WHITE;
        // The background uses the same scheme and falls back to white.
        int checkedBgColorId = rgBgColor.getCheckedRadioButtonId();
        if (checkedBgColorId == R.id.rb_bg_black) bgColor = Color.BLACK;
        else if (checkedBgColorId == R.id.rb_bg_yellow) bgColor = Color.YELLOW;
        else if (checkedBgColorId == R.id.rb_bg_grey) bgColor = 0xFFCCCCCC;
        else if (checkedBgColorId == R.id.rb_bg_red_light) bgColor = 0xFFFFCDD2;
        else if (checkedBgColorId == R.id.rb_bg_green_light) bgColor = 0xFFC8E6C9;
        else if (checkedBgColorId == R.id.rb_bg_blue_light) bgColor = 0xFFBBDEFB;
        else if (checkedBgColorId == R.id.rb_bg_orange_light) bgColor = 0xFFFFE0B2;
        else if (checkedBgColorId == R.id.rb_bg_purple_light) bgColor = 0xFFE1BEE7;
        else if (checkedBgColorId == R.id.rb_bg_cyan_light) bgColor = 0xFFB2EBF2;

        cvPreview.setCardBackgroundColor(bgColor);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because createBitmap rejects a zero width or height.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    
    /**
     * Returns the saved image's Uri, or null when the insert yields no Uri or an exception is
     * caught, or when below API 29 the storage permission is not held yet and is requested
     * instead. On success the toast is shown here, not by the caller.
     */
    private Uri saveBitmapToGallery(Bitmap bitmap) {
        try {
            // The timestamp keeps successive saves from overwriting each other in the shared
            // folder.
            String fileName = "text2image_" + System.currentTimeMillis() + ".png";
            OutputStream fos = null;
            Uri imageUri = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Below API 29 a missing permission triggers the request with code 1001 and
                // returns null at once; this call saves nothing, whatever the user answers.
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return null;
                }
                // The subfolder of public Pictures is created on first use. If it cannot be
                // created, the FileOutputStream constructor throws and the catch block reports the
                // error.
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "一个工坊");
                if (!path.exists()) path.mkdirs();
                File image = new File(path, fileName);
                fos = new FileOutputStream(image);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                
                // 通知相册刷新
                android.content.Intent scanIntent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan broadcast carries the file Uri so the media scanner indexes the new
                // image for the gallery.
                android.net.Uri contentUri = android.net.Uri.fromFile(image);
                scanIntent.setData(contentUri);
                this.sendBroadcast(scanIntent);
                
                Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                // The returned Uri comes from FileProvider with authority
                // packageName.fileprovider, not from MediaStore. getUriForFile throws if that
                // provider does not cover this path, and the catch then reports the error and
                // returns null.
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
            } else {
                // From API 29 no file path or permission is used: a row with name, MIME type and a
                // RELATIVE_PATH under Pictures is inserted, and the pixels are streamed into the
                // Uri that comes back.
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/一个工坊");

                // When the insert yields null, control falls through to the final return null.
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imageUri != null) {
                    fos = getContentResolver().openOutputStream(imageUri);
                    // The success toast and the Uri follow whether or not a stream was opened.
                    if (fos != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                    return imageUri;
                }
            }
        } catch (Exception e) {
            // The error is logged and toasted with its message, then null is returned, so the save
            // button shows its own failure toast after this one.
            e.printStackTrace();
            LogUtils.Sming("saveBitmapToGallery error: " + e.toString());
            Toast.makeText(this, "保存出错: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }
    
    /**
     * Writes the capture to images/share_image.png in the app cache, replacing the previous share
     * file each time, and opens a chooser for it.
     */
    private void shareBitmap(Bitmap bitmap) {
        try {
            // 创建缓存目录
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            File file = new File(cachePath, "share_image.png");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            // 获取FileProvider URI
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant is what lets the receiving app open the content Uri while the
                // file stays in private cache storage.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // setType clears the data set two lines up, so the receiver gets the image through
                // EXTRA_STREAM, typed as image/png.
                shareIntent.setType("image/png");
                startActivity(Intent.createChooser(shareIntent, "分享图片"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write shows the message, and no chooser opens.
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}

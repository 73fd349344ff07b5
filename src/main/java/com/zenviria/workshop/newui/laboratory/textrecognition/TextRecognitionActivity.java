/*
 * Recognises text in a picture the user picks and lets them copy it. The base class runs the
 * chooser and hands the picked path to chooseImagePath. That method decodes the picture, shows it
 * and passes it to the ML Kit recognizer created in onCreate. The success listener fills
 * recognized, which copyResult puts on the clipboard. onDestroy closes the recognizer.
 */
package com.zenviria.workshop.newui.laboratory.textrecognition;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.photoditer.BaseChooseImageActivity;

import java.io.File;

/** Picks a picture with the gallery chooser, recognises its text (Chinese and Latin), copies it. */
public class TextRecognitionActivity extends BaseChooseImageActivity {
    /**
     * Size limit passed to decodeSampledFromUri when the picture is loaded.
     */
    private static final int MAX_SIDE = 2048;

    private ImageView ivPicture;
    private TextView tvResult;
    /**
     * Created once in onCreate and closed in onDestroy.
     */
    private TextRecognizer recognizer;
    /** The text of the last picture, null while there is none to copy. */
    private String recognized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_recognition);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        // Falls back to the built-in title when the caller passes none.
        needToolbar(title != null ? title : getString(R.string.text_recognition));
        ivPicture = findViewById(R.id.iv_text_recognition);
        tvResult = findViewById(R.id.tv_text_recognition_result);
        recognizer = TextRecognition.getClient(new ChineseTextRecognizerOptions.Builder().build());
        findViewById(R.id.btn_choose_image).setOnClickListener(v -> startChooseImage());
        findViewById(R.id.btn_copy_result).setOnClickListener(v -> copyResult());
    }

    @Override
    protected void chooseImagePath(String path) {
        // The chooser hands on a file path, or a content Uri where the picture was not copied.
        Uri uri = path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Bitmap picture;
        // A decode that throws is treated like a null picture: a toast is shown and the earlier
        // picture and result stay on screen.
        try {
            picture = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
        } catch (Exception e) {
            picture = null;
        }
        if (picture == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.photo_editor_select_fail));
            return;
        }
        ivPicture.setImageBitmap(picture);
        // Cleared before recognition starts, so a copy during recognition reports nothing to copy
        // instead of copying the previous text.
        recognized = null;
        tvResult.setText(R.string.text_recognition_running);
        // Rotation 0 hands the bitmap to the recognizer as decoded.
        recognizer.process(InputImage.fromBitmap(picture, 0))
                .addOnSuccessListener(text -> {
                    // Empty text shows the none message and leaves recognized null, so there is
                    // still nothing to copy.
                    if (text.getText().isEmpty()) {
                        tvResult.setText(R.string.text_recognition_none);
                    } else {
                        recognized = text.getText();
                        tvResult.setText(recognized);
                    }
                })
                .addOnFailureListener(e -> tvResult.setText(R.string.text_recognition_failed));
    }

    private void copyResult() {
        if (recognized == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.text_recognition_nothing_to_copy));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", recognized));
        ToastNativeLayoutUtils.toast(this, getString(R.string.fuzhichenggong));
    }

    @Override
    protected void onDestroy() {
        // The recognizer is closed before the base class finishes tearing down.
        recognizer.close();
        super.onDestroy();
    }
}

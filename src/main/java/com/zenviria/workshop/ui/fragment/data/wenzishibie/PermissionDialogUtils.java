/*
 * Requests the permissions the text-recognition screen needs and runs ML Kit text recognition on a
 * picked image. showWenZiShiBieDialog decodes the file and passes the bitmap to the given
 * recognizer. On success it shows the text in a dialog whose confirm button hands it to a
 * TipCallback; every failure ends in a toast.
 */
package com.zenviria.workshop.ui.fragment.data.wenzishibie;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognizer;
import com.zenviria.workshop.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionDialogUtils {

    /**
     * Passed with every request so the activity can match the permission result to this call.
     */
    public static final int REQUEST_CODE_WEN_ZI_SHI_BIE = 10086;

    /**
     * Receives the recognised text, and only when the user confirms it in the dialog.
     */
    public interface TipCallback {
        void onTip(String content);
    }

    /**
     * Asks for the permissions, showing rationale first; the result comes to the activity's
     * onRequestPermissionsResult.
     */
    public static void getWenZiShiBiePermission(Activity activity, String[] permissions, String rationale) {
        EasyPermissions.requestPermissions(activity, rationale, REQUEST_CODE_WEN_ZI_SHI_BIE, permissions);
    }

    /**
     * Recognizes the text in the image at path and shows it; "use" hands it to callback.
     */
    public static void showWenZiShiBieDialog(Activity activity, TextRecognizer recognizer, String path, TipCallback callback) {
        // decodeFile returns null for a missing or undecodable file, which ends here with the
        // failure toast.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(activity, R.string.data_ocr_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Rotation 0 treats the bitmap as upright. The task finishes later, and listeners added
        // without an executor run on the main thread, where toasts and dialogs may be shown.
        recognizer.process(InputImage.fromBitmap(bitmap, 0))
                .addOnSuccessListener(visionText -> {
                    String text = visionText.getText();
                    // Empty text, meaning nothing was recognised, gets its own toast instead of an
                    // empty dialog.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(activity, R.string.data_ocr_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.data_ocr_result)
                            .setMessage(text)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.data_ocr_use, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onTip(text);
                                }
                            })
                            .show();
                })
                .addOnFailureListener(e -> Toast.makeText(activity, R.string.data_ocr_fail, Toast.LENGTH_SHORT).show());
    }
}

/*
 * Lets the user draw on a full-screen TouchDrawView with the window at full brightness, clear the
 * drawing, or save it as a PNG. Saving takes the view's bitmap, passes it through ViewUtils to add
 * height and a text label, and writes it to the public DCIM directory under a timestamped name.
 * From API 30 the write runs directly. Below that it runs only when WRITE_EXTERNAL_STORAGE is
 * held; otherwise a dialog offers to request the permission. Success and failure are reported by
 * toast.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.fragment.handle_write.ViewUtils;
import com.zenviria.workshop.widget.TouchDrawView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 触摸测试
 */
public class ScreenTouchTestActivity extends BaseActivity {
    int i = 0;

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_touch_test);

        // Setting screenBrightness to 1.0f forces this window to maximum brightness regardless of
        // the system setting; the edit only takes effect once setAttributes receives the params.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = 1.0f;
        window.setAttributes(params);

        Button btnClear = findViewById(R.id.btn_clear);
        Button btnSave = findViewById(R.id.btn_save);
        TouchDrawView drawView = findViewById(R.id.draw_view);

        btnClear.setOnClickListener(v -> drawView.clearCanvas());
        // Each click reads the drawing view's bitmap at that moment, so a save reflects everything
        // drawn since the last clear.
        btnSave.setOnClickListener(v -> {
            Bitmap bitmap = drawView.getBitmap();
            savedDCIM(bitmap);
        });
    }

    protected void savedDCIM(Bitmap bitmap) {
        // The reassignment matters: the label is drawn on, and the file written from, whatever
        // addHeightToBitmap returns.
        bitmap = ViewUtils.addHeightToBitmap(bitmap);
        ViewUtils.addTextToBitmapShow(bitmap,
                getString(R.string.by_app) +
                        getString(R.string.app_name),
                Color.parseColor("#000000"),
                getString(R.string.chupingjiaoyan));
        // The millisecond timestamp keeps saves made in different milliseconds from overwriting
        // each other.
        String fileName = "screenTouch_" + System.currentTimeMillis();
        // From API 30 the save goes ahead without any permission check; below that the storage
        // permission decides between saving and showing the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImageToGallery(bitmap, fileName);
        } else {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //有权限
                saveImageToGallery(bitmap, fileName);
            } else {
                //没有权限
                BaseDialog msgDialog = new BaseDialog(this).setCustomerContent(R.layout.need_rermissions_layout);
                View viewById = msgDialog.findViewById(R.id.tv_goto_door);
                View mIvCloseDialog = msgDialog.findViewById(R.id.mIvCloseDialog);
                TextView finishExit = msgDialog.findViewById(R.id.tv_finish_exit);
                TextView quanxianshuoming = msgDialog.findViewById(R.id.quanxianshuoming_tips);
                // The close icon and the finish-exit text only dismiss the dialog, and back or an
                // outside touch cancel it as well, so those paths neither save nor request
                // anything.
                msgDialog.setCanceledOnTouchOutside(true);
                msgDialog.setCancelable(true);
                msgDialog.show();
                quanxianshuoming.setText(R.string.quanxianshuoming_tips1);
                finishExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                    }
                });
                mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgDialog.dismiss();
                    }
                });
                viewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener dismisses the dialog and requests the permission with code
                        // 1001; it does not save the prepared bitmap itself.
                        msgDialog.dismiss();
                        //去获取权限
                        EasyPermissions.requestPermissions(ScreenTouchTestActivity.this, getString(R.string.permissions_msg), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
            }
        }
    }

    /**
     * Writes the bitmap as fileName.png into the public DCIM directory, then registers that file
     * with MediaStore so it shows in the gallery. The quality value 100 has no effect for PNG,
     * which is lossless.
     */
    public void saveImageToGallery(Bitmap bitmap, String fileName) {
        LogUtils.Sming(" saveImageToGallery   " + fileName);
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(camera, fileName + ".png");
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // insertImage reads the file from this path, so the stream must already be flushed and
            // closed; the image is added with fileName as its title.
            MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Toasty.success(this, getString(R.string.baocunchenggong)).show();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Sming(" saveImageToGallery   " + e.toString());
            Toast.makeText(this, getString(R.string.msg1), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        String savedUrl = MediaStore.Images.Media.insertImage(
                getContentResolver(),
                bitmap,
                "TouchTest_" + System.currentTimeMillis(),
                "触摸测试截图"
        );

        if (savedUrl != null) {
            Toast.makeText(this, "✅ 截图已保存到相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "❌ 保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}

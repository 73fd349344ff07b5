/*
 * Scans QR codes and barcodes from live camera preview frames and from a picture picked in the
 * gallery, and both paths end in the same zxing decode helper that puts the found text in
 * tvResult. openCamera is called from onResume, surfaceCreated and the permission grant. It
 * proceeds only once a surface exists, camera permission is held and no camera is open, so
 * whichever of these events comes last does the work. closeCamera runs from onPause and
 * surfaceDestroyed. Frames are requested one at a time through a one-shot callback that each frame
 * re-arms after decoding, so scanning continues until the camera closes.
 */
package com.zenviria.workshop.newui.home.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 二维码首页：相机扫码、相册图片识别，并进入二维码 / 条形码生成。
 * 相机预览帧（NV21）和图片都交给 zxing 识别。
 */
public class QRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request codes checked in onActivityResult and onPermissionsGranted to tell the gallery
     * result and the camera permission result apart.
     */
    private static final int REQUEST_PICK_IMAGE = 1000;
    private static final int REQUEST_CAMERA = 1002;
    /** 相册图片缩小到长边不超过此值再识别 */
    private static final int MAX_PICTURE_SIDE = 1600;

    Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        needToolbar(getString(R.string.qr_title));

        tvResult = findViewById(R.id.qr_result_text);
        SurfaceView surfaceView = findViewById(R.id.qr_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Moves the scan line from the top of its parent to 95% of the parent's height every two
        // seconds, restarting from the top forever, while x stays fixed.
        TranslateAnimation ray = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.95f);
        ray.setDuration(2000);
        ray.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.qr_scan_ray).startAnimation(ray);

        findViewById(R.id.qr_album).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
        findViewById(R.id.qr_make_qr).setOnClickListener(v ->
                startActivity(new Intent(this, CodeToolActivity.class)));
        findViewById(R.id.qr_make_bar).setOnClickListener(v ->
                startActivity(new Intent(this, TiaoXingmaActivity.class)));

        // While permission is missing, openCamera returns early from onResume and surfaceCreated,
        // and the camera then opens from onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.qr_camera_permission_tip),
                    REQUEST_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera can be held by only one client, so it is released whenever the activity
        // leaves the foreground and reopened in onResume.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CAMERA) {
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    /** 有预览画面、有相机权限且相机未打开时，打开后置相机并开始逐帧识别 */
    private void openCamera() {
        if (camera != null || !hasSurface
                || !EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none; a camera already in use throws a RuntimeException instead, which the catch
            // below handles.
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(this, R.string.qr_camera_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when listed as supported, since setParameters rejects
            // unsupported values with a RuntimeException.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            previewSize = camera.getParameters().getPreviewSize();
            // Rotates only what is shown on the surface; the bytes handed to onPreviewFrame stay
            // in sensor landscape order, which is why that method rotates them itself.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Asks for exactly one frame, and onPreviewFrame requests the next, so frames never
            // queue up behind a slow decode.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            LogUtils.Sming(" QRCodeActivity openCamera ", e);
            // Releases a partly opened camera and clears the field; otherwise the camera != null
            // guard would block every later attempt.
            closeCamera();
            Toast.makeText(this, R.string.qr_camera_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (camera == null || data == null) {
            return;
        }
        // NV21 的前 width*height 字节是亮度平面；画面横向，转成竖屏方向，竖着看的条形码才读得出
        int width = previewSize.width;
        int height = previewSize.height;
        byte[] portrait = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates 90 degrees clockwise, so landscape pixel (x, y) lands in row x, column
                // height-1-y. With 640x480, (0,0) goes to index 479 (row 0, last column) and
                // (639,479) to index 639*480 (row 639, first column).
                portrait[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        // The rotated buffer is height pixels wide and width pixels tall, so the two dimensions
        // are passed swapped. tryHarder is false because a miss is retried on the next frame.
        String text = decode(new PlanarYUVLuminanceSource(portrait, height, width,
                0, 0, height, width, false), false);
        if (text != null) {
            tvResult.setText(text);
        }
        // Re-armed whether or not a code was found, so each later hit replaces the text in
        // tvResult.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            try {
                bitmap = loadPicture(data.getData());
            } catch (IOException | SecurityException e) {
                LogUtils.Sming(" QRCodeActivity loadPicture ", e);
            }
            String text = bitmap == null ? null : decode(bitmap);
            if (text == null) {
                Toast.makeText(this, R.string.qr_not_found, Toast.LENGTH_SHORT).show();
            } else {
                tvResult.setText(text);
            }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels at a power-of-two sample size that
     * brings the long side to MAX_PICTURE_SIDE or below. A 4000x3000 image tries 1 (4000), 2
     * (2000) and then 4 (1000), so it decodes at about 1000x750. The stream is reopened because
     * the bounds pass consumes it. If the bounds cannot be read, outWidth is -1 and sample stays
     * 1.
     */
    private Bitmap loadPicture(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** 识别图片中的二维码或条形码，识别不到返回 null */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels), true);
    }

    private static String decode(LuminanceSource source, boolean tryHarder) {
        // TRY_HARDER is passed only for still pictures and makes zxing spend more time searching
        // the image.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}

package com.zenviria.workshop.newui.laboratory.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;

import java.util.List;

/**
 * 物体计数：选一张图片，点一下要数的物体取它的颜色，用 CircleDetector 数出这种颜色的圆形物体并在图上标出。
 */
public class ObjectCounterActivity extends BaseTooBarUIActivity {

    private static final int REQ_PICK = 1;
    private static final int MAX_SIDE = 1600;

    private ImageView mIvImage;
    private View mVSample;
    private TextView mTvResult;
    private Bitmap mOriginal;
    private boolean mCounting;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_counter);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.object_counter));

        mIvImage = findViewById(R.id.iv_counter_image);
        mVSample = findViewById(R.id.v_sample_color);
        mTvResult = findViewById(R.id.tv_counter_result);
        findViewById(R.id.btn_choose_image).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_PICK);
        });
        mIvImage.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sampleAt(event.getX(), event.getY());
            }
            return true;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapIoUtils.decodeSampledFromUri(this, data.getData(), MAX_SIDE);
        } catch (Exception ignored) {
            // 下面按打不开处理
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.object_counter_open_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        mOriginal = bitmap;
        mIvImage.setImageBitmap(bitmap);
        mTvResult.setText(R.string.object_counter_tip_tap);
    }

    /** 触点换算到图片像素（ImageView 的缩放与留边），取样颜色后计数。 */
    private void sampleAt(float x, float y) {
        if (mOriginal == null) {
            Toast.makeText(this, R.string.object_counter_tip_pick, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCounting) {
            return;
        }
        Matrix inverse = new Matrix();
        mIvImage.getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        int px = (int) point[0];
        int py = (int) point[1];
        if (px < 0 || py < 0 || px >= mOriginal.getWidth() || py >= mOriginal.getHeight()) {
            return;
        }
        int color = mOriginal.getPixel(px, py);
        mVSample.setBackgroundColor(color);
        mTvResult.setText(R.string.object_counter_counting);
        mCounting = true;
        Bitmap original = mOriginal;
        new Thread(() -> {
            CircleDetector detector = new CircleDetector();
            detector.setTargetColor(color);
            List<CircleDetector.DetectedCircle> circles = detector.detect(original);
            Bitmap marked = detector.drawDetectedCircles(original, circles);
            runOnUiThread(() -> {
                mCounting = false;
                mIvImage.setImageBitmap(marked);
                mTvResult.setText(circles.isEmpty() ? getString(R.string.object_counter_none)
                        : getString(R.string.object_counter_result, circles.size()));
            });
        }).start();
    }
}

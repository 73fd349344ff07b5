/*
 * Slides a slightly enlarged photo inside its frame as the phone tilts. onCreate scales the view
 * and picks the accelerometer, or else the gyroscope. The listener is registered in onResume and
 * removed in onPause. onSensorChanged turns each reading into a tilt from −1 to 1 on both axes,
 * and slide maps that tilt to a translation within the extra margin. onPause also resets the
 * accelerometer baseline and the gyroscope timestamp.
 */
package com.zenviria.workshop.newui.laboratory.other.parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;

/**
 * A photo, a little larger than its frame, that slides as the phone tilts: by the accelerometer
 * (tilt from the first reading), or where there is none, by the gyroscope (turn summed up).
 */
public class ParallaxPhotoActivity extends BaseTooBarUIActivity implements SensorEventListener {
    /**
     * Side limit handed to the decoding helper for the picked image.
     */
    private static final int MAX_SIDE = 2048;
    /** The photo is this much larger than its frame, so it can slide a twelfth each way. */
    static final float SCALE = 1.2f;
    /** Tilting this far (30°) slides the photo all the way. */
    private static final double FULL_TILT = Math.toRadians(30);

    private ImageView ivPhoto;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Accelerometer reading taken as "level"; tilt is measured from it. Null until the first event
     * after a resume.
     */
    private float[] firstGravity;
    /**
     * Nanosecond timestamp of the previous gyroscope event; −1 means there is none to integrate
     * from.
     */
    private long lastGyroTime = -1;
    /**
     * Summed gyroscope turn, kept in −1..1 by clamping after every step. Unlike the baseline, it
     * is not reset on pause.
     */
    private double turnX;
    private double turnY;
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parallax_photo);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.lab_parallax_title));
        ivPhoto = findViewById(R.id.iv_parallax_photo);
        // The view itself is scaled, so any photo set later is enlarged too.
        ivPhoto.setScaleX(SCALE);
        ivPhoto.setScaleY(SCALE);
        findViewById(R.id.btn_parallax_pick).setOnClickListener(v -> picker.launch("image/*"));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            // Used only when there is no accelerometer; onSensorChanged tells the two apart by
            // sensor type.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        // With neither sensor there is nothing to register, so only the hint text changes.
        if (sensor == null) {
            ((TextView) findViewById(R.id.tv_parallax_hint)).setText(R.string.can_not_support);
        }
    }

    private void onPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        Bitmap photo;
        try {
            photo = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
        } catch (Exception e) {
            photo = null;
        }
        if (photo == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.photo_editor_select_fail));
            return;
        }
        ivPhoto.setImageBitmap(photo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensor != null) {
            // The GAME rate gives frequent events for smooth sliding. No listener is registered
            // when there is no sensor.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // Clearing these makes the first reading after a resume the new baseline. The time spent
        // paused is not counted as gyroscope turning.
        firstGravity = null;
        lastGyroTime = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (firstGravity == null) {
                // The first reading is cloned because the values array belongs to the event.
                firstGravity = event.values.clone();
            }
            // Gravity moving toward +x means the left edge went down: the photo slides left.
            slide(-(event.values[0] - firstGravity[0]) / SensorManager.GRAVITY_EARTH,
                    (event.values[1] - firstGravity[1]) / SensorManager.GRAVITY_EARTH);
        } else {
            if (lastGyroTime >= 0) {
                // Event timestamps are in nanoseconds. For example, 20,000,000 ns is 0.02 s.
                double seconds = (event.timestamp - lastGyroTime) / 1e9;
                // Rate in rad/s × seconds gives radians turned, divided by 30° (0.5236 rad). At 1
                // rad/s for 0.02 s this adds about 0.038. Rotation about the y axis moves the
                // photo sideways.
                turnX = clamp(turnX + event.values[1] * seconds / FULL_TILT);
                turnY = clamp(turnY + event.values[0] * seconds / FULL_TILT);
                slide(turnX, turnY);
            }
            // The first gyroscope event only records its time; sliding starts with the second one.
            lastGyroTime = event.timestamp;
        }
    }

    /** tiltX, tiltY from -1 to 1: how far to slide the photo toward the right and the bottom. */
    private void slide(double tiltX, double tiltY) {
        // Margin on each side: for a 1080 px wide frame, 1080 × 0.2 / 2 = 108 px. Before layout
        // the width is 0, so nothing moves.
        float room = ivPhoto.getWidth() * (SCALE - 1) / 2;
        float roomY = ivPhoto.getHeight() * (SCALE - 1) / 2;
        // From the accelerometer, x moving 4.9 m/s² from its baseline gives tilt −0.5, that is −54
        // px on that frame.
        ivPhoto.setTranslationX((float) clamp(tiltX) * room);
        ivPhoto.setTranslationY((float) clamp(tiltY) * roomY);
    }

    /**
     * Limits a value to the range −1..1.
     */
    private static double clamp(double v) {
        return Math.max(-1, Math.min(1, v));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

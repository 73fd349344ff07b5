/*
 * Shows a live compass heading using the accelerometer and the magnetometer. onResume registers
 * both sensors, but only when both exist, and onPause unregisters them. Each event stores the
 * latest reading of its own sensor. Once both readings are present, they are combined into a
 * rotation matrix, and its azimuth is turned into degrees. showHeading turns the dial and writes
 * the degree and one of eight direction names, and the screen is kept on while open.
 */
package com.zenviria.workshop.newui.laboratory.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Locale;

/**
 * 指南针：由加速度计和磁力计求出朝向，表盘随之转动，并显示方位名称。
 */
public class CompassActivity extends BaseTooBarUIActivity implements SensorEventListener {

    /**
     * Listed clockwise from north in 45° steps; showHeading picks by index, so the order must stay
     * as it is.
     */
    private static final int[] DIRECTIONS = {
            R.string.compass_north, R.string.compass_northeast, R.string.compass_east,
            R.string.compass_southeast, R.string.compass_south, R.string.compass_southwest,
            R.string.compass_west, R.string.compass_northwest
    };

    private SensorManager sensorManager;
    private Sensor sensorAccel;
    private Sensor sensorMag;
    /**
     * The newest accelerometer reading; null until the first one arrives.
     */
    private float[] gravity;
    /**
     * The newest magnetometer reading; null until the first one arrives.
     */
    private float[] geomagnetic;

    private View dial;
    private TextView tvDegree;
    private TextView tvDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);
        needToolbar(getString(R.string.compass));

        dial = findViewById(R.id.iv_compass_dial);
        tvDegree = findViewById(R.id.tv_compass_degree);
        tvDirection = findViewById(R.id.tv_compass_direction);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without either sensor, this message stays, because onResume never registers listeners.
        if (sensorAccel == null || sensorMag == null) {
            tvDirection.setText(R.string.compass_no_sensor);
        }
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorAccel != null && sensorMag != null) {
            sensorManager.registerListener(this, sensorAccel, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, sensorMag, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters both sensors at once; it is called even when nothing was registered.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned so that a later event cannot overwrite the stored reading.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // No heading can be worked out until each sensor has reported at least once.
        if (gravity == null || geomagnetic == null) return;

        float[] rotation = new float[9];
        // When no matrix can be built, the event is skipped and the last heading stays shown.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth comes in radians from -π to π and is shown as 0..360 degrees.
            float degree = (float) Math.toDegrees(orientation[0]);
            if (degree < 0) degree += 360;
            showHeading(degree);
        }
    }

    private void showHeading(float degree) {
        // The modulo folds 359.6, which rounds to 360, back to 0.
        int rounded = Math.round(degree) % 360;
        // The dial turns against the device so that its north mark keeps pointing north.
        dial.setRotation(-degree);
        tvDegree.setText(String.format(Locale.US, "%d°", rounded));
        // Rounded to the nearest sector: 100° gives 100/45 = 2.2, so index 2 (east); 350° gives
        // 7.8, which rounds to 8 and wraps to 0 (north).
        tvDirection.setText(DIRECTIONS[Math.round(degree / 45f) % 8]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

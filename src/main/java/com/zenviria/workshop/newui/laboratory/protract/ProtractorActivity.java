/*
 * Shows two angle readouts. ProtractorView reports the angle between its arms to a listener that
 * updates the first label, and the accelerometer drives the second label through onSensorChanged.
 * The sensor is registered in onResume and unregistered in onPause, so tilt readings arrive only
 * while the screen is in front. Without an accelerometer the tilt label shows a notice and is
 * never updated.
 */
package com.zenviria.workshop.newui.laboratory.protract;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/**
 * Measures an angle two ways: between the two arms dragged on the screen, and by tilting the
 * phone (the slope of its side edge, from the accelerometer).
 */
public class ProtractorActivity extends BaseTooBarUIActivity implements SensorEventListener {
    private TextView tvTilt;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protractor);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        TextView tvAngle = findViewById(R.id.tv_protractor_angle);
        tvTilt = findViewById(R.id.tv_protractor_tilt);
        ProtractorView protractor = findViewById(R.id.protractor_view);
        // Setting the listener reports the current angle at once, so the label is filled before
        // the first touch.
        protractor.setOnAngleChangeListener(degrees -> tvAngle.setText(getString(R.string.protractor_screen_angle, degrees)));

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            tvTilt.setText(R.string.can_not_support);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Upright, gravity runs along the y axis; turning the phone in its own plane moves it
        // toward x, by the angle its side edge now makes with the vertical.
        float tilt = (float) Math.abs(Math.toDegrees(Math.atan2(event.values[0], event.values[1])));
        tvTilt.setText(getString(R.string.protractor_tilt_angle, tilt));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Reads the magnetometer, reduces each three-axis sample to one field strength, and shows it as
 * text, as a point on the chart and as a found or none status against a user-set threshold. The
 * seek bar writes threshold. onSensorChanged reads it on every event, and showThreshold pushes it
 * to the chart and the label. Listening runs only between onResume and onPause, and with no
 * magnetometer a non-cancelable dialog finishes the screen. lastAlarmTime rate-limits vibration,
 * so a sustained high reading buzzes at most once per cool-down.
 */
package com.zenviria.workshop.newui.home.metaldetector;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/**
 * 金属探测：读取磁力计的总磁场强度（μT），画实时曲线，超过报警阈值时振动提醒。
 */
public class SensorValMainActivity extends BaseTooBarUIActivity implements SensorEventListener {

    /** 默认报警阈值（μT），正常地磁约 25~65 μT */
    private static final int DEFAULT_THRESHOLD = 80;
    /** 两次振动的最短间隔 */
    private static final long ALARM_COOL_DOWN_MS = 1000;

    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Vibrator vibrator;

    private MagneticChartView chartView;
    private TextView tvValue;
    private TextView tvStatus;
    private TextView tvThreshold;

    private int threshold = DEFAULT_THRESHOLD;
    /**
     * Starts one cool-down before zero so the first alarm always vibrates: at elapsedRealtime 0, 0
     * - (-1000) = 1000, which meets the cool-down.
     */
    private long lastAlarmTime = -ALARM_COOL_DOWN_MS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_val_main);
        needToolbar(getString(R.string.metal_title));

        chartView = findViewById(R.id.metal_chart);
        tvValue = findViewById(R.id.metal_value);
        tvStatus = findViewById(R.id.metal_status);
        tvThreshold = findViewById(R.id.metal_threshold_label);
        SeekBar seekBar = findViewById(R.id.metal_threshold);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The listener is attached only after this call, so setProgress fires no callback and
        // showThreshold has to be called by hand; that call needs chartView and tvThreshold to be
        // found above.
        seekBar.setProgress(threshold);
        showThreshold();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                threshold = progress;
                showThreshold();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        findViewById(R.id.metal_clear).setOnClickListener(v -> chartView.clearData());

        // Without a magnetometer onResume never registers, so the dialog's only button, which
        // finishes the activity, is the way out.
        if (magneticSensor == null) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.metal_no_sensor)
                    .setPositiveButton(R.string.metal_back, (d, w) -> finish())
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    private void showThreshold() {
        chartView.setThreshold(threshold);
        tvThreshold.setText(getString(R.string.metal_threshold, threshold));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gives the size of the field vector whatever the phone's orientation: x=30, y=40, z=0
        // gives 50, below the default threshold of 80, so there is no alarm.
        float total = (float) Math.sqrt(x * x + y * y + z * z);

        tvValue.setText(getString(R.string.metal_value, total));
        chartView.addDataPoint(total);

        // Strictly greater, so a reading equal to the threshold still counts as nothing found.
        boolean alarm = total > threshold;
        int color = alarm ? Color.parseColor("#E53935") : Color.parseColor("#43A047");
        tvValue.setTextColor(color);
        tvStatus.setTextColor(color);
        tvStatus.setText(alarm ? R.string.metal_found : R.string.metal_none);
        if (alarm) {
            long now = SystemClock.elapsedRealtime();
            // Vibrates only when at least ALARM_COOL_DOWN_MS have passed since the last vibration,
            // and lastAlarmTime moves only when it actually vibrates, so readings inside the
            // window neither buzz nor extend it.
            if (now - lastAlarmTime >= ALARM_COOL_DOWN_MS && vibrator != null) {
                lastAlarmTime = now;
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

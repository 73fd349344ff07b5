/*
 * Turns accelerometer readings into shake callbacks. Each reading is converted to g, and the
 * length of the vector is compared with a 2.5 g threshold. A shake is reported only when at least
 * 600 ms have passed since the last reported one.
 */
package com.zenviria.workshop.newui.laboratory.dice;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 摇一摇检测：基于加速度传感器，超过阈值且间隔足够时触发回调。
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /** 加速度变化阈值（单位 g，≈ 2.5g 为明显摇晃） */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    /** 两次摇动最小间隔（ms） */
    private static final int MIN_TIME_BETWEEN_SHAKES_MS = 600;

    private OnShakeListener listener;
    private long lastShakeTime = 0;

    private static final float GRAVITY = 9.80665f;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / GRAVITY;
        float gY = event.values[1] / GRAVITY;
        float gZ = event.values[2] / GRAVITY;
        // A device at rest reads about 1 g here because the accelerometer includes gravity, so
        // only strong movement passes 2.5 g.
        float g = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (g > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // lastShakeTime changes only when a shake fires: after a shake at 1000 ms, a reading
            // at 1400 ms is dropped but one at 1600 ms fires, and the time is stamped even when no
            // listener is set.
            if (now - lastShakeTime >= MIN_TIME_BETWEEN_SHAKES_MS) {
                lastShakeTime = now;
                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

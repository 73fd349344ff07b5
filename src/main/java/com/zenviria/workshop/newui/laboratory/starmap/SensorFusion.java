/*
 * Turns Android motion-sensor events into a device rotation matrix and orientation angles for the
 * star map. register() uses the rotation-vector sensor when one exists; otherwise it listens to
 * the accelerometer and magnetometer together. Each event rebuilds rotationMatrix, remaps it for
 * the current screen rotation and derives orientationAngles from the remapped result. Both result
 * arrays are owned here and overwritten in place on every event, so the getters hand out live
 * values that callers should copy if they need a stable snapshot. Call register() to start
 * delivery and unregister() to stop it.
 */
package com.zenviria.workshop.newui.laboratory.starmap;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * 融合旋转矢量与重力/地磁，输出适合星图的旋转矩阵。
 */
public class SensorFusion implements SensorEventListener {

    private final SensorManager sensorManager;
    private final WindowManager windowManager;
    /**
     * Row-major 3x3 matrix from the sensor, in device axes; getRotationMatrix3x3 returns this
     * array, not the remapped one.
     */
    private final float[] rotationMatrix = new float[9];
    /**
     * Output of remap(), used here only to compute orientationAngles.
     */
    private final float[] remappedMatrix = new float[9];
    /**
     * Azimuth, pitch and roll in radians, as SensorManager.getOrientation writes them from the
     * remapped matrix.
     */
    private final float[] orientationAngles = new float[3];
    /**
     * Latest accelerometer and magnetometer readings, kept between events so each matrix combines
     * the newest value of both.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * True only while the accelerometer/magnetometer pair is registered; onSensorChanged ignores
     * their events otherwise.
     */
    private boolean hasAccelMag;
    private int displayRotation = Surface.ROTATION_0;

    public SensorFusion(SensorManager sensorManager, WindowManager windowManager) {
        this.sensorManager = sensorManager;
        this.windowManager = windowManager;
    }

    /** 读取当前屏幕旋转方向，供坐标系重映射使用。 */
    public void refreshDisplayRotation() {
        Display d = windowManager.getDefaultDisplay();
        // Falls back to ROTATION_0 when no default display is available.
        displayRotation = d != null ? d.getRotation() : Surface.ROTATION_0;
    }

    public void register() {
        refreshDisplayRotation();
        // When this sensor exists, the other two are never registered and hasAccelMag stays false.
        Sensor rv = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rv != null) {
            sensorManager.registerListener(this, rv, SensorManager.SENSOR_DELAY_GAME);
            return;
        }
        Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // getRotationMatrix needs both sensors; if either is missing nothing is registered and the
        // outputs stay at their initial zeros.
        if (accel != null && mag != null) {
            hasAccelMag = true;
            sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        // Reset so that a later register() which finds a rotation-vector sensor does not leave the
        // pair path enabled.
        hasAccelMag = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            remap();
            return;
        }
        if (!hasAccelMag) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // Recomputed on every event from the newest pair of readings; remap runs only when
        // getRotationMatrix reports success.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            remap();
        }
    }

    private void remap() {
        // Re-read on each event so a screen rotation made while listening takes effect on the next
        // event.
        refreshDisplayRotation();
        // Each case swaps device axes to match the display rotation; the default case also covers
        // ROTATION_0 and any unknown value.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix);
                break;
            case Surface.ROTATION_0:
            default:
                SensorManager.remapCoordinateSystem(rotationMatrix,
                        SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                break;
        }
        SensorManager.getOrientation(remappedMatrix, orientationAngles);
    }

    public float[] getRotationMatrix3x3() {
        return rotationMatrix;
    }

    public float[] getOrientationAngles() {
        return orientationAngles;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

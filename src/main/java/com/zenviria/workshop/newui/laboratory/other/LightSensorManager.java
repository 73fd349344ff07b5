package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Reads the light sensor for LightActivity and hands each reading, in lux, to the callback. */
public class LightSensorManager implements SensorEventListener {

    public interface Callback {
        void lux(float lux);
    }

    private static final LightSensorManager INSTANCE = new LightSensorManager();

    private SensorManager sensorManager;
    private Callback callback;

    public static LightSensorManager getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        stop();
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void getLux(Callback callback) {
        this.callback = callback;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        callback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback != null && event.sensor.getType() == Sensor.TYPE_LIGHT) {
            callback.lux(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

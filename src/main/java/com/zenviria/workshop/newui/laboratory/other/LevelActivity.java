/*
 * Shows a bubble level: it combines accelerometer and magnetometer readings into a device
 * orientation, passes roll and pitch in radians to LevelView, and prints both as whole degrees.
 * onCreate closes the screen if no orientation sensor is listed. Listeners are registered in
 * onResume and removed in onPause and again in onStop. Each event from either sensor replaces that
 * sensor's latest copy and recomputes the angles from both copies.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.transmission.ToastNativeLayoutUtils;

import java.util.List;

public class LevelActivity extends BaseActivity implements SensorEventListener {
    private TextView mTVVert;
    private TextView mTVHoriz;
    private LevelView mLevelView;
    private SensorManager mSensorManager;
    private Sensor acc_sensor;
    private Sensor mag_sensor;
    /**
     * Both copies start as zeros, so early results use a zero vector until each sensor has
     * reported.
     */
    private float[] accValues = new float[3];
    private float[] magValues = new float[3];
    private float[] r = new float[9];
    private float[] values = new float[3];

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);
        setupToolbar();
        setToolbarHomeNavigation(true);
        String unitDataBeanTitle = getIntent().getStringExtra("unitDataBeanTitle");
        setToolbarTitle(unitDataBeanTitle);
        mTVVert = (TextView) findViewById(R.id.mTVVert);
        mTVHoriz = (TextView) findViewById(R.id.mTVHoriz);
        mLevelView = (LevelView) findViewById(R.id.mLevelView);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() == 0) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.can_not_support));
            // finish() in onCreate goes straight to destruction, so the registration in onResume
            // is not reached; return skips the sensor lookup.
            finish();
            return;
        }

        acc_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        mag_sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//地磁场传感器
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, acc_sensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mag_sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // The values are copied because the framework may reuse the event's array after this
            // callback returns.
            accValues = event.values.clone();
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues = event.values.clone();
        }
        // The boolean result is not checked, so the orientation is read from r whether or not this
        // call succeeded.
        SensorManager.getRotationMatrix(r, null, accValues, magValues);
        SensorManager.getOrientation(r, values);
        float azimuth = (float) (values[0]);
        float pitchAngle = (float) (values[1]);
        // getOrientation yields radians in the order azimuth, pitch, roll; roll is sign-flipped
        // before it reaches the view and the label.
        float rollAngle = -(float) (values[2]);
        this.onAngleChanged(rollAngle, pitchAngle, azimuth);

    }

    /**
     * Azimuth is passed in but unused; the int cast truncates toward zero, so 0.3 rad becomes
     * 17.19° and shows as "17°", and -0.3 rad shows as "-17°".
     */
    private void onAngleChanged(Float rollAngle, Float pitchAngle, Float azimuth) {
        mLevelView.setAngle(Double.valueOf(rollAngle), Double.valueOf(pitchAngle));
        double du1 = Math.toDegrees(Double.valueOf(rollAngle));
        double du2 = Math.toDegrees(Double.valueOf(pitchAngle));
        // The vertical label shows roll and the horizontal label shows pitch.
        mTVVert.setText(Integer.valueOf((int) du1) + "°");
        mTVHoriz.setText(Integer.valueOf((int) du2) + "°");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

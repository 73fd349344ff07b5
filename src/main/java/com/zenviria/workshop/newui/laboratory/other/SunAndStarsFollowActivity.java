/*
 * Combines two input streams into one sky display: location fixes from every enabled provider, and
 * accelerometer plus magnetometer readings. Each fix or sensor reading calls showPositions, which
 * recomputes the sun and moon for the current time through SkyPositions and pushes them to the
 * text views and SkyCompassView. Sensor readings also turn the view by the new heading. Listeners
 * are registered in onResume and removed in onPause. Location work starts only once permission is
 * held, either at resume or after the permission dialog returns.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/**
 * Where the sun and the moon are now (azimuth and altitude for this date, time and place), shown
 * around the direction the phone points.
 */
public class SunAndStarsFollowActivity extends BaseTooBarUIActivity implements SensorEventListener, LocationListener {
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private static final int REQUEST_LOCATION = 21;

    private TextView tvLocation;
    private TextView tvSun;
    private TextView tvMoon;
    private TextView tvHeading;
    private SkyCompassView skyView;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * The latest reading of each sensor; both must be present before a heading can be computed.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Scratch arrays reused by every sensor event, so nothing is allocated per reading for the
     * matrix or angles.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    /**
     * The fix in use, taken from the newest last-known location or the latest update. It is null
     * until the first fix arrives, which keeps showPositions a no-op.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sun_and_stars_follow);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        tvLocation = findViewById(R.id.tv_sky_location);
        tvSun = findViewById(R.id.tv_sky_sun);
        tvMoon = findViewById(R.id.tv_sky_moon);
        tvHeading = findViewById(R.id.tv_sky_heading);
        skyView = findViewById(R.id.sky_compass_view);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without either sensor no heading is ever computed, so the dial stays at heading 0 with
        // north at the top.
        if (accelerometer == null || magnetometer == null) {
            tvHeading.setText(R.string.can_not_support);
        }
        if (!hasLocationPermission()) {
            tvLocation.setText(R.string.sky_need_location);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private boolean hasLocationPermission() {
        // Either coarse or fine permission is enough.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensors are registered only when both exist, matching the check in onCreate.
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
        startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grants are handled here. A refusal leaves the need-location message from onCreate
        // in place.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission()) {
            startLocation();
        }
    }

    /** Starts from the newest fix any provider still holds, then follows the enabled ones. */
    @SuppressWarnings("MissingPermission")
    private void startLocation() {
        if (!hasLocationPermission()) {
            return;
        }
        // The locating message appears only when no fix is held yet, so a resume keeps the last
        // coordinates on screen.
        if (location == null) {
            tvLocation.setText(R.string.sky_locating);
        }
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            // A cached fix replaces the current one only if its fix time is newer.
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                onLocationChanged(last);
            }
            // Updates come at most every 60 s or 100 m per provider. They are delivered on the
            // main looper so the callback can touch views.
            locationManager.requestLocationUpdates(provider, 60_000, 100, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        this.location = location;
        tvLocation.setText(getString(R.string.sky_location, location.getLatitude(), location.getLongitude()));
        showPositions();
    }

    private void showPositions() {
        if (location == null) {
            return;
        }
        // Uses the wall-clock time at the moment of the call, not the time of the fix.
        long now = System.currentTimeMillis();
        double[] sun = SkyPositions.sun(now, location.getLatitude(), location.getLongitude());
        double[] moon = SkyPositions.moon(now, location.getLatitude(), location.getLongitude());
        tvSun.setText(getString(R.string.sky_sun, sun[0], sun[1]));
        tvMoon.setText(getString(R.string.sky_moon, moon[0], moon[1]));
        skyView.setPositions(sun, moon);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Each reading is cloned into its own array. Any event that is not from the
            // accelerometer is taken as the magnetometer, the only other sensor registered.
            gravity = event.values.clone();
        } else {
            geomagnetic = event.values.clone();
        }
        // getRotationMatrix returns false when the two readings cannot yield a matrix, and that
        // reading is then dropped.
        if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians from -π to π. Adding 360 and taking the
        // remainder gives [0, 360); for example, -90 becomes 270.
        float heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        tvHeading.setText(getString(R.string.sky_heading, heading));
        skyView.setHeading(heading);
        // The sky turns slowly: the headings that stream in keep the positions current.
        showPositions();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

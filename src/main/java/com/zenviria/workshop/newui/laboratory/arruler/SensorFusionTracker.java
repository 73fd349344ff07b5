package com.zenviria.workshop.newui.laboratory.arruler;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Integrates linear acceleration, rotated into the world frame, to track horizontal displacement
 * from the start point. The reported value is the straight-line distance to the origin, not the
 * path length walked.
 */
public class SensorFusionTracker implements SensorEventListener {

    // Tuning constants
    private static final float HP_ALPHA = 0.95f;      // High-pass base (adjusted by motion state)
    private static final float MAX_VELOCITY = 5.0f;
    // Motion detection
    private static final float STILL_ACCEL_THRESHOLD = 0.18f;
    private static final float STILL_GYRO_THRESHOLD = 0.05f;
    private static final int STILL_WINDOW = 4;           // frames below threshold to count as "still"
    private static final int SMOOTH_WINDOW = 5;          // accel smoothing window
    // Velocity decay
    private static final float VELOCITY_DECAY_STILL = 0.90f;
    private static final float VELOCITY_DECAY_MOVING = 0.995f;
    // Stabilization after reset/start
    private static final int STABLE_SKIP_FRAMES = 10;

    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private final Sensor linearAccelSensor;
    private final Sensor gravitySensor;
    private final Sensor gyroscopeSensor;
    private final Sensor stepDetectorSensor;

    public interface OnDisplacementUpdate {
        void onUpdate(float totalDist2D);
    }

    private OnDisplacementUpdate callback;

    // Core state
    private final float[] rotationMatrix = new float[16];
    private final float[] adjustedRotation = new float[16];
    private final float[] worldAccel = new float[3];
    private final float[] velocity = new float[3];
    private final float[] position = new float[3];
    private long lastTimestamp = 0;
    private int stillFrameCount = 0;  // consecutive frames detected as still

    // Gyro-based stillness detection
    private float currentGyroMag = 0f;

    // Step detection state (hardware step detector)
    private boolean stepDetectedRecently = false;
    private long lastStepDetectedTime = 0;


    // Online accelerometer bias estimation
    private final float[] accelBias = new float[3];
    private float adaptiveHpAlpha = HP_ALPHA;

    // 水平位移距离（距起点）
    private float totalAccumulated = 0f;

    // Handler to post callbacks onto main thread
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SensorFusionTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The game rotation vector is preferred because it does not use the magnetometer. The
        // plain rotation vector is only a fallback.
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (rotation == null) {
            rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        rotationSensor = rotation;
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        // Initialize rotation matrix to identity
        rotationMatrix[0] = 1; rotationMatrix[5] = 1;
        // adjustedRotation stays all zeros until the first rotation event arrives, so world
        // acceleration is zero before then.
        rotationMatrix[10] = 1; rotationMatrix[15] = 1;
    }

    public void setOnDisplacementUpdate(OnDisplacementUpdate cb) {
        this.callback = cb;
    }

    public void start() {
        // start() only re-arms the settle period. Velocity and position carry over unless reset()
        // is called.
        skipFrames = STABLE_SKIP_FRAMES;
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_GAME);
        if (gravitySensor != null) {
            sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (gyroscopeSensor != null) {
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (stepDetectorSensor != null) {
            sensorManager.registerListener(this, stepDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    // Stabilization: skip first N frames after reset/start
    private int skipFrames = 0;

    // Velocity decay factor for the current still/moving state
    private float currentDecay = VELOCITY_DECAY_MOVING;

    /**
     * accelHistory contents are not cleared. Setting the count and index to 0 is enough, because
     * only entries written after this point are summed.
     */
    public void reset() {
        velocity[0] = velocity[1] = velocity[2] = 0;
        position[0] = position[1] = position[2] = 0;
        accelBias[0] = accelBias[1] = accelBias[2] = 0;
        lastTimestamp = 0;
        stillFrameCount = 0;
        skipFrames = STABLE_SKIP_FRAMES;
        totalAccumulated = 0f;
        accelHistoryCount = 0;
        accelHistoryIdx = 0;

        // Reset gyroscope state
        currentGyroMag = 0f;

        // Reset step state
        stepDetectedRecently = false;
        lastStepDetectedTime = 0;

        currentDecay = VELOCITY_DECAY_MOVING;

        // Reset adaptive alpha
        adaptiveHpAlpha = HP_ALPHA;
    }

    public float getTotalDistance() {
        return totalAccumulated;
    }

    /**
     * Returns a copy, so callers cannot change the tracker's state.
     */
    public float[] getPosition() {
        return position.clone();
    }

    private final float[][] accelHistory = new float[SMOOTH_WINDOW][3];
    private int accelHistoryIdx = 0;
    private int accelHistoryCount = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        long timestamp = event.timestamp;

        // Update rotation matrix
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ||
            event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // Copy into adjustedRotation with X and Y axes unchanged
            SensorManager.remapCoordinateSystem(rotationMatrix,
                SensorManager.AXIS_X, SensorManager.AXIS_Y, adjustedRotation);
            return;
        }

        // Update gyroscope magnitude (angular velocity around each axis)
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            float gx = event.values[0], gy = event.values[1], gz = event.values[2];
            currentGyroMag = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);
            return;
        }

        // Hardware step detector: remember when the last step happened
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            stepDetectedRecently = true;
            lastStepDetectedTime = SystemClock.elapsedRealtime();
            return;
        }

        if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) {
            return;
        }

        // The first acceleration event only seeds the timestamp, because there is no interval to
        // integrate yet.
        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
            return;
        }

        // Skip initial frames to let sensors stabilize after start/reset
        if (skipFrames > 0) {
            skipFrames--;
            // The timestamp is kept current while skipping, so the first real dt is a single frame
            // interval and not the whole settle period.
            lastTimestamp = timestamp;
            return;
        }

        float dt = (timestamp - lastTimestamp) * 1e-9f;
        lastTimestamp = timestamp;
        // Timestamps are in nanoseconds, so a 20 ms gap gives dt = 0.02. Gaps over 100 ms, such as
        // after a pause, are dropped rather than integrated as one large step.
        if (dt <= 0 || dt > 0.1f) return;

        // Get phone-frame linear acceleration
        float[] rawAccel = event.values.clone();

        // Smooth accelerometer with moving average
        accelHistory[accelHistoryIdx][0] = rawAccel[0];
        accelHistory[accelHistoryIdx][1] = rawAccel[1];
        accelHistory[accelHistoryIdx][2] = rawAccel[2];
        // This is a ring buffer over the last 5 samples. Until it fills, the average covers only
        // the samples received so far.
        accelHistoryIdx = (accelHistoryIdx + 1) % SMOOTH_WINDOW;
        accelHistoryCount = Math.min(accelHistoryCount + 1, SMOOTH_WINDOW);

        float smoothAx = 0, smoothAy = 0, smoothAz = 0;
        for (int i = 0; i < accelHistoryCount; i++) {
            smoothAx += accelHistory[i][0];
            smoothAy += accelHistory[i][1];
            smoothAz += accelHistory[i][2];
        }
        smoothAx /= accelHistoryCount;
        smoothAy /= accelHistoryCount;
        smoothAz /= accelHistoryCount;

        // Use smoothed acceleration for all further processing
        rawAccel[0] = smoothAx;
        rawAccel[1] = smoothAy;
        rawAccel[2] = smoothAz;

        // Adaptive high-pass filter: faster convergence during still, more smoothing during motion
        float ax = rawAccel[0], ay = rawAccel[1], az = rawAccel[2];
        float rawMag = (float) Math.sqrt(ax * ax + ay * ay + az * az);

        // Multi-signal motion detection
        boolean accelBelowThresh = rawMag < STILL_ACCEL_THRESHOLD;
        boolean gyroBelowThresh = currentGyroMag < STILL_GYRO_THRESHOLD;
        // A hardware step within the last 1500 ms marks the frame as moving, even when
        // acceleration and rotation are below threshold.
        boolean noRecentStep = !stepDetectedRecently ||
                              (SystemClock.elapsedRealtime() - lastStepDetectedTime) > 1500;
        boolean isStillFrame = accelBelowThresh && gyroBelowThresh && noRecentStep;

        // Adaptive high-pass filter alpha:
        // Still: faster bias convergence (0.90) → aggressive drift removal
        // Moving: slower bias tracking (0.95) → preserves velocity changes
        if (isStillFrame)
            adaptiveHpAlpha = 0.90f;   // Strong DC removal during still
        else
            adaptiveHpAlpha = HP_ALPHA; // Normal filtering during motion

        for (int i = 0; i < 3; i++) {
            // The bias is an exponential average of the smoothed acceleration. With alpha 0.90,
            // each frame moves it 10% toward the input. Subtracting it removes any slow, constant
            // offset.
            accelBias[i] = adaptiveHpAlpha * accelBias[i] + (1 - adaptiveHpAlpha) * rawAccel[i];
            rawAccel[i] -= accelBias[i];
        }

        ax = rawAccel[0]; ay = rawAccel[1]; az = rawAccel[2];

        // Transform to world frame
        worldAccel[0] = adjustedRotation[0] * ax + adjustedRotation[1] * ay + adjustedRotation[2] * az;
        worldAccel[1] = adjustedRotation[4] * ax + adjustedRotation[5] * ay + adjustedRotation[6] * az;
        worldAccel[2] = adjustedRotation[8] * ax + adjustedRotation[9] * ay + adjustedRotation[10] * az;
        // Only the horizontal plane is tracked. velocity[2] and position[2] are never integrated.
        worldAccel[2] = 0;  // ignore vertical component

        // Save pre-update velocity for trapezoid integration
        float prevVx = velocity[0];
        float prevVy = velocity[1];
        float speed = (float) Math.sqrt(prevVx * prevVx + prevVy * prevVy);

        // Hard zero velocity when stationary for sustained period (prevents slow residual drift)
        if (isStillFrame) {
            stillFrameCount++;
            if (stillFrameCount >= STILL_WINDOW) {
                // Velocity is zeroed after 4 consecutive still frames. The current frame's
                // acceleration is still added after this.
                velocity[0] = velocity[1] = velocity[2] = 0;
            }
        } else {
            stillFrameCount = 0;
        }

        // Velocity decay depends on still/moving state
        currentDecay = isStillFrame ? VELOCITY_DECAY_STILL : VELOCITY_DECAY_MOVING;

        // Integrate velocity
        velocity[0] += worldAccel[0] * dt;
        velocity[1] += worldAccel[1] * dt;

        // Speed-based saturation clamp
        speed = (float) Math.sqrt(velocity[0] * velocity[0] + velocity[1] * velocity[1]);
        // Scaling both components keeps the direction and caps the horizontal speed at 5 m/s.
        if (speed > MAX_VELOCITY) {
            float ratio = MAX_VELOCITY / speed;
            velocity[0] *= ratio;
            velocity[1] *= ratio;
        }

        // Adaptive decay based on still/moving state
        velocity[0] *= currentDecay;
        velocity[1] *= currentDecay;

        // Integrate position using AVERAGE velocity (trapezoid rule, more accurate)
        if (stillFrameCount < STILL_WINDOW) {
            position[0] += (prevVx + velocity[0]) / 2f * dt;
            position[1] += (prevVy + velocity[1]) / 2f * dt;
        }
        // When stationary: freeze position — no drift accumulates

        totalAccumulated = (float) Math.sqrt(
            position[0] * position[0] + position[1] * position[1]);

        // callback
        if (callback != null) {
            // The distance is copied so the posted value is the one computed for this frame, even
            // though the field keeps changing on the sensor thread.
            final float dist = totalAccumulated;
            mainHandler.post(() -> callback.onUpdate(dist));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}

/*
 * Counts steps and turns them into a walking distance. When the system step-counter sensor exists,
 * steps come from its running total. Otherwise they come from peak-then-valley swings in the
 * low-pass-filtered accelerometer magnitude. The accelerometer is registered in both cases, and
 * its detected step intervals drive an adaptive step length. start() must run before events
 * arrive, since it resets all counting state. The callback runs on whatever thread delivers sensor
 * events.
 */
package com.zenviria.workshop.newui.laboratory.arruler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 计步器
 *
 * 有系统计步传感器时使用系统步数，否则用加速度峰谷检测计步，
 * 并按步长估算行走距离。
 */
public class StepCounter implements SensorEventListener {

    /**
     * Receives the running step total and that total multiplied by the current step length.
     */
    public interface OnStepUpdate {
        void onStep(int totalSteps, float distance);
    }

    // --- Tunable Parameters ---
    private static final float PEAK_ABOVE_BASE = 1.0f;      // 加速度模值相对基准的峰值阈值
    private static final float PEAK_BELOW_BASE = -0.25f;     // 加速度模值相对基准的谷底
    private static final long MIN_STEP_INTERVAL_MS = 240;    // 最小步间隔（ms）
    private static final long MAX_STEP_INTERVAL_MS = 2200;   // 最大步间隔（ms）
    private static final float LOW_PASS_ALPHA = 0.22f;       // 低通滤波系数（越大越平滑）
    private static final int GAIT_STABLE_WINDOW = 3;         // 判定步态稳定所需的步间隔数

    private final SensorManager sensorManager;
    private final Sensor accelSensor;
    private final Sensor systemStepCounter;
    private OnStepUpdate callback;

    // Manual step counting state
    private float defaultStepLength = 0.70f;  // 70 cm default
    private int stepCount = 0;
    /**
     * A value of -1 means no system reading has arrived yet, so the next one becomes the baseline.
     */
    private int lastSystemStepCount = -1;
    private long lastStepTime = 0;
    private boolean wasRising = false;
    /**
     * Starts at gravity so the first deviations from 9.81 are near zero instead of one large jump.
     */
    private float filteredMag = 9.81f;

    // 峰谷跟踪
    private float recentMin = Float.MAX_VALUE;
    /**
     * Both peak-tracking values go back to these sentinels after each detected valley and after a
     * long pause.
     */
    private float recentMax = Float.MIN_VALUE;

    // 步态稳定性检测
    private final long[] stepIntervals = new long[GAIT_STABLE_WINDOW];
    /**
     * Together with stepIntervalCount, this turns stepIntervals into a ring buffer of the last
     * three accepted intervals.
     */
    private int stepIntervalIdx = 0;
    private int stepIntervalCount = 0;

    // 自适应步长（基于步频估算）
    private float adaptiveStepLength = defaultStepLength;
    private boolean useAdaptiveLength = true;

    public StepCounter(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        this.accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.systemStepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    public void setCallback(OnStepUpdate cb) { this.callback = cb; }

    /**
     * Fixes the step length and stops adaptation, but start() later restores defaultStepLength and
     * turns adaptation on again.
     */
    public void setStepLength(float meters) {
        this.defaultStepLength = meters;
        this.adaptiveStepLength = meters;
        this.useAdaptiveLength = false;
    }

    public void start() {
        stepCount = 0;
        filteredMag = 9.81f;
        lastStepTime = 0;
        wasRising = false;
        recentMin = Float.MAX_VALUE;
        recentMax = Float.MIN_VALUE;
        lastSystemStepCount = -1;
        stepIntervalIdx = 0;
        stepIntervalCount = 0;
        adaptiveStepLength = defaultStepLength;
        useAdaptiveLength = true;

        if (systemStepCounter != null) {
            sensorManager.registerListener(this, systemStepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (accelSensor != null) {
            sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public int getStepCount() { return stepCount; }

    /**
     * Every counted step uses the current length, so a change in adaptiveStepLength rescales the
     * whole distance.
     */
    public float getEstimatedDistance() {
        return stepCount * adaptiveStepLength;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            int currentSteps = (int) event.values[0];
            // The system sensor reports a cumulative total, so only growth after the first reading
            // counts: 1200 and then 1203 add 3 steps.
            if (lastSystemStepCount < 0) {
                lastSystemStepCount = currentSteps;
                return;
            }
            int delta = currentSteps - lastSystemStepCount;
            if (delta > 0) {
                stepCount += delta;
                lastSystemStepCount = currentSteps;
                updateAdaptiveStepLength();
                if (callback != null)
                    callback.onStep(stepCount, stepCount * adaptiveStepLength);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float mag = (float) Math.sqrt(x*x + y*y + z*z);
            // With alpha 0.22, a reading of 12 from a filtered 9.81 gives 9.81·0.22 + 12·0.78 ≈
            // 11.52, a deviation of about 1.71.
            filteredMag = filteredMag * LOW_PASS_ALPHA + mag * (1f - LOW_PASS_ALPHA);
            float deviation = filteredMag - 9.81f;

            // 跟踪当前窗口的峰谷值
            if (deviation > recentMax) recentMax = deviation;
            if (deviation < recentMin) recentMin = deviation;

            long now = SystemClock.elapsedRealtime();
            // 动态调整阈值：根据最近峰谷幅度
            float minPeakAmplitude = recentMax - recentMin;
            boolean hasSignificantSwing = minPeakAmplitude > 1.2f;
            float threshAbove = PEAK_ABOVE_BASE;
            float threshBelow = PEAK_BELOW_BASE;

            // 峰谷幅度较大时放宽阈值
            if (minPeakAmplitude > 2.0f) {
                threshAbove = PEAK_ABOVE_BASE * 0.8f;
                threshBelow = PEAK_BELOW_BASE * 0.8f;
            }

            if (deviation > threshAbove) wasRising = true;
            // A step needs a rise past threshAbove, then a fall below threshBelow, within a swing
            // wider than 1.2.
            if (wasRising && deviation < threshBelow && hasSignificantSwing) {
                long interval = now - lastStepTime;

                // The first detection has no interval to check; later detections need an interval
                // strictly between 240 and 2200 ms.
                if (lastStepTime == 0 || (interval > MIN_STEP_INTERVAL_MS && interval < MAX_STEP_INTERVAL_MS)) {
                    // 记录步间隔用于步态稳定性判定
                    if (lastStepTime != 0) {
                        stepIntervals[stepIntervalIdx] = interval;
                        stepIntervalIdx = (stepIntervalIdx + 1) % GAIT_STABLE_WINDOW;
                        stepIntervalCount = Math.min(stepIntervalCount + 1, GAIT_STABLE_WINDOW);
                    }

                    boolean stable = isGaitStable();
                    // The first two detections always count, and after that only when the gait is
                    // stable. Intervals are recorded here even while the system counter supplies
                    // the count.
                    if (systemStepCounter == null && (stable || stepCount < 2)) {
                        stepCount++;
                        updateAdaptiveStepLength();
                        if (callback != null)
                            callback.onStep(stepCount, stepCount * adaptiveStepLength);
                    }
                    // The time updates even when the step was not counted, so the interval chain
                    // continues.
                    lastStepTime = now;
                }
                wasRising = false;
                recentMin = Float.MAX_VALUE;
                recentMax = Float.MIN_VALUE;
            }
            // 超过最大间隔后重置峰谷跟踪
            if (lastStepTime != 0 && now - lastStepTime > MAX_STEP_INTERVAL_MS) {
                recentMin = Float.MAX_VALUE;
                recentMax = Float.MIN_VALUE;
                lastStepTime = 0;
            }
        }
    }

    /**
     * 判定步态是否稳定：连续 GAIT_STABLE_WINDOW 步间隔波动 < 30%
     */
    private boolean isGaitStable() {
        // Intervals of 500, 520 and 480 average 500, and each lies within 150 of it, so the gait
        // counts as stable.
        if (stepIntervalCount < GAIT_STABLE_WINDOW) return false;
        long sum = 0;
        for (int i = 0; i < GAIT_STABLE_WINDOW; i++) sum += stepIntervals[i];
        long avg = sum / GAIT_STABLE_WINDOW;
        for (int i = 0; i < GAIT_STABLE_WINDOW; i++) {
            if (Math.abs(stepIntervals[i] - avg) > avg * 0.30f) return false;
        }
        return true;
    }

    /**
     * 基于步频自适应步长（限制在 0.50m ~ 0.95m）：
     *   400ms/步 → 约 0.72m
     *   650ms/步 → 约 0.57m
     */
    private void updateAdaptiveStepLength() {
        if (!useAdaptiveLength || stepIntervalCount < GAIT_STABLE_WINDOW) return;
        long sum = 0;
        for (int i = 0; i < GAIT_STABLE_WINDOW; i++) sum += stepIntervals[i];
        float avgInterval = sum / (float) GAIT_STABLE_WINDOW;
        // 经验公式：步长(m) = 0.55 + (1000/avgInterval - 1.4) * 0.15
        float estimated = 0.55f + (1000f / avgInterval - 1.4f) * 0.15f;
        estimated = Math.max(0.50f, Math.min(0.95f, estimated));
        // 平滑过渡
        adaptiveStepLength = adaptiveStepLength * 0.7f + estimated * 0.3f;
    }

    @Override
    public void onAccuracyChanged(Sensor s, int a) {}
}

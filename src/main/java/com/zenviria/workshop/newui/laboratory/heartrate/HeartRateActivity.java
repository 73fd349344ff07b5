/*
 * Measures pulse from a stream of per-frame brightness values that CameraAnalyzer delivers while
 * the flash is on. Each frame joins a sliding window, and the whole window goes through
 * SignalProcessor. The newest processed sample feeds the wave view and a short tail that
 * ConfidenceChecker reads. Every few frames, PeakDetector turns the window and its timestamps into
 * a BPM. A one-second tick counts down the run; at zero it stops the camera, stores the last valid
 * BPM through greenDAO, and refreshes the list of the five newest records.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.dao.HeartRateRecordBean;
import com.zenviria.workshop.dao.HeartRateRecordBeanDao;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 心率测量：手指盖住后置摄像头和闪光灯，按帧亮度变化（PPG）求心率。
 * 计时测量，实时波形，显示 BPM、信号置信度和心率区间，结束后保存记录。
 */
public class HeartRateActivity extends BaseTooBarUIActivity implements CameraAnalyzer.FrameCallback {

    /**
     * Number of one-second ticks in a run, and also the progress bar's maximum.
     */
    static final int MEASURE_SECONDS = 30;
    /**
     * Lets onPermissionsGranted tell a grant for this screen's camera request apart from other
     * grants.
     */
    private static final int REQUEST_CAMERA = 1039;
    /** Frames kept for analysis: about ten seconds at 30 fps. */
    private static final int WINDOW = 300;
    /** Peaks are looked for every 15 frames, once 3 seconds are gathered. */
    private static final int DETECT_EVERY = 15;
    /**
     * Three seconds of frames at 30 fps; detection waits until the window holds this many.
     */
    private static final int MIN_FRAMES = 90;

    private final CameraAnalyzer cameraAnalyzer = new CameraAnalyzer();
    private final SignalProcessor signalProcessor = new SignalProcessor();
    private final PeakDetector peakDetector = new PeakDetector();
    /**
     * Not final, because each run gets a fresh instance.
     */
    private ConfidenceChecker confidenceChecker = new ConfidenceChecker();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * rawValues and timestamps are added to and trimmed together, so index i in one matches index
     * i in the other.
     */
    private final List<Float> rawValues = new ArrayList<>();
    private final List<Long> timestamps = new ArrayList<>();
    /**
     * The last 30 processed samples, used for the confidence check of the next frame.
     */
    private final List<Float> processedTail = new ArrayList<>();
    private int frameCount;
    private boolean measuring;
    private int secondsLeft;
    /**
     * Last valid BPM of the run; 0 means none yet, and finishMeasurement then reports a failure.
     */
    private int lastBpm;

    private HeartWaveView waveView;
    private TextView tvBpm;
    private TextView tvConfidence;
    private TextView tvZone;
    private TextView tvStatus;
    private TextView tvTimer;
    private TextView btnStart;
    private TextView tvHistory;
    private ProgressBar progress;

    /**
     * Starting from 30, the first tick shows 29 left with progress 1; the thirtieth shows 0 with
     * progress 30 and ends the run instead of reposting.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            progress.setProgress(MEASURE_SECONDS - secondsLeft);
            tvTimer.setText(getString(R.string.heart_rate_seconds_left, secondsLeft));
            if (secondsLeft <= 0) {
                finishMeasurement();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        needToolbar(getString(R.string.lab_heart_rate_title));

        waveView = findViewById(R.id.heart_wave_view);
        tvBpm = findViewById(R.id.tv_heart_bpm);
        tvConfidence = findViewById(R.id.tv_heart_confidence);
        tvZone = findViewById(R.id.tv_heart_zone);
        tvStatus = findViewById(R.id.tv_heart_status);
        tvTimer = findViewById(R.id.tv_heart_timer);
        btnStart = findViewById(R.id.btn_heart_start);
        tvHistory = findViewById(R.id.tv_heart_history);
        progress = findViewById(R.id.pb_heart_progress);
        progress.setMax(MEASURE_SECONDS);

        // The same button stops a run in progress, or starts one once the camera permission is
        // held.
        btnStart.setOnClickListener(v -> {
            if (measuring) {
                stopMeasurement();
                tvStatus.setText(R.string.heart_rate_stopped);
            } else if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startMeasurement();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.heart_rate_need_camera),
                        REQUEST_CAMERA, Manifest.permission.CAMERA);
            }
        });
        showHistory();
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CAMERA) startMeasurement();
    }

    private void startMeasurement() {
        // Buffers, counters and helpers are all reset so that nothing from an earlier run leaks
        // into this one.
        rawValues.clear();
        timestamps.clear();
        processedTail.clear();
        frameCount = 0;
        lastBpm = 0;
        peakDetector.reset();
        signalProcessor.reset();
        confidenceChecker = new ConfidenceChecker();
        waveView.reset();
        measuring = true;
        secondsLeft = MEASURE_SECONDS;
        progress.setProgress(0);
        tvBpm.setText("--");
        tvZone.setText("");
        tvConfidence.setText(getString(R.string.heart_rate_confidence, 0));
        tvTimer.setText(getString(R.string.heart_rate_seconds_left, secondsLeft));
        tvStatus.setText(R.string.heart_rate_cover_hint);
        btnStart.setText(R.string.heart_rate_stop);

        cameraAnalyzer.setFlashEnabled(true);
        cameraAnalyzer.start(this, null, this);
        // The first tick comes one second after the start, matching the first second of the
        // countdown.
        handler.postDelayed(tick, 1000);
    }

    private void stopMeasurement() {
        measuring = false;
        // Removing the pending tick keeps a stopped run from reaching finishMeasurement later.
        handler.removeCallbacks(tick);
        cameraAnalyzer.setFlashEnabled(false);
        cameraAnalyzer.stop();
        btnStart.setText(R.string.heart_rate_start);
    }

    private void finishMeasurement() {
        stopMeasurement();
        // Without one valid detection in the whole run, nothing is saved.
        if (lastBpm <= 0) {
            tvStatus.setText(R.string.heart_rate_failed);
            return;
        }
        HeartRateRecordBean record = new HeartRateRecordBean(null, lastBpm, System.currentTimeMillis());
        GreenDaoHelper.getInstance().getDaoSession().getHeartRateRecordBeanDao().insert(record);
        tvStatus.setText(getString(R.string.heart_rate_done, lastBpm));
        showHistory();
    }

    /** Frames arrive on the camera thread; they are handled on the main thread. */
    @Override
    public void onFrame(float value, long timestampMs) {
        runOnUiThread(() -> handleFrame(value, timestampMs));
    }

    private void handleFrame(float value, long timestampMs) {
        // Frames posted from the camera thread can still arrive after a stop, so they are dropped
        // here.
        if (!measuring) return;
        rawValues.add(value);
        timestamps.add(timestampMs);
        // The window is capped at 300; the oldest value and its timestamp leave together.
        if (rawValues.size() > WINDOW) {
            rawValues.remove(0);
            timestamps.remove(0);
        }
        // Confidence is judged against the processed samples of earlier frames, before this
        // frame's sample joins the tail.
        float confidence = confidenceChecker.check(value, processedTail);

        float[] raw = new float[rawValues.size()];
        for (int i = 0; i < raw.length; i++) raw[i] = rawValues.get(i);
        // The whole window is reprocessed on every frame; only the last processed sample is passed
        // on as new.
        float[] processed = signalProcessor.process(raw);
        float latest = processed[processed.length - 1];
        waveView.pushSample(latest);
        processedTail.add(latest);
        if (processedTail.size() > 30) processedTail.remove(0);

        tvConfidence.setText(getString(R.string.heart_rate_confidence, Math.round(confidence * 100)));
        // Zero confidence brings back the cover hint, so the user is told to place their finger
        // again.
        if (confidence == 0f) tvStatus.setText(R.string.heart_rate_cover_hint);

        frameCount++;
        // frameCount keeps growing after the window is full; the first detection runs at frame 90,
        // then at 105, 120 and so on.
        if (rawValues.size() >= MIN_FRAMES && frameCount % DETECT_EVERY == 0) {
            PeakDetector.Result result = peakDetector.detect(processed, timestamps, confidence);
            if (result.isValid()) {
                // Only a valid result replaces lastBpm, so an invalid one leaves the previous
                // reading on screen.
                lastBpm = result.avgBpm;
                tvBpm.setText(String.valueOf(lastBpm));
                tvZone.setText(zone(lastBpm));
                tvStatus.setText(R.string.heart_rate_measuring);
            }
        }
    }

    /** Resting heart rate of an adult: below 60 slow, above 100 fast. */
    static int zone(int bpm) {
        // At the boundaries, 59 is low, 60 and 100 are normal, and 101 is high.
        if (bpm < 60) return R.string.heart_rate_zone_low;
        if (bpm <= 100) return R.string.heart_rate_zone_normal;
        return R.string.heart_rate_zone_high;
    }

    private void showHistory() {
        // The five newest records, ordered by creation time with the newest first.
        List<HeartRateRecordBean> records = GreenDaoHelper.getInstance().getDaoSession()
                .getHeartRateRecordBeanDao().queryBuilder()
                .orderDesc(HeartRateRecordBeanDao.Properties.CreatedAt).limit(5).list();
        if (records.isEmpty()) {
            tvHistory.setText(R.string.heart_rate_no_history);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        for (HeartRateRecordBean record : records) {
            if (sb.length() > 0) sb.append('\n');
            // Each line shows the time as MM-dd HH:mm, two spaces, then the value followed by BPM.
            sb.append(format.format(new Date(record.getCreatedAt()))).append("  ")
                    .append(record.getBpm()).append(" BPM");
        }
        tvHistory.setText(sb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving in the middle of a run stops the camera and the timer; finishMeasurement is not
        // reached, so nothing is saved.
        if (measuring) {
            stopMeasurement();
            tvStatus.setText(R.string.heart_rate_stopped);
        }
    }
}

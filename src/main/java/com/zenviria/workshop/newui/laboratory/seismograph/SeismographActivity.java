/*
 * Turns the device's acceleration readings into a live shake monitor. Each sensor event yields a
 * gravity-free x/y/z vector and its magnitude, either straight from the linear-acceleration sensor
 * or from raw accelerometer values with gravity removed by a low-pass filter. The values are
 * posted to the main looper, where processData feeds the wave and spectrum views, tracks the peak,
 * classifies a shake level against the user-set threshold, and fires a rate-limited vibration,
 * tone and log entry. Sensor registration and the per-second duration ticker follow
 * onResume/onPause, and VIP or reward state decides whether the overlays on spectrum and log are
 * shown.
 */
package com.zenviria.workshop.newui.laboratory.seismograph;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 地震仪
 * <p>
 * 传感器策略：
 * 1. Sensor.TYPE_LINEAR_ACCELERATION  — 线性加速度，无重力分量，单位 m/s²
 * 2. Sensor.TYPE_ACCELEROMETER        — 降级方案，软件自行做低通滤波去重力
 */
public class SeismographActivity extends BaseTooBarUIActivity implements SensorEventListener {

    // ===== 常量 =====
    private static final float THRESHOLD_MIN  = 1.0f;
    /**
     * The threshold range matches the SeekBar mapping in initViews and bindPreset, where progress
     * 0..190 spans THRESHOLD_MIN..THRESHOLD_MAX.
     */
    private static final float THRESHOLD_MAX  = 20.0f;
    /**
     * Minimum gap between two alerts, so a sustained shake above the threshold vibrates, beeps and
     * logs at most once every 1.5 seconds.
     */
    private static final long  ALERT_INTERVAL_MS = 1500L;
    private static final int   MAX_EVENT_ENTRIES = 50;

    // ===== 传感器 =====
    private SensorManager sensorManager;
    /**
     * At most one of these two is used: rawAccelSensor is looked up only when the linear sensor is
     * missing, and usingLinear then becomes false.
     */
    private Sensor linearAccelSensor;
    private Sensor rawAccelSensor;
    private boolean usingLinear = true;

    // ===== 软件低通滤波参数（降级方案用）=====
    private static final float ALPHA = 0.8f;
    /**
     * Running gravity estimate per axis for the accelerometer path; it is seeded from the first
     * sample and then smoothed with ALPHA on each event.
     */
    private final float[] gravity = new float[3];
    private boolean gravitySeeded = false;

    // ===== 振动与提示音 =====
    private Vibrator vibrator;
    private ToneGenerator toneGenerator;

    // ===== View 引用 =====
    private SeismographWaveView     waveView;
    private SeismographSpectrumView spectrumView;
    private TextView tvTotal, tvX, tvY, tvZ;
    private TextView tvPeak, tvMagnitude, tvDuration, tvEventCount;
    private TextView tvStatus, tvRecordStatus, tvThresholdValue;
    private SeekBar  seekBarThreshold;
    private TextView btnReset, btnToggleSound;
    private LinearLayout layoutEventLog;
    private TextView tvEventLogEmpty;
    private Toolbar  toolbar;

    // VIP 覆盖层
    private View vipOverlaySpectrum;
    private View vipOverlayEventLog;

    // ===== 状态机 =====
    private enum ShakeLevel { CALM, SLIGHT, MODERATE, STRONG, ALERT }

    // ===== 其他状态 =====
    private float    peakTotal    = 0f;
    /**
     * peakTotal only grows from sensor data and returns to zero only in onResetPeak.
     */
    private int      eventCount   = 0;
    private boolean  soundEnabled = true;
    private boolean  adUnlocked   = false;
    private float    alertThreshold = 15.0f;
    private long     lastAlertTime  = 0;
    private ShakeLevel currentLevel = ShakeLevel.CALM;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat timeFmt =
            new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    // 持续监测时长
    private long monitorStartTime = 0L;
    /**
     * Ticks once a second while the activity is resumed; the runnable reschedules itself, so only
     * removeCallbacks in onPause or onDestroy stops it.
     */
    private final Handler durationHandler = new Handler(Looper.getMainLooper());
    private final Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvDuration != null && monitorStartTime > 0) {
                // Whole seconds since monitorStartTime, shown as mm:ss; for example 125 s gives
                // min 2, sec 5 and the text "02:05". Minutes are not wrapped into hours.
                long elapsed = (System.currentTimeMillis() - monitorStartTime) / 1000;
                long min  = elapsed / 60;
                long sec  = elapsed % 60;
                tvDuration.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
            }
            durationHandler.postDelayed(this, 1000);
        }
    };

    // ===== 生命周期 =====

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sensor choice happens before initViews and checkSensorAvailability, because the
        // availability check reads both sensor fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seismograph);
        needToolbar(getString(R.string.seismograph_title));
        toolbar = findViewById(R.id.toolbar);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator      = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 传感器选择逻辑：优先 TYPE_LINEAR_ACCELERATION，降级 TYPE_ACCELEROMETER
        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (linearAccelSensor == null) {
            // 软件降级：使用原始加速度计
            rawAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            usingLinear    = false;
        }

        // If the ToneGenerator cannot be created the exception is swallowed and toneGenerator
        // stays null, so alerts then only vibrate and log.
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 60);
        } catch (Exception ignored) {}

        initViews();
        checkSensorAvailability();
        applyVipLimits();
    }

    /**
     * Sensor registration and the duration clock restart on each resume, so the shown duration
     * counts from the latest resume, not from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyVipLimits();
        registerSensor();
        // 开始持续监测计时
        monitorStartTime = System.currentTimeMillis();
        durationHandler.post(durationRunnable);
        // 更新录制状态
        if (tvRecordStatus != null) {
            tvRecordStatus.setText(getString(R.string.seismograph_recording));
            tvRecordStatus.setTextColor(0xFFFF5252);
        }
    }

    /**
     * Unregistering here stops sensor delivery while in the background; readings already posted to
     * mainHandler may still be processed afterwards.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        durationHandler.removeCallbacks(durationRunnable);
        if (tvRecordStatus != null) {
            tvRecordStatus.setText(getString(R.string.seismograph_idle));
            tvRecordStatus.setTextColor(0x80FFFFFF);
        }
    }

    /**
     * The ToneGenerator holds a native audio resource and is released only here; durationRunnable
     * is removed again in case onPause did not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        durationHandler.removeCallbacks(durationRunnable);
        if (toneGenerator != null) toneGenerator.release();
    }

    /**
     * If neither sensor exists nothing is registered, and the dialog from checkSensorAvailability
     * covers that case.
     */
    private void registerSensor() {
        if (usingLinear && linearAccelSensor != null) {
            sensorManager.registerListener(this, linearAccelSensor, SensorManager.SENSOR_DELAY_GAME);
        } else if (rawAccelSensor != null) {
            sensorManager.registerListener(this, rawAccelSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // ===== 初始化 View =====

    private void initViews() {
        // Every lookup is null-checked at its use, so the layout may leave out any of these views.
        waveView      = findViewById(R.id.waveView);
        spectrumView  = findViewById(R.id.spectrumView);
        tvTotal       = findViewById(R.id.tvTotal);
        tvX           = findViewById(R.id.tvX);
        tvY           = findViewById(R.id.tvY);
        tvZ           = findViewById(R.id.tvZ);
        tvPeak        = findViewById(R.id.tvPeak);
        tvMagnitude   = findViewById(R.id.tvMagnitude);
        tvDuration    = findViewById(R.id.tvDuration);
        tvEventCount  = findViewById(R.id.tvEventCount);
        tvStatus      = findViewById(R.id.tvStatus);
        tvRecordStatus = findViewById(R.id.tvRecordStatus);
        tvThresholdValue  = findViewById(R.id.tvThresholdValue);
        btnReset      = findViewById(R.id.btnReset);
        btnToggleSound = findViewById(R.id.btnToggleSound);
        seekBarThreshold = findViewById(R.id.seekBarThreshold);
        layoutEventLog = findViewById(R.id.layoutEventLog);
        tvEventLogEmpty = findViewById(R.id.tvEventLogEmpty);

        // VIP 覆盖层
        vipOverlaySpectrum = findViewById(R.id.vipOverlaySpectrum);
        // The overlays stay clickable while visible and open the VIP/reward dialog; applyVipLimits
        // hides them once unlocked.
        vipOverlayEventLog = findViewById(R.id.vipOverlayEventLog);
        if (vipOverlaySpectrum != null)
            vipOverlaySpectrum.setOnClickListener(v -> showVipOrAdDialog());
        if (vipOverlayEventLog != null)
            vipOverlayEventLog.setOnClickListener(v -> showVipOrAdDialog());

        TextView btnClearLog = findViewById(R.id.btnClearLog);
        if (btnClearLog != null) btnClearLog.setOnClickListener(v -> clearEventLog());

        // 阈值 SeekBar（进度 0~190 映射到 1~20）
        if (seekBarThreshold != null) {
            // Only user drags change the threshold; setProgress calls from bindPreset arrive with
            // fromUser false, so an exact preset value is not overwritten by a rounded one.
            seekBarThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Linear map from progress to threshold: progress 95 gives 1 + 0.5 × 19 =
                        // 10.5 m/s², progress 190 gives 20.
                        alertThreshold = THRESHOLD_MIN + (progress / 190f) * (THRESHOLD_MAX - THRESHOLD_MIN);
                        updateThresholdLabel();
                        if (waveView != null) waveView.setAlertThreshold(alertThreshold);
                    }
                }
                @Override public void onStartTrackingTouch(SeekBar s) {}
                @Override public void onStopTrackingTouch(SeekBar s) {}
            });
        }

        // 预设阈值按钮
        bindPreset(R.id.btnPreset5,  5.0f);
        // Presets set the exact value and move the SeekBar to match: 5 maps to progress 40, 10 to
        // 90 and 15 to 140.
        bindPreset(R.id.btnPreset10, 10.0f);
        bindPreset(R.id.btnPreset15, 15.0f);

        // 声音开关
        if (btnToggleSound != null)
            btnToggleSound.setOnClickListener(v -> toggleSound());

        // 清零按钮
        if (btnReset != null)
            btnReset.setOnClickListener(v -> onResetPeak());

        // XYZ 分量 Switch
        SwitchCompat switchShowXYZ = findViewById(R.id.switchShowXYZ);
        // Toggling only changes what the wave view draws; data flow and alerts are unaffected.
        if (switchShowXYZ != null) {
            switchShowXYZ.setOnCheckedChangeListener((btn, checked) -> {
                if (waveView != null) waveView.setShowXYZ(checked);
            });
        }

        // 帮助按钮
        TextView btnHelp = findViewById(R.id.btnHelp);
        if (btnHelp != null) btnHelp.setOnClickListener(v -> showHelpDialog());

        // 初始化波形警戒线
        if (waveView != null) waveView.setAlertThreshold(alertThreshold);
        // The initial alertThreshold of 15 is pushed to the wave line and label here, but the
        // SeekBar's starting progress is left as the layout sets it.
        updateThresholdLabel();
    }

    /**
     * The click handler reverses the SeekBar formula, progress = round((value − 1) / 19 × 190);
     * for value 15 that is round(140.0) = 140.
     */
    private void bindPreset(int resId, float value) {
        View v = findViewById(resId);
        if (v != null) {
            v.setOnClickListener(btn -> {
                alertThreshold = value;
                updateThresholdLabel();
                if (waveView != null) waveView.setAlertThreshold(alertThreshold);
                if (seekBarThreshold != null) {
                    int progress = Math.round((value - THRESHOLD_MIN) / (THRESHOLD_MAX - THRESHOLD_MIN) * 190);
                    seekBarThreshold.setProgress(progress);
                }
            });
        }
    }

    /**
     * The format uses the default locale, so the decimal separator follows device settings.
     */
    private void updateThresholdLabel() {
        if (tvThresholdValue != null)
            tvThresholdValue.setText(String.format("%.1f", alertThreshold));
    }

    /**
     * With no sensor at all, a non-cancelable dialog is shown and confirming it finishes the
     * activity.
     */
    private void checkSensorAvailability() {
        if (linearAccelSensor == null && rawAccelSensor == null) {
            showMessageDialog(
                    getString(R.string.seismograph_no_sensor_title),
                    getString(R.string.seismograph_no_sensor_msg),
                    this::finish, false);
        }
    }

    // ===== SensorEventListener =====

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Values are read as three axes in m/s² on both paths; only the accelerometer path needs
        // the gravity state.
        if (event == null) return;
        float ax, ay, az;

        if (usingLinear) {
            // TYPE_LINEAR_ACCELERATION：传感器已去除重力分量，单位 m/s²
            ax = event.values[0];
            ay = event.values[1];
            az = event.values[2];
        } else {
            // 降级方案：软件低通滤波去除重力
            if (!gravitySeeded) {
                // Seeding with the first raw reading makes the first filtered output zero instead
                // of reporting roughly 9.8 m/s² of gravity as a shake.
                gravity[0] = event.values[0];
                gravity[1] = event.values[1];
                gravity[2] = event.values[2];
                gravitySeeded = true;
            }
            // Exponential low-pass: each new sample contributes 20% to the estimate. With gravity
            // z 9.8 and a reading of 11.8, the estimate becomes 10.2.
            gravity[0] = ALPHA * gravity[0] + (1 - ALPHA) * event.values[0];
            gravity[1] = ALPHA * gravity[1] + (1 - ALPHA) * event.values[1];
            gravity[2] = ALPHA * gravity[2] + (1 - ALPHA) * event.values[2];
            // Subtracting the slow gravity estimate leaves the fast part; in the example above az
            // becomes 11.8 − 10.2 = 1.6 m/s².
            ax = event.values[0] - gravity[0];
            ay = event.values[1] - gravity[1];
            az = event.values[2] - gravity[2];
        }

        // Euclidean magnitude of the vector, for example (3, 4, 0) gives 5.0 m/s²; the level,
        // peak, alert and spectrum all use this value.
        float rawTotal = (float) Math.sqrt(ax * ax + ay * ay + az * az);

        // 所有 UI 更新切回主线程
        final float fax = ax, fay = ay, faz = az, ftotal = rawTotal;
        // Values are copied into final locals so the lambda can capture them; all view and state
        // updates then run on the main looper.
        mainHandler.post(() -> processData(fax, fay, faz, ftotal));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected boolean needKeepScreenOn() { return true; }

    // ===== 数据处理 =====

    private void processData(float ax, float ay, float az, float total) {
        // 更新峰值
        if (total > peakTotal) {
            // The peak texts are refreshed only when a new maximum arrives, not on every sample.
            peakTotal = total;
            updatePeakUI();
        }

        // 推送到波形图
        if (waveView != null) waveView.addDataPoint(ax, ay, az, total);

        // 推送到频谱图
        if (spectrumView != null) spectrumView.pushSample(total);

        // 更新数据面板
        updateDataPanel(ax, ay, az, total);

        // 状态机
        ShakeLevel newLevel = classifyLevel(total);
        // The status text changes only on a level transition, so the ALERT flash plays once on
        // entering ALERT and not on each sample.
        if (newLevel != currentLevel) {
            currentLevel = newLevel;
            updateStatusUI(newLevel);
        }

        // 警报检测
        checkAlert(total);
    }

    /**
     * Bands scale with alertThreshold. At 15: below 0.5 CALM, below 4.95 SLIGHT, below 10.05
     * MODERATE, below 15 STRONG, else ALERT. At threshold 1.0 the SLIGHT bound of 0.33 lies under
     * 0.5, so 0.5 to 0.67 lands in MODERATE.
     */
    private ShakeLevel classifyLevel(float total) {
        if (total < 0.5f)                    return ShakeLevel.CALM;
        if (total < alertThreshold * 0.33f)  return ShakeLevel.SLIGHT;
        if (total < alertThreshold * 0.67f)  return ShakeLevel.MODERATE;
        if (total < alertThreshold)          return ShakeLevel.STRONG;
        return ShakeLevel.ALERT;
    }

    /**
     * The total's color comes from a fresh classification of the same sample; x, y and z are
     * printed with sign and two decimals.
     */
    private void updateDataPanel(float ax, float ay, float az, float total) {
        if (tvTotal != null) {
            tvTotal.setText(String.format("%5.2f m/s²", total));
            tvTotal.setTextColor(colorForLevel(classifyLevel(total)));
        }
        if (tvX != null) tvX.setText(String.format("%+.2f", ax));
        if (tvY != null) tvY.setText(String.format("%+.2f", ay));
        if (tvZ != null) tvZ.setText(String.format("%+.2f", az));
    }

    /**
     * Colors here match colorForLevel; the level texts come from string resources, while logged
     * entries use labelForLevel.
     */
    private void updateStatusUI(ShakeLevel level) {
        if (tvStatus == null) return;
        String text;
        int color;
        switch (level) {
            case ALERT:
                text  = getString(R.string.seismograph_status_alert);
                color = 0xFFB85555;
                // 警报文字闪烁动画
                tvStatus.animate().alpha(0.2f).setDuration(150)
                        .withEndAction(() -> tvStatus.animate().alpha(1f).setDuration(150).start())
                        .start();
                break;
            case STRONG:   text = getString(R.string.seismograph_status_strong);   color = 0xFFC56B6B; break;
            case MODERATE: text = getString(R.string.seismograph_status_moderate); color = 0xFFD08A5A; break;
            case SLIGHT:   text = getString(R.string.seismograph_status_slight);   color = 0xFFC9A96A; break;
            default:       text = getString(R.string.seismograph_status_calm);     color = 0xFF7A9B6E; break;
        }
        tvStatus.setText(text);
        tvStatus.setTextColor(color);
    }

    /**
     * The magnitude text is derived from peakTotal, so it is refreshed on each new peak and
     * whenever applyVipLimits runs.
     */
    private void updatePeakUI() {
        if (tvPeak != null)
            tvPeak.setText(String.format(Locale.getDefault(), "%.2f", peakTotal));
        if (tvMagnitude != null) {
            float mag = estimateMagnitude(peakTotal);
            tvMagnitude.setText(
                    String.format(Locale.getDefault(), "≈ 里氏 %.1f 级", mag));
        }
    }

    /**
     * 将峰值加速度在对数刻度上从 0.5~40 m/s² 线性映射到 0~8 级，
     * 仅为简化展示，非专业测量。
     */
    private float estimateMagnitude(float accelPeak) {
        // Log scale from 0.5 to 40 m/s² onto 0 to 8: a 5 m/s² peak gives (0.699 + 0.301) / (1.602
        // + 0.301) ≈ 0.525, times 8 ≈ 4.2.
        if (accelPeak <= 0.5f) return 0f;
        double minLog = Math.log10(0.5);
        double maxLog = Math.log10(40.0);
        double current = Math.log10(accelPeak);
        // Peaks above 40 m/s² give a ratio above 1, and the clamp below caps the result at 8.
        double ratio = (current - minLog) / (maxLog - minLog);
        return (float) Math.max(0, Math.min(8, ratio * 8.0));
    }

    /**
     * Level-to-color table shared by the total readout and the event log entries.
     */
    private int colorForLevel(ShakeLevel level) {
        switch (level) {
            case ALERT:    return 0xFFB85555;
            case STRONG:   return 0xFFC56B6B;
            case MODERATE: return 0xFFD08A5A;
            case SLIGHT:   return 0xFFC9A96A;
            default:       return 0xFF7A9B6E;
        }
    }

    /**
     * Hard-coded labels used only in event log lines.
     */
    private String labelForLevel(ShakeLevel level) {
        switch (level) {
            case ALERT:    return "⚠ 警报";
            case STRONG:   return "强烈";
            case MODERATE: return "中等";
            case SLIGHT:   return "轻微";
            default:       return "平静";
        }
    }

    // ===== 警报 =====

    private void checkAlert(float total) {
        // Below the threshold nothing happens, so alerts fire only for samples at ALERT level.
        if (total < alertThreshold) return;
        long now = System.currentTimeMillis();
        // lastAlertTime starts at 0, so the first sample over the threshold alerts at once; later
        // ones wait 1500 ms from the last alert.
        if (now - lastAlertTime < ALERT_INTERVAL_MS) return;
        lastAlertTime = now;

        // Vibration runs even when sound is off; soundEnabled only gates the tone.
        performVibration();
        if (soundEnabled && toneGenerator != null) {
            // 播放 300ms 警报提示音
            try { toneGenerator.startTone(93, 300); } catch (Exception ignored) {}
        }

        // 记录事件
        ShakeLevel level = total >= alertThreshold ? ShakeLevel.ALERT : classifyLevel(total);
        // Because of the early return above, total is at least alertThreshold here, so the logged
        // level is ALERT.
        logEvent(total, level);
    }

    /**
     * Any exception from the vibrator is swallowed, so a failed vibration never blocks the tone or
     * the log entry.
     */
    private void performVibration() {
        if (vibrator == null) return;
        try {
            // 振动波形：短-长-短
            long[] pattern = {0, 60, 40, 120, 40, 60};
            // Timings alternate off and on in ms: wait 0, buzz 60, pause 40, buzz 120, pause 40,
            // buzz 60; repeat index −1 plays the pattern once.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } catch (Exception ignored) {}
    }

    /**
     * eventCount keeps counting past the number of visible entries, so the counter can exceed the
     * 50 rows kept in the log.
     */
    private void logEvent(float total, ShakeLevel level) {
        eventCount++;
        if (tvEventCount != null)
            tvEventCount.setText(String.format(Locale.getDefault(), "%d", eventCount));

        // Without a log container only the counter is updated.
        if (layoutEventLog == null) return;
        if (tvEventLogEmpty != null) tvEventLogEmpty.setVisibility(View.GONE);
        layoutEventLog.setVisibility(View.VISIBLE);

        // Each entry is built in code as "time   label   value m/s²" with the level color; the
        // time comes from timeFmt at logging, not from the sensor timestamp.
        android.widget.TextView entry = new android.widget.TextView(this);
        entry.setText(String.format(Locale.getDefault(), "%s   %s   %.2f m/s²",
                timeFmt.format(new Date()), labelForLevel(level), total));
        entry.setTextColor(colorForLevel(level));
        entry.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f);
        entry.setBackgroundResource(R.drawable.bg_seismo_event);
        // Padding and margin are given in dp and converted to pixels with the display metrics: 12
        // dp horizontal, 8 dp vertical, 6 dp below.
        int pad = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int pad2 = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        entry.setPadding(pad, pad2, pad, pad2);
        android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int) android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        lp.gravity = android.view.Gravity.START;
        entry.setLayoutParams(lp);
        // Inserting at index 0 puts the newest event at the top.
        layoutEventLog.addView(entry, 0);

        // At most one row is added per call, so removing the last (oldest) child keeps the log at
        // MAX_EVENT_ENTRIES rows.
        if (layoutEventLog.getChildCount() > MAX_EVENT_ENTRIES)
            layoutEventLog.removeViewAt(layoutEventLog.getChildCount() - 1);
    }

    /**
     * Clears rows and counter together, so the counter and visible log agree again after a clear.
     */
    private void clearEventLog() {
        if (layoutEventLog != null) {
            layoutEventLog.removeAllViews();
            layoutEventLog.setVisibility(View.GONE);
        }
        if (tvEventLogEmpty != null) tvEventLogEmpty.setVisibility(View.VISIBLE);
        // lastAlertTime is left as is, so the 1.5 s alert gap still applies after clearing.
        eventCount = 0;
        if (tvEventCount != null) tvEventCount.setText("0");
    }

    // ===== 清零 =====

    private void onResetPeak() {
        // Reset clears peak, magnitude, duration, log and both graphs, but leaves the shake level,
        // threshold and gravity estimate untouched.
        peakTotal = 0f;
        if (tvPeak != null) tvPeak.setText("0.00");
        if (tvMagnitude != null) tvMagnitude.setText("≈ 里氏 0.0 级");
        // 重置监测时长
        monitorStartTime = System.currentTimeMillis();
        // The duration ticker keeps running and counts from the new monitorStartTime on its next
        // tick.
        if (tvDuration != null) tvDuration.setText("00:00");
        // 清空事件日志
        clearEventLog();
        // 清空波形图和频谱图
        if (waveView != null) waveView.clear();
        if (spectrumView != null) spectrumView.clear();
    }

    // ===== 声音开关 =====

    private void toggleSound() {
        // Only the flag and button label change; the ToneGenerator stays allocated.
        soundEnabled = !soundEnabled;
        if (btnToggleSound != null) {
            btnToggleSound.setText(soundEnabled
                    ? "🔔 " + getString(R.string.seismograph_alert_sound_on)
                    : "🔕 " + getString(R.string.seismograph_alert_sound_off));
        }
    }

    // ===== Menu / 帮助 =====

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated into the toolbar instead of the passed-in menu, and its settings
        // item opens the help dialog in onOptionsItemSelected.
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_activity);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens help; other items go to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Help is dismissable by touch or back and has no confirm action.
     */
    private void showHelpDialog() {
        showMessageDialog(
                getString(R.string.seismograph_help_title),
                getString(R.string.seismograph_help_content),
                null, true);
    }

    /**
     * Shared dialog helper. The OK view dismisses and then runs onConfirm; the close view
     * dismisses without running it.
     */
    private void showMessageDialog(String title, String message,
                                   @Nullable Runnable onConfirm, boolean cancelable) {
        // The dialog is shown before its views are looked up, and each lookup is null-checked, so
        // a layout without a given id just skips that part.
        BaseDialog dialog = new BaseDialog(this)
                .setCustomerContent(R.layout.show_detail_layout);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        // The cancelable flag covers both back press and outside touches; for the no-sensor dialog
        // both are off.
        dialog.show();

        TextView tvT = dialog.getContainerView().findViewById(R.id.mTitle);
        if (tvT != null) tvT.setText(title);
        TextView tvM = dialog.getContainerView().findViewById(R.id.show_detail_layout_et_show_msg);
        if (tvM != null) tvM.setText(message);
        View close = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        if (close != null) close.setOnClickListener(v -> dialog.dismiss());
        View ok = dialog.getContainerView().findViewById(R.id.goto_download_app);
        // Dismissing first means onConfirm (such as finish) runs with the dialog already closed.
        if (ok != null) ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (onConfirm != null) onConfirm.run();
        });
    }

    // ===== VIP / 广告权限 =====

    private boolean isFeatureUnlocked() {
        // adUnlocked is a plain instance field, so a reward unlock lasts only for this activity
        // instance while VIP status comes from UserManager.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Three callbacks are passed to DialogUtils: open MediationRewardActivity, mark the reward
     * unlocked, or open MembershipBenefitsActivity.
     */
    private void showVipOrAdDialog() {
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.seismograph_vip_title),
                getString(R.string.seismograph_vip_msg),
                v -> {
                    Intent intent = new Intent(this, MediationRewardActivity.class);
                    startActivity(intent);
                },
                () -> {
                    // Setting the flag and then calling applyVipLimits hides both overlays right
                    // away.
                    adUnlocked = true;
                    applyVipLimits();
                },
                () -> {
                    Intent intent = new Intent(this, MembershipBenefitsActivity.class);
                    startActivity(intent);
                });
    }

    /**
     * Runs in onCreate after initViews and again on each resume, so VIP status gained elsewhere
     * shows when the user returns.
     */
    private void applyVipLimits() {
        int visibility = isFeatureUnlocked() ? View.GONE : View.VISIBLE;
        if (vipOverlaySpectrum != null) vipOverlaySpectrum.setVisibility(visibility);
        if (vipOverlayEventLog != null) vipOverlayEventLog.setVisibility(visibility);
        // This also refreshes the peak and magnitude texts from peakTotal, which fills them in on
        // first display.
        updatePeakUI();
    }
}

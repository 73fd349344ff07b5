/*
 * Tests the device vibrator in two modes set up with seek bars: a continuous vibration for a
 * chosen number of seconds or without end, and a repeating short pulse at a chosen interval. Each
 * start button toggles its mode through a boolean flag and swaps its own label and background
 * between start and cancel. Both modes share one Vibrator and one main-thread Handler. Timed runs
 * post a delayed stop, and stopping either mode cancels the vibrator and clears all pending
 * Handler tasks. Dragging a slider only updates its text; the values are read when a start button
 * is pressed.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

/**
 * 震动器测试
 */
public class VibratorActivity extends BaseToolBarActivity {
    // 视图组件
    private SwitchCompat switchEndless;
    private SeekBar seekbarDuration, seekbarFreqDuration, seekbarInterval;
    private TextView tvDurationValue, tvFreqDurationValue, tvIntervalValue;
    private TextView btnStartDuration, btnStartFreq;

    // 系统服务
    private Vibrator vibrator;

    // 状态与基础组件
    private Handler handler;

    // 状态标志
    private boolean isDurationVibrating = false;
    /**
     * Each flag decides whether the next click on its button starts or stops, and the delayed
     * stops check it before acting.
     */
    private boolean isFreqVibrating = false;

    // 频率震动任务
    private Runnable freqVibrationRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrator);

        setupToolbar();
        setToolbarHomeNavigation(true);

        // 获取 unitDataBeanTitle 或使用默认标题
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        // A caller may pass a title in the unitDataBeanTitle extra; without it the default title
        // is shown.
        setToolbarTitle(title != null ? title : "震动器");

        initVibrator();
        initViews();
        setupListeners();
    }

    /**
     * 初始化 Vibrator 并根据 Android 版本适配
     */
    private void initVibrator() {
        // From API 31 the default vibrator comes from VibratorManager; earlier releases get it
        // directly from VIBRATOR_SERVICE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31+) 推荐使用 VibratorManager
            VibratorManager vibratorManager = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // Bound to the main looper so delayed stops run on the UI thread and can change the
        // buttons directly.
        handler = new Handler(Looper.getMainLooper());
    }

    private void initViews() {
        // 无缝震动开关
        switchEndless = findViewById(R.id.switch_endless);

        // 持续震动相关视图
        seekbarDuration = findViewById(R.id.seekbar_duration);
        tvDurationValue = findViewById(R.id.tv_duration_value);
        btnStartDuration = findViewById(R.id.btn_start_duration);

        // 急促震动相关视图
        seekbarFreqDuration = findViewById(R.id.seekbar_freq_duration);
        seekbarInterval = findViewById(R.id.seekbar_interval);
        tvFreqDurationValue = findViewById(R.id.tv_freq_duration_value);
        tvIntervalValue = findViewById(R.id.tv_interval_value);
        btnStartFreq = findViewById(R.id.btn_start_freq);

        // 初始化显示值
        updateDurationDisplay();
        // The labels are filled once here because the listeners fire only on later progress
        // changes.
        updateFreqDurationDisplay();
        updateIntervalDisplay();
    }

    /**
     * 设置所有监听器
     */
    private void setupListeners() {
        // 持续震动时间SeekBar
        seekbarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateDurationDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 急促震动持续时间SeekBar
        seekbarFreqDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFreqDurationDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 震动间隔SeekBar
        seekbarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIntervalDisplay();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // 开始震动按钮（持续震动）
        btnStartDuration.setOnClickListener(v -> {
            // A running mode is stopped; otherwise the mode starts with the slider values read at
            // this click.
            if (isDurationVibrating) {
                stopDurationVibration();
            } else {
                startDurationVibration();
            }

        });

        // 开始急促震动按钮
        btnStartFreq.setOnClickListener(v -> {
            if (isFreqVibrating) {
                stopFreqVibration();
            } else {
                startFreqVibration();
            }
        });
    }

    /**
     * 更新持续震动时间显示
     */
    private void updateDurationDisplay() {
        // SeekBar进度为0时，至少显示1秒
        int progress = seekbarDuration.getProgress();
        progress = progress == 0 ? 1 : progress;
        // For example, progress 5 shows 5 秒, and a start then vibrates for 5000 ms.
        tvDurationValue.setText(progress + " 秒");
    }

    /**
     * 更新急促震动持续时间显示
     */
    private void updateFreqDurationDisplay() {
        int progress = seekbarFreqDuration.getProgress();
        progress = progress == 0 ? 1 : progress;
        // Uses the same floor of 1 as the continuous slider; progress 3 reads MAX-3S and limits a
        // non-endless pulse run to 3 seconds.
        tvFreqDurationValue.setText("MAX-" + progress + "S");
    }

    /**
     * 更新震动间隔显示
     */
    private void updateIntervalDisplay() {
        // Progress p maps to (p+1)*100 ms, shown in seconds: progress 0 gives 0.1S and progress 9
        // gives 1.0S, which matches the cycle startFreqVibration uses.
        float interval = (seekbarInterval.getProgress() + 1) * 100 / 1000.0f;
        tvIntervalValue.setText(String.format("MAX-%.1fS", interval));
    }


    /**
     * 开始持续震动
     */
    private void startDurationVibration() {
        int duration = seekbarDuration.getProgress();
        duration = duration == 0 ? 1 : duration; // 兜底
        boolean isEndless = switchEndless.isChecked();
        // Converts seconds to milliseconds as a long (5 becomes 5000) for both the one-shot length
        // and the delayed stop.
        long baseDuration = duration * 1000L;

        isDurationVibrating = true;
        btnStartDuration.setText("取消震动");
        btnStartDuration.setBackgroundResource(R.drawable.bg_btn_red);

        // Endless mode repeats a one-second waveform from index 0 until cancel() and posts no
        // stop. Otherwise a single one-shot runs, and a stop posted after the same delay resets
        // the flag and button.
        if (isEndless) {
            // 无缝震动：循环震动
            long[] pattern = {0, 1000}; // 立即震动1秒，无间隔
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            // 普通震动：一次性震动指定时长
            vibrate(baseDuration);
            // 定时停止UI更新
            handler.postDelayed(() -> {
                if (isDurationVibrating) {
                    stopDurationVibration();
                }
            }, baseDuration);
        }
    }

    /**
     * 停止持续震动
     */
    private void stopDurationVibration() {
        // cancel() acts on the shared vibrator, so it also ends a pulse run started by the other
        // button.
        vibrator.cancel();
        isDurationVibrating = false;
        btnStartDuration.setText("开始震动");
        btnStartDuration.setBackgroundResource(R.drawable.bg_btn_green);
        // Clearing every callback also drops the pulse mode's pending timed stop.
        handler.removeCallbacksAndMessages(null); // 移除所有待执行任务
    }

    /**
     * 开始急促震动
     */
    private void startFreqVibration() {
        int duration = seekbarFreqDuration.getProgress();
        duration = duration == 0 ? 1 : duration; // 兜底
        // For example, progress 4 gives a 500 ms cycle.
        int interval = (seekbarInterval.getProgress() + 1) * 100; // 间隔（毫秒）
        boolean isEndless = switchEndless.isChecked();
        long baseDuration = duration * 1000L;

        isFreqVibrating = true;
        btnStartFreq.setText("取消震动");
        btnStartFreq.setBackgroundResource(R.drawable.bg_btn_red);

        // 生成震动节奏：短震动（最多200ms） + 间隔
        int vibrationSpan = Math.min(200, interval / 2); // 避免间隔过短导致震动重叠
        // One cycle is a pulse of vibrationSpan ms, then a pause for the rest of the interval: 500
        // ms gives 200 on and 300 off, and 100 ms gives 50 on and 50 off. Repeat index 0 loops the
        // cycle until cancel().
        long[] pattern = {
                0,  // 开始时间
                vibrationSpan,  // 震动时长
                interval - vibrationSpan  // 间隔时长（确保震动+间隔=interval）
        };
        // 启动循环震动
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));

        // 非循环模式下，定时停止
        if (!isEndless) {
            // A timed run stops after the chosen seconds; an endless run continues until its
            // button or onDestroy cancels it.
            handler.postDelayed(() -> {
                if (isFreqVibrating) {
                    stopFreqVibration();
                }
            }, baseDuration);
        }
    }

    /**
     * 停止急促震动
     */
    private void stopFreqVibration() {
        // Shares the vibrator and handler with the continuous mode, so this also ends that mode's
        // vibration and its pending stop.
        vibrator.cancel();
        isFreqVibrating = false;
        btnStartFreq.setText("开始震动");
        btnStartFreq.setBackgroundResource(R.drawable.bg_btn_green);
        handler.removeCallbacksAndMessages(null);
        // 重置震动任务（避免旧任务残留）
        if (freqVibrationRunnable != null) {
            handler.removeCallbacks(freqVibrationRunnable);
            freqVibrationRunnable = null;
        }
    }

    /**
     * 一次性震动指定时长
     */
    private void vibrate(long duration) {
        // The device default amplitude is used, and the length is the millisecond argument as
        // given.
        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    // Activity销毁时清理资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any vibration still running and drops pending delayed stops so none runs after the
        // activity is gone.
        vibrator.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}

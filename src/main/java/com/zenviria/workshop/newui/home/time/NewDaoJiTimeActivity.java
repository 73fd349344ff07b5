/*
 * Runs a countdown set from minute and second pickers. The state lives in running, remainingMs and
 * endAt. Idle means remainingMs is 0 and not running, and paused means remainingMs is above 0 and
 * not running. While running, the remaining time is recomputed from endAt on the elapsedRealtime
 * clock, so handler delays do not build up error. tick reschedules itself at each whole-second
 * boundary until zero, then restores the idle controls and alerts. Only onDestroy stops the
 * handler, so the countdown keeps ticking while the screen is in the background.
 */
package com.zenviria.workshop.newui.home.time;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Locale;

/**
 * 倒计时：设置分、秒后开始，可暂停、继续、重置，到零时振动并弹窗提醒。
 */
public class NewDaoJiTimeActivity extends BaseTooBarUIActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NumberPicker pickerMinute;
    private NumberPicker pickerSecond;
    private TextView tvDisplay;
    private TextView btnStart;
    private Vibrator vibrator;

    private boolean running;
    /** 剩余毫秒，0 表示未开始 */
    private long remainingMs;
    /** 运行中到零的时刻（elapsedRealtime） */
    private long endAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingMs = Math.max(0, endAt - SystemClock.elapsedRealtime());
            showRemaining();
            if (remainingMs == 0) {
                running = false;
                btnStart.setText(R.string.daoji_start);
                setPickersEnabled(true);
                alert();
            } else {
                // Waits until the shown second changes: with 2350 ms left the display shows 3, and
                // after 350 ms the next tick shows 2. An exact multiple such as 2000 waits a full
                // second.
                long toNextSecond = remainingMs % 1000;
                handler.postDelayed(this, toNextSecond == 0 ? 1000 : toNextSecond);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_daoji_time);
        needToolbar(getString(R.string.daoji_title));
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        tvDisplay = findViewById(R.id.daoji_display);
        pickerMinute = findViewById(R.id.daoji_minute);
        pickerSecond = findViewById(R.id.daoji_second);
        btnStart = findViewById(R.id.daoji_start);
        pickerMinute.setMinValue(0);
        pickerMinute.setMaxValue(99);
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(59);
        NumberPicker.OnValueChangeListener showPicked = (picker, oldVal, newVal) -> {
            // The pickers drive the display only when idle; once paused or running, remainingMs is
            // above 0 and the countdown stays shown.
            if (remainingMs == 0) {
                showRemaining();
            }
        };
        pickerMinute.setOnValueChangedListener(showPicked);
        pickerSecond.setOnValueChangedListener(showPicked);

        btnStart.setOnClickListener(v -> start());
        findViewById(R.id.daoji_pause).setOnClickListener(v -> pause());
        findViewById(R.id.daoji_reset).setOnClickListener(v -> reset());
        showRemaining();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    private void start() {
        if (running) {
            return;
        }
        if (remainingMs == 0) {
            // A fresh start reads the pickers, so 1 min 30 s gives 90000 ms; a resume keeps the
            // paused remainder.
            remainingMs = (pickerMinute.getValue() * 60L + pickerSecond.getValue()) * 1000L;
            if (remainingMs == 0) {
                Toast.makeText(this, R.string.daoji_set_time_first, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        running = true;
        setPickersEnabled(false);
        endAt = SystemClock.elapsedRealtime() + remainingMs;
        // Drops any pending tick so a second start cannot create two chains.
        handler.removeCallbacks(tick);
        long toNextSecond = remainingMs % 1000;
        handler.postDelayed(tick, toNextSecond == 0 ? 1000 : toNextSecond);
    }

    private void pause() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        // Kept at least 1 so a pause at the very end is not taken for idle; resuming then finishes
        // after 1 ms.
        remainingMs = Math.max(1, endAt - SystemClock.elapsedRealtime());
        btnStart.setText(R.string.daoji_resume);
    }

    private void reset() {
        running = false;
        handler.removeCallbacks(tick);
        remainingMs = 0;
        btnStart.setText(R.string.daoji_start);
        setPickersEnabled(true);
        showRemaining();
    }

    private void setPickersEnabled(boolean enabled) {
        pickerMinute.setEnabled(enabled);
        pickerSecond.setEnabled(enabled);
    }

    private void showRemaining() {
        // Rounds up, so 2350 ms shows 00:03 and 1 ms shows 00:01, and 00:00 appears only when time
        // is up. Minutes are not wrapped, so 99 minutes shows as 99:xx.
        long seconds = remainingMs == 0 && !running
                ? pickerMinute.getValue() * 60L + pickerSecond.getValue()
                : (remainingMs + 999) / 1000;
        tvDisplay.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private void alert() {
        if (vibrator != null) {
            // Off for 0 ms, then three 500 ms pulses with 300 ms gaps; -1 means the pattern plays
            // once.
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 500, 300, 500, 300, 500}, -1));
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.daoji_time_up)
                .setPositiveButton(R.string.queding, (d, w) -> {
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                })
                .show();
    }
}

/*
 * Plays generated white noise on a background thread while the main thread runs either a countdown
 * that ends playback or a per-second elapsed counter, holding a partial wake lock so the CPU keeps
 * running meanwhile. The play button toggles between startWhiteNoise and stopWhiteNoise, which
 * share the isPlaying flag with the audio thread; clearing that flag is how the thread is told to
 * leave its loop, then stop and release its track. The timer length comes from
 * getSelectedDuration, where a value confirmed in the custom dialog beats the radio presets, and
 * picking either source during playback restarts the timer through startTimer.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseToolBarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WhiteNoiseActivity extends BaseToolBarActivity {

    /**
     * Used for both the minimum buffer size query and the AudioTrack itself, so the two agree.
     */
    private static final int SAMPLE_RATE = 44100;

    // UI
    private FloatingActionButton fabPlay;
    private TextView tvStatus;
    private View viewRipple;
    private RadioGroup rgTimer;
    private Button btnCustomTimer;

    private boolean isPlaying = false;
    /**
     * Stays null when the power service is unavailable, which is why every use checks for null
     * first.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null only while a countdown runs; startTimer and stopWhiteNoise cancel it and set it to
     * null.
     */
    private CountDownTimer countDownTimer; // For timed playback

    // Audio
    private volatile Thread audioThread;
    /**
     * Written by the audio thread after it creates its track, and cleared by that thread only if
     * the field still points to its own track.
     */
    private AudioTrack audioTrack;

    // Elapsed timer (no-limit mode)
    private Handler elapsedHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to zero each time startTimer enters no-limit mode, so the count restarts when the
     * timer source changes.
     */
    private long elapsedSeconds = 0;
    /**
     * Keeps running by reposting itself each second; only removing its callbacks stops it.
     */
    private Runnable elapsedRunnable;

    /**
     * Any value of zero or less means the radio presets decide the duration.
     */
    private long customDurationMillis = -1; // -1 means not set/invalid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_noise);

        setupToolbar();
        setToolbarHomeNavigation(true);
        setToolbarTitle("白噪音");

        // initView must run after setContentView because it looks views up in that layout, and
        // setupListener needs the views it fills in.
        initView();
        setupListener();
        setupWakeLock();
    }

    private void initView() {
        fabPlay = findViewById(R.id.fab_play);
        tvStatus = findViewById(R.id.tv_status);
        viewRipple = findViewById(R.id.view_ripple);
        rgTimer = findViewById(R.id.rg_timer);
        btnCustomTimer = findViewById(R.id.btn_custom_timer);

        // Initial State Text
        tvStatus.setText("准备专注");
    }

    private void setupWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off; it is only created
            // here and is acquired in startWhiteNoise.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WhiteNoise::PlaybackWakeLock");
        }
    }

    private void setupListener() {
        fabPlay.setOnClickListener(v -> {
            if (isPlaying) {
                stopWhiteNoise();
            } else {
                startWhiteNoise();
            }
        });

        // The same handler is reattached after the custom dialog clears the presets.
        rgTimer.setOnCheckedChangeListener(this::onTimerPresetChanged);

        btnCustomTimer.setOnClickListener(v -> showCustomTimerDialog());
    }

    /**
     * Builds a dialog with two tabs, minutes of duration or a clock time to stop at; confirm turns
     * either into milliseconds for customDurationMillis.
     */
    private void showCustomTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_timer, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            // The transparent window background lets only the inflated layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Tabs
        TextView tabDuration = view.findViewById(R.id.tab_duration);
        TextView tabTargetTime = view.findViewById(R.id.tab_target_time);

        // Input Areas
        View layoutDurationInput = view.findViewById(R.id.layout_duration_input);
        View layoutTimeInput = view.findViewById(R.id.layout_time_input);

        // Duration Controls
        EditText etDuration = view.findViewById(R.id.et_duration);
        View btnMinus = view.findViewById(R.id.btn_minus);
        View btnPlus = view.findViewById(R.id.btn_plus);

        // Time Controls
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        TextView tvTimePreview = view.findViewById(R.id.tv_time_preview);

        // Buttons
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        // Setup TimePicker
        timePicker.setIs24HourView(true);

        // State to track active tab: true=Duration, false=Time
        final boolean[] isDurationTab = {true};

        // Tab Switching Logic
        View.OnClickListener tabClickListener = v -> {
            // The one-element array lets these lambdas change the active tab, which the confirm
            // handler reads to choose how to parse input.
            boolean isDuration = v.getId() == R.id.tab_duration;
            isDurationTab[0] = isDuration;

            // UI Update
            tabDuration.setBackgroundTintList(ColorStateList.valueOf(isDuration ? Color.WHITE : 0xFFF0F0F0));
            // The active tab gets a white tint, dark text and elevation 4; the other gets grey,
            // light text and no elevation.
            tabDuration.setTextColor(isDuration ? 0xFF333333 : 0xFF999999);
            tabDuration.setElevation(isDuration ? 4 : 0);

            tabTargetTime.setBackgroundTintList(ColorStateList.valueOf(isDuration ? 0xFFF0F0F0 : Color.WHITE));
            tabTargetTime.setTextColor(isDuration ? 0xFF999999 : 0xFF333333);
            tabTargetTime.setElevation(isDuration ? 0 : 4);

            // Exactly one input area is visible, matching isDurationTab.
            layoutDurationInput.setVisibility(isDuration ? View.VISIBLE : View.GONE);
            layoutTimeInput.setVisibility(isDuration ? View.GONE : View.VISIBLE);
        };

        tabDuration.setOnClickListener(tabClickListener);
        tabTargetTime.setOnClickListener(tabClickListener);

        // Duration +/- Logic
        btnMinus.setOnClickListener(v -> {
            try {
                // Lowers by 5 only when the value is above 5, so 10 becomes 5 and 5 stays 5; text
                // that doesn't parse leaves the field unchanged.
                int val = Integer.parseInt(etDuration.getText().toString());
                if (val > 5) etDuration.setText(String.valueOf(val - 5));
            } catch (Exception e) {
            }
        });
        btnPlus.setOnClickListener(v -> {
            try {
                // Adds 5 minutes; empty or non-numeric text is replaced by 5.
                int val = Integer.parseInt(etDuration.getText().toString());
                etDuration.setText(String.valueOf(val + 5));
            } catch (Exception e) {
                etDuration.setText("5");
            }
        });

        // Time Preview Logic
        timePicker.setOnTimeChangedListener((view1, hourOfDay, minute) -> {
            // The picked time is placed on today, or tomorrow when already past: at 23:50, picking
            // 00:20 is before now, so the preview says tomorrow.
            Calendar now = Calendar.getInstance();
            Calendar target = Calendar.getInstance();
            target.set(Calendar.HOUR_OF_DAY, hourOfDay);
            target.set(Calendar.MINUTE, minute);
            target.set(Calendar.SECOND, 0);

            if (target.before(now)) {
                // If target time is before now, imply tomorrow
                target.add(Calendar.DAY_OF_YEAR, 1);
                tvTimePreview.setText("将在 明天 " + String.format("%02d:%02d", hourOfDay, minute) + " 停止");
            } else {
                tvTimePreview.setText("将在 今天 " + String.format("%02d:%02d", hourOfDay, minute) + " 停止");
            }
        });

        // Initialize TimePicker to current time + 30 mins
        Calendar c = Calendar.getInstance();
        // Adding 30 minutes may roll past midnight, e.g. 23:45 gives 00:15.
        c.add(Calendar.MINUTE, 30);
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            // Stays 0 when the input is invalid, which the check below rejects with a toast.
            long durationMillis = 0;
            String displayStr = "";

            if (isDurationTab[0]) {
                // Duration Mode
                String minutesStr = etDuration.getText().toString();
                try {
                    int minutes = Integer.parseInt(minutesStr);
                    // Zero or negative minutes leave durationMillis at 0; 25 minutes gives 25 * 60
                    // * 1000 = 1,500,000 ms.
                    if (minutes > 0) {
                        durationMillis = minutes * 60 * 1000L;
                        displayStr = minutes + "分钟";
                    }
                } catch (NumberFormatException ignored) {
                }
            } else {
                // Time Mode
                Calendar now = Calendar.getInstance();
                // The target is computed again here, so the duration is measured from the moment
                // of confirming, not from when the picker changed.
                Calendar target = Calendar.getInstance();
                target.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                target.set(Calendar.MINUTE, timePicker.getMinute());
                target.set(Calendar.SECOND, 0);

                if (target.before(now)) {
                    target.add(Calendar.DAY_OF_YEAR, 1);
                }

                // For example, confirming at 22:10:30 with 22:40 picked gives 1,770,000 ms, about
                // 29.5 minutes.
                durationMillis = target.getTimeInMillis() - now.getTimeInMillis();
                displayStr = String.format("至 %02d:%02d", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
            }

            if (durationMillis > 0) {
                // Set Valid Duration
                customDurationMillis = durationMillis;
                btnCustomTimer.setText("自定义: " + displayStr);

                // Reset Presets
                rgTimer.setOnCheckedChangeListener(null);
                rgTimer.clearCheck();
                rgTimer.setOnCheckedChangeListener(this::onTimerPresetChanged);

                Toast.makeText(this, "已设定: " + displayStr, Toast.LENGTH_SHORT).show();

                // Restart timer if playing
                if (isPlaying) {
                    // Restarting makes a running countdown switch to the new duration at once.
                    startTimer();
                }
                dialog.dismiss();
            } else {
                Toast.makeText(this, "请输入有效时间", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Returns milliseconds, or -1 for no limit; for example the 30-minute preset gives 1,800,000.
     */
    private long getSelectedDuration() {
        // custom duration has priority
        if (customDurationMillis > 0) return customDurationMillis;

        int id = rgTimer.getCheckedRadioButtonId();
        if (id == R.id.rb_15_min) {
            return 15 * 60 * 1000;
        } else if (id == R.id.rb_30_min) {
            return 30 * 60 * 1000;
        } else if (id == R.id.rb_60_min) {
            return 60 * 60 * 1000;
        }
        return -1; // None
    }

    // 处理预设时间变化
    private void onTimerPresetChanged(RadioGroup group, int checkedId) {
        // clearCheck reports -1, which is skipped here, so a just-confirmed custom duration
        // survives.
        if (checkedId != -1) {
            // invalidate custom duration if preset is selected
            customDurationMillis = -1;
            btnCustomTimer.setText("自定义时长");
            if (isPlaying) {
                startTimer();
            }
        }
    }

    /**
     * Cancels any running countdown and elapsed ticker before starting one of them, so at most one
     * updates tvStatus at a time.
     */
    private void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (elapsedRunnable != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }

        long duration = getSelectedDuration();
        if (duration > 0) {
            // Duration mode
            long endTimeMillis = System.currentTimeMillis() + duration;

            // Format items
            final String finalEndTimeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(endTimeMillis));

            // The end time is formatted once, so this label stays fixed while the remaining time
            // counts down; starting at 21:50 with 15 minutes shows 22:05.
            tvStatus.setText("剩余 " + formatTime(duration) + "\n(预计 " + finalEndTimeStr + " 结束)");

            // Ticks every 1000 ms on the main thread; onFinish stops playback through the same
            // path as the play button.
            countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvStatus.setText("剩余 " + formatTime(millisUntilFinished) + "\n(预计 " + finalEndTimeStr + " 结束)");
                }

                @Override
                public void onFinish() {
                    stopWhiteNoise();
                    // Set after stopWhiteNoise because its updateUI(false) writes the paused text,
                    // which this replaces.
                    tvStatus.setText("定时结束");
                    Toast.makeText(WhiteNoiseActivity.this, "定时结束", Toast.LENGTH_SHORT).show();
                }
            }.start();
        } else {
            // No Limit mode (Elapsed time)
            elapsedSeconds = 0;
            tvStatus.setText("无限模式: 已播放 " + formatTimeSeconds(elapsedSeconds));

            elapsedRunnable = new Runnable() {
                @Override
                public void run() {
                    elapsedSeconds++;
                    tvStatus.setText("无限模式: 已播放 " + formatTimeSeconds(elapsedSeconds));
                    elapsedHandler.postDelayed(this, 1000);
                }
            };
            // The first update comes one second after start; the runnable then reposts itself.
            elapsedHandler.postDelayed(elapsedRunnable, 1000);
        }
    }

    private String formatTime(long millis) {
        // Truncates to whole seconds, so 59,999 ms shows as 00:59.
        return formatTimeSeconds(millis / 1000);
    }

    /**
     * 3725 seconds gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, shown as 01:02:05;
     * under an hour only mm:ss appears, e.g. 125 gives 02:05.
     */
    private String formatTimeSeconds(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private void startWhiteNoise() {
        // The flag is set before the thread starts so its loop condition is already true.
        isPlaying = true;
        updateUI(true);

        // Acquire WakeLock
        if (wakeLock != null && !wakeLock.isHeld()) {
            // The two-hour timeout lets the lock release by itself; stopWhiteNoise releases it
            // sooner.
            wakeLock.acquire(2 * 60 * 60 * 1000L /*2 hours timeout*/);
        }

        startTimer();

        audioThread = new Thread(() -> {
            // Minimum buffer in bytes for 16-bit mono; a negative result means the query failed,
            // and the thread exits without creating a track.
            int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize < 0)
                return;

            AudioTrack track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM
            );
            audioTrack = track;

            try {
                track.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }

            // One buffer of the same size is refilled with random bytes on each pass.
            byte[] buffer = new byte[minBufferSize];
            Random random = new Random();

            // The loop runs while isPlaying is true and this is still the current audio thread.
            // stopWhiteNoise clears the flag on the main thread, and the track is then stopped and
            // released below.
            while (isPlaying && audioThread == Thread.currentThread()) {
                random.nextBytes(buffer);
                // Lower the volume of the random samples
                for (int i = 0; i < buffer.length; i++) {
                    // Each byte, not each 16-bit sample, is scaled; the cast truncates toward
                    // zero, so 127 becomes 12 and -128 becomes -12.
                    buffer[i] = (byte) (buffer[i] * 0.1);
                }

                try {
                    // In stream mode write blocks until the data is queued, which paces the loop
                    // to playback speed.
                    if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        track.write(buffer, 0, buffer.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any write error ends the loop and falls through to stop and release.
                    break;
                }
            }

            try {
                // Stop and release run however the loop ended; exceptions from them are ignored.
                track.stop();
                track.release();
            } catch (Exception e) {
            }
            // Clearing only its own track leaves a newer thread's track in the field untouched.
            if (audioTrack == track) {
                audioTrack = null;
            }
        });

        audioThread.start();
    }

    private void stopWhiteNoise() {
        // The thread is not touched here; clearing the flag makes its loop exit after the current
        // write.
        isPlaying = false;
        updateUI(false);

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (elapsedRunnable != null) {
            elapsedHandler.removeCallbacks(elapsedRunnable);
        }
    }

    private void updateUI(boolean playing) {
        if (playing) {
            fabPlay.setImageResource(android.R.drawable.ic_media_pause);
            startRippleAnimation();
            rgTimer.setEnabled(true);
        } else {
            fabPlay.setImageResource(android.R.drawable.ic_media_play);
            // A countdown's onFinish overwrites this text with its own message.
            tvStatus.setText("已暂停");
            stopRippleAnimation();
        }
    }

    private void startRippleAnimation() {
        viewRipple.setVisibility(View.VISIBLE);
        // Scales from 1x to 1.5x about the view's center.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // With reverse mode each grow or shrink takes 1.5 s, so one full pulse takes 3 s,
        // repeating until cleared.
        scaleAnim.setDuration(1500);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        viewRipple.startAnimation(scaleAnim);
    }

    private void stopRippleAnimation() {
        viewRipple.clearAnimation();
        // INVISIBLE keeps the ripple's layout space, so nearby views don't move when playback
        // stops.
        viewRipple.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown or ticker, releases the wake lock and signals the audio thread to
        // stop.
        stopWhiteNoise();
    }
}

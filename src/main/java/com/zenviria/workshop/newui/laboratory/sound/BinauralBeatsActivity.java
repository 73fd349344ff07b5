/*
 * Plays a binaural tone. A worker thread builds a stereo sine pair, with the left channel at
 * baseFreq and the right at baseFreq plus beatFreq, and streams it to an AudioTrack until
 * isPlaying turns false. Seek bars and preset buttons write the volatile frequency fields, and the
 * audio loop rereads them before each buffer, so changes are heard without a restart. startAudio
 * and stopAudio acquire and release the wake lock, the timer display and the AudioTrack together.
 * The stop timer uses either a custom duration from a dialog or the checked radio button, and the
 * custom value wins.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BinauralBeatsActivity extends BaseTooBarUIActivity {

    private ImageButton btnPlayStop;
    private TextView tvBaseFreqValue, tvBeatFreqValue, tvTimerStatus;
    private SeekBar seekbarBaseFreq, seekbarBeatFreq;
    private RadioGroup rgTimer;
    private Button btnCustomTimer;

    private PowerManager.WakeLock wakeLock;
    private AudioTrack audioTrack;
    /**
     * Written on the UI thread and read by the audio loop. It is volatile so the loop sees the
     * stop request and exits, which lets the join in stopAudio return.
     */
    private volatile boolean isPlaying = false;
    /**
     * Always equals the base seek bar progress plus 50, so progress 150 means 200 Hz.
     */
    private volatile int baseFreq = 200; // 200 Hz
    /**
     * The right channel runs this many Hz above the left. It is the beat seek bar progress divided
     * by 10, so each progress step is 0.1 Hz.
     */
    private volatile double beatFreq = 10.0; // 10 Hz
    /**
     * Samples per second per channel, used both to configure the AudioTrack and to compute the
     * phase step per sample.
     */
    private final int SAMPLE_RATE = 44100;
    private Thread audioThread;
    private CountDownTimer countDownTimer;
    private Runnable elapsedRunnable;
    /**
     * Bound to the main looper so the elapsed-time runnable can update views directly.
     */
    private Handler elapsedHandler = new Handler(android.os.Looper.getMainLooper());
    /**
     * Seconds shown during open-ended playback; startTimer resets it to zero each time it enters
     * that mode.
     */
    private long elapsedSeconds = 0;
    /**
     * Custom stop duration in milliseconds. A value of -1 means none is set, so
     * getSelectedDuration falls back to the radio group.
     */
    private long customDurationMillis = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binaural_beats);
        needToolbar(getString(R.string.binaural_beats));

        // Views must be bound before setupListeners runs, because that method dereferences the
        // view fields.
        initViews();
        setupListeners();
        setupWakeLock();
    }

    private void initViews() {
        tvBaseFreqValue = findViewById(R.id.tv_base_freq_value);
        seekbarBaseFreq = findViewById(R.id.seekbar_base_freq);
        tvBeatFreqValue = findViewById(R.id.tv_beat_freq_value);
        seekbarBeatFreq = findViewById(R.id.seekbar_beat_freq);
        btnPlayStop = findViewById(R.id.btn_play_stop);
        rgTimer = findViewById(R.id.rg_timer);
        btnCustomTimer = findViewById(R.id.btn_custom_timer);
        tvTimerStatus = findViewById(R.id.tv_timer_status);

        updateLabels();
    }

    private void setupWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // A partial wake lock keeps the CPU running so synthesis continues with the screen
            // off. The field stays null if the service is unavailable, and every use checks for
            // that.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BinauralBeats::PlaybackWakeLock");
        }
    }

    private void setupListeners() {
        seekbarBaseFreq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 50 Hz; setupPreset reverses this by subtracting 50.
                baseFreq = progress + 50;
                updateLabels();
                // Only a user drag clears the preset highlight. The setProgress calls in
                // setupPreset arrive with fromUser false, so the chosen preset stays highlighted.
                if (fromUser) updatePresetSelection(-1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekbarBeatFreq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 25 gives 2.5 Hz.
                beatFreq = progress / 10.0;
                updateLabels();
                if (fromUser) updatePresetSelection(-1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnPlayStop.setOnClickListener(v -> {
            // One button toggles playback, based on the current isPlaying flag.
            if (isPlaying) stopAudio(); else startAudio();
        });

        // 睡眠类
        setupPreset(R.id.btn_sleep_induction, 200, 1.0); // Delta (睡眠诱导)
        setupPreset(R.id.btn_healing, 200, 2.5);         // Delta (深度治愈)
        setupPreset(R.id.btn_deep_sleep, 200, 3.0);      // Delta (深度睡眠)

        // 梦境类
        setupPreset(R.id.btn_dreaming, 200, 4.5);        // Theta (意识放松/梦境边缘)
        setupPreset(R.id.btn_intuition, 200, 5.5);       // Theta (直觉/记忆)
        setupPreset(R.id.btn_meditation, 200, 6.0);      // Theta (冥想)

        // 专注/灵感类
        setupPreset(R.id.btn_creativity, 200, 7.0);      // Theta/Alpha (创意爆发)
        setupPreset(R.id.btn_relaxation, 200, 10.0);     // Alpha (压力释放)
        setupPreset(R.id.btn_learning, 200, 12.0);       // Alpha (专注学习)

        // 心流/意志类
        setupPreset(R.id.btn_mood_lift, 200, 13.5);      // Alpha/Beta (主动情绪提升)
        setupPreset(R.id.btn_alertness, 200, 18.0);      // Beta (警觉意志)
        setupPreset(R.id.btn_focus, 200, 20.0);          // Beta (高效专注)
        setupPreset(R.id.btn_problem_solving, 200, 25.0);// Beta (逻辑理解)
        setupPreset(R.id.btn_memory, 200, 35.0);         // Gamma
        setupPreset(R.id.btn_energy, 200, 40.0);         // Gamma

        rgTimer.setOnCheckedChangeListener(this::onTimerPresetChanged);
        btnCustomTimer.setOnClickListener(v -> showCustomTimerDialog());
    }

    /**
     * Wires one preset button. On click it sets both frequencies, moves both seek bars to match
     * (their listeners fire with fromUser false), highlights itself and starts playback if idle.
     * Ids with no button in the layout are skipped.
     */
    private void setupPreset(int id, int base, double beat) {
        Button btn = findViewById(id);
        if (btn == null) return;
        btn.setOnClickListener(v -> {
            baseFreq = base;
            beatFreq = beat;
            seekbarBaseFreq.setProgress(baseFreq - 50);
            // Inverse of the beat listener: 2.5 Hz becomes progress 25. The int cast truncates, so
            // only one decimal place survives.
            seekbarBeatFreq.setProgress((int) (beatFreq * 10));
            updateLabels();
            updatePresetSelection(id);
            if (!isPlaying) startAudio();
        });
    }

    /**
     * Highlights the button whose id equals selectedId and restores the theme's selectable
     * background on every other button in the list. Passing -1 matches no id and so clears every
     * highlight.
     */
    private void updatePresetSelection(int selectedId) {
        int[] ids = {
            R.id.btn_sleep_induction, R.id.btn_deep_sleep, R.id.btn_healing,
            R.id.btn_meditation, R.id.btn_dreaming, R.id.btn_intuition,
            R.id.btn_creativity, R.id.btn_relaxation, R.id.btn_learning,
            R.id.btn_mood_lift, R.id.btn_alertness, R.id.btn_focus,
            R.id.btn_problem_solving, R.id.btn_memory, R.id.btn_energy
        };
        for (int id : ids) {
            Button btn = findViewById(id);
            if (btn == null) continue;
            if (id == selectedId) {
                btn.setBackgroundResource(R.drawable.bg_circle);
                btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(getResources().getColor(R.color.color_main_app)));
                btn.setTextColor(0xFFFFFFFF); // 白色
            } else {
                // 恢复默认背景 (RippleDrawable)
                android.util.TypedValue typedValue = new android.util.TypedValue();
                // Resolves the theme attribute to a drawable resource id so the default ripple
                // background can be set again.
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                btn.setBackgroundResource(typedValue.resourceId);
                // Clears the tint added when the button was highlighted; otherwise the restored
                // background would keep the main color.
                btn.setBackgroundTintList(null);
                btn.setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
    }

    /**
     * Sorts beatFreq into bands with inclusive lower and exclusive upper bounds: 1–4 delta, 4–8
     * theta, 8–14 alpha, 14–30 beta, 30 and up gamma. Below 1.0 no band text is shown. For
     * example, 10.0 uses the alpha strings.
     */
    private void updateLabels() {
        tvBaseFreqValue.setText(baseFreq + " Hz");
        String waveLabel = "";
        String statusLabel = "";
        try {
            if (beatFreq >= 1.0 && beatFreq < 4.0) {
                waveLabel = getString(R.string.wave_delta_label);
                statusLabel = getString(R.string.status_delta);
            } else if (beatFreq >= 4.0 && beatFreq < 8.0) {
                waveLabel = getString(R.string.wave_theta_label);
                statusLabel = getString(R.string.status_theta);
            } else if (beatFreq >= 8.0 && beatFreq < 14.0) {
                waveLabel = getString(R.string.wave_alpha_label);
                statusLabel = getString(R.string.status_alpha);
            } else if (beatFreq >= 14.0 && beatFreq < 30.0) {
                waveLabel = getString(R.string.wave_beta_label);
                statusLabel = getString(R.string.status_beta);
            } else if (beatFreq >= 30.0) {
                waveLabel = getString(R.string.wave_gamma_label);
                statusLabel = getString(R.string.status_gamma);
            }
        } catch (Exception e) {
            // On a string lookup failure both labels fall back to empty, so the numeric frequency
            // is still displayed.
            waveLabel = "";
            statusLabel = "";
        }
        // Shows one decimal place, for example "10.0 Hz" followed by the band and status text.
        tvBeatFreqValue.setText(String.format("%.1f Hz %s %s", beatFreq, waveLabel, statusLabel));
    }

    /**
     * Builds a two-tab dialog, one tab for a minute count and one for a target clock time. On
     * confirm, either input becomes a duration in milliseconds stored in customDurationMillis.
     */
    private void showCustomTimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_timer, null);
        builder.setView(view);
        
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        TextView tabDuration = view.findViewById(R.id.tab_duration);
        TextView tabTargetTime = view.findViewById(R.id.tab_target_time);
        View layoutDurationInput = view.findViewById(R.id.layout_duration_input);
        View layoutTimeInput = view.findViewById(R.id.layout_time_input);
        
        android.widget.EditText etDuration = view.findViewById(R.id.et_duration);
        View btnMinus = view.findViewById(R.id.btn_minus);
        View btnPlus = view.findViewById(R.id.btn_plus);
        
        android.widget.TimePicker timePicker = view.findViewById(R.id.time_picker);
        TextView tvPreview = view.findViewById(R.id.tv_time_preview);
        
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);

        // Setup TimePicker for 24h format
        timePicker.setIs24HourView(true);

        // Tab Logic
        final boolean[] isDurationTab = {true};
        
        // Shared by both tabs, with the clicked view's id choosing the mode. The mode lives in a
        // one-element array because lambdas may only capture effectively final locals, and the
        // confirm handler reads it.
        View.OnClickListener tabListener = v -> {
            boolean isDuration = v.getId() == R.id.tab_duration;
            isDurationTab[0] = isDuration;
            
            // Update Tab Appearance
            tabDuration.setBackgroundTintList(android.content.res.ColorStateList.valueOf(isDuration ? 0xFFFFFFFF : 0xFFF0F0F0));
            tabDuration.setTextColor(isDuration ? 0xFF333333 : 0xFF999999);
            tabDuration.setElevation(isDuration ? 4f : 0f);
            
            tabTargetTime.setBackgroundTintList(android.content.res.ColorStateList.valueOf(isDuration ? 0xFFF0F0F0 : 0xFFFFFFFF));
            tabTargetTime.setTextColor(isDuration ? 0xFF999999 : 0xFF333333);
            tabTargetTime.setElevation(isDuration ? 0f : 4f);

            // Toggle Content
            layoutDurationInput.setVisibility(isDuration ? View.VISIBLE : View.GONE);
            layoutTimeInput.setVisibility(isDuration ? View.GONE : View.VISIBLE);
        };

        tabDuration.setOnClickListener(tabListener);
        tabTargetTime.setOnClickListener(tabListener);

        // Duration +/- Logic
        btnMinus.setOnClickListener(v -> {
            // Subtracts 5 only when the value is above 5, so 7 becomes 2 while 5 stays 5. Text
            // that does not parse is left as it is.
            try {
                int val = Integer.parseInt(etDuration.getText().toString());
                if (val > 5) etDuration.setText(String.valueOf(val - 5));
            } catch (Exception ignored) {}
        });

        btnPlus.setOnClickListener(v -> {
            try {
                // Adds 5 to the current value; empty or unparsable text becomes 5 instead.
                int val = Integer.parseInt(etDuration.getText().toString());
                etDuration.setText(String.valueOf(val + 5));
            } catch (Exception e) {
                etDuration.setText("5");
            }
        });

        // TimePicker Preview Logic
        timePicker.setOnTimeChangedListener((view1, hourOfDay, minute) -> {
            // Builds today's date at the picked time. If that moment has already passed, it rolls
            // to the next day and the preview says so.
            Calendar now = Calendar.getInstance();
            Calendar target = Calendar.getInstance();
            target.set(Calendar.HOUR_OF_DAY, hourOfDay);
            target.set(Calendar.MINUTE, minute);
            target.set(Calendar.SECOND, 0);
            
            if (target.before(now)) {
                target.add(Calendar.DAY_OF_YEAR, 1);
                tvPreview.setText("将在 明天 " + String.format("%02d:%02d", hourOfDay, minute) + " 停止");
            } else {
                tvPreview.setText("将在 今天 " + String.format("%02d:%02d", hourOfDay, minute) + " 停止");
            }
        });
        
        // Initialize TimePicker with current time + 30min default
        Calendar cal = Calendar.getInstance();
        // Defaults the picker to 30 minutes from now.
        cal.add(Calendar.MINUTE, 30);
        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            long durationMillis = 0;
            String label = "";
            
            if (isDurationTab[0]) {
                // Duration Mode
                String text = etDuration.getText().toString();
                try {
                    // Parsing may fail; text that is not a number leaves durationMillis at 0, and
                    // the error branch below handles it.
                    int mins = Integer.parseInt(text);
                    if (mins > 0) {
                        // mins * 60 is int arithmetic and the 1000L factor promotes the result to
                        // long; 90 minutes gives 5,400,000 ms.
                        durationMillis = mins * 60 * 1000L;
                        label = mins + " Min";
                    }
                } catch (NumberFormatException e) {
                    // Invalid
                }
            } else {
                // Target Time Mode
                Calendar now = Calendar.getInstance();
                Calendar target = Calendar.getInstance();
                target.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                target.set(Calendar.MINUTE, timePicker.getMinute());
                target.set(Calendar.SECOND, 0);
                
                // Seconds are zeroed but milliseconds are not, so picking the current minute
                // usually lands just before now and rolls to tomorrow.
                if (target.before(now)) {
                    target.add(Calendar.DAY_OF_YEAR, 1);
                }
                // For example, confirming 07:00 at 22:10 rolls to tomorrow and gives about 8 h 50
                // min in milliseconds.
                durationMillis = target.getTimeInMillis() - now.getTimeInMillis();
                label = String.format("-> %02d:%02d", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
            }

            // A result of zero or less, from empty, invalid or non-positive minutes, keeps the
            // dialog open and shows an error toast.
            if (durationMillis > 0) {
                customDurationMillis = durationMillis;
                // 更新按钮显示
                btnCustomTimer.setText(getString(R.string.timer_custom) + ": " + label);
                
                // The listener is detached while clearing so onTimerPresetChanged cannot run and
                // reset the custom duration just stored.
                rgTimer.setOnCheckedChangeListener(null);
                rgTimer.clearCheck();
                rgTimer.setOnCheckedChangeListener(this::onTimerPresetChanged);

                Toast.makeText(this, String.format(getString(R.string.timer_set), label), Toast.LENGTH_SHORT).show();
                // While playing, the running timer restarts with the new duration.
                if (isPlaying) startTimer();
                dialog.dismiss();
            } else {
                Toast.makeText(this, getString(R.string.timer_invalid), Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Choosing a preset drops any custom duration and restores the button's plain text. The -1
     * sent when the group is cleared is ignored.
     */
    private void onTimerPresetChanged(RadioGroup group, int checkedId) {
        if (checkedId != -1) {
            customDurationMillis = -1;
            btnCustomTimer.setText(getString(R.string.timer_custom));
            if (isPlaying) startTimer();
        }
    }

    /**
     * A positive custom duration has priority, then the checked radio button. A result of -1 means
     * no limit, and startTimer counts up instead.
     */
    private long getSelectedDuration() {
        if (customDurationMillis > 0) return customDurationMillis;
        int checkedId = rgTimer.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_15_min) {
            return 15 * 60 * 1000L;
        } else if (checkedId == R.id.rb_30_min) {
            return 30 * 60 * 1000L;
        } else if (checkedId == R.id.rb_60_min) {
            return 60 * 60 * 1000L;
        }
        return -1; // Infinite duration
    }

    /**
     * Cancels any running countdown or elapsed ticker first, so repeated timer changes never leave
     * two running. It then either counts down the selected duration or counts up without limit.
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
            long targetTime = System.currentTimeMillis() + duration;
            // The clock time at which playback will stop, shown beside the remaining time.
            String targetTimeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(targetTime));
            
            // 设置初始显示
            tvTimerStatus.setText(String.format(getString(R.string.timer_remaining), formatTime(duration), targetTimeStr));

            // Ticks once per second. onFinish calls stopAudio, which also cancels the timers, and
            // then replaces the status text.
            countDownTimer = new CountDownTimer(duration, 1000) {
                public void onTick(long millisUntilFinished) {
                    tvTimerStatus.setText(String.format(getString(R.string.timer_remaining), formatTime(millisUntilFinished), targetTimeStr));
                }

                public void onFinish() {
                    stopAudio();
                    tvTimerStatus.setText(getString(R.string.timer_finished));
                    Toast.makeText(BinauralBeatsActivity.this, getString(R.string.timer_finished), Toast.LENGTH_SHORT).show();
                }
            }.start();
        } else {
            // 无限播放 - 启动正计时
            elapsedSeconds = 0;
            tvTimerStatus.setText(String.format(getString(R.string.timer_infinite_playing), formatTimeSeconds(0)));
            
            elapsedRunnable = new Runnable() {
                @Override
                public void run() {
                    elapsedSeconds++;
                    tvTimerStatus.setText(String.format(getString(R.string.timer_infinite_playing), formatTimeSeconds(elapsedSeconds)));
                    // The runnable reposts itself each second until startTimer or stopAudio
                    // removes it.
                    elapsedHandler.postDelayed(this, 1000);
                }
            };
            elapsedHandler.postDelayed(elapsedRunnable, 1000);
        }
    }

    private String formatTime(long millis) {
        // Integer division truncates, so 59,999 ms shows as 00:59.
        return formatTimeSeconds(millis / 1000);
    }

    private String formatTimeSeconds(long totalSeconds) {
        // Adds an hours field only from one hour up: 3725 s gives 01:02:05, and 125 s gives 02:05.
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 60) / 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private void startAudio() {
        // Guard against a second start, which would create another track and thread.
        if (isPlaying) return;
        isPlaying = true;
        btnPlayStop.setImageResource(R.drawable.ic_stop_white_24dp);
        
        if (wakeLock != null && !wakeLock.isHeld()) {
            // The timeout is two hours (7,200,000 ms); the lock is released automatically after
            // that even if playback continues.
            wakeLock.acquire(2 * 60 * 60 * 1000L);
        }
        startTimer();

        int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        // In stream mode, write blocks until the data is queued, which paces the generating loop
        // to real time.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);

        audioTrack.play();

        audioThread = new Thread(() -> {
            short[] buffer = new short[minBufferSize];
            double leftPhase = 0;
            double rightPhase = 0;

            // Frequencies are read once per buffer, so a seek bar change is heard from the next
            // buffer onward.
            while (isPlaying) {
                double leftFreq = baseFreq;
                double rightFreq = baseFreq + beatFreq;
                
                // Radians per sample: at 200 Hz this is 2π·200/44100, about 0.0285.
                double leftStep = 2 * Math.PI * leftFreq / SAMPLE_RATE;
                double rightStep = 2 * Math.PI * rightFreq / SAMPLE_RATE;

                // Interleaved stereo: even indices hold full-scale left samples and odd indices
                // hold right samples.
                for (int i = 0; i < buffer.length; i += 2) {
                    // 左声道
                    buffer[i] = (short) (Math.sin(leftPhase) * Short.MAX_VALUE);
                    leftPhase += leftStep;
                    // Wrapping keeps the phase small, so double precision does not degrade during
                    // long sessions.
                    if (leftPhase > 2 * Math.PI) leftPhase -= 2 * Math.PI;
                    
                    // 右声道
                    buffer[i + 1] = (short) (Math.sin(rightPhase) * Short.MAX_VALUE);
                    rightPhase += rightStep;
                    if (rightPhase > 2 * Math.PI) rightPhase -= 2 * Math.PI;
                }
                
                // Writes only while the track reports playing.
                if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.write(buffer, 0, buffer.length);
                }
            }
        });
        audioThread.start();
    }

    /**
     * The flag is cleared first so the loop exits. The join then waits for the thread before the
     * track is stopped and released, so the thread never writes to a released track.
     */
    private void stopAudio() {
        if (!isPlaying) return;
        isPlaying = false;
        btnPlayStop.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        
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
        
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback if active; the guard in stopAudio makes this a no-op when idle.
        stopAudio();
    }
}

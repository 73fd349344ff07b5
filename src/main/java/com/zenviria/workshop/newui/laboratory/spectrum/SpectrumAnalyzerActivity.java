/*
 * Runs a live sound-level meter with a spectrum display and, behind a membership or ad unlock,
 * adds running statistics, peak frequency and musical note, a waveform, an open/closed window
 * comparison, a ten-second quiet challenge and a vibration alert. Monitoring begins in
 * checkPermissionAndStart, which either asks for the microphone permission or calls
 * startMonitoring. Once capture.start succeeds, pollTask runs on the main looper about every 50
 * ms, calling capture.processFrame and then updateUI, which reads level, spectrum, peak and
 * waveform from the same AudioCaptureManager. The unlocked features advance only inside updateUI,
 * so they move only while monitoring is on. stopMonitoring, onPause and resetStats each end a
 * running quiet challenge as cancelled.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.util.Locale;

/**
 * 分贝计与频谱仪
 */
public class SpectrumAnalyzerActivity extends com.zenviria.workshop.newui.BaseActivity {

    /**
     * Pitch-class names indexed 0..11 starting at C, matching the MIDI note number mod 12 computed
     * in updateNoteDisplay.
     */
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * Length of the quiet challenge; updateQuietChallenge ends it once elapsed time reaches this,
     * and stopQuietChallenge resets the timer text to the matching "10.0s".
     */
    private static final long QUIET_CHALLENGE_MS = 10000;
    /**
     * Delay between pollTask runs, so roughly 20 updates per second, each adding one sample to the
     * statistics and the challenge.
     */
    private static final long POLL_INTERVAL_MS = 50;
    /**
     * Minimum gap between alert vibrations; a sound over the threshold for 3 s vibrates at about
     * 0, 1.5 and 3 s rather than on every poll.
     */
    private static final long ALERT_COOLDOWN_MS = 1500;
    /**
     * Request code that onRequestPermissionsResult checks before calling startMonitoring once the
     * microphone is granted.
     */
    private static final int REQUEST_PERMISSION = 300;

    private final AudioCaptureManager capture = new AudioCaptureManager();
    /**
     * Posts to the main looper, so pollTask and the delayed actions from ensureMonitoringThen run
     * on the UI thread next to the view listeners.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private android.os.Vibrator vibrator;

    private TextView tvDecibel, tvStatus, tvPeakFreq, tvPeakFreqLabel, tvFreqHint;
    private TextView tvMin, tvMax, tvAvg;
    private ProgressBar gaugeBar;
    private SpectrumView spectrumView;
    private WaveformView waveformView;
    private View layoutWaveform, layoutStats, maskVipPlay;
    private TextView btnToggle, btnReset, tvAdvancedVipTag, tvPlayVipTag;
    private TextView tvNoteName, tvNoteHint;
    private TextView btnSnapA, btnSnapB, tvIsoResult;
    private TextView btnQuietChallenge, tvQuietTimer, tvQuietResult;
    private SeekBar sbAlertThreshold;
    private TextView tvAlertThreshold, btnAlertToggle, tvAlertStatus;

    /**
     * True only between a successful capture.start and stopMonitoring; pollTask reads it to decide
     * whether to keep rescheduling itself.
     */
    private boolean monitoring = false;
    /**
     * Set by the reward callback and not saved, so on a new instance of this activity isUnlocked
     * depends only on the membership check.
     */
    private boolean adUnlocked = false;

    /**
     * minDb starts at Double.MAX_VALUE so the first sample always replaces it; maxDb starts at 0
     * and only moves once a sample exceeds 0.
     */
    private double minDb = Double.MAX_VALUE, maxDb = 0, sumDb = 0;
    private long countDb = 0;

    /**
     * Open-window (A) and closed-window (B) readings; null means not yet taken, and
     * updateIsoResult picks its text from which are null.
     */
    private Double snapA = null, snapB = null;

    private boolean quietRunning = false;
    private long quietStartMs = 0;
    private double quietPeak = 0;
    private double quietSum = 0;
    private long quietCount = 0;

    private boolean alertEnabled = false;
    /**
     * Alert level in dB, kept as 30 plus the seek bar progress; 60 holds only until setupListeners
     * reads the bar.
     */
    private float alertThreshold = 60f;
    /**
     * Time of the last vibration, compared with ALERT_COOLDOWN_MS; starting at 0 lets the first
     * crossing vibrate at once.
     */
    private long lastAlertMs = 0;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!monitoring) return;
            // The frame is processed first so the getters that updateUI calls next reflect the
            // latest audio.
            capture.processFrame();
            updateUI();
            // Rescheduled after the work is done, so the real period is 50 ms plus the time spent
            // processing and drawing.
            mainHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spectrum_analyzer);
        needToolbar("分贝计与频谱仪");
        styleToolbar();
        // Can be null on devices without the service; checkAlert tests for null before using it.
        vibrator = (android.os.Vibrator) getSystemService(VIBRATOR_SERVICE);
        initViews();
        setupListeners();
        // Runs last because it touches views that initViews has just looked up.
        refreshVipUI();
    }

    private void styleToolbar() {
        androidx.appcompat.widget.Toolbar tb = findViewById(R.id.toolbar);
        if (tb == null) return;
        tb.setBackgroundColor(android.graphics.Color.parseColor("#FDFBF7"));
        tb.setTitleTextColor(android.graphics.Color.parseColor("#4A4A4A"));
        if (tb.getNavigationIcon() != null) {
            tb.getNavigationIcon().setTint(android.graphics.Color.parseColor("#4A4A4A"));
        }
        getWindow().setStatusBarColor(android.graphics.Color.parseColor("#FDFBF7"));
        // Light status bar flag makes the status bar icons dark so they stay visible on the light
        // background set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initViews() {
        tvDecibel = findViewById(R.id.tv_decibel);
        tvStatus = findViewById(R.id.tv_status);
        tvPeakFreq = findViewById(R.id.tv_peak_freq);
        tvPeakFreqLabel = findViewById(R.id.tv_peak_freq_label);
        tvFreqHint = findViewById(R.id.tv_freq_hint);
        tvMin = findViewById(R.id.tv_min);
        tvMax = findViewById(R.id.tv_max);
        tvAvg = findViewById(R.id.tv_avg);
        gaugeBar = findViewById(R.id.gauge_bar);
        spectrumView = findViewById(R.id.spectrum_view);
        waveformView = findViewById(R.id.waveform_view);
        layoutStats = findViewById(R.id.layout_stats);
        layoutWaveform = findViewById(R.id.layout_waveform);
        btnToggle = findViewById(R.id.btn_toggle);
        btnReset = findViewById(R.id.btn_reset);
        tvAdvancedVipTag = findViewById(R.id.tv_advanced_vip_tag);
        tvPlayVipTag = findViewById(R.id.tv_play_vip_tag);
        maskVipPlay = findViewById(R.id.mask_vip_play);
        tvNoteName = findViewById(R.id.tv_note_name);
        tvNoteHint = findViewById(R.id.tv_note_hint);
        btnSnapA = findViewById(R.id.btn_snap_a);
        btnSnapB = findViewById(R.id.btn_snap_b);
        tvIsoResult = findViewById(R.id.tv_iso_result);
        btnQuietChallenge = findViewById(R.id.btn_quiet_challenge);
        tvQuietTimer = findViewById(R.id.tv_quiet_timer);
        tvQuietResult = findViewById(R.id.tv_quiet_result);
        sbAlertThreshold = findViewById(R.id.sb_alert_threshold);
        tvAlertThreshold = findViewById(R.id.tv_alert_threshold);
        btnAlertToggle = findViewById(R.id.btn_alert_toggle);
        tvAlertStatus = findViewById(R.id.tv_alert_status);
    }

    private void setupListeners() {
        btnToggle.setOnClickListener(v -> toggleMonitoring());
        btnReset.setOnClickListener(v -> resetStats());

        // The mask covers the play features while locked; tapping it opens the unlock dialog
        // instead of reaching the controls beneath.
        if (maskVipPlay != null) {
            maskVipPlay.setOnClickListener(v -> showVipDialog("趣味玩法",
                    "隔音对比、安静挑战、分贝警报、音高探测"));
        }

        if (btnSnapA != null) btnSnapA.setOnClickListener(v -> {
            // Each snapshot checks the unlock first, then makes sure the microphone runs, and only
            // then records the current dB and refreshes the comparison.
            if (!ensureVip()) return;
            ensureMonitoringThen(() -> {
                snapA = capture.getCurrentDb();
                updateIsoResult();
                Toasty.info(this, String.format(Locale.CHINA, "已记录开窗：%.1f dB", snapA), Toast.LENGTH_SHORT, true).show();
            });
        });
        if (btnSnapB != null) btnSnapB.setOnClickListener(v -> {
            if (!ensureVip()) return;
            ensureMonitoringThen(() -> {
                snapB = capture.getCurrentDb();
                updateIsoResult();
                Toasty.info(this, String.format(Locale.CHINA, "已记录关窗：%.1f dB", snapB), Toast.LENGTH_SHORT, true).show();
            });
        });

        if (btnQuietChallenge != null) btnQuietChallenge.setOnClickListener(v -> {
            if (!ensureVip()) return;
            if (quietRunning) {
                stopQuietChallenge(false);
            } else {
                startQuietChallenge();
            }
        });

        if (sbAlertThreshold != null) {
            sbAlertThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress to decibels: progress 0 gives 30 dB, progress 50 gives 80 dB;
                    // the upper limit comes from the bar's max in the layout.
                    alertThreshold = 30f + progress;
                    if (tvAlertThreshold != null) {
                        tvAlertThreshold.setText(String.format(Locale.CHINA, "%.0f dB", alertThreshold));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Reads the starting progress directly, since the listener is not called for the value
            // the bar already holds.
            alertThreshold = 30f + sbAlertThreshold.getProgress();
            if (tvAlertThreshold != null) {
                tvAlertThreshold.setText(String.format(Locale.CHINA, "%.0f dB", alertThreshold));
            }
        }

        if (btnAlertToggle != null) btnAlertToggle.setOnClickListener(v -> {
            if (!ensureVip()) return;
            // Only flips the flag; the actual check happens in checkAlert, which updateUI calls
            // only while unlocked and monitoring.
            alertEnabled = !alertEnabled;
            refreshAlertButton();
            if (alertEnabled) {
                // Turning the alert on also starts monitoring if needed, because thresholds are
                // only checked in the poll loop.
                ensureMonitoringThen(() ->
                        Toasty.info(this, "警报已开启", Toast.LENGTH_SHORT, true).show());
            }
        });
    }

    private boolean ensureVip() {
        if (isUnlocked()) return true;
        showVipDialog("趣味玩法", "隔音对比、安静挑战、分贝警报、音高探测");
        return false;
    }

    // Starts monitoring if needed, then runs the action once the microphone is live
    private void ensureMonitoringThen(Runnable action) {
        // When not monitoring, starts capture or asks for permission, then runs the action 200 ms
        // later only if monitoring has become true by then; while the permission prompt is still
        // open, monitoring is false, so the action is not run.
        if (!monitoring) {
            checkPermissionAndStart();
            mainHandler.postDelayed(() -> {
                if (monitoring) action.run();
            }, 200);
        } else {
            action.run();
        }
    }

    private boolean isUnlocked() {
        // Either an active membership from UserManager or the temporary unlock granted by watching
        // an ad in this activity.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void refreshVipUI() {
        boolean unlocked = isUnlocked();
        if (tvAdvancedVipTag != null) tvAdvancedVipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (tvPlayVipTag != null) tvPlayVipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (maskVipPlay != null) maskVipPlay.setVisibility(unlocked ? View.GONE : View.VISIBLE);

        // Unlike the tags above, these views are used without null checks, so the layout has to
        // provide them.
        layoutWaveform.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        layoutStats.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        tvPeakFreq.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        tvPeakFreqLabel.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        // The hint takes the place of the peak frequency while locked.
        tvFreqHint.setVisibility(unlocked ? View.GONE : View.VISIBLE);

        refreshAlertButton();
    }

    private void showVipDialog(String feature, String detail) {
        // The first callback opens MediationRewardActivity, the second grants the temporary
        // unlock, and the third opens the membership benefits page.
        DialogUtils.showRewardVideoDialog(
                this,
                "解锁「" + feature + "」",
                detail + "\n开通会员即可无限次使用，或观看广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    // The reward callback can arrive while the activity is finishing; the flag is
                    // still set, but views and toasts are skipped.
                    if (!isFinishing() && !isDestroyed()) {
                        refreshVipUI();
                        Toasty.success(this, "已临时解锁全部功能", Toast.LENGTH_SHORT, true).show();
                    }
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    private void toggleMonitoring() {
        if (monitoring) {
            stopMonitoring();
        } else {
            checkPermissionAndStart();
        }
    }

    private void checkPermissionAndStart() {
        // Without the permission, the request is sent and this returns; onRequestPermissionsResult
        // then calls startMonitoring if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
            return;
        }
        startMonitoring();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined because exactly one permission is requested; an empty
        // result, as when the prompt is dismissed, goes to the warning.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startMonitoring();
        } else {
            Toasty.warning(this, "需要麦克风权限以采集声音", Toast.LENGTH_SHORT, true).show();
        }
    }

    private void startMonitoring() {
        // On failure monitoring stays false and pollTask is never posted.
        if (!capture.start()) {
            Toasty.error(this, "麦克风启动失败，请检查权限", Toast.LENGTH_SHORT, true).show();
            return;
        }
        monitoring = true;
        btnToggle.setText("暂停");
        tvStatus.setText("监测中…");
        mainHandler.post(pollTask);
    }

    private void stopMonitoring() {
        // The flag is cleared and pending polls removed before capture.stop, so no poll runs
        // against a stopped capture.
        monitoring = false;
        mainHandler.removeCallbacks(pollTask);
        capture.stop();
        btnToggle.setText("开始监测");
        tvStatus.setText("已暂停");
        // Pausing mid-challenge counts as cancelled, so no grade is given.
        if (quietRunning) stopQuietChallenge(false);
    }

    private void updateUI() {
        double db = capture.getCurrentDb();

        tvDecibel.setText(String.format(Locale.CHINA, "%.1f", db));
        int color = getDbColor(db);
        tvDecibel.setTextColor(color);
        tvStatus.setTextColor(color);
        tvStatus.setText(getEnvironmentDescription(db));

        // Clamps to 0..120 before truncating: -3.2 gives 0, 134.7 gives 120, 57.8 gives 57.
        gaugeBar.setProgress((int) Math.min(120, Math.max(0, db)));
        gaugeBar.setProgressTintList(ColorStateList.valueOf(color));

        spectrumView.setMagnitudes(capture.getSpectrumMagnitudes());

        // Only the level, gauge and spectrum update while locked; statistics, peak, note,
        // waveform, challenge and alert need the unlock.
        boolean unlocked = isUnlocked();
        if (unlocked) {
            if (db < minDb) minDb = db;
            if (db > maxDb) maxDb = db;
            sumDb += db;
            countDb++;
            // Average over every unlocked sample since the last reset, e.g. samples 40, 50, 60
            // give 50.0.
            double avg = countDb > 0 ? sumDb / countDb : 0;

            tvMin.setText(String.format(Locale.CHINA, "%.1f", minDb));
            tvMax.setText(String.format(Locale.CHINA, "%.1f", maxDb));
            tvAvg.setText(String.format(Locale.CHINA, "%.1f", avg));

            double peak = capture.getPeakFrequency();
            // Peaks below 1 Hz are shown as no peak.
            tvPeakFreq.setText(peak < 1 ? "--" : String.format(Locale.CHINA, "%.0f Hz", peak));

            updateNoteDisplay(peak);
            waveformView.setSamples(capture.getWaveform());

            if (quietRunning) updateQuietChallenge(db);
            if (alertEnabled) checkAlert(db);
        }
    }

    private void updateNoteDisplay(double freqHz) {
        if (tvNoteName == null) return;
        // Outside 55–2000 Hz no note is named; within it, MIDI numbers run from 33 (A1) to 95
        // (B6).
        if (freqHz < 55 || freqHz > 2000) {
            tvNoteName.setText("--");
            if (tvNoteHint != null) tvNoteHint.setText("对着麦克风唱歌试试");
            return;
        }
        // MIDI note number relative to A4 = 440 Hz (note 69)
        double midi = 12 * (Math.log(freqHz / 440.0) / Math.log(2)) + 69;
        // Example: 450 Hz gives 12 × log2(450/440) ≈ 0.389, so midi ≈ 69.389, rounding to 69,
        // which is A4.
        int midiRound = (int) Math.round(midi);
        // Adding 12 before the second mod keeps the index in 0..11 even for a negative midiRound.
        int noteIndex = ((midiRound % 12) + 12) % 12;
        // Integer division gives the octave with MIDI 60 as octave 4, so 261.63 Hz names "C4".
        int octave = midiRound / 12 - 1;
        String name = NOTE_NAMES[noteIndex] + octave;
        // Offset from the rounded note in cents, always between -50 and +50; the 450 Hz example
        // gives about +39.
        double cents = (midi - midiRound) * 100;
        tvNoteName.setText(name);
        if (tvNoteHint != null) {
            // The %+d format shows a sign for both sharp and flat offsets.
            tvNoteHint.setText(String.format(Locale.CHINA, "%.0f Hz · %+d 音分",
                    freqHz, Math.round(cents)));
        }
    }

    private void updateIsoResult() {
        if (tvIsoResult == null) return;
        if (snapA == null && snapB == null) {
            tvIsoResult.setText("先测开窗噪音，再测关窗噪音，自动算出隔音差值");
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (snapA != null) sb.append(String.format(Locale.CHINA, "开窗：%.1f dB", snapA));
        if (snapB != null) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(String.format(Locale.CHINA, "关窗：%.1f dB", snapB));
        }
        if (snapA != null && snapB != null) {
            // Open minus closed reading, e.g. 68.4 and 59.1 give 9.3 dB, which falls in the 5–12
            // band labelled good insulation.
            double diff = snapA - snapB;
            sb.append("\n");
            if (diff >= 0) {
                sb.append(String.format(Locale.CHINA, "隔音约 %.1f dB  ", diff));
                if (diff < 5) sb.append("（效果一般）");
                else if (diff < 12) sb.append("（不错的隔音）");
                else sb.append("（隔音很强！）");
            } else {
                // A negative difference means the closed reading was louder; its size is shown
                // with a hint that the two readings may be swapped.
                sb.append(String.format(Locale.CHINA, "关窗反而更吵 %.1f dB，可能测反了", -diff));
            }
        }
        tvIsoResult.setText(sb.toString());
        tvIsoResult.setTextColor(android.graphics.Color.parseColor("#4A4A4A"));
    }

    private void startQuietChallenge() {
        // Goes through ensureMonitoringThen, so the timer starts only once the microphone is
        // running.
        ensureMonitoringThen(() -> {
            quietRunning = true;
            quietStartMs = System.currentTimeMillis();
            quietPeak = 0;
            quietSum = 0;
            quietCount = 0;
            if (btnQuietChallenge != null) btnQuietChallenge.setText("挑战中…");
            if (tvQuietResult != null) {
                tvQuietResult.setText("保持安静！尽量别出声");
                tvQuietResult.setTextColor(android.graphics.Color.parseColor("#B7C9B1"));
            }
        });
    }

    private void updateQuietChallenge(double db) {
        long elapsed = System.currentTimeMillis() - quietStartMs;
        // Remaining seconds clamped at 0; with 7340 ms elapsed it shows "2.7s".
        float remaining = Math.max(0, (QUIET_CHALLENGE_MS - elapsed) / 1000f);
        if (tvQuietTimer != null) {
            tvQuietTimer.setText(String.format(Locale.CHINA, "%.1fs", remaining));
        }
        if (db > quietPeak) quietPeak = db;
        quietSum += db;
        quietCount++;

        // Ends on the first poll at or after 10 s, so the sampled window runs slightly past ten
        // seconds.
        if (elapsed >= QUIET_CHALLENGE_MS) {
            stopQuietChallenge(true);
        }
    }

    private void stopQuietChallenge(boolean completed) {
        // A second call does nothing, so pause, reset and the button can all call this without
        // tracking each other.
        if (!quietRunning) return;
        quietRunning = false;
        if (btnQuietChallenge != null) btnQuietChallenge.setText("再来一次");
        if (tvQuietTimer != null) tvQuietTimer.setText("10.0s");

        // A grade needs a finished run with at least one sample; anything else shows the cancelled
        // message.
        if (completed && quietCount > 0) {
            double avg = quietSum / quietCount;
            String grade;
            String color;
            // Grades are tested in order: peak 40, avg 33 misses S on the peak and gets A; peak
            // 50, avg 20 gets B because A needs a peak under 45.
            if (quietPeak < 35 && avg < 30) {
                grade = "S 级安静大师";
                color = "#8FA888";
            } else if (quietPeak < 45 && avg < 38) {
                grade = "A 级图书馆水准";
                color = "#8FA8B8";
            } else if (quietPeak < 55) {
                grade = "B 级还行，再轻一点";
                color = "#D4A882";
            } else {
                grade = "C 级有点吵哦";
                color = "#C9A09A";
            }
            if (tvQuietResult != null) {
                tvQuietResult.setText(String.format(Locale.CHINA,
                        "%s\n峰值 %.1f dB · 平均 %.1f dB", grade, quietPeak, avg));
                tvQuietResult.setTextColor(android.graphics.Color.parseColor(color));
            }
            Toasty.success(this, grade, Toast.LENGTH_SHORT, true).show();
        } else {
            if (tvQuietResult != null) {
                tvQuietResult.setText("挑战已取消");
                tvQuietResult.setTextColor(android.graphics.Color.parseColor("#A09D98"));
            }
        }
    }

    private void refreshAlertButton() {
        if (btnAlertToggle != null) {
            btnAlertToggle.setText(alertEnabled ? "关闭警报" : "开启警报");
            btnAlertToggle.setBackgroundResource(alertEnabled
                    ? R.drawable.bg_wallpaper_align_chip_selected
                    : R.drawable.bg_wallpaper_align_chip);
            if (tvAlertStatus != null) {
                // The enabled text includes the threshold as it was when this ran.
                tvAlertStatus.setText(alertEnabled
                        ? String.format(Locale.CHINA, "监测中：超过 %.0f dB 将震动提醒", alertThreshold)
                        : "超过阈值时会震动提醒（适合哄娃安静/图书馆自测）");
            }
        }
    }

    private void checkAlert(double db) {
        // Inclusive threshold: a reading exactly at the threshold triggers.
        if (db < alertThreshold) return;
        long now = System.currentTimeMillis();
        // With a 1500 ms cooldown, crossings at 0, 900 and 1600 ms vibrate only at 0 and 1600.
        if (now - lastAlertMs < ALERT_COOLDOWN_MS) return;
        lastAlertMs = now;

        if (tvAlertStatus != null) {
            tvAlertStatus.setText(String.format(Locale.CHINA, "警报！当前 %.1f dB 已超阈值", db));
            tvAlertStatus.setTextColor(android.graphics.Color.parseColor("#C9A09A"));
        }
        // Any exception from vibrating is swallowed so the poll loop keeps running.
        try {
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(android.os.VibrationEffect.createOneShot(120,
                        android.os.VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } catch (Exception ignored) {}
    }

    private void resetStats() {
        // Same starting values as the field declarations, so the next sample sets min and max
        // afresh.
        minDb = Double.MAX_VALUE;
        maxDb = 0;
        sumDb = 0;
        countDb = 0;
        tvMin.setText("--");
        tvMax.setText("--");
        tvAvg.setText("--");
        tvPeakFreq.setText("--");
        gaugeBar.setProgress(0);
        snapA = null;
        snapB = null;
        updateIsoResult();
        if (tvNoteName != null) tvNoteName.setText("--");
        if (tvNoteHint != null) tvNoteHint.setText("对着麦克风唱歌试试");
        // A running challenge is cancelled first, then its result text is replaced by the starting
        // prompt.
        if (quietRunning) stopQuietChallenge(false);
        if (tvQuietResult != null) {
            tvQuietResult.setText("尽量保持安静，挑战结束后给你打分");
            tvQuietResult.setTextColor(android.graphics.Color.parseColor("#A09D98"));
        }
        Toasty.info(this, "统计已重置", Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Colour bands below 40, 60, 75 and 90 dB plus everything above; the same colour is applied to
     * the reading, status and gauge.
     */
    private int getDbColor(double db) {
        if (db < 40) return android.graphics.Color.parseColor("#8FA888");
        if (db < 60) return android.graphics.Color.parseColor("#8FA8B8");
        if (db < 75) return android.graphics.Color.parseColor("#D4A882");
        if (db < 90) return android.graphics.Color.parseColor("#C9A09A");
        return android.graphics.Color.parseColor("#B88880");
    }

    /**
     * Each band's upper bound is exclusive, so exactly 60.0 dB falls in the office/street band.
     */
    private String getEnvironmentDescription(double db) {
        if (db < 25) return "极安静（专业录音棚）";
        if (db < 40) return "安静（图书馆/卧室）";
        if (db < 50) return "舒适（安静家居）";
        if (db < 60) return "正常交谈";
        if (db < 70) return "办公室/嘈杂街道";
        if (db < 80) return "交通噪音（关窗测试）";
        if (db < 90) return "噪音环境（长期有害）";
        if (db < 100) return "很吵（电钻/鸣笛）";
        return "极度危险（损害听力）";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Capture stops when the activity leaves the foreground, and monitoring does not resume
        // until the user taps start again.
        if (monitoring) stopMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the capture on every destroy, even if monitoring was never started.
        capture.release();
    }
}

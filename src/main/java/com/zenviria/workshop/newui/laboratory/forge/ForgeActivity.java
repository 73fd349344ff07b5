/*
 * Runs a timed focus session: a 1.5 s loading animation and a fading prelude lead to a duration
 * picker, and starting a session runs a CountDownTimer that feeds ForgeCountdownView while
 * ForgeView plays, with each strike giving a hammer sound and a vibration. The flags forgeStarted,
 * forgeFinished, userInitiatedFinish and pendingScrapped link the lifecycle callbacks. Pausing
 * mid-session cancels the timer and defers a "scrapped" dialog to onResume, while reaching zero
 * saves a record and shows a completion dialog. The chosen duration and up to 50 history records
 * live in one SharedPreferences file. Presets of 10 minutes and up, custom durations and the
 * history view need VIP or an ad unlock that lasts only for this activity instance.
 */
package com.zenviria.workshop.newui.laboratory.forge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专注锻造页面 — 真实倒计时 + 游戏化锻造动画。
 *
 * <h3>状态流转</h3>
 * <pre>
 * loading → prelude → durationPicker(选时长) → forgeMain(倒计时+锻造动画)
 * → finished → completionDialog → finish()
 * </pre>
 */
public class ForgeActivity extends AppCompatActivity {

    /**
     * One preferences file holds both the last chosen duration and the JSON history array, so
     * clearing the history removes only its key and keeps the duration.
     */
    private static final String PREFS_NAME = "forge_prefs";
    private static final String KEY_DURATION_MIN = "duration_min";
    private static final String KEY_FORGE_HISTORY = "forge_history";
    /**
     * Used both as the field initial values and as the fallback in loadDuration when nothing has
     * been saved yet.
     */
    private static final int DEFAULT_DURATION_MIN = 3;

    /** 可选时长列表（分钟） */
    private static final int[] DURATION_OPTIONS = {1, 3, 5, 8, 10, 15, 20, 30};
    /** VIP 可选时长起始索引（10 分钟开始需要会员） */
    private static final int VIP_DURATION_START_INDEX = 4;

    // ── 视图引用 ──
    private FrameLayout layoutLoading;
    /**
     * Three loading dots, each given its own staggered bounce in startLoadingAnimation.
     */
    private View dot1, dot2, dot3;
    private FrameLayout layoutPrelude;
    private LinearLayout layoutForgeMain;
    private TextView tvPrelude;
    private ForgeCountdownView forgeCountdown;
    private ForgeView forgeView;
    private android.widget.LinearLayout layoutDurationSelect;
    private TextView btnDuration1, btnDuration3, btnDuration5, btnDuration8;
    private TextView btnDuration10, btnDuration15, btnDuration20, btnDuration30;
    private TextView btnDurationCustom;
    private EditText etCustomMinutes;
    private TextView btnStartForge;

    // ── 状态 ──
    /** 当前选中的时长（分钟） */
    private int selectedDurationMin = DEFAULT_DURATION_MIN;
    /** 锻造目标时长（毫秒） */
    private long forgeDurationMs = DEFAULT_DURATION_MIN * 60 * 1000L;
    /** 剩余锻造时间（毫秒） */
    private long remainingMs = 0;
    /**
     * A new timer is created on each startForging call; onPause and onDestroy cancel it so no tick
     * or onFinish runs after the session is abandoned.
     */
    private CountDownTimer countDownTimer;
    /** 锻造是否完成 */
    private boolean forgeFinished = false;
    /** 用户是否通过返回按钮主动关闭 */
    private boolean userInitiatedFinish = false;
    /** 是否已进入锻造状态（非 loading/prelude，可标记失败） */
    private boolean forgeStarted = false;
    /** 中途退出后待显示的废铁弹窗（等 onResume 时展示） */
    private boolean pendingScrapped = false;
    /** 锻造锤音效 */
    private HammerSoundGenerator hammerSound;
    /** 震动 */
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on matters because turning the screen off pauses the activity, and
        // onPause scraps any session that is still running.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_forge);

        // 适配刘海屏/状态栏
        View root = findViewById(R.id.root_forge);
        // A null check is used because the layout may not provide this id; without it the content
        // could draw under the status bar or cutout.
        if (root != null) root.setFitsSystemWindows(true);

        // 绑定视图
        layoutLoading = findViewById(R.id.layout_loading);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        layoutPrelude = findViewById(R.id.layout_prelude);
        layoutForgeMain = findViewById(R.id.layout_forge_main);
        layoutDurationSelect = findViewById(R.id.layout_duration_select);
        tvPrelude = findViewById(R.id.tv_prelude);
        forgeCountdown = findViewById(R.id.forge_countdown);
        forgeView = findViewById(R.id.forge_view);
        btnDuration1 = findViewById(R.id.btn_duration_1);
        btnDuration3 = findViewById(R.id.btn_duration_3);
        btnDuration5 = findViewById(R.id.btn_duration_5);
        btnDuration8 = findViewById(R.id.btn_duration_8);
        btnDuration10 = findViewById(R.id.btn_duration_10);
        btnDuration15 = findViewById(R.id.btn_duration_15);
        btnDuration20 = findViewById(R.id.btn_duration_20);
        btnDuration30 = findViewById(R.id.btn_duration_30);
        btnDurationCustom = findViewById(R.id.btn_duration_custom);
        etCustomMinutes = findViewById(R.id.et_custom_minutes);
        btnStartForge = findViewById(R.id.btn_start_forge);

        // 读取上次时长
        loadDuration();

        // 返回按钮
        findViewById(R.id.iv_forge_back).setOnClickListener(v -> {
            // Set before finish() so that the onPause that follows does not treat the back press
            // as an abandoned session and scrap it.
            userInitiatedFinish = true;
            finish();
        });

        // 帮助按钮
        View btnHelp = findViewById(R.id.iv_forge_help);
        if (btnHelp != null) {
            btnHelp.setOnClickListener(v -> showHelpDialog());
        }

        // 历史按钮
        View btnHistory = findViewById(R.id.iv_forge_history);
        if (btnHistory != null) {
            btnHistory.setOnClickListener(v -> {
                // The history view is gated behind the same unlock as the long durations; a locked
                // user gets the VIP/ad dialog instead.
                if (!isFeatureUnlocked()) {
                    showVipOrAdDialog();
                    return;
                }
                showHistoryDialog();
            });
        }

        // 初始化震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 初始化锤音
        hammerSound = new HammerSoundGenerator(this);
        // The generator is prepared here, before setupForgeView registers the strike callback that
        // calls playStrike on it.
        hammerSound.init();

        // 设置时长选择按钮
        setupDurationButtons();

        // 开始按钮
        if (btnStartForge != null) {
            // The start button is the only path into beginForging; setupForgeView then attaches
            // the strike feedback and startLoadingAnimation begins the loading → prelude → picker
            // chain.
            btnStartForge.setOnClickListener(v -> beginForging());
        }

        // 设置锤击回调
        setupForgeView();

        // 启动加载动画
        startLoadingAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新时长按钮样式（VIP 状态可能已改变）
        updateDurationButtonStyles();
        // 如果有待显示的废铁弹窗，则显示
        if (pendingScrapped) {
            // The flag is cleared before the dialog is built, so a later onResume, for example
            // after the dialog itself, cannot show a second copy.
            pendingScrapped = false;
            showScrappedDialog();
        }
    }

    @Override
    protected void onPause() {
        // The scrap check needs four conditions: a session has started, it has not finished, the
        // activity is not already closing, and the user did not press back.
        super.onPause();
        // 锻造中途退出 → 标记失败
        if (forgeStarted && !forgeFinished && !isFinishing() && !userInitiatedFinish) {
            // 停止锻造动画并取消倒计时
            forgeView.stopForging();
            // Stopping the animation and cancelling the timer here means the session cannot reach
            // onFinish and save a record after the user has left.
            if (countDownTimer != null) countDownTimer.cancel();
            // 标记 pending，等 onResume 时展示
            showScrappedDialogOnResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs on every destroy, so cancelling a null or finished timer and stopping an
        // idle ForgeView must be harmless; hammerSound is nulled so the strike callback skips it
        // afterwards.
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        forgeView.stopForging();
        if (hammerSound != null) {
            hammerSound.release();
            hammerSound = null;
        }
    }

    // ── 时长持久化 ──

    private void loadDuration() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The stored value can be any minute count saved by saveDuration, including a custom one
        // up to 120, not only a preset.
        selectedDurationMin = sp.getInt(KEY_DURATION_MIN, DEFAULT_DURATION_MIN);
        // Minutes become milliseconds with a long factor, e.g. 5 → 5 × 60 × 1000 = 300000 ms; the
        // trailing L keeps the product in long arithmetic.
        forgeDurationMs = selectedDurationMin * 60 * 1000L;
        updateTimerDisplay(selectedDurationMin * 60);
    }

    private void saveDuration(int minutes) {
        // Updates the in-memory selection and the timer length together, so beginForging and
        // startForging always use the value that was just persisted.
        selectedDurationMin = minutes;
        forgeDurationMs = minutes * 60 * 1000L;
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        sp.edit().putInt(KEY_DURATION_MIN, minutes).apply();
    }

    // ── 时长选择按钮 ──

    private void setupDurationButtons() {
        // The button order must match DURATION_OPTIONS index for index, because index i decides
        // both the minutes and whether the button is past the VIP threshold.
        TextView[] durationBtns = {
                btnDuration1, btnDuration3, btnDuration5, btnDuration8,
                btnDuration10, btnDuration15, btnDuration20, btnDuration30
        };
        int[] minutes = DURATION_OPTIONS;

        for (int i = 0; i < durationBtns.length; i++) {
            if (durationBtns[i] != null) {
                // Per-iteration copies are taken because the lambda needs effectively final values
                // for this button's minutes and index.
                int min = minutes[i];
                int idx = i;
                // Indices 4 to 7 (10, 15, 20 and 30 minutes) are locked unless isFeatureUnlocked;
                // otherwise the choice is saved, restyled and shown on the countdown.
                durationBtns[i].setOnClickListener(v -> {
                    // 10 分钟及以上需要 VIP/广告
                    if (idx >= VIP_DURATION_START_INDEX && !isFeatureUnlocked()) {
                        showVipOrAdDialog();
                        return;
                    }
                    saveDuration(min);
                    updateDurationButtonStyles();
                    updateTimerDisplay(min * 60);
                });
            }
        }

        // 自定义时长按钮 — 应用输入框中的分钟数（1~120）
        if (btnDurationCustom != null) {
            btnDurationCustom.setOnClickListener(v -> {
                if (!isFeatureUnlocked()) {
                    showVipOrAdDialog();
                    return;
                }
                if (etCustomMinutes != null) {
                    // Input is trimmed and parsed; empty text, non-numbers and values outside
                    // 1–120 are ignored without feedback, e.g. "45" becomes 45 minutes while "0"
                    // or "121" leaves the selection unchanged.
                    String input = etCustomMinutes.getText().toString().trim();
                    if (!input.isEmpty()) {
                        try {
                            int customMin = Integer.parseInt(input);
                            if (customMin >= 1 && customMin <= 120) {
                                saveDuration(customMin);
                                updateDurationButtonStyles();
                                updateTimerDisplay(customMin * 60);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            });
        }

        // 初始化样式
        updateDurationButtonStyles();
    }

    /**
     * Rebuilt on every call, including from onResume, so a change in VIP status or an ad unlock
     * takes effect on the next refresh.
     */
    private void updateDurationButtonStyles() {
        TextView[] durationBtns = {
                btnDuration1, btnDuration3, btnDuration5, btnDuration8,
                btnDuration10, btnDuration15, btnDuration20, btnDuration30
        };
        int[] minutes = DURATION_OPTIONS;
        boolean unlocked = isFeatureUnlocked();

        // Tracks whether the selection matched any preset; if not, the selection must be custom,
        // and the custom button is highlighted instead.
        boolean hasPreset = false;
        for (int i = 0; i < durationBtns.length; i++) {
            if (durationBtns[i] != null) {
                boolean isVip = i >= VIP_DURATION_START_INDEX;
                boolean isSelected = (minutes[i] == selectedDurationMin);
                // A locked VIP preset always shows the lock style even when it matches the saved
                // selection, e.g. a saved 10 shows "🔒 10'" for a user who is no longer unlocked.
                if (isVip && !unlocked) {
                    // 锁定样式
                    durationBtns[i].setBackgroundColor(0xFF3E2723);
                    durationBtns[i].setTextColor(0xFF8D6E63);
                    durationBtns[i].setText("🔒 " + minutes[i] + "'");
                    durationBtns[i].setTypeface(null, Typeface.NORMAL);
                } else {
                    durationBtns[i].setBackgroundColor(isSelected ? 0xFFFF6B35 : 0xFF222222);
                    durationBtns[i].setTextColor(isSelected ? 0xFFFFFFFF : 0xFFAAAAAA);
                    durationBtns[i].setText(minutes[i] + "'");
                    durationBtns[i].setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
                }
                // hasPreset is set even for a locked matching button, so in that case the custom
                // button is not highlighted either.
                if (isSelected) hasPreset = true;
            }
        }

        // 自定义按钮样式
        if (btnDurationCustom != null) {
            if (!unlocked) {
                btnDurationCustom.setBackgroundColor(0xFF3E2723);
                btnDurationCustom.setTextColor(0xFF8D6E63);
                btnDurationCustom.setText("🔒 自定义");
                btnDurationCustom.setTypeface(null, Typeface.NORMAL);
            } else if (!hasPreset) {
                btnDurationCustom.setBackgroundColor(0xFFFF6B35);
                btnDurationCustom.setTextColor(0xFFFFFFFF);
                btnDurationCustom.setText("自定义");
                btnDurationCustom.setTypeface(null, Typeface.BOLD);
            } else {
                btnDurationCustom.setBackgroundColor(0xFF333333);
                btnDurationCustom.setTextColor(0xFFAAAAAA);
                btnDurationCustom.setText("自定义");
                btnDurationCustom.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    // ── 加载动画 ──

    private void startLoadingAnimation() {
        // Each dot moves 20 px up and back over 400 ms, repeating without end; the 0, 150 and 300
        // ms start offsets make the three dots bounce in a wave.
        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, -20);
        anim1.setDuration(400);
        anim1.setRepeatCount(Animation.INFINITE);
        anim1.setRepeatMode(Animation.REVERSE);

        TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, -20);
        anim2.setDuration(400);
        anim2.setStartOffset(150);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setRepeatMode(Animation.REVERSE);

        TranslateAnimation anim3 = new TranslateAnimation(0, 0, 0, -20);
        anim3.setDuration(400);
        anim3.setStartOffset(300);
        anim3.setRepeatCount(Animation.INFINITE);
        anim3.setRepeatMode(Animation.REVERSE);

        if (dot1 != null) dot1.startAnimation(anim1);
        if (dot2 != null) dot2.startAnimation(anim2);
        if (dot3 != null) dot3.startAnimation(anim3);

        if (layoutLoading != null) {
            // After 1500 ms the loading layer fades out; posting on the view ties the callback to
            // that view's message queue.
            layoutLoading.postDelayed(this::dismissLoadingAnimation, 1500);
        }
    }

    private void dismissLoadingAnimation() {
        // Without a loading layout there is nothing to fade, so the prelude starts at once and the
        // flow still reaches the picker.
        if (layoutLoading == null) {
            playPrelude();
            return;
        }
        if (dot1 != null) dot1.clearAnimation();
        if (dot2 != null) dot2.clearAnimation();
        if (dot3 != null) dot3.clearAnimation();

        // Stops the infinite dot animations first, then fades the whole layer out over 500 ms.
        layoutLoading.animate()
                .alpha(0f)
                .setDuration(500)
                .withEndAction(() -> {
                    layoutLoading.clearAnimation();
                    // Alpha is restored to 1 after hiding so that the view is fully opaque if it
                    // is ever shown again.
                    layoutLoading.setAlpha(1f);
                    layoutLoading.setVisibility(View.GONE);
                    playPrelude();
                })
                .start();
    }

    // ── 序章 ──

    private void playPrelude() {
        // The prelude text fades in over 800 ms, stays visible, then fades out over 500 ms: about
        // 2.8 s in total before the picker appears.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(800);
        fadeIn.setFillAfter(true);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(500);
        // The offset counts from when fadeOut starts, which is the end of fadeIn, so the text
        // stays fully visible for 1500 ms.
        fadeOut.setStartOffset(1500);
        fadeOut.setFillAfter(true);

        fadeIn.setAnimationListener(new AnimAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Chaining in onAnimationEnd makes the fade-out run only after the fade-in has
                // completed.
                tvPrelude.startAnimation(fadeOut);
            }
        });

        fadeOut.setAnimationListener(new AnimAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the text before showing the picker keeps the two from overlapping;
                // fillAfter would otherwise leave an invisible view in place.
                tvPrelude.setVisibility(View.GONE);
                showDurationPicker();
            }
        });

        tvPrelude.startAnimation(fadeIn);
    }

    // ── 时长选择器 ──

    private void showDurationPicker() {
        // Without the picker layout the flow stops here.
        if (layoutDurationSelect == null) return;
        layoutDurationSelect.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(600);
        // fillAfter keeps the final opaque state after the animation ends.
        fadeIn.setFillAfter(true);
        layoutDurationSelect.startAnimation(fadeIn);
    }

    // ── 开始锻造 ──

    private void beginForging() {
        // Guards against a second tap starting a second CountDownTimer alongside the first.
        if (forgeStarted) return;
        // Rechecked here because the saved duration may be a long one from an earlier visit while
        // the ad unlock starts false in each new instance; DURATION_OPTIONS[4] is 10, so a custom
        // 12 is blocked but a custom 7 passes.
        if (selectedDurationMin >= DURATION_OPTIONS[VIP_DURATION_START_INDEX] && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        // Set before the timer starts so that any pause from now on is seen by onPause as an
        // unfinished session.
        forgeStarted = true;
        if (layoutPrelude != null) layoutPrelude.setVisibility(View.GONE);
        layoutForgeMain.setVisibility(View.VISIBLE);
        if (forgeCountdown != null) forgeCountdown.setVisibility(View.VISIBLE);

        // Resets the countdown to the full length before the first tick, e.g. 3 minutes → 180 s.
        updateTimerDisplay(selectedDurationMin * 60);
        startForging();
    }

    // ── 锻造核心 ──

    /** 设置锤击回调 */
    private void setupForgeView() {
        // Each strike reported by ForgeView plays a hammer sound, if the generator is still alive,
        // and a short vibration.
        forgeView.setOnStrikeListener(() -> {
            if (hammerSound != null) hammerSound.playStrike();
            vibrateShort();
        });
    }

    /** 启动锻造倒计时 */
    private void startForging() {
        forgeView.startForging();
        // remainingMs starts at the full length and is then overwritten on each tick.
        remainingMs = forgeDurationMs;

        // Ticks every 200 ms, so a 3-minute session (180000 ms) updates the display about 900
        // times.
        countDownTimer = new CountDownTimer(forgeDurationMs, 200) {
            @Override
            public void onTick(long millisRemaining) {
                remainingMs = millisRemaining;
                updateTimerFromMs(millisRemaining);
            }

            @Override
            public void onFinish() {
                // forgeFinished is set before the dialog appears, so a pause while the completion
                // dialog is open does not scrap the session.
                remainingMs = 0;
                forgeFinished = true;
                updateTimerFromMs(0);
                forgeView.stopForging();
                showCompletionDialog();
            }
        };
        countDownTimer.start();
    }

    /** 用毫秒设置 ForgeCountdownView */
    private void updateTimerFromMs(long millisRemaining) {
        if (forgeCountdown != null) {
            forgeCountdown.setRemaining(millisRemaining);
        }
    }

    /** 用秒数设置 ForgeCountdownView（初始化显示） */
    private void updateTimerDisplay(int totalSeconds) {
        if (forgeCountdown != null) {
            // Converts seconds to milliseconds in long arithmetic, e.g. 1800 s → 1800000 ms.
            forgeCountdown.setDuration(totalSeconds * 1000L);
        }
    }

    /** 震动反馈 */
    private void vibrateShort() {
        if (vibrator == null) return;
        // A single 30 ms pulse at default strength; the call returns early when no vibrator
        // service was obtained.
        vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    // ── 完成弹窗 ──

    /**
     * onPause 中设置待显示标志，onResume 时才展示弹窗。
     */
    private void showScrappedDialogOnResume() {
        // Showing a dialog during onPause could be lost or fail, so only the flag is set, and
        // onResume acts on it.
        pendingScrapped = true;
    }

    /** 实际展示“锻造失败（废铁）”弹窗（在 onResume 中调用） */
    private void showScrappedDialog() {
        // Not cancelable, so the only way out is the button, which closes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.forge_scrapped_title)
                .setMessage(R.string.forge_scrapped_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.forge_scrapped_ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    private void showCompletionDialog() {
        // 保存专注记录
        saveForgeRecord(selectedDurationMin);

        new AlertDialog.Builder(this)
                .setTitle(R.string.forge_complete_title)
                .setMessage(R.string.forge_complete_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.forge_complete_ok, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    // ── 帮助弹窗 ──

    private void showHelpDialog() {
        // A null parent is passed because an AlertDialog view has no parent at inflate time.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_forge_help, null);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // A transparent window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 顶部关闭按钮
        View btnClose = dialogView.findViewById(R.id.btn_close_forge_help);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        // 底部关闭按钮
        View btnCloseBottom = dialogView.findViewById(R.id.btn_close_forge_help_dialog);
        if (btnCloseBottom != null) {
            btnCloseBottom.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    // ── 专注历史记录 ──

    /**
     * 保存锻造记录到 SharedPreferences。
     * <p>记录格式：[{"duration_min": 25, "timestamp": 1717300000000}, ...]</p>
     */
    private void saveForgeRecord(int minutes) {
        try {
            SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // A missing key starts from an empty array, so the first record creates the history.
            String jsonStr = sp.getString(KEY_FORGE_HISTORY, "[]");
            JSONArray arr = new JSONArray(jsonStr);
            JSONObject record = new JSONObject();
            record.put("duration_min", minutes);
            record.put("timestamp", System.currentTimeMillis());
            arr.put(record);
            // 最多保留 50 条记录
            if (arr.length() > 50) {
                JSONArray trimmed = new JSONArray();
                for (int i = arr.length() - 50; i < arr.length(); i++) {
                    trimmed.put(arr.get(i));
                }
                arr = trimmed;
            }
            // If the stored string cannot be parsed, the JSONException is swallowed and this
            // record is not saved.
            sp.edit().putString(KEY_FORGE_HISTORY, arr.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Unparseable stored text yields an empty array, so callers always get a usable list.
     */
    private JSONArray getForgeHistory() {
        try {
            SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            return new JSONArray(sp.getString(KEY_FORGE_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** 清空锻造记录 */
    private void clearForgeHistory() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Removing the key rather than writing "[]" works because readers fall back to "[]" when
        // the key is absent.
        sp.edit().remove(KEY_FORGE_HISTORY).apply();
    }

    /** 显示历史记录弹窗 */
    private void showHistoryDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_forge_history, null);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Adds 28 dp of inset around the dialog, e.g. 84 px at density 3.
            dialog.getWindow().getDecorView().setPadding(
                    dpToPx(28), dpToPx(28), dpToPx(28), dpToPx(28));
        }

        // 关闭按钮
        View btnClose = dialogView.findViewById(R.id.btn_close_forge_history);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        View btnCloseBottom = dialogView.findViewById(R.id.btn_close_forge_history_dialog);
        if (btnCloseBottom != null) {
            btnCloseBottom.setOnClickListener(v -> dialog.dismiss());
        }

        // 清空按钮
        View btnClear = dialogView.findViewById(R.id.btn_clear_history);
        if (btnClear != null) {
            btnClear.setOnClickListener(v -> {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.forge_history_confirm_clear)
                        .setPositiveButton("确定", (d, w) -> {
                            clearForgeHistory();
                            dialog.dismiss();
                            showHistoryDialog(); // 重新打开空记录
                        })
                        .setNegativeButton("取消", null)
                        .show();
            });
        }

        // 填充数据
        populateHistoryData(dialogView);

        dialog.show();
    }

    /** 填充历史记录数据到弹窗 */
    private void populateHistoryData(View dialogView) {
        // Read fresh each time the dialog opens, so it always reflects the latest saved records.
        JSONArray history = getForgeHistory();

        LinearLayout listLayout = dialogView.findViewById(R.id.layout_history_list);
        View emptyState = dialogView.findViewById(R.id.layout_empty_state);
        View statsLayout = dialogView.findViewById(R.id.layout_stats_summary);
        TextView tvTotalCount = dialogView.findViewById(R.id.tv_total_count);
        TextView tvTotalTime = dialogView.findViewById(R.id.tv_total_time);
        TextView tvLongest = dialogView.findViewById(R.id.tv_longest_session);

        // An empty history hides both the list and the summary and shows only the empty-state
        // view.
        if (history.length() == 0) {
            // 空状态
            if (listLayout != null) listLayout.setVisibility(View.GONE);
            if (emptyState != null) emptyState.setVisibility(View.VISIBLE);
            if (statsLayout != null) statsLayout.setVisibility(View.GONE);
            return;
        }

        // 非空状态
        if (listLayout != null) listLayout.setVisibility(View.VISIBLE);
        if (emptyState != null) emptyState.setVisibility(View.GONE);
        if (statsLayout != null) statsLayout.setVisibility(View.VISIBLE);

        // 统计数据
        int totalCount = history.length();
        int totalMinutes = 0;
        int longestMinutes = 0;

        // Entries that are not JSON objects are skipped; a missing duration counts as 0 toward the
        // total and cannot become the longest.
        for (int i = 0; i < history.length(); i++) {
            try {
                JSONObject record = history.getJSONObject(i);
                int dur = record.optInt("duration_min", 0);
                totalMinutes += dur;
                if (dur > longestMinutes) {
                    longestMinutes = dur;
                }
            } catch (JSONException ignored) {
            }
        }

        if (tvTotalCount != null) tvTotalCount.setText(String.valueOf(totalCount));
        if (tvTotalTime != null) tvTotalTime.setText(formatMinutes(totalMinutes));
        if (tvLongest != null) tvLongest.setText(formatMinutes(longestMinutes));

        // 记录列表（最新的在上面，最多显示 20 条）
        if (listLayout != null) {
            listLayout.removeAllViews();
            // Walks from newest to oldest and shows at most 20 items: with 25 records, i runs from
            // 24 down to 5.
            int showCount = Math.min(history.length(), 20);
            for (int i = history.length() - 1; i >= history.length() - showCount; i--) {
                try {
                    JSONObject record = history.getJSONObject(i);
                    int dur = record.optInt("duration_min", 0);
                    long timestamp = record.optLong("timestamp", 0);

                    View item = getLayoutInflater().inflate(R.layout.item_forge_history, listLayout, false);

                    TextView tvIndex = item.findViewById(R.id.tv_record_index);
                    TextView tvDuration = item.findViewById(R.id.tv_record_duration);
                    TextView tvDate = item.findViewById(R.id.tv_record_date);
                    TextView tvStreak = item.findViewById(R.id.tv_record_streak);

                    // Numbers the rows so the newest is 1: with 25 records, i = 24 gives 1 and i =
                    // 5 gives 20.
                    int displayIndex = history.length() - i; // 从最新到最旧编号
                    if (tvIndex != null) tvIndex.setText(String.valueOf(displayIndex));
                    if (tvDuration != null) tvDuration.setText(formatMinutes(dur));
                    // A missing or zero timestamp leaves the date text as the layout default
                    // rather than showing the 1970 epoch.
                    if (tvDate != null && timestamp > 0) {
                        tvDate.setText(formatTimestamp(timestamp));
                    }
                    if (tvStreak != null) {
                        tvStreak.setText(getStreakEmoji(dur));
                    }

                    listLayout.addView(item);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /** 格式化分钟数为可读文本 */
    private String formatMinutes(int minutes) {
        // Examples: 45 → "45 分钟", 120 → "2 小时", 135 → "2 小时 15 分钟".
        if (minutes < 60) {
            return minutes + " 分钟";
        }
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (mins == 0) {
            return hours + " 小时";
        }
        return hours + " 小时 " + mins + " 分钟";
    }

    /** 格式化时间戳 */
    private String formatTimestamp(long timestamp) {
        // A new formatter is created on each call and uses the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    /** 根据时长返回图标 */
    private String getStreakEmoji(int minutes) {
        // Checked from highest to lowest, so the first match wins, e.g. 20 minutes → ⚡ and 3
        // minutes → 🔨.
        if (minutes >= 30) return "🔥";
        if (minutes >= 15) return "⚡";
        if (minutes >= 10) return "✨";
        if (minutes >= 5) return "💪";
        return "🔨";
    }

    /** dp 转 px */
    private int dpToPx(int dp) {
        // The cast truncates, e.g. 28 dp at density 2.625 gives 73.5, which becomes 73 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // ── VIP/广告限制 ──

    /** 广告是否已解锁 */
    private boolean adUnlocked = false;

    /** 判断功能是否已解锁（VIP 或广告观看） */
    private boolean isFeatureUnlocked() {
        // adUnlocked exists only in this activity instance, so an ad unlock is lost once the
        // activity is recreated or reopened.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // The dialog gets three callbacks: the first opens the reward-ad screen, the second sets
        // the in-instance unlock and restyles the buttons, and the third opens the membership
        // page.
        DialogUtils.showRewardVideoDialog(this,
                "高级功能为会员专属",
                "长时间专注（10分钟以上）、自定义时长、锻造历史为会员专属功能\n观看广告可临时解锁使用",
                v -> {
                    startActivity(new Intent(this, MediationRewardActivity.class));
                },
                () -> {
                    // 广告观看完成，临时解锁
                    adUnlocked = true;
                    // The restyle runs at once so that the lock icons disappear without waiting
                    // for onResume.
                    updateDurationButtonStyles();
                },
                () -> {
                    startActivity(new Intent(this, MembershipBenefitsActivity.class));
                });
    }

    // ── AnimationListener 适配器 ──

    private static abstract class AnimAdapter implements Animation.AnimationListener {
        /**
         * Empty start and repeat callbacks let the anonymous listeners above override only
         * onAnimationEnd.
         */
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
    }
}

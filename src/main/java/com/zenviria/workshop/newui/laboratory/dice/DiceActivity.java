/*
 * Dice-rolling screen: the user picks a die size from a row of chips, then rolls by tapping the
 * die, tapping the roll button or shaking the phone. Each roll picks its result first, plays a
 * shake animation and then a spin while the displayed number flickers, and then shows the result,
 * vibrates and adds a timestamped record. The isAnimating flag blocks new rolls until the spin
 * ends. History is kept newest first, capped at 50, saved to shared preferences as one delimited
 * string after every change and reloaded in onCreate. The accelerometer listener is registered in
 * onResume and removed in onPause.
 */
package com.zenviria.workshop.newui.laboratory.dice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * DiceActivity - 摇色子工具
 *
 * 功能：
 * 1. 选择色子面数（D4/D6/D8/D10/D12/D20/D100）
 * 2. 点击色子或按钮掷色子，带动画和随机转动效果
 * 3. 重力感应：摇动手机触发投掷
 * 4. 历史记录持久化
 */
public class DiceActivity extends BaseActivity {

    // ==================== 色子面数 ====================
    private static final int[] FACE_VALUES = {4, 6, 8, 10, 12, 20, 100};
    /**
     * Parallel to FACE_VALUES: the same index gives a chip's label and its number of faces.
     */
    private static final String[] FACE_LABELS = {"D4", "D6", "D8", "D10", "D12", "D20", "D100"};

    // ==================== 控件 ====================
    private DiceView diceView;
    private TextView tvResult;
    private TextView tvHistory;

    // ==================== 运行时 ====================
    private final Random random = new Random();
    /**
     * Must equal FACE_VALUES[selectedFaceIndex]; both defaults point at D6.
     */
    private int currentFaces = 6;
    /**
     * Set at the start of a roll and cleared only when the spin animation ends; every roll trigger
     * checks it.
     */
    private boolean isAnimating = false;

    // ==================== 面数选择按钮列表 ====================
    private final List<TextView> faceButtons = new ArrayList<>();
    /**
     * Index into FACE_VALUES and faceButtons of the highlighted chip.
     */
    private int selectedFaceIndex = 1; // 默认 D6

    // ==================== 重力感应 ====================
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;

    // ==================== 震动 ====================
    private Vibrator vibrator;

    // ==================== 历史记录 ====================
    private static final int MAX_HISTORY = 50;
    /**
     * Newest record at index 0.
     */
    private final List<String> historyList = new ArrayList<>();
    private static final String PREFS_NAME = "dice_history";
    private static final String KEY_HISTORY = "history_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up right after the layout is set, because the listeners and the
        // chip setup below use them.
        setContentView(R.layout.activity_dice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dice_title));
        toolbar.setNavigationOnClickListener(v -> finish());

        diceView = findViewById(R.id.dice_view);
        tvResult = findViewById(R.id.tv_result);
        tvHistory = findViewById(R.id.tv_history);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        shakeDetector = new ShakeDetector();
        // A shake during an animation is ignored, the same guard the roll button and the die tap
        // use.
        shakeDetector.setOnShakeListener(() -> {
            if (!isAnimating) {
                rollDice();
            }
        });

        setupFaceChips();
        setupButtons();
        // History is loaded before the first refresh, so previous records appear immediately.
        loadHistory();
        refreshHistoryView();
    }

    // ==================== 面数选择栏 ====================

    private void setupFaceChips() {
        LinearLayout chipLayout = findViewById(R.id.layout_face_chips);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels; at a density of 2.0, 16 dp gives 32 px of horizontal padding.
        int hPad = (int) (16 * density);
        int vPad = (int) (8 * density);
        int margin = (int) (5 * density);

        // Chips are added in FACE_VALUES order, so a chip's position in faceButtons equals its
        // face index.
        for (int i = 0; i < FACE_VALUES.length; i++) {
            TextView chip = new TextView(this);
            chip.setText(FACE_LABELS[i]);
            chip.setTextSize(14);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(hPad, vPad, hPad, vPad);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMarginEnd(margin);
            chip.setLayoutParams(params);

            // A final copy of the loop index, so each click lambda captures its own index.
            final int index = i;
            chip.setOnClickListener(v -> selectFace(index));
            chipLayout.addView(chip);
            faceButtons.add(chip);
        }

        updateFaceButtonStyles();
    }

    private void selectFace(int index) {
        selectedFaceIndex = index;
        // Keeps currentFaces, the die view and the highlighted chip in step with the chosen index.
        currentFaces = FACE_VALUES[index];
        diceView.setFaces(currentFaces);
        tvResult.setText(FACE_LABELS[index] + " · 摇一摇或点击掷骰");
        tvResult.setTextColor(0xFF78909C);
        updateFaceButtonStyles();
    }

    private void updateFaceButtonStyles() {
        float density = getResources().getDisplayMetrics().density;
        int cornerRadius = (int) (20 * density);

        for (int i = 0; i < faceButtons.size(); i++) {
            TextView btn = faceButtons.get(i);
            // Every chip gets a fresh background on each call, so only the chip at
            // selectedFaceIndex is drawn highlighted.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(cornerRadius);

            if (i == selectedFaceIndex) {
                bg.setColor(0xFF7C4DFF);
                btn.setTextColor(0xFFFFFFFF);
                btn.setTypeface(null, Typeface.BOLD);
            } else {
                bg.setColor(0xFFF0ECFF);
                btn.setTextColor(0xFF5E35B1);
                btn.setTypeface(null, Typeface.NORMAL);
            }
            btn.setBackground(bg);
        }
    }

    // ==================== 按钮 ====================

    private void setupButtons() {
        findViewById(R.id.btn_roll).setOnClickListener(v -> {
            if (!isAnimating) rollDice();
        });

        diceView.setOnClickListener(v -> {
            if (!isAnimating) rollDice();
        });

        findViewById(R.id.btn_clear_history).setOnClickListener(v -> {
            // Clearing also saves an empty string, which loadHistory later reads as no records.
            historyList.clear();
            saveHistory();
            refreshHistoryView();
            Toasty.success(this, "历史已清空").show();
        });

        findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog());

        // Toggles the history card between visible and gone.
        findViewById(R.id.iv_history).setOnClickListener(v -> {
            View card = findViewById(R.id.card_history);
            if (card.getVisibility() == View.VISIBLE) {
                card.setVisibility(View.GONE);
            } else {
                card.setVisibility(View.VISIBLE);
            }
        });
    }

    // ==================== 掷色子（核心） ====================

    private void rollDice() {
        // Set before anything starts, so taps and shakes during the roughly 1.2 second animation
        // are ignored.
        isAnimating = true;
        // The result is fixed here; for D20, nextInt(20) gives 0 to 19, so the result is 1 to 20.
        final int finalValue = random.nextInt(currentFaces) + 1;

        vibrateRoll();

        // 第一阶段：剧烈抖动 + 缩放
        AnimatorSet shakeAnim = createShakeAnimation();
        // 第二阶段：快速跳动 + 逐渐减速
        AnimatorSet spinAnim = createSpinAnimation(finalValue);

        // Chains the two phases: the spin starts only after the shake finishes.
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinAnim.start();
            }
        });

        spinAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final value again at the end, so the die shows the chosen number
                // whatever the last animation frame displayed.
                diceView.setValue(finalValue);
                tvResult.setText("D" + currentFaces + " → " + finalValue);
                tvResult.setTextColor(0xFF7C4DFF);
                isAnimating = false;
                vibrateResult();
                // The record uses currentFaces as it is when the spin ends.
                addHistory(finalValue);
            }
        });

        tvResult.setText("正在掷骰...");
        tvResult.setTextColor(0xFFFF9800);
        shakeAnim.start();
    }

    /**
     * 第一阶段：快速抖动 + 弹性缩放
     */
    private AnimatorSet createShakeAnimation() {
        // The keyframes are spread evenly over 400 ms, and all four animators last 400 ms, so the
        // set ends after 400 ms.
        ObjectAnimator shakeX = ObjectAnimator.ofFloat(diceView, "translationX",
                0f, -15f, 15f, -12f, 12f, -8f, 8f, -4f, 0f);
        shakeX.setDuration(400);

        ObjectAnimator shakeY = ObjectAnimator.ofFloat(diceView, "translationY",
                0f, 10f, -10f, 8f, -8f, 5f, -5f, 2f, 0f);
        shakeY.setDuration(400);

        // Scales the die up by 10 percent and back to its normal size during the shake.
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(diceView, "scaleX",
                1f, 1.1f, 1f);
        scaleUp.setDuration(400);

        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(diceView, "scaleY",
                1f, 1.1f, 1f);
        scaleUpY.setDuration(400);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(shakeX, shakeY, scaleUp, scaleUpY);
        return set;
    }

    /**
     * 第二阶段：快速连续数字跳动 + 最终停在目标值
     * 使用 rotationX/rotationY 让色子产生"翻滚"视觉
     */
    private AnimatorSet createSpinAnimation(int finalValue) {
        // 第一段：快速转动（跳动多个数字）
        ObjectAnimator spinX = ObjectAnimator.ofFloat(diceView, "rotationX",
                0f, 360f);
        spinX.setDuration(600);
        spinX.setInterpolator(new AccelerateDecelerateInterpolator());

        ObjectAnimator spinY = ObjectAnimator.ofFloat(diceView, "rotationY",
                0f, 360f);
        spinY.setDuration(600);
        spinY.setInterpolator(new AccelerateDecelerateInterpolator());

        // 数字在转动中间不断切换（纯视觉效果）
        spinX.addUpdateListener(animation -> {
            // Before 85 percent of the spin each frame shows a random face; from there on the
            // final value is held, so the die settles on the result before the rotation stops.
            float fraction = animation.getAnimatedFraction();
            if (fraction < 0.85f) {
                int tempValue = random.nextInt(currentFaces) + 1;
                diceView.setValue(tempValue);
            } else {
                diceView.setValue(finalValue);
            }
        });

        // 第二段：回到正面（rotation 归 0）
        ObjectAnimator returnX = ObjectAnimator.ofFloat(diceView, "rotationX", 0f);
        // With a single value, the animator starts from the property's current value when it
        // begins, here the 360 left by the spin, and runs back to 0.
        returnX.setDuration(200);
        returnX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator returnY = ObjectAnimator.ofFloat(diceView, "rotationY", 0f);
        returnY.setDuration(200);
        returnY.setInterpolator(new DecelerateInterpolator());

        AnimatorSet spinSet = new AnimatorSet();
        spinSet.playTogether(spinX, spinY);

        AnimatorSet returnSet = new AnimatorSet();
        returnSet.playTogether(returnX, returnY);

        AnimatorSet fullSet = new AnimatorSet();
        // Spin for 600 ms, then return for 200 ms; together with the 400 ms shake, a roll lasts
        // about 1.2 seconds.
        fullSet.playSequentially(spinSet, returnSet);
        return fullSet;
    }

    // ==================== 震动 ====================

    private void vibrateRoll() {
        // Devices without a vibrator, or with no vibrator service, simply skip the vibration.
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // 翻滚震动效果：短脉冲 + 停顿
        long[] pattern = {0, 30, 50, 30, 50, 30, 50, 20, 40, 20, 40, 15};
        // The timing and amplitude arrays pair up by index and must be the same length (12 each);
        // the even slots are pauses with amplitude 0, about 375 ms in total, and a repeat index of
        // -1 plays the pattern once.
        int[] amplitudes = {0, 80, 0, 100, 0, 120, 0, 80, 0, 60, 0, 40};
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
    }

    private void vibrateResult() {
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // A single 100 ms pulse; an amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE.
        vibrator.vibrate(VibrationEffect.createOneShot(100, -1));
    }

    // ==================== 历史记录 ====================

    private void addHistory(int value) {
        // Produces records such as "14:03:27  D6 → 4".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        String record = time + "  D" + currentFaces + " → " + value;
        historyList.add(0, record);

        // Only one record is added per call, so removing the oldest once keeps the list at
        // MAX_HISTORY.
        if (historyList.size() > MAX_HISTORY) {
            historyList.remove(historyList.size() - 1);
        }

        saveHistory();
        refreshHistoryView();
    }

    private void refreshHistoryView() {
        if (historyList.isEmpty()) {
            tvHistory.setText("暂无记录");
            tvHistory.setTextColor(0xFF78909C);
            return;
        }

        StringBuilder sb = new StringBuilder();
        // At most 20 records are shown even though up to 50 are stored.
        int showCount = Math.min(historyList.size(), 20);
        for (int i = 0; i < showCount; i++) {
            sb.append(historyList.get(i));
            if (i < showCount - 1) {
                sb.append("\n");
            }
        }
        // For example, with 23 stored records, 20 lines are shown followed by "... 及其他 3 条".
        if (historyList.size() > 20) {
            sb.append("\n... 及其他 ").append(historyList.size() - 20).append(" 条");
        }
        tvHistory.setText(sb.toString());
        tvHistory.setTextColor(0xFF546E7A);
    }

    private void saveHistory() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < historyList.size(); i++) {
            // Records are joined with "|||" into a single preference string; loadHistory splits on
            // the same delimiter.
            if (i > 0) sb.append("|||");
            sb.append(historyList.get(i));
        }
        // apply writes to disk asynchronously without blocking the UI thread.
        prefs.edit().putString(KEY_HISTORY, sb.toString()).apply();
    }

    private void loadHistory() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String saved = prefs.getString(KEY_HISTORY, "");
        historyList.clear();
        if (!saved.isEmpty()) {
            // The pipes are escaped because split takes a regular expression, in which a bare |
            // means alternation.
            String[] items = saved.split("\\|\\|\\|");
            for (String item : items) {
                // Empty pieces are skipped, so stray delimiters add no blank records.
                if (!item.isEmpty()) {
                    historyList.add(item);
                }
            }
        }
    }

    // ==================== 说明弹窗 ====================

    private void showHelpDialog() {
        // Inflated with a null parent because the dialog supplies the container.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_dice_help, null);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("知道了", null)
                .create();

        dialog.show();

        // The window is adjusted after show(), so the new width overrides the dialog's default
        // width.
        Window window = dialog.getWindow();
        if (window != null) {
            // 1. 设置背景透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // 2. 强制弹窗宽度为屏幕的 88%
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // On a 1080-pixel-wide screen this gives 950 pixels.
            params.width = (int) (metrics.widthPixels * 0.88);
            window.setAttributes(params);
        }
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onResume() {
        super.onResume();
        // Without an accelerometer no listener is registered, so shaking does nothing while taps
        // still roll.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so shakes are detected only while the screen is
        // in the foreground.
        sensorManager.unregisterListener(shakeDetector);
    }
}

/*
 * Reads the accelerometer, smooths the x and y components with an exponential filter, subtracts a
 * calibration offset and turns each component, divided by standard gravity, into a tilt angle with
 * arcsine. Those angles drive the bubble view, the two angle indicators and the status text. The
 * flags readingLocked, flatnessMode, flatnessResultShown and wasLevel together decide which code
 * path may rewrite the status line. Unit switching, angle records and flatness detection are gated
 * by isUnlocked. The sensor listener is registered in onResume and removed in onPause, so readings
 * arrive only while the screen is in the foreground.
 */
package com.zenviria.workshop.newui.laboratory.spiritlevel;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.laboratory.spiritlevel.view.AngleIndicatorView;
import com.zenviria.workshop.newui.laboratory.spiritlevel.view.BubbleView;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 实验室 - 水平仪
 * 功能：校准 / 锁定 / 灵敏度 / 单位（VIP）/ 角度记录（VIP）/ 平面度检测（VIP）。
 * VIP：观看激励视频后放行所有功能；否则弹出开通会员弹窗，可跳转会员页。
 */
public class SpiritLevelActivity extends AppCompatActivity implements SensorEventListener {

    // ==================== 颜色常量 ====================
    private static final int COLOR_SAGE = Color.parseColor("#6B8A62");
    private static final int COLOR_HAZE = Color.parseColor("#5A7A8C");
    private static final int COLOR_MUTED = Color.parseColor("#A09D98");
    private static final int COLOR_WARM = Color.parseColor("#4A4A4A");
    private static final int COLOR_CHIP_TEXT = Color.parseColor("#5A7A8C");
    /**
     * Only the flatness bands use this colour and the next one, for their two worst levels.
     */
    private static final int COLOR_PERSIMMON = Color.parseColor("#C48A5A");
    private static final int COLOR_ROSE = Color.parseColor("#A86B66");

    // ==================== 传感器 ====================
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Vibrator vibrator;

    // ==================== 核心数据 ====================
    private float offsetX = 0, offsetY = 0;
    private float filteredX = 0, filteredY = 0;
    /**
     * Smoothing weight: each event keeps 85% of the previous filtered value and adds 15% of the
     * new sample. Starting from 0 with a steady 9.8 reading, the value is about 1.47 after one
     * event and passes half the step after five events (0.85^5 ≈ 0.44).
     */
    private static final float ALPHA = 0.85f;
    /**
     * Records whether the last live reading was level, so the vibration and the level text fire
     * only on the transition into level. Unlocking resets it, and so does calibrating while a
     * flatness result is shown.
     */
    private boolean wasLevel = false;
    /**
     * Threshold in degrees that both axes must stay strictly below. The seek bar overwrites it
     * only when its progress changes, so 1.0 holds until then.
     */
    private float levelThreshold = 1.0f;
    /**
     * Held only in this instance's memory; the reward callback in showVipDialog is the only place
     * that sets it to true.
     */
    private boolean adUnlocked = false;
    /**
     * While true, updateUI returns early, but onSensorChanged keeps updating the filtered values
     * and the current angles underneath.
     */
    private boolean readingLocked = false;
    /**
     * Affects formatting only; every stored angle stays in degrees.
     */
    private enum AngleUnit { DEGREE, DMS, RADIAN, PERCENT }
    private AngleUnit currentUnit = AngleUnit.DEGREE;
    private final List<AngleRecord> angleRecords = new ArrayList<>();
    private boolean flatnessMode = false;
    /**
     * While true, updateUI skips its level/tilt branch so the final flatness result stays on
     * screen. Calibrating or changing the lock clears it.
     */
    private boolean flatnessResultShown = false;
    /**
     * Each entry is {angleX, angleY} in degrees at tap time; entry 0 is the reference that every
     * deviation is measured from.
     */
    private final List<float[]> flatnessPoints = new ArrayList<>();
    /**
     * Latest computed angles, read by lock, angle records, flatness taps and unit refreshes.
     */
    private float currentAngleX = 0, currentAngleY = 0;
    private float lockedAngleX = 0, lockedAngleY = 0;
    /**
     * Normalized bubble position captured at lock time, using the same formula as updateUI.
     */
    private float lockedNormX = 0, lockedNormY = 0;

    // ==================== 视图 ====================
    private BubbleView bubbleView;
    private AngleIndicatorView indicatorX, indicatorY;
    private TextView tvAngleX, tvAngleY, tvStatus, tvRecordInfo, tvVipBadge;
    private TextView btnCalibrate, btnLock, btnRecordAngle, btnFlatness;
    private TextView tvSensitivity;
    private TextView chipUnitDegree, chipUnitDms, chipUnitRadian, chipUnitPercent;
    private SeekBar seekSensitivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_spirit_level);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.lab_spirit_level_title);
        }
        // The toolbar's navigation icon simply closes the activity.
        toolbar.setNavigationOnClickListener(v -> finish());
        // 沉浸式：状态栏使用深色图标
        styleToolbar(toolbar);

        findViewById(R.id.iv_spirit_help).setOnClickListener(v -> showHelpDialog());

        // 初始化传感器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer; the check below
        // relies on that.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 绑定视图
        bindViews();

        // 设备不支持
        if (accelerometer == null) {
            Toast.makeText(this, "设备不支持加速度传感器", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setupInteractions();
        updateUnitChips();
        updateVipBadge();
    }

    /** 顶部工具栏沉浸式：与页面背景同色，避免状态栏与顶栏视觉断层。 */
    private void styleToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#FDFBF7"));
        toolbar.setTitleTextColor(Color.parseColor("#4A4A4A"));
        // 返回图标也染成深色
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(Color.parseColor("#4A4A4A"));
        }
        // Activity 级状态栏颜色，确保整条状态栏也是米色
        getWindow().setStatusBarColor(Color.parseColor("#FDFBF7"));
        // 深色文字/图标（亮底）
        getWindow().getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void bindViews() {
        bubbleView = findViewById(R.id.bubbleView);
        indicatorX = findViewById(R.id.indicatorX);
        indicatorY = findViewById(R.id.indicatorY);
        tvAngleX = findViewById(R.id.tvAngleX);
        tvAngleY = findViewById(R.id.tvAngleY);
        tvStatus = findViewById(R.id.tvStatus);
        tvRecordInfo = findViewById(R.id.tvRecordInfo);
        btnCalibrate = findViewById(R.id.btnCalibrate);
        btnLock = findViewById(R.id.btnLock);
        btnRecordAngle = findViewById(R.id.btnRecordAngle);
        btnFlatness = findViewById(R.id.btnFlatness);
        chipUnitDegree = findViewById(R.id.chipUnitDegree);
        chipUnitDms = findViewById(R.id.chipUnitDms);
        chipUnitRadian = findViewById(R.id.chipUnitRadian);
        chipUnitPercent = findViewById(R.id.chipUnitPercent);
        tvSensitivity = findViewById(R.id.tvSensitivity);
        tvVipBadge = findViewById(R.id.tvVipBadge);
        seekSensitivity = findViewById(R.id.seekSensitivity);
    }

    /**
     * The bubble's long-click listener installed here is replaced while flatness mode is on and
     * restored by finishFlatnessDetection.
     */
    private void setupInteractions() {
        // 气泡：长按校准，平面度检测模式下长按结束检测
        bubbleView.setOnLongClickListener(v -> {
            if (flatnessMode) {
                // 平面度检测模式：长按结束检测
                finishFlatnessDetection();
                return true;
            }
            calibrate();
            return true;
        });

        btnCalibrate.setOnClickListener(v -> calibrate());
        btnLock.setOnClickListener(v -> toggleLock());

        // 灵敏度
        seekSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress p to 0.3 + 0.1·p degrees: progress 0 gives ±0.3°, progress 7 gives
                // ±1.0° and progress 20 gives ±2.3°.
                levelThreshold = 0.3f + progress * 0.1f;
                tvSensitivity.setText(String.format(Locale.getDefault(), "±%.1f°", levelThreshold));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // 角度记录（VIP）
        btnRecordAngle.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("角度记录"); return; }
            recordAngle();
        });

        // 单位切换（VIP）
        chipUnitDegree.setOnClickListener(v -> selectUnit(AngleUnit.DEGREE));
        chipUnitDms.setOnClickListener(v -> selectUnit(AngleUnit.DMS));
        chipUnitRadian.setOnClickListener(v -> selectUnit(AngleUnit.RADIAN));
        chipUnitPercent.setOnClickListener(v -> selectUnit(AngleUnit.PERCENT));

        // 平面度检测（VIP）
        btnFlatness.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("平面度检测"); return; }
            toggleFlatnessMode();
        });
    }

    // ==================== 交互 ====================

    /** 校准：当前位置设为零点。 */
    private void calibrate() {
        // Unlocking first lets the display resume live readings measured from the new zero.
        if (readingLocked) setReadingLocked(false);
        // Clearing a shown flatness result lets the next reading set the level status again.
        if (flatnessResultShown) wasLevel = false;
        flatnessResultShown = false;
        // Storing the current filtered values as offsets makes rawX and rawY zero in this pose.
        // For example, filteredX = 0.5 becomes offsetX = 0.5, and a later filtered 0.5 then reads
        // 0°.
        offsetX = filteredX;
        offsetY = filteredY;
        vibrate();
        Toast.makeText(this, "校准完成，已设为零点", Toast.LENGTH_SHORT).show();
    }

    /** 锁定 / 解锁读数。 */
    private void toggleLock() {
        setReadingLocked(!readingLocked);
    }

    private void setReadingLocked(boolean locked) {
        readingLocked = locked;
        // Clearing this flag lets updateUI write the status line again after the lock changes.
        flatnessResultShown = false;
        if (locked) {
            lockedAngleX = currentAngleX;
            lockedAngleY = currentAngleY;
            // Normalized the same way as in updateUI, so the frozen bubble sits where the current
            // filtered values would place it.
            lockedNormX = (filteredX - offsetX) / SensorManager.GRAVITY_EARTH;
            lockedNormY = (filteredY - offsetY) / SensorManager.GRAVITY_EARTH;
            bubbleView.setBubblePosition(lockedNormX, lockedNormY);
            bubbleView.setFrozen(true);
            indicatorX.setAngle(lockedAngleX);
            indicatorY.setAngle(lockedAngleY);
            tvAngleX.setText(formatAngle(lockedAngleX));
            tvAngleY.setText(formatAngle(lockedAngleY));
            btnLock.setText("解锁读数");
            btnLock.setBackgroundResource(R.drawable.btn_spirit_outline_on);
            // The status line is not restored on unlock. Because wasLevel is reset, the next live
            // frame rewrites it through either the level branch or the tilt branch, unless
            // flatness mode is on.
            tvStatus.setText("已锁定");
            tvStatus.setTextColor(COLOR_HAZE);
            vibrate();
        } else {
            bubbleView.setFrozen(false);
            btnLock.setText("锁定读数");
            btnLock.setBackgroundResource(R.drawable.btn_spirit_outline);
            wasLevel = false;
        }
    }

    // ==================== 单位切换（VIP） ====================

    private void selectUnit(AngleUnit unit) {
        // The gate applies even to the already-selected degree chip, so a user without access sees
        // the dialog whenever they tap any chip.
        if (!isUnlocked()) { showVipDialog("单位切换"); return; }
        currentUnit = unit;
        updateUnitChips();
        // Reformats the locked values while the reading is locked, not the live ones.
        refreshAngleTexts();
        // Records are rebuilt in the new unit; their deviation line is always printed in degrees.
        updateRecordDisplay();
    }

    private void updateUnitChips() {
        styleUnitChip(chipUnitDegree, currentUnit == AngleUnit.DEGREE);
        styleUnitChip(chipUnitDms, currentUnit == AngleUnit.DMS);
        styleUnitChip(chipUnitRadian, currentUnit == AngleUnit.RADIAN);
        styleUnitChip(chipUnitPercent, currentUnit == AngleUnit.PERCENT);
    }

    private void styleUnitChip(TextView chip, boolean selected) {
        chip.setBackgroundResource(selected ? R.drawable.bg_spirit_chip_selected : R.drawable.bg_spirit_chip);
        chip.setTextColor(selected ? COLOR_WARM : COLOR_CHIP_TEXT);
    }

    private void refreshAngleTexts() {
        float ax = readingLocked ? lockedAngleX : currentAngleX;
        float ay = readingLocked ? lockedAngleY : currentAngleY;
        tvAngleX.setText(formatAngle(ax));
        tvAngleY.setText(formatAngle(ay));
    }

    // ==================== VIP 权限 ====================

    private void updateVipBadge() {
        // Also called from onResume, so returning to this screen shows the current isUnlocked
        // state.
        if (tvVipBadge == null) return;
        if (isUnlocked()) {
            tvVipBadge.setText("已解锁");
            tvVipBadge.setBackgroundResource(R.drawable.bg_spirit_chip);
            tvVipBadge.setTextColor(COLOR_MUTED);
        } else {
            tvVipBadge.setText("VIP");
            tvVipBadge.setBackgroundResource(R.drawable.bg_spirit_vip_tag);
            tvVipBadge.setTextColor(Color.parseColor("#6B4A46"));
        }
    }

    // ==================== 传感器 ====================

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        // Exponential low-pass filter on the two tilt components; z is not used.
        filteredX = ALPHA * filteredX + (1 - ALPHA) * event.values[0];
        filteredY = ALPHA * filteredY + (1 - ALPHA) * event.values[1];
        float rawX = filteredX - offsetX;
        float rawY = filteredY - offsetY;
        // Divides by standard gravity, so 1.0 means a full g along that axis.
        float nx = rawX / SensorManager.GRAVITY_EARTH;
        float ny = rawY / SensorManager.GRAVITY_EARTH;
        // The ratio is clamped to [-1, 1] because the filtered value minus the offset can exceed
        // g, and asin of anything outside that range is NaN. For example, nx = 0.5 gives 30°, and
        // nx = 0.0175 gives about 1.0°.
        float angleX = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, nx))));
        float angleY = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, ny))));
        currentAngleX = angleX;
        currentAngleY = angleY;
        // The values are captured as locals, so the posted update uses exactly this event's
        // numbers.
        runOnUiThread(() -> updateUI(rawX, rawY, angleX, angleY));
    }

    private void updateUI(float rawX, float rawY, float angleX, float angleY) {
        if (readingLocked) return;

        bubbleView.setBubblePosition(rawX / SensorManager.GRAVITY_EARTH, rawY / SensorManager.GRAVITY_EARTH);
        indicatorX.setAngle(angleX);
        indicatorY.setAngle(angleY);
        tvAngleX.setText(formatAngle(angleX));
        tvAngleY.setText(formatAngle(angleY));

        // Both axes must be strictly inside the threshold: with ±1.0°, readings of 0.9° and -0.9°
        // count as level, but 1.0° does not.
        boolean isLevel = Math.abs(angleX) < levelThreshold && Math.abs(angleY) < levelThreshold;
        bubbleView.setLevel(isLevel);

        // Status priority: live flatness feedback first, then a kept flatness result, then the
        // level and tilt messages.
        if (flatnessMode) {
            updateFlatnessStatus(angleX, angleY);
        } else if (flatnessResultShown) {
            // The flatness result stays on screen until the next calibration or lock change.
        } else if (isLevel && !wasLevel) {
            vibrate();
            tvStatus.setText("水平 ✓");
            tvStatus.setTextColor(COLOR_SAGE);
            wasLevel = true;
        } else if (!isLevel) {
            // Combined tilt magnitude: 3° and 4° give 5°, which misses the first band (< 5) and
            // lands in the second (< 15).
            float tilt = (float) Math.sqrt(angleX * angleX + angleY * angleY);
            if (tilt < 5) { tvStatus.setText("接近水平"); tvStatus.setTextColor(COLOR_HAZE); }
            else if (tilt < 15) { tvStatus.setText("轻微倾斜"); tvStatus.setTextColor(COLOR_MUTED); }
            else { tvStatus.setText("明显倾斜"); tvStatus.setTextColor(COLOR_WARM); }
            wasLevel = false;
        }
    }

    // ==================== 帮助弹窗 ====================

    private void showHelpDialog() {
        android.app.Dialog dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spirit_level_help);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is 88% of the screen width, for example 950 px on a 1080 px screen after the
        // int cast.
        dialog.getWindow().setLayout(
                (int) (getResources().getDisplayMetrics().widthPixels * 0.88),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btn_close_spirit_help).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_close_spirit_help_dialog).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // ==================== VIP 激励视频 ====================

    /** 是否已解锁（VIP 或观看激励视频后放行）。 */
    private boolean isUnlocked() {
        // True for a member according to UserManager, or after a reward callback in this instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipDialog(String featureName) {
        // Three callbacks: the first opens the reward-video activity, the second grants adUnlocked
        // and refreshes the badge, and the third opens the membership page.
        DialogUtils.showRewardVideoDialog(this,
                "解锁「" + featureName + "」",
                "开通会员即可使用水平仪全部高级功能\n角度记录、单位切换、平面度检测等",
                v -> {
                    // 打开激励视频页
                    Intent intent = new Intent(SpiritLevelActivity.this, MediationRewardActivity.class);
                    startActivity(intent);
                },
                () -> {
                    adUnlocked = true;
                    updateVipBadge();
                    Toast.makeText(SpiritLevelActivity.this, "已临时解锁全部功能", Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(SpiritLevelActivity.this, MembershipBenefitsActivity.class)));
    }

    // ==================== 角度记录（VIP） ====================

    private static class AngleRecord {
        final float angleX;
        final float angleY;
        final long timestamp;

        AngleRecord(float angleX, float angleY, long timestamp) {
            this.angleX = angleX;
            this.angleY = angleY;
            this.timestamp = timestamp;
        }
    }

    private void recordAngle() {
        // Records the live angles even while the reading is locked, not the frozen locked values.
        angleRecords.add(new AngleRecord(currentAngleX, currentAngleY, System.currentTimeMillis()));
        updateRecordDisplay();
        vibrate();
        Toast.makeText(this, "已记录第 " + angleRecords.size() + " 个角度", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the whole text from the list on every call; the GONE branch covers the empty list.
     */
    private void updateRecordDisplay() {
        if (angleRecords.isEmpty()) {
            tvRecordInfo.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder("已记录 ");
        // The formatter is local and rebuilt on each call, so no formatter instance is shared.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sb.append(angleRecords.size()).append(" 个角度:\n");
        for (int i = 0; i < angleRecords.size(); i++) {
            AngleRecord r = angleRecords.get(i);
            sb.append(String.format(Locale.getDefault(), "%d. X:%s  Y:%s  (%s)",
                    i + 1, formatAngle(r.angleX), formatAngle(r.angleY), sdf.format(new Date(r.timestamp))));
            if (i < angleRecords.size() - 1) sb.append("\n");
        }
        // The maximum deviation compares consecutive records only. For X readings of 1.0, 3.0 and
        // 2.5, the differences are 2.0 and 0.5, so it prints 2.00°.
        if (angleRecords.size() >= 2) {
            float maxDiffX = 0, maxDiffY = 0;
            for (int i = 1; i < angleRecords.size(); i++) {
                float dx = Math.abs(angleRecords.get(i).angleX - angleRecords.get(i - 1).angleX);
                float dy = Math.abs(angleRecords.get(i).angleY - angleRecords.get(i - 1).angleY);
                if (dx > maxDiffX) maxDiffX = dx;
                if (dy > maxDiffY) maxDiffY = dy;
            }
            sb.append(String.format(Locale.getDefault(), "\n\n最大偏差: X %.2f°  Y %.2f°", maxDiffX, maxDiffY));
        }
        tvRecordInfo.setText(sb.toString());
        tvRecordInfo.setVisibility(View.VISIBLE);

        // The listener is set again on every rebuild; a long press empties the list and hides the
        // text.
        tvRecordInfo.setOnLongClickListener(v -> {
            angleRecords.clear();
            tvRecordInfo.setVisibility(View.GONE);
            Toast.makeText(this, "记录已清空", Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    private String formatAngle(float angle) {
        switch (currentUnit) {
            case DMS: return degreesToDMS(angle);
            case RADIAN: return String.format(Locale.getDefault(), "%.4f rad", Math.toRadians(angle));
            // Grade in percent is tan(angle)·100: 45° gives 100.0% and 1° gives 1.7%, and the
            // value grows without bound near 90°.
            case PERCENT: return String.format(Locale.getDefault(), "%.1f%%", (float) Math.tan(Math.toRadians(angle)) * 100);
            case DEGREE:
            // The forced sign shows a positive 1° as "+1.0°"; radians show 1° as 0.0175 rad.
            default: return String.format(Locale.getDefault(), "%+.1f°", angle);
        }
    }

    private String degreesToDMS(float degrees) {
        // The cast truncates toward zero, so d keeps the sign, and the minutes and seconds come
        // from the absolute fraction. For example, -1.25 gives d = -1 and 15 minutes, so it prints
        // -1°15'00.0".
        int d = (int) degrees;
        float minFull = Math.abs(degrees - d) * 60;
        int m = (int) minFull;
        float s = (minFull - m) * 60;
        // 整度为 0 时负号需单独保留
        String sign = (degrees < 0 && d == 0) ? "-" : "";
        // When d is 0, the sign comes only from the sign string, so -0.5 prints -0°30'00.0". The
        // %04.1f format pads seconds, so 5.0 prints as 05.0.
        return String.format(Locale.getDefault(), "%s%d°%d'%04.1f\"", sign, d, m, s);
    }

    // ==================== 平面度检测（VIP） ====================

    private void toggleFlatnessMode() {
        // Entering the mode unlocks the reading, empties the points and swaps in tap and
        // long-press listeners on the bubble. Leaving it delegates to finishFlatnessDetection.
        flatnessMode = !flatnessMode;
        if (flatnessMode) {
            if (readingLocked) setReadingLocked(false);
            flatnessPoints.clear();
            btnFlatness.setText("结束平面度检测");
            btnFlatness.setBackgroundResource(R.drawable.bg_spirit_chip_selected);
            btnFlatness.setTextColor(COLOR_WARM);
            Toast.makeText(this, "平面度模式：点击画面记点，长按结束", Toast.LENGTH_LONG).show();
            // 改为气泡 touch 监听记点
            bubbleView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    flatnessPoints.add(new float[]{currentAngleX, currentAngleY});
                    vibrate();
                    updateFlatnessStatus(currentAngleX, currentAngleY);
                    // Returning false leaves the event to the view's own handling, so long-press
                    // detection still runs. A long press to finish therefore also records a point
                    // at its touch-down.
                    return false;
                }
                return false;
            });
            bubbleView.setOnLongClickListener(v -> { finishFlatnessDetection(); return true; });
            // The list is empty at this point, so this shows the first-point prompt at once.
            updateFlatnessStatus(currentAngleX, currentAngleY);
        } else {
            finishFlatnessDetection();
        }
    }

    /**
     * Called on every live frame in flatness mode and on each tap. The deviation is the
     * straight-line distance in degree space from the first point. For example, first (0.2, 0.1)
     * and current (1.4, 1.7) give 2.00°, which falls in the third band because it is not below
     * 2.0.
     */
    private void updateFlatnessStatus(float angleX, float angleY) {
        if (flatnessPoints.isEmpty()) {
            tvStatus.setText("平面度: 点气泡盘记第 1 点");
            tvStatus.setTextColor(COLOR_HAZE);
            return;
        }
        float[] first = flatnessPoints.get(0);
        float dx = angleX - first[0];
        float dy = angleY - first[1];
        float deviation = (float) Math.sqrt(dx * dx + dy * dy);
        int color;
        String level;
        if (deviation < 0.5f) { color = COLOR_SAGE; level = "非常平整"; }
        else if (deviation < 2.0f) { color = COLOR_HAZE; level = "基本平整"; }
        else if (deviation < 5.0f) { color = COLOR_PERSIMMON; level = "轻微不平"; }
        else { color = COLOR_ROSE; level = "明显不平"; }
        tvStatus.setText(String.format(Locale.getDefault(),
                "平面度: %d 点 · 偏差 %.2f° · %s", flatnessPoints.size(), deviation, level));
        tvStatus.setTextColor(color);
    }

    private void finishFlatnessDetection() {
        flatnessMode = false;
        // Setting this flag keeps the result on screen, because updateUI then skips its level/tilt
        // messages until the next calibration or lock change.
        flatnessResultShown = true;
        btnFlatness.setText("开启平面度检测");
        btnFlatness.setBackgroundResource(R.drawable.bg_spirit_chip);
        btnFlatness.setTextColor(COLOR_CHIP_TEXT);
        bubbleView.setOnTouchListener(null);
        // 恢复长按校准
        bubbleView.setOnLongClickListener(v -> {
            calibrate();
            return true;
        });

        // With fewer than two points, the list is left as is; it is cleared the next time the mode
        // is turned on.
        if (flatnessPoints.size() < 2) {
            tvStatus.setText("平面度结束（至少 2 点）");
            tvStatus.setTextColor(COLOR_MUTED);
            return;
        }
        float[] first = flatnessPoints.get(0);
        float maxDeviation = 0;
        // Measures each point's distance from the first point only, not between every pair, and
        // keeps the largest. It uses the same bands as the live status.
        for (float[] p : flatnessPoints) {
            float dx = p[0] - first[0];
            float dy = p[1] - first[1];
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist > maxDeviation) maxDeviation = dist;
        }
        String level;
        int color;
        if (maxDeviation < 0.5f) { level = "非常平整"; color = COLOR_SAGE; }
        else if (maxDeviation < 2.0f) { level = "基本平整"; color = COLOR_HAZE; }
        else if (maxDeviation < 5.0f) { level = "轻微不平"; color = COLOR_PERSIMMON; }
        else { level = "明显不平"; color = COLOR_ROSE; }
        tvStatus.setText(String.format(Locale.getDefault(),
                "检测结果: %d 点 · 最大偏差 %.2f° · %s", flatnessPoints.size(), maxDeviation, level));
        tvStatus.setTextColor(color);
        flatnessPoints.clear();
    }

    private void vibrate() {
        if (vibrator != null && vibrator.hasVibrator()) {
            // Waveform of no delay, 60 ms on, 80 ms off and 60 ms on; the repeat index -1 plays it
            // once.
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 60, 80, 60}, -1));
        }
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onResume() {
        super.onResume();
        updateVipBadge();
        if (accelerometer != null) {
            // This guard matches the onCreate check; SENSOR_DELAY_GAME sets the event rate that
            // feeds the filter.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor events while paused, so the filtered values hold their last state until
        // onResume registers the listener again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}

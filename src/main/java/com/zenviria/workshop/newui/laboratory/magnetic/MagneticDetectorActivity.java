/*
 * Reads the magnetometer, smooths each axis with a low-pass filter and shows the field in
 * microtesla in several ways: per-axis labels, a total, a running peak, a coloured status line and
 * a radar view. It also vibrates when the total goes above 100. Sensor listeners are registered in
 * onResume and removed in onPause, so all display work runs inside onSensorChanged, once for each
 * magnetic event. The graph, gauge and peak reset are gated by isFeatureUnlocked, which combines
 * the user's VIP flag with adUnlocked. The reward-ad dialog sets adUnlocked, and applyVipLimits
 * turns the unlock state into overlay visibility and reset-button behaviour.
 */
package com.zenviria.workshop.newui.laboratory.magnetic;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.magnetic.view.MagneticGaugeView;
import com.zenviria.workshop.newui.laboratory.magnetic.view.MagneticGraphView;
import com.zenviria.workshop.newui.laboratory.magnetic.view.RadarView;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

/**
 * 磁场计实验
 *
 * <p>功能：
 * <ul>
 *   <li>三轴磁场强度实时显示（X/Y/Z 独立轴 + 总场强 μT）</li>
 *   <li>三轴波形曲线</li>
 *   <li>强度仪表 + 雷达视图</li>
 *   <li>强磁场振动报警（>100 μT，1 秒冷却）</li>
 *   <li>峰值记录（高级功能）</li>
 *   <li>高级功能 VIP/广告解锁门禁</li>
 * </ul>
 */
public class MagneticDetectorActivity extends BaseTooBarUIActivity implements SensorEventListener {

    // ── 传感器 ──────────────────────────────────────────────────────────────
    private SensorManager sensorManager;
    /**
     * Null on devices without a magnetometer; checkSensorAvailability then shows a blocking
     * dialog, and onResume skips registration.
     */
    private Sensor        magneticSensor;    // Sensor.TYPE_MAGNETIC_FIELD 用于测量环境磁场
    /**
     * Null when absent, in which case registration is skipped; its events only update the gravity
     * array.
     */
    private Sensor        accelerometerSensor; // Sensor.TYPE_ACCELEROMETER

    /** 低通滤波后的 TYPE_ACCELEROMETER 数据 */
    private final float[] gravity = new float[3];

    /** 低通滤波后的 TYPE_MAGNETIC_FIELD 原始值（μT）*/
    private final float[] geomagnetic = new float[3];

    /** 记录到的峰值（μT）*/
    private float peakValue = 0f;

    /** 上次振动时间戳，用于冷却限制 */
    private long lastVibrateTime = 0L;

    // ── 视图 ────────────────────────────────────────────────────────────────
    private MagneticGraphView  graphView;
    private MagneticGaugeView  gaugeView;
    private RadarView       radarView;

    /**
     * Its colour follows the same bands as the status label's colour, set in updateUI.
     */
    private TextView        tvTotal;    // 总场强大数字（μT）
    private TextView        tvX, tvY, tvZ;
    private TextView        tvPeak;     // 峰值显示
    private TextView        tvStatus;   // 状态标签（正常 / 异常）

    /**
     * Covers the gauge while features are locked; tapping it opens the unlock dialog. Both overlay
     * lookups are null-checked, so the screen still works if the layout lacks them.
     */
    private View            vipOverlayGauge;
    private View            vipOverlayGraph;

    private Vibrator vibrator;
    private Toolbar toolbar;
    /**
     * Only the ad-completion callback sets this, and nothing here clears it, so the unlock lasts
     * for this activity instance.
     */
    private boolean         adUnlocked = false;

    // ── 常量 ────────────────────────────────────────────────────────────────
    /** 正常地磁波动范围下界（μT）*/
    private static final float EARTH_MIN = 25f;
    /** 正常地磁波动范围上界（μT）*/
    private static final float EARTH_MAX = 65f;
    /** 触发黄色警告阈值（μT）*/
    private static final float WARNING_THRESHOLD = 70f;
    /** 触发红色报警阈值（μT）*/
    private static final float ALERT_THRESHOLD   = 100f;

    // ── Activity 生命周期 ───────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magnetic_detector);
        needToolbar(getString(R.string.magnetic_field_detector));
        toolbar = findViewById(R.id.toolbar);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Views must be bound before checkSensorAvailability runs, because that method writes to
        // tvStatus.
        initViews();
        checkSensorAvailability();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu into the toolbar widget rather than into the supplied Menu.
        toolbar.inflateMenu(R.menu.menu_activity);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens the help page instead of a settings screen.
        if (id == R.id.action_settings) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复时重新应用门禁状态
        applyVipLimits();
        // Both sensors report to this same listener at the UI rate; onSensorChanged tells them
        // apart by sensor type.
        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (accelerometerSensor != null) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering without a sensor argument detaches the listener from both sensors, so
        // updates and vibration stop while paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    // ── 初始化 ──────────────────────────────────────────────────────────────

    private void initViews() {
        radarView       = findViewById(R.id.radarView);
        graphView       = findViewById(R.id.graphView);
        gaugeView       = findViewById(R.id.gaugeView);
        tvTotal         = findViewById(R.id.tvTotal);
        tvX             = findViewById(R.id.tvX);
        tvY             = findViewById(R.id.tvY);
        tvZ             = findViewById(R.id.tvZ);
        tvPeak          = findViewById(R.id.tvPeak);
        tvStatus        = findViewById(R.id.tvStatus);
        vipOverlayGauge = findViewById(R.id.vip_overlay_gauge);
        vipOverlayGraph = findViewById(R.id.vip_overlay_graph);

        // 遮罩点击触发 VIP/广告弹窗
        if (vipOverlayGauge != null) {
            // A tap on either overlay offers the unlock choices instead of the hidden feature.
            vipOverlayGauge.setOnClickListener(v -> showVipOrAdDialog());
        }
        if (vipOverlayGraph != null) {
            vipOverlayGraph.setOnClickListener(v -> showVipOrAdDialog());
        }
    }

    private void checkSensorAvailability() {
        // With no magnetometer, the activity can only be left. Otherwise the status shows a green
        // ready message until the first reading replaces it.
        if (magneticSensor == null) {
            showNoSensorDialog();
        } else {
            if (tvStatus != null) {
                tvStatus.setText("磁力计已就绪");
                tvStatus.setTextColor(Color.parseColor("#43A047"));
            }
        }
    }

    // ── 帮助弹窗 ─────────────────────────────────────────────────────────────

    private void showHelpDialog() {
        BaseDialog dialog = new BaseDialog(this)
                .setCustomerContent(R.layout.toolbar_html_layout);

        // Shows a help page bundled in the app assets inside the dialog's WebView.
        WebView webView = (WebView) dialog.findViewById(R.id.about_item_html_webview);
        webView.loadUrl("file:///android_asset/magnetic_detector_help.html");

        dialog.findViewById(R.id.mIvCloseDialog).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_sure).setOnClickListener(v -> dialog.dismiss());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showNoSensorDialog() {
        // Not cancelable, so the only way out is the button, which finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("传感器不可用")
                .setMessage("您的设备不支持磁力计传感器（TYPE_MAGNETIC_FIELD），无法使用磁场探测功能。")
                .setPositiveButton("返回", (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    // ── 传感器回调 ────────────────────────────────────────────────────────────

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) return;

        // Accelerometer and magnetometer events arrive here interleaved, so each branch updates
        // only its own array.
        int sensorType = event.sensor.getType();

        // 步骤1：记录加速度计数据（低通滤波）
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Exponential smoothing in which each new sample contributes 20%. Starting from zero
            // under a steady 9.8, the value goes 1.96, then 3.53, and approaches 9.8 over later
            // samples.
            final float alpha = 0.80f;
            gravity[0] = alpha * gravity[0] + 0.20f * event.values[0];
            gravity[1] = alpha * gravity[1] + 0.20f * event.values[1];
            gravity[2] = alpha * gravity[2] + 0.20f * event.values[2];
        }

        // 步骤2：记录磁力计数据（环境原始磁场，μT，轻度低通抑制高频噪声）
        if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
            // Each new sample weighs 30%, so the filter settles faster than the accelerometer's.
            // Starting from zero with a steady 40, the axis reads 12, 20.4, 26.28 and so on. The
            // first few totals therefore start low and climb.
            final float alpha = 0.70f;   // 磁力计用较低平滑系数，保留实时响应
            geomagnetic[0] = alpha * geomagnetic[0] + 0.30f * event.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + 0.30f * event.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + 0.30f * event.values[2];

            // Vector magnitude of the smoothed axes. For example, x=30, y=0, z=40 gives 50, which
            // is shown as a normal geomagnetic environment in green.
            float rawTotal = (float) Math.sqrt(
                    geomagnetic[0] * geomagnetic[0] +
                    geomagnetic[1] * geomagnetic[1] +
                    geomagnetic[2] * geomagnetic[2]
            );

            // 峰值记录
            if (rawTotal > peakValue) peakValue = rawTotal;

            // 更新 UI
            updateUI(geomagnetic[0], geomagnetic[1], geomagnetic[2], rawTotal);

            // The radar receives only the X and Y components plus the total; Z is not passed.
            if (radarView != null) {
                radarView.setMagneticVector(geomagnetic[0], geomagnetic[1], rawTotal);
            }

            // 图表更新【高级功能：VIP 或 广告解锁后才采数绘图】
            if (isFeatureUnlocked()) {
                // While locked, the graph receives no points and the gauge keeps its last value.
                // The peak, labels, radar and alarm still update on every event.
                if (graphView != null) {
                    graphView.addDataPoint(geomagnetic[0], geomagnetic[1], geomagnetic[2]);
                }
                // 仪表盘
                if (gaugeView != null) {
                    gaugeView.setValue(rawTotal);
                }
            }
            // 磁场异常警报
            checkAlert(rawTotal);
        }
    }

    // ── UI 更新 ───────────────────────────────────────────────────────────────

    /**
     * 更新所有数值标签，包括颜色分级
     */
    private void updateUI(float x, float y, float z, float total) {
        // The plus flag forces a sign, so 12.34 appears as "X: +12.3 μT".
        if (tvX != null)     tvX.setText(String.format("X: %+.1f μT", x));
        if (tvY != null)     tvY.setText(String.format("Y: %+.1f μT", y));
        if (tvZ != null)     tvZ.setText(String.format("Z: %+.1f μT", z));
        if (tvTotal != null) tvTotal.setText(String.format("%.1f μT", total));
        // peakValue is raised before updateUI is called, so this label already includes the
        // current sample.
        if (tvPeak != null)  tvPeak.setText(String.format("峰值: %.1f μT", peakValue));

        int color;
        // Both colour bands use strict comparisons: exactly 100 is yellow, and exactly 70 is still
        // green.
        if (total > ALERT_THRESHOLD) {
            color = Color.parseColor("#E53935");   // 红色 > 100
        } else if (total > WARNING_THRESHOLD) {
            color = Color.parseColor("#FFB300");   // 黄色 70-100
        } else {
            color = Color.parseColor("#43A047");   // 绿色 0-70（正常）
        }

        String label;
        // The label bands use inclusive upper bounds and a separate 65 cut-off. A total of 68
        // therefore gets the slight-interference label while its colour stays green, because the
        // colour only changes above 70.
        if (total < EARTH_MIN) {
            label = "磁场偏弱";
        } else if (total <= EARTH_MAX) {
            label = "正常地磁环境";
        } else if (total <= WARNING_THRESHOLD) {
            label = "检测到轻微磁场干扰";
        } else if (total <= ALERT_THRESHOLD) {
            label = "⚠ 较强磁场来源附近";
        } else {
            label = "⚠⚠ 强磁场警报！";
        }

        if (tvTotal != null)  tvTotal.setTextColor(color);
        if (tvStatus != null) {
            tvStatus.setText(label);
            tvStatus.setTextColor(color);
        }
    }

    // ── 强磁场报警 ────────────────────────────────────────────────────────────

    /**
     * 检查是否触发振动报警（强度 > 100 μT，1 秒冷却）
     */
    private void checkAlert(float total) {
        // Only totals above 100 can vibrate. Because lastVibrateTime starts at 0, the first strong
        // reading vibrates at once; a steady strong field then pulses at most once per second.
        if (total > ALERT_THRESHOLD) {
            long now = System.currentTimeMillis();
            // 冷却：两次振动间隔不少于 1 秒
            if (now - lastVibrateTime > 1000) {
                lastVibrateTime = now;
                performVibration();
            }
        }
    }

    /**
     * 执行一次双打脉冲振动
     */
    private void performVibration() {
        // Vibration is skipped silently when no vibrator service was obtained.
        if (vibrator == null) return;
        // 脉冲模式：[0ms, 80ms振, 60ms停, 80ms振]
        long[] pattern = new long[]{0, 80, 60, 80};
        // In a waveform, the first entry is the initial delay and the following entries alternate
        // on and off. A repeat index of -1 plays the pattern once.
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
    }

    // ── 高级功能：重置峰值 ───────────────────────────────────────────────────

    public void onResetPeak(View v) {
        // The gate is checked again here, so a stale listener can never reset the peak while
        // locked.
        if (!isFeatureUnlocked()) { showVipOrAdDialog(); return; }
        // After a reset, the next magnetic event sets the peak to that event's total.
        peakValue = 0f;
        if (tvPeak != null) tvPeak.setText("峰值: 0.0 μT");
    }

    // ── VIP / 广告解锁门禁 ───────────────────────────────────────────────────

    private boolean isFeatureUnlocked() {
        // Either source unlocks everything; there is no per-feature unlock.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {

        // The dialog receives three callbacks: one starts the reward video screen, one marks the
        // ad unlock and refreshes the gate, and one opens the membership benefits screen.
        DialogUtils.showRewardVideoDialog(
                this,
                "高级功能为会员专属",
                "强度仪表盘、三轴波形图、峰值记录为会员专属功能\n观看广告可临时解锁使用",
                // 打开激励视频页面
                v -> {
                    Intent intent = new Intent(this, MediationRewardActivity.class);
                    startActivity(intent);
                }
                ,
                // 广告完成后的回调：临时解锁
                () -> {
                    // The flag must be set before applyVipLimits, which reads it to hide the
                    // overlays and rebind the reset button.
                    adUnlocked = true;
                    applyVipLimits(); // 刷新 UI
                } ,() -> {
                    startActivity(new Intent(MagneticDetectorActivity.this, MembershipBenefitsActivity.class));
                });
    }

    /** 根据 VIP 状态显示或隐藏高级功能遮罩 */
    private void applyVipLimits() {
        // Runs on every resume and after an ad unlock, so VIP status gained elsewhere takes effect
        // when the screen returns.
        boolean unlocked = isFeatureUnlocked();
        int overlayVis = unlocked ? View.GONE : View.VISIBLE;
        if (vipOverlayGauge != null) vipOverlayGauge.setVisibility(overlayVis);
        if (vipOverlayGraph != null) vipOverlayGraph.setVisibility(overlayVis);

        // 更新重置按钮文字
        TextView btnReset = findViewById(R.id.btnReset);
        // Each call replaces the button's previous listener, so the label and click action always
        // reflect the current unlock state.
        if (btnReset != null) {
            if (unlocked) {
                btnReset.setText("重置峰值");
                btnReset.setOnClickListener(v -> onResetPeak(v));
            } else {
                btnReset.setText("🔒 重置峰值");
                btnReset.setOnClickListener(v -> showVipOrAdDialog());
            }
        }


    }

    // ── 未使用回调 ───────────────────────────────────────────────────────────

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 当前实验不需要处理精度变化
    }
}

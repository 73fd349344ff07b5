/*
 * Shows the device's sensors as one scrolling list, split into four fixed groups with a header row
 * each, followed by any sensors whose type no group names, and streams their live readings into
 * the rows. onCreate queries the SensorManager to build flatItems, registers the activity as
 * listener for every listed sensor, and hands flatItems to an adapter that tells header rows from
 * sensor rows by their element type. Sensor events only store a copy of the values in
 * latestValues, keyed by sensor type; a main-thread runnable rebinds every row every 500 ms and
 * refreshes the detail dialog if one is open. onResume starts that loop and onPause stops it and
 * unregisters the listener. Users who are not VIP, and have not unlocked by ad in this activity
 * instance, may open details only for the first FREE_PER_GROUP sensors under each header; tapping
 * a later row opens the unlock dialog instead.
 */
package com.zenviria.workshop.newui.laboratory.sensor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 传感器监察室
 * 布局：Toolbar + 颜色分组列表
 */
public class SensorMonitorActivity extends BaseToolBarActivity implements SensorEventListener {

    // ── 常量 ─────────────────────────────────────────────────────────

    /** VIP 用户不受限制；非 VIP 用户每组可免费查看详情的传感器数量 */
    private static final int FREE_PER_GROUP = 2;

    /** 分组定义：每组包含的传感器类型 */
    private static final int[][] GROUP_TYPES = {
            // 运动 & 方向
            {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION,
             Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR,
             Sensor.TYPE_SIGNIFICANT_MOTION, Sensor.TYPE_STEP_COUNTER,
             Sensor.TYPE_STEP_DETECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR},
            // 位置 & 磁场
            {Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
             Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, Sensor.TYPE_PROXIMITY},
            // 环境
            {Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PRESSURE, Sensor.TYPE_RELATIVE_HUMIDITY,
             Sensor.TYPE_LIGHT},
            // 其他（心率、姿态、特殊触发等）
            {Sensor.TYPE_HEART_RATE, Sensor.TYPE_POSE_6DOF,
             Sensor.TYPE_STATIONARY_DETECT, Sensor.TYPE_MOTION_DETECT,
             Sensor.TYPE_HEART_BEAT, Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT},
    };

    /**
     * Indexed in step with GROUP_TYPES: buildFlatItems uses the same index gi to pick a group's
     * type list and its title, so both arrays must keep the same length and order.
     */
    private static final String[] GROUP_NAMES = {
            "🏃 运动传感器",
            "📍 位置传感器",
            "🌡 环境传感器",
            "🔮 其他传感器",
    };

    /** 每组对应的色带起止（渐变配色，用于分组条） */
    private static final int[][] GROUP_COLORS = {
            {0xFF5C6BC0, 0xFF42A5F5},   // 蓝紫
            {0xFF00897B, 0xFF00ACC1},   // 青绿
            {0xFFFF8F00, 0xFFFFA726},   // 橙
            {0xFF7B1FA2, 0xFFE91E63},   // 粉紫（其他）
    };

    // ── 数据 ─────────────────────────────────────────────────────────

    private SensorManager sensorManager;

    /**
     * 扁平化列表：Object 要么是 GroupHeader，要么是 SensorBean
     * RecyclerView 直接展示整个列表，实现单列流式布局
     */
    private final List<Object> flatItems = new ArrayList<>();
    /**
     * Created in onCreate only after buildFlatItems has filled flatItems; refreshRunnable
     * dereferences it, which works because the loop is first posted from onResume, after onCreate.
     */
    private SensorFlatAdapter adapter;

    /** 当前打开的详情弹窗及其传感器，用于实时刷新值 */
    private Dialog openDialog;
    /**
     * Set together with openDialog by showSensorDialog and cleared when that dialog is closed or
     * dismissed, so the refresh loop knows which sensor type's values to push into the open
     * dialog.
     */
    private com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean openDialogBean;

    /** 实时数据存储 */
    private final Map<Integer, float[]> latestValues = new LinkedHashMap<>();

    /** 每 500ms 刷新一次列表与弹窗 */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper, so it may touch views directly; it is posted in onResume and
     * removed in onPause, which keeps at most the one posted instance in normal use.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override public void run() {
            // A full rebind refreshes every visible reading and also recomputes each row's lock
            // state, since onBindViewHolder derives it on every bind.
            adapter.notifyDataSetChanged();
            if (openDialog != null && openDialog.isShowing() && openDialogBean != null) {
                refreshDialogValue(openDialog, openDialogBean);
            }
            // Reposting itself is what keeps the loop going; once removeCallbacks runs in onPause,
            // nothing reschedules it until the next onResume.
            handler.postDelayed(this, 500);
        }
    };

    /** 是否已通过激励广告临时解锁（退出页面后重置） */
    private boolean adUnlocked = false;

    // ── 生命周期 ─────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_monitor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("传感器监察室");
        }

        // 在 Toolbar 右侧动态添加帮助图标（仅 Java 代码，无需改 layout）
        android.widget.ImageView ivHelp = new android.widget.ImageView(this);
        ivHelp.setImageResource(android.R.drawable.ic_menu_help);
        ivHelp.setColorFilter(0xFF5C6BC0);
        // Converts 2 dp of padding to pixels; on a screen with density 3.0 this gives 6 px, and
        // the cast truncates fractional results.
        int pad = (int)(2 * getResources().getDisplayMetrics().density);
        ivHelp.setPadding(pad, pad, pad, pad);
        androidx.appcompat.widget.Toolbar.LayoutParams lp =
                new androidx.appcompat.widget.Toolbar.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END gravity in Toolbar.LayoutParams places the icon at the toolbar's trailing edge,
        // after the title.
        lp.gravity = android.view.Gravity.END;
        ivHelp.setLayoutParams(lp);
        toolbar.addView(ivHelp);
        ivHelp.setOnClickListener(v -> showGuideDialog());

        // Must be assigned before buildFlatItems, which queries it for default sensors and the
        // full sensor list.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        buildFlatItems();

        RecyclerView rv = findViewById(R.id.rv_sensors);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(null);    // 禁用默认动画，避免 notifyDataSetChanged 重建 View 时闪烁
        adapter = new SensorFlatAdapter();
        rv.setAdapter(adapter);

        // 注册所有传感器监听
        for (Object o : flatItems) {
            // Only SensorBean entries carry a sensor; header rows are skipped. The same
            // registration runs again in onResume.
            if (o instanceof com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) {
                com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean b =
                        (com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) o;
                if (b.sensor != null) {
                    sensorManager.registerListener(this, b.sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
    }

    /**
     * For each group, asks for the default sensor of every listed type and skips types the device
     * lacks. A group with no sensors adds nothing, not even its header, and a header's count is
     * the number actually found. Example: a device with only an accelerometer and a gyroscope from
     * group 0 yields [header(motion, 2, 0), accelerometer, gyroscope]. Order inside each
     * GROUP_TYPES row therefore sets display order and which sensors fall within the free quota.
     */
    private void buildFlatItems() {
        // Clearing first lets the list be rebuilt from scratch without duplicating rows.
        flatItems.clear();
        for (int gi = 0; gi < GROUP_TYPES.length; gi++) {
            List<com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean> group = new ArrayList<>();
            for (int type : GROUP_TYPES[gi]) {
                Sensor s = sensorManager.getDefaultSensor(type);
                if (s != null) group.add(new com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean(s, type));
            }
            if (!group.isEmpty()) {
                flatItems.add(new GroupHeader(GROUP_NAMES[gi], group.size(), gi));
                flatItems.addAll(group);
            }
        }
        // 厂商/其他传感器
        for (Sensor s : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            // A sensor is skipped here if its type appears in any group, even if it was not the
            // default sensor for that type, so non-default sensors of grouped types never appear.
            boolean covered = false;
            for (int[] types : GROUP_TYPES)
                for (int t : types) if (s.getType() == t) { covered = true; break; }
            if (!covered) {
                boolean exists = false;
                for (Object o : flatItems)
                    if (o instanceof com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean && ((com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) o).sensor == s) {
                        exists = true; break;
                    }
                // Appended with no header of its own, so these rows follow the last group present
                // and share its header when lock positions are counted.
                if (!exists) flatItems.add(new com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean(s, s.getType()));
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A copy is kept because the framework may reuse the event and its values array for later
        // events. Sensors that share a type share one entry, so the latest event of that type
        // wins.
        latestValues.put(event.sensor.getType(), event.values.clone());
        // 不在这里 notifyDataSetChanged，由 refreshRunnable 每 500ms 统一刷新
    }

    /**
     * Accuracy changes are ignored; only values are displayed.
     */
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onResume() {
        super.onResume();
        for (Object o : flatItems) {
            if (o instanceof com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) {
                com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean b =
                        (com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) o;
                if (b.sensor != null) {
                    // The listener was unregistered in onPause, so sensors are registered again
                    // here before the refresh loop restarts.
                    sensorManager.registerListener(this, b.sensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }
        // Starts the refresh loop at once; after that it reposts itself every 500 ms.
        handler.post(refreshRunnable);
        adapter.notifyDataSetChanged();  // 回来立刻刷一次，无需等 500ms
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop before unregistering. latestValues is kept, so rows show the last known
        // readings after returning to the screen.
        handler.removeCallbacks(refreshRunnable);
        sensorManager.unregisterListener(this);
    }

    // ── 说明弹窗 ─────────────────────────────────────────────────────

    private void showGuideDialog() {
        // A new guide dialog is built on every tap of the help icon.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sensor_guide);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background and corners show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        // Both the close icon and the OK button only dismiss the dialog.
        dialog.findViewById(R.id.iv_sensor_guide_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.btn_sensor_guide_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    // ── VIP 提示弹窗 ─────────────────────────────────────────────────

    /** 显示激励广告解锁弹窗（非 VIP 点击受限项时） */
    private void showSensorVipDialog() {
        // Passes three actions: one opens the reward-ad screen, one callback sets adUnlocked and
        // rebinds, and one opens the membership benefits screen; which control runs which is
        // decided inside DialogUtils.
        DialogUtils.showRewardVideoDialog(this,
                "解锁全部传感器详情",
                "开通会员可查看所有传感器的详细数据\n或观看一段广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // 广告奖励回调：本次会话临时解锁
                    adUnlocked = true;
                    // Rebinding is required because lock state is computed only during binding.
                    // adUnlocked belongs to this activity instance, so a newly created one starts
                    // locked again.
                    adapter.notifyDataSetChanged();
                    android.widget.Toast.makeText(this, "已临时解锁全部传感器", android.widget.Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    // ── 传感器详情弹窗 ───────────────────────────────────────────────

    private void showSensorDialog(com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean bean) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sensor_detail);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Always non-null, because buildFlatItems adds only sensors that the SensorManager
        // returned.
        android.hardware.Sensor s = bean.sensor;
        TextView tvName    = dialog.findViewById(R.id.tv_dialog_sensor_name);
        TextView tvVendor  = dialog.findViewById(R.id.tv_dialog_vendor);
        TextView tvDesc    = dialog.findViewById(R.id.tv_dialog_desc);
        TextView tvRange   = dialog.findViewById(R.id.tv_dialog_range);
        TextView tvResol   = dialog.findViewById(R.id.tv_dialog_resolution);
        TextView tvPower   = dialog.findViewById(R.id.tv_dialog_power);
        TextView tvValue   = dialog.findViewById(R.id.tv_dialog_full_value);
        View     dot       = dialog.findViewById(R.id.view_dialog_dot);
        TextView btnClose  = dialog.findViewById(R.id.btn_sensor_dialog_close);

        tvName.setText(s.getName());
        tvVendor.setText(s.getVendor());
        tvDesc.setText(getSensorDesc(bean.type));
        // Locale.CHINA formats with a '.' decimal point. Resolution gets five decimals, so a value
        // of 0.0023942 shows as "0.00239".
        tvRange.setText(String.format(Locale.CHINA, "%.2f", s.getMaximumRange()));
        tvResol.setText(String.format(Locale.CHINA, "%.5f", s.getResolution()));
        tvPower.setText(String.format(Locale.CHINA, "%.2f mA", s.getPower()));

        // 填充实时数据
        float[] vals = latestValues.get(bean.type);
        fillFullValue(tvValue, dot, vals);

        // 记录当前弹窗，供 refreshRunnable 实时刷新
        this.openDialog = dialog;
        this.openDialogBean = bean;

        // The close button clears the references itself, and the dismiss listener does the same
        // for back presses and other dismiss paths.
        btnClose.setOnClickListener(v -> { dialog.dismiss(); openDialog = null; openDialogBean = null; });
        dialog.setOnDismissListener(d -> { openDialog = null; openDialogBean = null; });
        dialog.show();
    }

    /** 实时刷新弹窗内数据（由 refreshRunnable 调用） */
    private void refreshDialogValue(Dialog dialog, com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean bean) {
        // Guards against a dialog that has already closed between the runnable's check and this
        // call.
        if (dialog == null || !dialog.isShowing()) return;
        TextView tvValue = dialog.findViewById(R.id.tv_dialog_full_value);
        View dot         = dialog.findViewById(R.id.view_dialog_dot);
        float[] vals = latestValues.get(bean.type);
        fillFullValue(tvValue, dot, vals);
    }

    /**
     * A sensor with one value prints the bare number; with several values each goes on its own
     * labelled line. Example: [1.5, -0.25, 9.81] becomes "X轴: 1.500000", "Y轴: -0.250000" and "Z轴:
     * 9.810000" on three lines. Indices 6 and up are labelled "轴" followed by the index.
     */
    private void fillFullValue(TextView tvValue, View dot, float[] vals) {
        if (vals == null) {
            tvValue.setText("等待数据…");
            tvValue.setTextColor(0xFFBDBDBD);
            // mutate() gives this view its own drawable state, so tinting the dot does not
            // recolour other views whose backgrounds were loaded from the same resource.
            if (dot != null) dot.getBackground().mutate().setTint(0xFFBDBDBD);
        } else {
            if (dot != null) dot.getBackground().mutate().setTint(0xFF43A047);
            String[] axes = {"X轴", "Y轴", "Z轴", "W轴", "轴5", "轴6"};
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < vals.length; i++) {
                if (vals.length == 1) {
                    sb.append(String.format(Locale.CHINA, "%.6f", vals[i]));
                } else {
                    sb.append(i < 6 ? axes[i] : "轴" + i)
                      .append(": ")
                      .append(String.format(Locale.CHINA, "%.6f", vals[i]));
                    // Newlines go only between lines, so the text has no trailing blank line.
                    if (i < vals.length - 1) sb.append("\n");
                }
            }
            tvValue.setText(sb.toString());
            tvValue.setTextColor(0xFF1565C0);
        }
    }

    /**
     * Maps the grouped sensor types to fixed Chinese descriptions; vendor and other unlisted types
     * get the generic default text.
     */
    private static String getSensorDesc(int type) {
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                return "测量设备在 X/Y/Z 三轴方向上的加速度（含重力），单位 m/s²。\n"
                        + "用途：计步、屏幕旋转检测、手势识别、震动分析。";

            case Sensor.TYPE_MAGNETIC_FIELD:
                return "测量环境中 X/Y/Z 三轴的磁场强度，单位 μT（微特斯拉）。\n"
                        + "用途：电子指南针、金属探测器、磁场异常警告。";

            case Sensor.TYPE_ORIENTATION:
                return "已废弃，由旋转向量传感器替代。给出方位角、俯仰角、横滚角，单位度。\n"
                        + "用途：旧版指南针应用。";

            case Sensor.TYPE_GYROSCOPE:
                return "测量设备绕 X/Y/Z 三轴旋转的角速度，单位 rad/s。\n"
                        + "用途：游戏体感控制、AR/VR 姿态追踪、防抖算法。";

            case Sensor.TYPE_LIGHT:
                return "测量环境光照强度，单位 lx（勒克斯）。\n"
                        + "用途：自动调节屏幕亮度、智能家居光控。";

            case Sensor.TYPE_PRESSURE:
                return "测量大气压，单位 hPa（百帕）。\n"
                        + "用途：海拔计算、天气趋势预测、室内楼层定位。";

            case Sensor.TYPE_PROXIMITY:
                return "检测物体与设备的接近程度，通常输出 0（近）或最大值（远）。\n"
                        + "用途：接听电话时关闭屏幕、防口袋误触。";

            case Sensor.TYPE_GRAVITY:
                return "从加速度计中提取的重力分量，表示重力在各轴上的投影。\n"
                        + "用途：倾斜角度计算、水平仪。";

            case Sensor.TYPE_LINEAR_ACCELERATION:
                return "加速度计去除重力分量后的纯线性加速度，单位 m/s²。\n"
                        + "用途：精确位移估算、跌落检测。";

            case Sensor.TYPE_ROTATION_VECTOR:
                return "融合加速度计、陀螺仪和磁力计，给出设备旋转的四元数表示。\n"
                        + "用途：高精度方向跟踪、指南针、AR 叠加。";

            case Sensor.TYPE_RELATIVE_HUMIDITY:
                return "测量环境相对湿度，单位 %。\n"
                        + "用途：健康监测、露点计算、天气应用。";

            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                return "测量环境温度，单位 ℃。\n"
                        + "用途：天气App辅助数据、过热预警。";

            case Sensor.TYPE_HEART_RATE:
                return "测量用户心率，单位 bpm（次/分钟）。\n"
                        + "用途：健康监控、运动指导、睡眠分析。";

            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                return "不依赖磁力计的旋转向量，精度高但没有绝对方向参考。\n"
                        + "用途：游戏、运动追踪（不受磁场干扰）。";

            case Sensor.TYPE_SIGNIFICANT_MOTION:
                return "触发式传感器，检测到设备产生明显运动时触发一次事件。\n"
                        + "用途：低功耗唤醒策略、运动激活功能。";

            case Sensor.TYPE_STEP_COUNTER:
                return "累计记录自上次重启后的步数，数值单调递增。\n"
                        + "用途：计步器、健康追踪、运动记录。";

            case Sensor.TYPE_STEP_DETECTOR:
                return "每检测到一步就触发一次事件（值固定为 1.0）。\n"
                        + "用途：配合应用层做实时步频分析。";

            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                return "融合加速度计和磁力计（不用陀螺仪）的旋转向量，功耗更低。\n"
                        + "用途：后台持续方向监测。";

            case Sensor.TYPE_POSE_6DOF:
                return "提供 6 自由度姿态估算（位置 + 方向）。\n"
                        + "用途：AR 空间定位、机器人、精准 VR 追踪。";

            case Sensor.TYPE_STATIONARY_DETECT:
                return "检测设备是否处于静止状态（触发式，单次返回 1.0）。\n"
                        + "用途：低功耗状态机、节能策略。";

            case Sensor.TYPE_MOTION_DETECT:
                return "检测设备是否从静止转为运动（触发式，单次返回 1.0）。\n"
                        + "用途：唤醒屏幕、运动激活应用。";

            case Sensor.TYPE_HEART_BEAT:
                return "检测心跳事件，用于辅助心率数据的采集与校准。\n"
                        + "用途：心率 App 辅助，与 HEART_RATE 配合使用。";

            case Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT:
                return "检测可穿戴设备是否被佩戴（1.0 = 佩戴，0.0 = 未佩戴）。\n"
                        + "用途：智能手表能耗管理、解锁验证策略。";

            default:
                return "该传感器可采集特定物理量，具体功能取决于硬件实现。";
        }
    }

    // ── 扁平列表 Adapter（标题 + 传感器共用，用 viewType 区分） ────

    class SensorFlatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int T_HEADER = 0;
        private static final int T_SENSOR = 1;

        @Override
        public int getItemViewType(int pos) {
            // Any element that is not a GroupHeader is treated as a sensor row, which holds
            // because flatItems contains only these two classes.
            return flatItems.get(pos) instanceof GroupHeader ? T_HEADER : T_SENSOR;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            LayoutInflater inf = LayoutInflater.from(p.getContext());
            if (vt == T_HEADER) {
                return new HeaderVH(inf.inflate(R.layout.item_sensor_group_header, p, false));
            }
            return new SensorVH(inf.inflate(R.layout.item_sensor, p, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            if (getItemViewType(pos) == T_HEADER) {
                ((HeaderVH) holder).bind((GroupHeader) flatItems.get(pos));
            } else {
                com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean b = (com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) flatItems.get(pos);
                // 每组第 FREE_PER_GROUP+1 条起需 VIP 或广告解锁
                boolean locked = false;
                // Finds the row's zero-based position under its header by walking flatItems from
                // the start: each header resets the counter, and each sensor row before pos adds
                // one. Example: for [header, a, b, c], binding c counts a and b, so normalIdx is 2
                // and c is locked, while b gets 1 and stays free. Rows appended after the last
                // group continue that group's count.
                if (!UserManager.getInstance().isVip() && !adUnlocked) {
                    // 找到当前传感器所属分组，算它在组内的序号
                    int normalIdx = 0;
                    for (int i = 0; i < flatItems.size(); i++) {
                        Object item = flatItems.get(i);
                        if (item instanceof GroupHeader) { normalIdx = 0; continue; }
                        // Stopping at pos counts only the sensors above this row, so the result is
                        // this row's index, not the group's size.
                        if (i == pos) break;
                        if (item instanceof com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean
                                && ((com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean) item).sensor != null) {
                            normalIdx++;
                        }
                    }
                    locked = normalIdx >= FREE_PER_GROUP;
                }
                // The click lambda may only capture an effectively final local, and locked is
                // reassigned above, so a final copy is taken.
                final boolean finalLocked = locked;
                ((SensorVH) holder).bind(b, latestValues.get(b.type), locked);
                // Set on every bind because recycled holders move between rows, and both the
                // target bean and the lock state can change between binds.
                holder.itemView.setOnClickListener(v -> {
                    if (finalLocked) {
                        showSensorVipDialog();
                    } else {
                        showSensorDialog(b);
                    }
                });
            }
        }

        @Override public int getItemCount() { return flatItems.size(); }
    }

    class HeaderVH extends RecyclerView.ViewHolder {
        TextView tvTitle, tvCount;
        View bar;

        HeaderVH(@NonNull View iv) {
            super(iv);
            tvTitle = iv.findViewById(R.id.tv_sensor_group_title);
            tvCount = iv.findViewById(R.id.tv_sensor_group_count);
            bar     = iv.findViewById(R.id.layout_sensor_group_bar);
        }

        void bind(GroupHeader h) {
            tvTitle.setText(h.title);
            tvCount.setText(h.count + " 个");
            // Keeps the colour lookup in range if a header's index ever reaches GROUP_COLORS'
            // length; with the current four groups and four colour pairs it equals the group
            // index.
            int gi = Math.min(h.colorIndex, GROUP_COLORS.length - 1);
            // Draws each group's two colours as a gradient from bottom-left to top-right behind
            // the header bar.
            GradientDrawable bg = new GradientDrawable(
                    GradientDrawable.Orientation.BL_TR,
                    new int[]{GROUP_COLORS[gi][0], GROUP_COLORS[gi][1]});
            // 10 dp is converted to pixels, e.g. 27.5 px at density 2.75.
            bg.setCornerRadius(dpToPx(10));
            if (bar != null) bar.setBackground(bg);
        }

        private float dpToPx(int dp) {
            return dp * itemView.getContext().getResources().getDisplayMetrics().density;
        }
    }

    static class SensorVH extends RecyclerView.ViewHolder {
        TextView tvName, tvVendor, tvValue;
        View dot;
        ImageView ivLock, ivArrow;

        SensorVH(@NonNull View iv) {
            super(iv);
            tvName   = iv.findViewById(R.id.tv_sensor_name);
            tvVendor = iv.findViewById(R.id.tv_sensor_vendor);
            tvValue  = iv.findViewById(R.id.tv_sensor_value);
            dot      = iv.findViewById(R.id.view_sensor_dot);
            ivLock   = iv.findViewById(R.id.iv_sensor_lock);
            ivArrow  = iv.findViewById(R.id.iv_sensor_arrow);
        }

        void bind(com.zenviria.workshop.newui.laboratory.sensor.SensorMonitorActivity.SensorBean b, float[] vals, boolean locked) {
            // The bean's sensor is never null because buildFlatItems adds only sensors returned by
            // the SensorManager.
            tvName.setText(b.sensor.getName());
            tvVendor.setText(b.sensor.getVendor());

            // Locked rows show the member-only text instead of readings, even when values exist
            // for this type.
            if (locked) {
                // 锁定状态：显示锁图标，半透明文字，不显示实时数据
                ivLock.setVisibility(View.VISIBLE);
                ivArrow.setVisibility(View.GONE);
                tvValue.setText("🔒 会员专属");
                tvValue.setTextColor(0xFFFFB74D);
                // Mutating first keeps the tint from spreading to other rows' dots that share the
                // same drawable state.
                dot.getBackground().mutate().setTint(0xFFE0E0E0);
                tvName.setAlpha(0.55f);
                tvVendor.setAlpha(0.55f);
            } else {
                ivLock.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
                // Alpha must be reset because holders are recycled; a holder last bound as locked
                // would otherwise keep its faded text.
                tvName.setAlpha(1f);
                tvVendor.setAlpha(1f);
                if (vals == null) {
                    tvValue.setText("等待数据…");
                    tvValue.setTextColor(0xFFBDBDBD);
                    dot.getBackground().mutate().setTint(0xFFBDBDBD);
                } else {
                    dot.getBackground().mutate().setTint(0xFF43A047);
                    StringBuilder sb = new StringBuilder();
                    String[] axes = {"X", "Y", "Z", "W"};
                    // Shows at most three values, labelled only when there are several, and adds a
                    // "…" line when more exist. Example: a five-value rotation vector shows X, Y
                    // and Z lines and then "…", while a light sensor's single value shows
                    // unlabelled with four decimals.
                    int show = Math.min(vals.length, 3);
                    for (int i = 0; i < show; i++) {
                        if (i > 0) sb.append("\n");
                        if (vals.length > 1) sb.append(axes[i]).append(": ");
                        sb.append(String.format(Locale.CHINA, "%.4f", vals[i]));
                    }
                    if (vals.length > 3) sb.append("\n…");
                    tvValue.setText(sb.toString());
                    tvValue.setTextColor(0xFF1565C0);
                }
            }
        }
    }

    // ── 数据结构 ─────────────────────────────────────────────────────

    /** 分组标题头 */
    static class GroupHeader {
        /**
         * count is the number of sensors this device has in the group, and colorIndex is the
         * group's index into GROUP_COLORS.
         */
        String title;
        int count;
        int colorIndex;
        GroupHeader(String t, int c, int ci) { title = t; count = c; colorIndex = ci; }
    }

    /** 传感器数据 */
    static class SensorBean {
        /**
         * type is the key into latestValues; both creation paths pass a type equal to the sensor's
         * own getType(), which is the key onSensorChanged writes under.
         */
        Sensor sensor;
        int type;
        SensorBean(Sensor s, int t) { sensor = s; type = t; }
    }
}

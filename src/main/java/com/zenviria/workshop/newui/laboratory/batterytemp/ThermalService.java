/*
 * Samples battery temperature, battery level and a CPU temperature at a fixed interval and keeps
 * bounded rolling series for charting. It also tracks running peaks and reports each sample, plus
 * any warning or danger status, to one listener. startMonitoring takes the first sample at once,
 * and each run reschedules itself on the main-looper handler until stopMonitoring clears the flag
 * and pending callbacks. A missing reading is NaN throughout: it is stored in the chart series but
 * ignored by the peaks and by status evaluation. savePeakRecord appends the peaks as JSON in
 * SharedPreferences, keeping the newest 100, and getPeakHistory reads them back.
 */
package com.zenviria.workshop.newui.laboratory.batterytemp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 温度监控服务
 * 负责实时采集电池温度和CPU温度，维护温度历史记录
 */
public class ThermalService {

    private static final String PREFS_NAME = "thermal_monitor_prefs";
    private static final String KEY_HISTORY = "peak_history";
    private static final int MAX_HISTORY = 100;

    // 温度阈值（°C）
    private static final int WARNING_BATTERY = 40;
    /**
     * Every threshold is compared with >=. The battery levels 40 and 45 match the dashed lines
     * ThermalChartView draws.
     */
    private static final int DANGER_BATTERY = 45;
    private static final int WARNING_CPU = 50;
    private static final int DANGER_CPU = 60;

    // 曲线最大数据点
    private static final int MAX_CHART_POINTS = 120;

    /**
     * Callbacks run on the thread executing monitorRunnable. That is the caller of startMonitoring
     * for the first sample and the main thread after that.
     */
    public interface OnThermalUpdateListener {
        void onTemperatureUpdate(float batteryTemp, float cpuTemp, int batteryLevel);
        void onOverheatWarning(ThermalStatus status);
    }

    public enum ThermalStatus {
        NORMAL, WARNING, DANGER
    }

    private final Context context;
    private final Handler handler;
    private final SharedPreferences prefs;

    private OnThermalUpdateListener listener;

    // 采集状态
    private boolean monitoring = false;
    /**
     * setInterval never lets this drop below 500.
     */
    private long intervalMs = 2000;

    // 实时数据
    private float currentBatteryTemp = Float.NaN;
    private float currentCpuTemp = Float.NaN;

    // 曲线数据缓存
    private final LinkedList<Float> batteryChart = new LinkedList<>();
    private final LinkedList<Float> cpuChart = new LinkedList<>();
    private final LinkedList<Long> chartTimestamps = new LinkedList<>();

    // 峰值记录（本轮采集）
    private float sessionPeakBattery = Float.NaN;
    private float sessionPeakCpu = Float.NaN;

    // 候选的CPU温度文件路径
    private static final String[] CPU_TEMP_PATHS = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
    };

    public ThermalService(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setListener(OnThermalUpdateListener listener) {
        this.listener = listener;
    }

    public void setInterval(long ms) {
        this.intervalMs = Math.max(500, ms);
    }

    // ===================== 温度采集 =====================

    /**
     * 获取电池温度 — 从电池状态广播读取（°C）
     */
    public float getBatteryTemperature() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // With a null receiver this returns the sticky battery broadcast without registering
            // anything.
            Intent batteryIntent = context.registerReceiver(null, filter);
            if (batteryIntent != null) {
                // The extra is in tenths of a degree Celsius, so 325 becomes 32.5. A missing extra
                // yields 0.0.
                int temp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                return temp / 10.0f;
            }
        } catch (Exception ignored) {}
        return Float.NaN;
    }

    /**
     * 获取电池电量百分比
     */
    public int getBatteryLevel() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryIntent = context.registerReceiver(null, filter);
            if (batteryIntent != null) {
                int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Example: level 45 on scale 50 gives 90.
                    return Math.round(level / (float) scale * 100f);
                }
            }
        } catch (Exception ignored) {}
        return -1;
    }

    /**
     * 获取CPU温度 — 尝试多个sysfs路径读取
     * 读取不到时返回 NaN
     */
    public float getCpuTemperature() {
        // Paths are tried in order, and the first one giving an in-range value wins.
        for (String path : CPU_TEMP_PATHS) {
            try {
                File file = new File(path);
                if (file.exists() && file.canRead()) {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    // An empty file makes readLine return null. The resulting exception is caught
                    // and the loop moves on to the next path.
                    String line = reader.readLine().trim();
                    reader.close();
                    if (!line.isEmpty()) {
                        float val = Float.parseFloat(line);
                        // sysfs 返回值可能在千分之一度（millidegrees）
                        if (val > 250) {
                            val = val / 1000f;
                        }
                        // 简单过滤异常值
                        if (val >= -30 && val <= 250) {
                            return val;
                        }
                    }
                }
            } catch (Exception ignored) {
                // 该路径不可用，尝试下一个
            }
        }
        return Float.NaN;
    }

    // ===================== 监控控制 =====================

    public void startMonitoring() {
        // A repeat start is ignored, so only one chain of self-rescheduling callbacks exists.
        if (monitoring) return;
        monitoring = true;
        // The first sample runs synchronously on the calling thread.
        monitorRunnable.run();
    }

    public void stopMonitoring() {
        monitoring = false;
        handler.removeCallbacks(monitorRunnable);
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    private final Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            // This stops a run that was already queued when stopMonitoring cleared the flag.
            if (!monitoring) return;

            currentBatteryTemp = getBatteryTemperature();
            currentCpuTemp = getCpuTemperature();
            int batteryLevel = getBatteryLevel();

            // 更新会话峰值
            if (!Float.isNaN(currentBatteryTemp)) {
                if (Float.isNaN(sessionPeakBattery) || currentBatteryTemp > sessionPeakBattery) {
                    sessionPeakBattery = currentBatteryTemp;
                }
            }
            if (!Float.isNaN(currentCpuTemp)) {
                if (Float.isNaN(sessionPeakCpu) || currentCpuTemp > sessionPeakCpu) {
                    sessionPeakCpu = currentCpuTemp;
                }
            }

            // 更新曲线数据
            long now = System.currentTimeMillis();
            // NaN is appended too, which keeps the series aligned and shows up as a gap in the
            // chart.
            batteryChart.add(currentBatteryTemp);
            cpuChart.add(currentCpuTemp);
            chartTimestamps.add(now);

            while (batteryChart.size() > MAX_CHART_POINTS) {
                batteryChart.removeFirst();
                cpuChart.removeFirst();
                chartTimestamps.removeFirst();
            }

            // 通知监听器
            if (listener != null) {
                listener.onTemperatureUpdate(currentBatteryTemp, currentCpuTemp, batteryLevel);
            }

            // 过热警告
            ThermalStatus status = evaluateStatus();
            // This fires on every sample while a threshold is exceeded, not only when the status
            // changes.
            if (status != ThermalStatus.NORMAL && listener != null) {
                listener.onOverheatWarning(status);
            }

            // Rescheduling after the work means the real period is the interval plus the time
            // spent sampling.
            handler.postDelayed(this, intervalMs);
        }
    };

    // ===================== 温度评估 =====================

    public ThermalStatus evaluateStatus() {
        // Danger checks run before warning checks, so battery 46 with CPU 30 gives DANGER. A NaN
        // reading never matches any threshold.
        float batteryTemp = Float.isNaN(currentBatteryTemp) ? 0 : currentBatteryTemp;
        float cpuTemp = Float.isNaN(currentCpuTemp) ? 0 : currentCpuTemp;
        float maxTemp = Math.max(batteryTemp, cpuTemp);

        // 电池危险
        if (!Float.isNaN(currentBatteryTemp) && currentBatteryTemp >= DANGER_BATTERY) {
            return ThermalStatus.DANGER;
        }
        // CPU危险
        if (!Float.isNaN(currentCpuTemp) && currentCpuTemp >= DANGER_CPU) {
            return ThermalStatus.DANGER;
        }
        // 电池警告
        if (!Float.isNaN(currentBatteryTemp) && currentBatteryTemp >= WARNING_BATTERY) {
            return ThermalStatus.WARNING;
        }
        // CPU警告
        if (!Float.isNaN(currentCpuTemp) && currentCpuTemp >= WARNING_CPU) {
            return ThermalStatus.WARNING;
        }

        // Reached when neither reading meets its warning level, including when both are NaN.
        return ThermalStatus.NORMAL;
    }

    // ===================== 曲线数据 =====================

    public List<Float> getBatteryChart() {
        // Returns a copy, so later samples do not change a list already handed to the chart.
        return new ArrayList<>(batteryChart);
    }

    public List<Float> getCpuChart() {
        return new ArrayList<>(cpuChart);
    }

    public List<Long> getChartTimestamps() {
        return new ArrayList<>(chartTimestamps);
    }

    // ===================== 峰值 =====================

    public float getSessionPeakBattery() {
        return sessionPeakBattery;
    }

    public float getSessionPeakCpu() {
        return sessionPeakCpu;
    }

    public float getCurrentBatteryTemp() {
        return currentBatteryTemp;
    }

    public float getCurrentCpuTemp() {
        return currentCpuTemp;
    }

    // ===================== 峰值历史记录 =====================

    public void savePeakRecord() {
        // When neither peak was ever recorded, nothing is written.
        if (Float.isNaN(sessionPeakBattery) && Float.isNaN(sessionPeakCpu)) {
            return; // 本轮无有效数据
        }

        try {
            // Stored history is read back, defaulting to an empty array, and the new record is
            // appended to it.
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));

            JSONObject record = new JSONObject();
            // JSON 不接受 NaN，缺失的峰值不写入，读取时按 NaN 处理
            if (!Float.isNaN(sessionPeakBattery)) {
                // The float is widened to double for JSON.
                record.put("battery_peak", sessionPeakBattery);
            }
            if (!Float.isNaN(sessionPeakCpu)) {
                record.put("cpu_peak", sessionPeakCpu);
            }
            record.put("timestamp", System.currentTimeMillis());

            arr.put(record);

            // 保持最大条数
            if (arr.length() > MAX_HISTORY) {
                JSONArray trimmed = new JSONArray();
                for (int i = arr.length() - MAX_HISTORY; i < arr.length(); i++) {
                    trimmed.put(arr.get(i));
                }
                arr = trimmed;
            }

            // apply() writes to disk asynchronously.
            prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
        } catch (Exception ignored) {}
    }

    public List<PeakRecord> getPeakHistory() {
        List<PeakRecord> records = new ArrayList<>();
        try {
            // Malformed JSON is caught, and the method returns whatever records were parsed before
            // the error, possibly none.
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // An absent peak comes back as NaN and an absent timestamp as 0.
                PeakRecord record = new PeakRecord(
                        (float) obj.optDouble("battery_peak", Double.NaN),
                        (float) obj.optDouble("cpu_peak", Double.NaN),
                        obj.optLong("timestamp", 0)
                );
                records.add(record);
            }
        } catch (Exception ignored) {}
        return records;
    }

    public void clearPeakHistory() {
        prefs.edit().remove(KEY_HISTORY).apply();
    }

    // ===================== 峰值记录数据类 =====================

    public static class PeakRecord {
        /**
         * NaN when that peak was not stored.
         */
        public final float batteryTemp;
        public final float cpuTemp;
        public final long timestamp;

        public PeakRecord(float batteryTemp, float cpuTemp, long timestamp) {
            this.batteryTemp = batteryTemp;
            this.cpuTemp = cpuTemp;
            this.timestamp = timestamp;
        }
    }

    // ===================== 格式化工具 =====================

    /**
     * 格式化温度值 — "32.5°C" 或 "--"
     */
    public static String formatTemp(float temp) {
        if (Float.isNaN(temp)) return "--";
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format(java.util.Locale.getDefault(), "%.1f°C", temp);
    }

    /**
     * 格式化时间 — "12/25 14:30"
     */
    public static String formatTimestamp(long ms) {
        // A fresh formatter on each call, using the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", java.util.Locale.getDefault());
        return sdf.format(new Date(ms));
    }
}

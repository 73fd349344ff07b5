/*
 * Shows live battery and CPU temperatures from a ThermalService, colours them against fixed
 * thresholds, and keeps a stored list of peak readings that can be exported as a CSV file.
 * onCreate binds the views, creates the service with a 2000 ms interval, places the threshold
 * markers and loads the stored peaks. onResume resets the session timer and starts sampling,
 * onPause stops it, and onDestroy saves the session peak before stopping. Each service callback
 * refreshes the text, status dot, progress bar, duration, chart and session peak on the UI thread.
 * The chart, peak list and export are gated by isUnlocked(), which is true for VIP users or after
 * the reward dialog sets adUnlocked.
 */
package com.zenviria.workshop.newui.laboratory.batterytemp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the service's listener in initService; both callbacks wrap their view work in
 * runOnUiThread before touching any widget.
 */
public class BatteryTempMonitorActivity extends BaseToolBarActivity implements ThermalService.OnThermalUpdateListener {

    // 实时温度
    private TextView tvBatteryTemp, tvCpuTemp, tvBatteryLevel;
    // 状态
    private TextView tvThermalStatus, tvStatusLabel;
    private View viewStatusDot;
    // 温度进度条
    private View viewTempProgress;
    private View viewWarningLine, viewDangerLine;
    // 告警横幅
    private View layoutWarningBanner;
    private TextView tvWarningText;
    // 图表区域（VIP锁定）
    private ThermalChartView chartThermal;
    private TextView tvChartVip;
    // 对比区域
    private TextView tvSessionPeak;
    private TextView tvPeakBattery, tvPeakCpu, tvPeakCount;
    private LinearLayout layoutPeakList;
    private View layoutEmptyState;
    private View btnClearHistory;
    // 底部操作
    private TextView btnExportReport, tvPeakVip;
    private View layoutProgressContainer;
    private TextView tvMonitorDuration;

    /**
     * Set on every resume, so the shown duration restarts after each pause; zero means no session
     * has started, and updateMonitorDuration then draws nothing.
     */
    private long monitorStartTime = 0;

    private ThermalService thermalService;
    /**
     * Reset to true on every resume, so the first update after it switches the status label to the
     * live-monitoring text exactly once.
     */
    private boolean firstUpdate = true;
    /**
     * Set only by the reward dialog callback and held only in this field, so the temporary unlock
     * lasts as long as this activity instance.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_temp_monitor);

        needToolbar("电池温度监控");

        // Order matters: views must be bound first, and the service must exist before
        // loadPeakHistory reads its history. updateVipTags runs last so that locked users get the
        // peak list and export button hidden.
        bindViews();
        initService();
        setupThresholdLines();
        loadPeakHistory();
        updateVipTags();

        // 图表区域点击：非VIP尝试解锁
        chartThermal.setOnClickListener(v -> {
            if (!isUnlocked()) {
                showVipDialog("温度曲线");
            }
        });

        // 导出报告按钮
        btnExportReport.setOnClickListener(v -> {
            // Export is refused while locked; the prompt is shown instead and no file is written.
            if (!isUnlocked()) {
                showVipDialog("导出报告");
                return;
            }
            exportReport();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches to open the help dialog.
        MenuItem item = menu.add(0, 1, 0, "使用说明");
        item.setIcon(R.drawable.ic_baseline_info_24);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        tvBatteryTemp = findViewById(R.id.tv_battery_temp);
        tvCpuTemp = findViewById(R.id.tv_cpu_temp);
        tvBatteryLevel = findViewById(R.id.tv_battery_level);
        tvThermalStatus = findViewById(R.id.tv_thermal_status);
        tvStatusLabel = findViewById(R.id.tv_status_label);
        tvMonitorDuration = findViewById(R.id.tv_monitor_duration);
        tvSessionPeak = findViewById(R.id.tv_session_peak);
        tvPeakBattery = findViewById(R.id.tv_peak_battery);
        tvPeakCpu = findViewById(R.id.tv_peak_cpu);
        tvPeakCount = findViewById(R.id.tv_peak_count);
        viewStatusDot = findViewById(R.id.view_status_dot);
        viewTempProgress = findViewById(R.id.view_temp_progress);
        viewWarningLine = findViewById(R.id.view_warning_line);
        viewDangerLine = findViewById(R.id.view_danger_line);
        layoutProgressContainer = findViewById(R.id.layout_temp_progress_container);
        layoutWarningBanner = findViewById(R.id.layout_warning_banner);
        tvWarningText = findViewById(R.id.tv_warning_text);
        chartThermal = findViewById(R.id.chart_thermal);
        layoutPeakList = findViewById(R.id.layout_peak_list);
        layoutEmptyState = findViewById(R.id.layout_empty_state);
        btnClearHistory = findViewById(R.id.btn_clear_history);
        btnExportReport = findViewById(R.id.btn_export_report);
        tvChartVip = findViewById(R.id.tv_chart_vip);
        tvPeakVip = findViewById(R.id.tv_peak_vip);
    }

    // ========== 权限与广告解锁 ==========

    private boolean isUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipDialog(String funcName) {
        // The first listener opens the reward activity. The second sets adUnlocked and then
        // re-runs updateVipTags and loadPeakHistory, which makes the peak list and export button
        // visible again when history is non-empty. The third opens the membership screen.
        DialogUtils.showRewardVideoDialog(this,
                "解锁「" + funcName + "」",
                "开通会员即可使用温度监控全部高级功能\n温度曲线、历史峰值记录、导出报告等",
                v -> {
                    startActivity(new Intent(this, MediationRewardActivity.class));
                },
                () -> {
                    adUnlocked = true;
                    updateVipTags();
                    loadPeakHistory();
                    Toast.makeText(this, "已临时解锁全部功能", Toast.LENGTH_SHORT).show();
                },
                () -> {
                    startActivity(new Intent(this, MembershipBenefitsActivity.class));
                });
    }

    private void updateVipTags() {
        boolean unlocked = isUnlocked();
        // This method only hides the locked parts; making the list and export button visible again
        // is left to loadPeakHistory, which is why the unlock callback calls both.
        tvChartVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        tvPeakVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (!unlocked) {
            layoutPeakList.setVisibility(View.GONE);
            btnExportReport.setVisibility(View.GONE);
        }
    }

    // ========== 导出报告（VIP） ==========

    private void exportReport() {
        try {
            // The file name carries a timestamp with one-second resolution, so two exports within
            // the same second write to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String fileName = "thermal_report_" + sdf.format(new Date()) + ".csv";
            // The file lives in internal storage and is shared through FileProvider using the
            // authority package name plus ".fileprovider", which must be declared with a path that
            // covers the files directory.
            File file = new File(getFilesDir(), fileName);

            FileWriter writer = new FileWriter(file);
            writer.write("序号,电池温度(°C),CPU温度(°C),时间\n");

            List<ThermalService.PeakRecord> history = thermalService.getPeakHistory();
            for (int i = 0; i < history.size(); i++) {
                ThermalService.PeakRecord record = history.get(i);
                // Each row holds a 1-based index, both temperatures with one decimal and the
                // formatted time. Locale.US keeps the decimal point a period, so 41.26 becomes
                // "41.3" and never a comma that would split the CSV cell. A NaN reading becomes an
                // empty cell.
                writer.write(String.format(Locale.getDefault(), "%d,%s,%s,%s\n",
                        i + 1,
                        Float.isNaN(record.batteryTemp) ? "" : String.format(Locale.US, "%.1f", record.batteryTemp),
                        Float.isNaN(record.cpuTemp) ? "" : String.format(Locale.US, "%.1f", record.cpuTemp),
                        ThermalService.formatTimestamp(record.timestamp)));
            }

            writer.flush();
            writer.close();

            // 使用FileProvider分享文件
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/csv");
            Uri fileUri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", file);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Without this flag the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "导出温度报告"));

        } catch (Exception e) {
            // Any failure, whether from file I/O or from resolving the FileProvider URI, ends here
            // and is shown as a toast carrying the exception message.
            Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showHelpDialog() {
        // The layout is inflated with a null parent because the AlertDialog supplies its own
        // container through setView.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_thermal_help, null);
        AlertDialog helpDialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();

        if (helpDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View btnClose = contentView.findViewById(R.id.btn_close_thermal_help);
        // Either close button may be absent from the layout, so each one is wired only if it is
        // found; both simply dismiss.
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> helpDialog.dismiss());
        }

        View btnCloseBottom = contentView.findViewById(R.id.btn_close_thermal_help_dialog);
        if (btnCloseBottom != null) {
            btnCloseBottom.setOnClickListener(v -> helpDialog.dismiss());
        }

        helpDialog.show();
    }

    private void initService() {
        thermalService = new ThermalService(this);
        thermalService.setListener(this);
        // The interval is set here once; sampling itself only begins when onResume calls
        // startMonitoring.
        thermalService.setInterval(2000L);
    }

    /**
     * 动态设置阈值标记线位置（基于温度映射到进度条宽度百分比）
     * 映射：20°C=0%, 70°C=100%，线性插值
     * 警告40°C → 40%位置，过热45°C → 50%位置
     */
    private void setupThresholdLines() {
        // post() defers the work until after layout so that getWidth returns a measured size. If
        // the width is still zero, the lines keep their XML positions. The ratios are fixed rather
        // than computed, so for a 600 px container the warning line sits at 240 px and the danger
        // line at 300 px. Changing the 40/45 thresholds also means changing these ratios and the
        // colours in updateProgressBar. The casts require both lines to be direct children of a
        // FrameLayout.
        layoutProgressContainer.post(() -> {
            int containerWidth = layoutProgressContainer.getWidth();
            if (containerWidth <= 0) return;

            // 警告线40°C → (40-20)/50 = 40%
            float warningRatio = 0.4f;
            int warningPx = Math.round(containerWidth * warningRatio);
            FrameLayout.LayoutParams warningParams = (FrameLayout.LayoutParams) viewWarningLine.getLayoutParams();
            warningParams.setMarginStart(warningPx);
            viewWarningLine.setLayoutParams(warningParams);

            // 过热线45°C → (45-20)/50 = 50%
            float dangerRatio = 0.5f;
            int dangerPx = Math.round(containerWidth * dangerRatio);
            FrameLayout.LayoutParams dangerParams = (FrameLayout.LayoutParams) viewDangerLine.getLayoutParams();
            dangerParams.setMarginStart(dangerPx);
            viewDangerLine.setLayoutParams(dangerParams);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        monitorStartTime = System.currentTimeMillis();
        firstUpdate = true;
        // Sampling runs only between resume and pause, so no readings are taken while the screen
        // is in the background.
        thermalService.startMonitoring();
    }

    @Override
    protected void onPause() {
        super.onPause();
        thermalService.stopMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thermalService != null) {
            // The session peak is added to stored history when the screen is destroyed; sampling
            // was already stopped in onPause.
            thermalService.savePeakRecord();
            thermalService.stopMonitoring();
        }
    }

    // ========== ThermalService回调 ==========

    @Override
    public void onTemperatureUpdate(float batteryTemp, float cpuTemp, int batteryLevel) {
        runOnUiThread(() -> {
            if (firstUpdate) {
                firstUpdate = false;
                tvStatusLabel.setText("实时监控中");
            }

            // 更新温度显示
            tvBatteryTemp.setText(ThermalService.formatTemp(batteryTemp));
            tvCpuTemp.setText(ThermalService.formatTemp(cpuTemp));

            // 更新电量
            if (batteryLevel >= 0) {
                tvBatteryLevel.setText("电量 " + batteryLevel + "%");
            } else {
                tvBatteryLevel.setText("");
            }

            // 更新状态
            updateThermalStatus(batteryTemp, cpuTemp);

            // 更新进度条
            updateProgressBar(batteryTemp, cpuTemp);

            // 更新监控时长
            updateMonitorDuration();

            // 更新图表（仅VIP）
            if (isUnlocked()) {
                // The chart is fed only while unlocked; a locked chart receives no data at all.
                chartThermal.setData(thermalService.getBatteryChart(), thermalService.getCpuChart());
            }

            // 更新本次峰值
            float sessionPeakBat = thermalService.getSessionPeakBattery();
            float sessionPeakCpu = thermalService.getSessionPeakCpu();
            // The session peak text is replaced only when at least one peak is a number; otherwise
            // the label keeps whatever it showed before.
            if (!Float.isNaN(sessionPeakBat) || !Float.isNaN(sessionPeakCpu)) {
                tvSessionPeak.setText("本次 "
                        + " " + ThermalService.formatTemp(sessionPeakBat)
                        + "  |  " + ThermalService.formatTemp(sessionPeakCpu));
            }
        });
    }

    @Override
    public void onOverheatWarning(ThermalService.ThermalStatus status) {
        runOnUiThread(() -> {
            // Only DANGER and WARNING show the banner here. Hiding it is done by the default
            // branch of updateThermalStatus, so the banner stays up until a later update evaluates
            // to neither.
            if (status == ThermalService.ThermalStatus.DANGER) {
                layoutWarningBanner.setVisibility(View.VISIBLE);
                layoutWarningBanner.setBackgroundColor(0x1AFF1744);
                tvWarningText.setText("温度过高 "
                        + " " + ThermalService.formatTemp(thermalService.getCurrentBatteryTemp())
                        + " / " + ThermalService.formatTemp(thermalService.getCurrentCpuTemp())
                        + "  请注意散热");
                tvWarningText.setTextColor(0xFFD32F2F);
            } else if (status == ThermalService.ThermalStatus.WARNING) {
                layoutWarningBanner.setVisibility(View.VISIBLE);
                layoutWarningBanner.setBackgroundColor(0x1AFFAB00);
                tvWarningText.setText("温度偏高 "
                        + " " + ThermalService.formatTemp(thermalService.getCurrentBatteryTemp())
                        + " / " + ThermalService.formatTemp(thermalService.getCurrentCpuTemp()));
                tvWarningText.setTextColor(0xFFF57F17);
            }
        });
    }

    /**
     * 更新温度状态文字和指示灯
     */
    private void updateThermalStatus(float batteryTemp, float cpuTemp) {
        // The status comes from the service's own evaluation, not from the two arguments. The
        // arguments drive only the text labels below, so the dot and the labels can disagree.
        ThermalService.ThermalStatus status = thermalService.evaluateStatus();

        // 指示灯颜色
        switch (status) {
            case DANGER:
                viewStatusDot.setBackground(getResources().getDrawable(R.drawable.bg_status_dot_danger));
                break;
            case WARNING:
                viewStatusDot.setBackground(getResources().getDrawable(R.drawable.bg_status_dot_warning));
                break;
            default:
                viewStatusDot.setBackground(getResources().getDrawable(R.drawable.bg_status_dot_normal));
                // Only this branch hides the warning banner. WARNING and DANGER leave its
                // visibility to onOverheatWarning.
                layoutWarningBanner.setVisibility(View.GONE);
                break;
        }

        // When both readings are NaN, the dot is still updated above, but the text shows the
        // loading state.
        if (Float.isNaN(batteryTemp) && Float.isNaN(cpuTemp)) {
            tvThermalStatus.setText("读取中...");
            return;
        }

        // 状态文字
        String batStatus = Float.isNaN(batteryTemp) ? "--" : getStatusLabel(batteryTemp, 40, 45);
        // Battery uses 40/45 and CPU uses 50/60 as warning/danger thresholds. For example, a CPU
        // at 55 gets the warm label because 55 ≥ 50 but < 60, while a battery at 55 would get the
        // overheat label.
        String cpuStatus = Float.isNaN(cpuTemp) ? "--" : getStatusLabel(cpuTemp, 50, 60);
        tvThermalStatus.setText("电池" + batStatus + "  CPU" + cpuStatus);
    }

    /**
     * 温度状态标签
     */
    private String getStatusLabel(float temp, int warnThreshold, int dangerThreshold) {
        // The checks run from highest to lowest so that the first match wins; the 30-degree mild
        // band is shared by both sensors regardless of thresholds.
        if (temp >= dangerThreshold) return "过热";
        if (temp >= warnThreshold) return "偏热";
        if (temp >= 30f) return "温热";
        return "正常";
    }

    /**
     * 更新进度条宽度和颜色
     */
    private void updateProgressBar(float batteryTemp, float cpuTemp) {
        // The bar follows the hotter of the two readings. If both are NaN, maxTemp stays 0, the
        // ratio clamps to 0 and the normal colour is used.
        float maxTemp = 0;
        if (!Float.isNaN(batteryTemp)) maxTemp = Math.max(maxTemp, batteryTemp);
        if (!Float.isNaN(cpuTemp)) maxTemp = Math.max(maxTemp, cpuTemp);

        // 温度到百分比映射 20°C→0%, 70°C→100%
        float ratio = Math.max(0, Math.min(1.0f,
                (maxTemp - 20.0f) / 50.0f));

        // 获取容器宽度
        int containerWidth = ((View) viewTempProgress.getParent()).getWidth();
        if (containerWidth > 0) {
            int fillWidth = Math.round(containerWidth * ratio);
            ViewGroup.LayoutParams params = viewTempProgress.getLayoutParams();
            params.width = fillWidth;
            // The layout params are changed in place, so requestLayout is needed for the new width
            // to take effect.
            viewTempProgress.requestLayout();
        }

        // 进度条颜色
        if (maxTemp >= 45f) {
            viewTempProgress.setBackgroundResource(R.drawable.bg_temp_progress_danger);
        } else if (maxTemp >= 40f) {
            viewTempProgress.setBackgroundResource(R.drawable.bg_temp_progress_warning);
        } else {
            viewTempProgress.setBackgroundResource(R.drawable.bg_temp_progress_normal);
        }
    }

    /**
     * 更新监控时长
     */
    private void updateMonitorDuration() {
        // This guard skips drawing until a resume has recorded a start time.
        if (monitorStartTime == 0) return;
        long elapsedMs = System.currentTimeMillis() - monitorStartTime;
        long elapsedSec = elapsedMs / 1000;

        String text;
        // Under a minute shows seconds only. Under an hour, 75 s gives 1 min 15 s. From an hour
        // up, 3725 s gives 1 h 2 min, and the seconds are dropped.
        if (elapsedSec < 60) {
            text = elapsedSec + " 秒";
        } else if (elapsedSec < 3600) {
            long min = elapsedSec / 60;
            long sec = elapsedSec % 60;
            text = String.format(Locale.getDefault(), "%d 分 %d 秒", min, sec);
        } else {
            long hour = elapsedSec / 3600;
            long min = (elapsedSec % 3600) / 60;
            text = String.format(Locale.getDefault(), "%d 时 %d 分", hour, min);
        }
        tvMonitorDuration.setText(text);
    }

    // ========== 清除历史 ==========

    private void showClearHistoryDialog() {
        BaseDialog dialog = new BaseDialog(this)
                .setCustomerContent(R.layout.dialog_thermal_clear_confirm);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        // The buttons are looked up in the dialog's container after show() and used without null
        // checks, so all three IDs must exist in the confirm layout.
        View closeBtn = dialog.getContainerView().findViewById(R.id.btn_close_clear_dialog);
        View cancelBtn = dialog.getContainerView().findViewById(R.id.btn_cancel_clear);
        View confirmBtn = dialog.getContainerView().findViewById(R.id.btn_confirm_clear);

        closeBtn.setOnClickListener(v -> dialog.dismiss());
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        confirmBtn.setOnClickListener(v -> {
            // The confirm button dismisses the dialog, clears the stored peaks and then reloads,
            // which switches the screen to its empty state.
            dialog.dismiss();
            thermalService.clearPeakHistory();
            loadPeakHistory();
        });
    }

    // ========== 峰值历史（VIP开放） ==========

    private void loadPeakHistory() {
        List<ThermalService.PeakRecord> history = thermalService.getPeakHistory();

        // With no history, the list, clear button and export button are all hidden and the
        // statistics reset to placeholders and a count of 0.
        if (history.isEmpty()) {
            layoutEmptyState.setVisibility(View.VISIBLE);
            layoutPeakList.setVisibility(View.GONE);
            btnClearHistory.setVisibility(View.GONE);
            btnExportReport.setVisibility(View.GONE);
            tvPeakBattery.setText("--");
            tvPeakCpu.setText("--");
            tvPeakCount.setText("0");
            return;
        }

        layoutEmptyState.setVisibility(View.GONE);
        btnClearHistory.setVisibility(View.VISIBLE);

        // VIP解锁才展示峰值列表和导出按钮
        if (isUnlocked()) {
            layoutPeakList.setVisibility(View.VISIBLE);
            btnExportReport.setVisibility(View.VISIBLE);
        }

        // 更新峰值统计
        float maxBat = Float.NaN;
        float maxCpu = Float.NaN;
        for (ThermalService.PeakRecord record : history) {
            if (!Float.isNaN(record.batteryTemp) && (Float.isNaN(maxBat) || record.batteryTemp > maxBat)) {
                maxBat = record.batteryTemp;
            }
            if (!Float.isNaN(record.cpuTemp) && (Float.isNaN(maxCpu) || record.cpuTemp > maxCpu)) {
                maxCpu = record.cpuTemp;
            }
        }
        tvPeakBattery.setText(ThermalService.formatTemp(maxBat));
        tvPeakCpu.setText(ThermalService.formatTemp(maxCpu));
        tvPeakCount.setText(String.valueOf(history.size()));

        // 峰值流水（最近10条）
        layoutPeakList.removeAllViews();
        // Only the last ten records are shown, numbered by their position in the full history.
        // With 14 records, startIdx is 4 and the rows read 5 to 14, matching the order of the
        // exported CSV.
        int startIdx = Math.max(0, history.size() - 10);
        for (int i = startIdx; i < history.size(); i++) {
            ThermalService.PeakRecord record = history.get(i);

            View itemView = LayoutInflater.from(this).inflate(
                    R.layout.item_thermal_peak, layoutPeakList, false);

            TextView tvIndex = itemView.findViewById(R.id.tv_peak_index);
            TextView tvBat = itemView.findViewById(R.id.tv_peak_bat);
            TextView tvCpu = itemView.findViewById(R.id.tv_peak_cpu_val);
            TextView tvTime = itemView.findViewById(R.id.tv_peak_time);

            tvIndex.setText(String.valueOf(i + 1));
            tvBat.setText(ThermalService.formatTemp(record.batteryTemp));
            tvCpu.setText(ThermalService.formatTemp(record.cpuTemp));
            // A non-positive timestamp leaves the time field with its layout default.
            if (record.timestamp > 0) {
                tvTime.setText(ThermalService.formatTimestamp(record.timestamp));
            }

            layoutPeakList.addView(itemView);
        }

        // The listener is re-set on every reload. The button is only visible when history is
        // non-empty, so clearing is only reachable when there is something to clear.
        btnClearHistory.setOnClickListener(v -> showClearHistoryDialog());
    }
}

/*
 * Shows a live Wi-Fi analyzer screen with the current connection's SSID, device IP, gateway IP,
 * BSSID and signal strength, plus a list and a channel chart of nearby access points. Once
 * location permission is held, startMonitoring sets the isMonitoring flag, registers a receiver
 * for scan results and posts a main-thread runnable that re-reads the connection every two
 * seconds. Each reading feeds its RSSI into the signal chart and the quality dot meter. Scan
 * results, from the broadcast or read directly when a scan cannot start, are sorted into one
 * shared hotspot list that is handed to both the adapter and the channel chart. Monitoring stops
 * in onPause and restarts in onResume, and tapping the channel chart opens a preview whose save
 * button writes to the gallery only for VIP users or after the ad unlock flag is set.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WifiAnalyzerActivity extends BaseActivity {

    private TextView tvCurrentSsid, tvDeviceIp, tvGatewayMac, tvGatewayIp, tvSignalQuality, tvDbmValue, tvHotspotCount;
    private LinearLayout dotsContainer;
    private WifiSignalChartView chartView;
    private RecyclerView rvHotspots;

    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    private WifiHotspotAdapter hotspotAdapter;
    /**
     * One list instance is passed to the adapter constructor and the channel chart, and
     * updateHotspotList clears and refills it in place instead of reassigning it.
     */
    private List<WifiHotspotBean> hotspotList = new ArrayList<>();
    private WifiChannelChartView channelChartView;

    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread and can touch views
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable signalUpdateRunnable;
    private BroadcastReceiver scanReceiver;
    /**
     * True between startMonitoring and stopMonitoring; the polling runnable reposts itself only
     * while it is set, and onResume checks it before starting.
     */
    private boolean isMonitoring = false;

    /**
     * Request code passed to EasyPermissions when asking for the location permissions.
     */
    private static final int PERMISSION_REQ_CODE = 505;

    /** 观看激励广告后，本次页面内可保存信道分析图 */
    private boolean channelChartAdUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_analyzer);

        needToolbar(getString(R.string.wifi_analyzer_title));

        Toolbar tb = findViewById(R.id.toolbar);
        if (tb != null) {
            Drawable nav = ContextCompat.getDrawable(this, R.drawable.ic_back);
            if (nav != null) {
                // mutate gives this icon its own drawable state, so the tint does not carry over
                // to other uses of the same back icon resource.
                Drawable wrapped = DrawableCompat.wrap(nav.mutate());
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.wifi_toolbar_nav_icon));
                tb.setNavigationIcon(wrapped);
            }
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.wifi_toolbar_bg));
            tb.setTitleTextColor(ContextCompat.getColor(this, R.color.wifi_toolbar_title));
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initViews();
        checkPermissionsAndStart();
    }

    private void initViews() {
        tvCurrentSsid = findViewById(R.id.tv_current_ssid);
        tvDeviceIp = findViewById(R.id.tv_device_ip);
        tvGatewayMac = findViewById(R.id.tv_gateway_mac);
        tvGatewayIp = findViewById(R.id.tv_gateway_ip);
        tvSignalQuality = findViewById(R.id.tv_signal_quality_label);
        dotsContainer = findViewById(R.id.ll_signal_dots);
        tvDbmValue = findViewById(R.id.tv_dbm_value);
        chartView = findViewById(R.id.wifi_signal_chart);
        rvHotspots = findViewById(R.id.rv_hotspots);
        tvHotspotCount = findViewById(R.id.tv_hotspot_count);
        channelChartView = findViewById(R.id.wifi_channel_chart);
        if (channelChartView != null) {
            // The chart doubles as the entry point to the preview and save dialog.
            channelChartView.setOnClickListener(v -> showChannelPreviewDialog());
        }

        hotspotAdapter = new WifiHotspotAdapter(this, hotspotList);
        rvHotspots.setLayoutManager(new LinearLayoutManager(this));
        rvHotspots.setAdapter(hotspotAdapter);
        rvHotspots.setNestedScrollingEnabled(false);

        ImageView ivRefresh = findViewById(R.id.iv_refresh_scan);
        if (ivRefresh != null) {
            // Manual refresh; results come back through the scan receiver or, if the scan cannot
            // start, from the cached results.
            ivRefresh.setOnClickListener(v -> startWifiScan());
        }

        // Each run refreshes the connection panel and reposts itself after 2000 ms; once
        // isMonitoring is false the next run neither updates nor reposts, so the loop ends even if
        // a callback was already queued.
        signalUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (isMonitoring) {
                    updateCurrentConnectionInfo();
                    handler.postDelayed(this, 2000);
                }
            }
        };
    }

    private void checkPermissionsAndStart() {
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // Both fine and coarse location must be held; otherwise the rationale dialog is requested
        // and monitoring waits for onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, perms)) {
            startMonitoring();
        } else {
            EasyPermissions.requestPermissions(this, "需要定位权限以扫描周边 Wi-Fi 热点", PERMISSION_REQ_CODE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Reached after the user grants the request, and starts the same monitoring as the
        // already-granted path in onCreate.
        startMonitoring();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Toast.makeText(this, "需要位置权限才能扫描 Wi-Fi", Toast.LENGTH_SHORT).show();
    }

    private void startMonitoring() {
        isMonitoring = true;

        // 注册广播
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                    updateHotspotList();
                }
            }
        };
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        // Fills the panel immediately rather than waiting for the first polling tick.
        updateCurrentConnectionInfo();
        startWifiScan();

        // 每2秒更新折线图
        handler.post(signalUpdateRunnable);
    }

    private void stopMonitoring() {
        isMonitoring = false;
        // Clearing the flag and removing queued callbacks together end the polling loop.
        handler.removeCallbacks(signalUpdateRunnable);
        if (scanReceiver != null) {
            // onPause and onDestroy both call this, so the second unregister can hit a receiver
            // that is no longer registered; Android throws IllegalArgumentException then, which
            // the catch absorbs.
            try {
                unregisterReceiver(scanReceiver);
            } catch (Exception ignored) {}
        }
    }

    private void updateCurrentConnectionInfo() {
        // Without fine location the panel keeps its previous values, and the polling loop keeps
        // rescheduling.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A network id of -1 means there is no current Wi-Fi network, which takes the placeholder
        // branch.
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            // getSSID wraps a named SSID in double quotes; they are stripped before display.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            tvCurrentSsid.setText(ssid);

            // IP 地址
            int ipInt = wifiInfo.getIpAddress();
            // The int holds the first octet in its lowest byte, so octets are read from low to
            // high; for example 0x0101A8C0 gives 192.168.1.1. Masking with 0xff after each shift
            // drops the sign extension of the top byte.
            String ip = String.format("%d.%d.%d.%d", (ipInt & 0xff), (ipInt >> 8 & 0xff), (ipInt >> 16 & 0xff), (ipInt >> 24 & 0xff));
            tvDeviceIp.setText(ip);

            // 网关 (DHCP Info)
            int gatewayInt = wifiManager.getDhcpInfo().gateway;
            // The DHCP gateway uses the same byte order and formatting as the device IP.
            String gateway = String.format("%d.%d.%d.%d", (gatewayInt & 0xff), (gatewayInt >> 8 & 0xff), (gatewayInt >> 16 & 0xff), (gatewayInt >> 24 & 0xff));
            tvGatewayIp.setText(gateway);

            // MAC 地址
            String bssid = wifiInfo.getBSSID();
            tvGatewayMac.setText(bssid != null ? bssid.toUpperCase() : "--");

            // 信号值
            int rssi = wifiInfo.getRssi();
            tvDbmValue.setText(rssi + " dBm");
            // Each poll adds one point, so the chart advances one sample every two seconds while
            // monitoring.
            chartView.addPoint(rssi);
            updateSignalDots(rssi);
        } else {
            tvCurrentSsid.setText("未连接 Wi-Fi");
            tvDeviceIp.setText("--");
            tvGatewayIp.setText("--");
            tvGatewayMac.setText("--");
            // -100 dBm is pushed while disconnected so the chart keeps advancing and the meter
            // falls to level 1.
            updateSignalDots(-100);
            chartView.addPoint(-100);
            tvDbmValue.setText("-- dBm");
        }
    }

    /**
     * Maps an RSSI to a level from 1 to 5 using inclusive thresholds at -50, -60, -70 and -80 dBm,
     * then sets the quality label and tints the first level dots with that level's color and the
     * rest with the unlit color. For example -65 fails >= -60 but passes >= -70, giving level 3
     * and three lit dots.
     */
    private void updateSignalDots(int rssi) {
        if (dotsContainer == null) return;

        // 计算等级 (1~5)
        int level;
        String quality;
        int activeColor;
        if (rssi >= -50) {
            level = 5; quality = "极好"; activeColor = 0xFF26A69A;
        } else if (rssi >= -60) {
            level = 4; quality = "好"; activeColor = 0xFF66BB6A;
        } else if (rssi >= -70) {
            level = 3; quality = "一般"; activeColor = 0xFFFFCA28;
        } else if (rssi >= -80) {
            level = 2; quality = "差"; activeColor = 0xFFFFB74D;
        } else {
            level = 1; quality = "极差"; activeColor = 0xFFE57373;
        }

        if (tvSignalQuality != null) {
            tvSignalQuality.setText(quality);
            tvSignalQuality.setTextColor(activeColor);
        }

        // Works with however many child views the container holds; any child from the sixth on
        // stays unlit because level never exceeds 5.
        int childCount = dotsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = dotsContainer.getChildAt(i);
            if (v != null) {
                if (i < level) {
                    // The background drawable is tinted in place, so each dot view needs a
                    // background.
                    v.getBackground().setTint(activeColor);
                } else {
                    v.getBackground().setTint(0xFFCFD8DC); // 未点亮
                }
            }
        }
    }

    private void startWifiScan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When the scan starts, results arrive later through the SCAN_RESULTS_AVAILABLE_ACTION
            // receiver registered in startMonitoring.
            boolean success = wifiManager.startScan();
            if (!success) {
                // 扫描未能发起时，直接读取上次结果
                updateHotspotList();
            }
        }
    }

    private void updateHotspotList() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // A null result leaves the previous list and count on screen. The sort uses r2.level -
        // r1.level, so a -40 dBm entry ends up before a -70 dBm one.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) return;

        // 排序：按信号由强到弱
        scanResults.sort((r1, r2) -> r2.level - r1.level);

        // The list is rebuilt from scratch on every broadcast or fallback read, keeping the same
        // object held by the adapter and chart.
        hotspotList.clear();
        for (ScanResult sr : scanResults) {
            WifiHotspotBean bean = new WifiHotspotBean();
            String ssid = sr.SSID;
            // An empty SSID, as reported for hidden networks, is shown with a placeholder name.
            bean.ssid = ssid.isEmpty() ? "<隐藏网络>" : ssid;
            bean.bssid = sr.BSSID.toUpperCase();
            bean.rssi = sr.level;
            // Channel -1 marks a frequency outside the ranges frequencyToChannel converts.
            bean.channel = frequencyToChannel(sr.frequency);
            bean.frequency = sr.frequency;
            // Counts as secure only if the capabilities string is not exactly "[ESS]" and is
            // longer than four characters, so an empty string is treated as open.
            String caps = sr.capabilities;
            // 简化加密判定：如果非 [ESS] 且有字符，认为是加密
            bean.isSecure = !caps.equals("[ESS]") && caps.length() > 4;

            hotspotList.add(bean);
        }

        // 更新列表读数显示
        tvHotspotCount.setText("热点与信道(" + hotspotList.size() + ")");
        hotspotAdapter.notifyDataSetChanged();
        // The chart receives the same list instance as the adapter.
        if (channelChartView != null) channelChartView.setData(hotspotList);
    }

    /**
     * 将频率 (MHz) 换算成对应的 Wi-Fi 信道编号 (2.4GHz、5GHz 及 6GHz 范围)，无法识别时返回 -1。
     */
    public static int frequencyToChannel(int freq) {
        // 2.4 GHz channels 1 to 13 sit 5 MHz apart, counted from 2407, so 2437 gives (2437 - 2407)
        // / 5 = 6; 2484 is handled separately as channel 14 because it breaks that spacing.
        if (freq >= 2412 && freq <= 2484) {
            if (freq == 2484) return 14;
            return (freq - 2407) / 5;
        } else if (freq >= 5170 && freq <= 5825) {
            // 5 GHz channels are offset from 5000 MHz, for example 5180 gives 36 and 5825 gives
            // 165.
            return (freq - 5000) / 5;
        } else if (freq >= 5955 && freq <= 7115) {
            // 6 GHz channels count from 5955 as channel 1, for example 5975 gives 5; integer
            // division floors frequencies that fall between channel centers.
            return (freq - 5955) / 5 + 1;
        }
        return -1;
    }

    private void showChannelPreviewDialog() {
        if (channelChartView == null) return;
        // Nothing opens if the chart cannot supply a bitmap.
        Bitmap bitmap = channelChartView.getChartBitmap();
        if (bitmap == null) return;

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dv = getLayoutInflater().inflate(R.layout.dialog_channel_preview, null);
        dialog.setContentView(dv);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            int screenW = getResources().getDisplayMetrics().widthPixels;
            float density = getResources().getDisplayMetrics().density;
            // Width is 92% of the screen capped at 520 dp; on a 1080 px screen at density 3 that
            // is min(993, 1560) = 993 px.
            dialog.getWindow().setLayout(Math.min((int) (screenW * 0.92f), (int) (520 * density)), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setDimAmount(0.5f);
        }
        ImageView iv = dv.findViewById(R.id.iv_channel_preview);
        iv.setImageBitmap(bitmap);

        View btnSave = dv.findViewById(R.id.btn_channel_save);
        ImageView ivSaveLock = dv.findViewById(R.id.iv_save_lock);
        TextView tvSaveLabel = dv.findViewById(R.id.tv_save_label);

        // Evaluated once when the preview opens, and the save handler uses this captured value, so
        // an ad unlock granted while the preview is open takes effect the next time it is opened.
        boolean saveUnlocked = UserManager.getInstance().isVip() || channelChartAdUnlocked;
        if (saveUnlocked) {
            ivSaveLock.setVisibility(View.GONE);
            tvSaveLabel.setText("保存到相册");
        } else {
            ivSaveLock.setVisibility(View.VISIBLE);
            tvSaveLabel.setText("🔒 保存到相册（会员专属）");
        }

        dv.findViewById(R.id.iv_channel_preview_close).setOnClickListener(v -> dialog.dismiss());
        btnSave.setOnClickListener(v -> {
            if (saveUnlocked) {
                saveBitmapToGallery(bitmap);
                dialog.dismiss();
            } else {
                showChannelSaveVipDialog(dialog);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showChannelSaveVipDialog(Dialog previewDialog) {
        // Passes three callbacks to the shared reward dialog: one opens the ad activity, one sets
        // channelChartAdUnlocked and confirms with a toast, one opens the membership page. The
        // unlock lasts only for this activity instance, since the flag is a plain field that is
        // not saved.
        DialogUtils.showRewardVideoDialog(this,
                "保存信道分布图",
                "开通会员可保存信道分析图片\n或观看一段广告临时解锁",
                view -> {
                    Intent intent = new Intent(WifiAnalyzerActivity.this, MediationRewardActivity.class);
                    startActivity(intent);
                },
                () -> {
                    channelChartAdUnlocked = true;
                    Toast.makeText(WifiAnalyzerActivity.this, "已临时解锁保存功能", Toast.LENGTH_SHORT).show();
                },
                () -> {
                    Intent intent = new Intent(WifiAnalyzerActivity.this, MembershipBenefitsActivity.class);
                    startActivity(intent);
                });
    }

    private void saveBitmapToGallery(Bitmap bitmap) {
        try {
            // The timestamp keeps each saved image title distinct.
            String title = "WiFi_Channel_Distribution_" + System.currentTimeMillis();
            String res = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, "WiFi 信道分布图");
            // insertImage signals failure with a null result rather than an exception, and thrown
            // errors are caught below and shown with their message.
            if (res == null) {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showUsageDialog() {
        View dv = getLayoutInflater().inflate(R.layout.dialog_wifi_usage, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dv)
                .create();
        // Window background and size are applied once the dialog shows, using the same 92% or 520
        // dp width rule as the channel preview.
        dialog.setOnShowListener(dlg -> {
            Window w = dialog.getWindow();
            if (w != null) {
                w.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                int screenW = getResources().getDisplayMetrics().widthPixels;
                float density = getResources().getDisplayMetrics().density;
                w.setLayout(Math.min((int) (screenW * 0.92f), (int) (520 * density)), ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setGravity(Gravity.CENTER);
            }
        });
        dv.findViewById(R.id.btn_wifi_usage_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_analyzer, menu);
        MenuItem item = menu.findItem(R.id.action_wifi_usage);
        if (item != null && item.getIcon() != null) {
            // Tinted to match the toolbar's navigation icon, and mutate keeps the tint off the
            // shared menu drawable.
            Drawable d = DrawableCompat.wrap(item.getIcon().mutate());
            DrawableCompat.setTint(d, ContextCompat.getColor(this, R.color.wifi_toolbar_nav_icon));
            item.setIcon(d);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass.
        if (item.getItemId() == R.id.action_wifi_usage) {
            showUsageDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag check keeps onResume from posting a second polling loop when onCreate already
        // started monitoring. After onPause both the polling loop and the scan receiver restart.
        if (!isMonitoring && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startMonitoring();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and unregisters the receiver whenever the screen leaves the foreground.
        stopMonitoring();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop during teardown; the cleared flag and the caught unregister make this
        // second call harmless.
        stopMonitoring();
    }
}

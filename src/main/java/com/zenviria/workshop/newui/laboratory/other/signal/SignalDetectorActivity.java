/*
 * Polls either Wi-Fi or cellular radio data about once a second on the main thread and shows it on
 * a signal dashboard and a trend chart. Permissions are requested at creation, and monitoring
 * starts only once all of them are held: startMonitoring posts a runnable that refreshes and then
 * reposts itself while isMonitoring is true. Each tick reads isWifiMode, which the tabs set, to
 * pick the Wi-Fi or cellular reader. Both readers send their values through updateDashboard, which
 * sets the texts and colour tiers and appends to SignalTrendView. onDestroy clears the flag and
 * any queued callback so no tick runs after teardown.
 */
package com.zenviria.workshop.newui.laboratory.other.signal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Signal & Network Detector Activity
 * Supports Wi-Fi and Cellular monitoring.
 */
public class SignalDetectorActivity extends BaseActivity {

    /**
     * Request code given to EasyPermissions so the permission result can be matched to this
     * request.
     */
    private static final int PERMISSION_REQ_CODE = 202;

    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    /**
     * Bound to the main looper so the refresh runnable runs on the UI thread and may write to
     * views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable refreshRunnable;
    /**
     * Gate for the refresh loop: the runnable reposts itself only while this is true, so clearing
     * it ends the loop after the current tick.
     */
    private boolean isMonitoring = false;
    /**
     * Read on every tick, so a tab change takes effect on the next refresh rather than
     * immediately.
     */
    private boolean isWifiMode = true;

    // UI
    private TabLayout tabLayout;
    private ProgressBar pbSignalStrength;
    private TextView tvSignalPercent, tvDbm, tvQualityText;
    private TextView tvLinkSpeed, tvFrequency, tvIpAddress, tvSsid;
    private SignalTrendView signalTrendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_detector);
        needToolbar("网速/信号监测器");

        // Taken from the application context so the manager does not hold a reference to this
        // activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Views and the runnable must exist before checkPermissions, because an already-granted
        // check starts monitoring at once and the first tick writes to those views.
        initViews();
        checkPermissions();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tab_layout);
        pbSignalStrength = findViewById(R.id.pb_signal_strength);
        tvSignalPercent = findViewById(R.id.tv_signal_percent);
        tvDbm = findViewById(R.id.tv_dbm);
        tvQualityText = findViewById(R.id.tv_quality_text);
        tvLinkSpeed = findViewById(R.id.tv_link_speed);
        tvFrequency = findViewById(R.id.tv_frequency);
        tvIpAddress = findViewById(R.id.tv_ip_address);
        tvSsid = findViewById(R.id.tv_ssid);
        signalTrendView = findViewById(R.id.signal_trend_view);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 selects Wi-Fi; any other tab position selects cellular.
                isWifiMode = (tab.getPosition() == 0);
                // Resets only the progress, percent and dBm fields; speed, frequency, IP and name
                // keep the previous mode's text until the next tick overwrites them.
                updateUI();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Self-rescheduling poll: each run refreshes once and posts itself again 1000 ms later.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (isMonitoring) {
                    updateSignalData();
                    handler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Location permissions cover Wi-Fi and cell info, and phone state covers the data network
     * type; monitoring starts here only if all three are held, otherwise it waits for the
     * EasyPermissions callback.
     */
    private void checkPermissions() {
        String[] perms = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };

        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要位置和电话权限以获取信号强度信息", PERMISSION_REQ_CODE, perms);
        } else {
            startMonitoring();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions choose between onPermissionsGranted and
        // onPermissionsDenied for this request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startMonitoring();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // No refresh loop is started on denial, so the dashboard is never updated.
        Toast.makeText(this, "权限被拒绝，无法获取信号数据", Toast.LENGTH_SHORT).show();
    }

    private void startMonitoring() {
        isMonitoring = true;
        // post gives an immediate first sample; later samples come from the runnable's own 1000 ms
        // repost.
        handler.post(refreshRunnable);
    }

    private void stopMonitoring() {
        isMonitoring = false;
        // Removing the callbacks drops a repost that is already queued, so the loop does not wait
        // for a tick to see the cleared flag.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMonitoring();
    }

    private void updateSignalData() {
        if (isWifiMode) {
            updateWifiData();
        } else {
            updateCellularData();
        }
    }

    private void updateWifiData() {
        // If fine location is not granted, the tick returns without updating anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means there is no current Wi-Fi network; the dashboard then shows 0%
        // and -100 dBm, and a 0 is also pushed into the trend.
        if (info == null || info.getNetworkId() == -1) {
            updateDashboard(0, -100, "--", "--", "--", "未连接 Wi-Fi");
            return;
        }

        int rssi = info.getRssi();
        // Maps RSSI onto levels 0-99 so the result can drive the percentage bar directly.
        int level = WifiManager.calculateSignalLevel(rssi, 100);
        int speed = info.getLinkSpeed();
        int freq = info.getFrequency();
        // getIpAddress packs the first octet in the low byte, so shifting by 0, 8, 16 and 24
        // prints the octets in order; for example 0x0100A8C0 becomes 192.168.0.1.
        String ip = String.format("%d.%d.%d.%d",
                (info.getIpAddress() & 0xff),
                (info.getIpAddress() >> 8 & 0xff),
                (info.getIpAddress() >> 16 & 0xff),
                (info.getIpAddress() >> 24 & 0xff));
        // The SSID can come back wrapped in double quotes; stripping them leaves the bare network
        // name.
        String ssid = info.getSSID().replace("\"", "");

        // Frequency is reported in MHz, so 2437 is shown as 2.437 GHz.
        updateDashboard(level, rssi, speed + " Mbps", freq / 1000.0 + " GHz", ip, ssid);
    }

    private void updateCellularData() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        java.util.List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
        // With no cell data at all, the dashboard shows 0% and -120 dBm.
        if (cellInfos == null || cellInfos.isEmpty()) {
            updateDashboard(0, -120, "--", "--", "--", "无信号");
            return;
        }

        // Prefer the registered cell, otherwise fall back to the first one
        CellInfo registered = null;
        for (CellInfo cell : cellInfos) {
            if (cell.isRegistered()) {
                registered = cell;
                break;
            }
        }
        if (registered == null)
            registered = cellInfos.get(0);

        // These defaults remain when the chosen cell is none of the four handled types.
        int dbm = -100;
        int level = 0;
        String netType = getNetworkType();

        if (registered instanceof CellInfoLte) {
            CellInfoLte lte = (CellInfoLte) registered;
            dbm = lte.getCellSignalStrength().getDbm();
            level = lte.getCellSignalStrength().getLevel();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && registered instanceof CellInfoNr) {
            CellInfoNr nr = (CellInfoNr) registered;
            dbm = nr.getCellSignalStrength().getDbm();
            level = nr.getCellSignalStrength().getLevel();
        } else if (registered instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) registered;
            dbm = gsm.getCellSignalStrength().getDbm();
            level = gsm.getCellSignalStrength().getLevel();
        } else if (registered instanceof CellInfoWcdma) {
            CellInfoWcdma wcdma = (CellInfoWcdma) registered;
            dbm = wcdma.getCellSignalStrength().getDbm();
            level = wcdma.getCellSignalStrength().getLevel();
        }

        // Level is 0-4, scaled to a percentage
        int percent = (level * 25);

        // Levels 0-4 become 0, 25, 50, 75 and 100; for example level 3 gives 75, which falls in
        // the 50-79 tier. The operator name fills the name field.
        updateDashboard(percent, dbm, netType, "N/A", "--", telephonyManager.getNetworkOperatorName());
    }

    @SuppressLint("MissingPermission")
    private String getNetworkType() {
        // Without phone-state permission the type is not read and Unknown is returned; the
        // SuppressLint covers the call that follows this check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return "Unknown";
        int type = telephonyManager.getDataNetworkType();
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G LTE";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G NR";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G (HSPA)";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G (UMTS)";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3G (HSDPA)";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G (EDGE)";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G (GPRS)";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G/3G (CDMA)";
            // Types not listed keep their numeric constant in the label so they can still be told
            // apart.
            default:
                return "Unknown (" + type + ")";
        }
    }

    /**
     * Both modes end here. Every call appends one point to the trend, so each tick that passes its
     * permission check adds exactly one sample.
     */
    private void updateDashboard(int percent, int dbm, String speed, String freq, String ip, String name) {
        pbSignalStrength.setProgress(percent);
        tvSignalPercent.setText(percent + "%");
        tvDbm.setText(dbm + " dBm");

        tvLinkSpeed.setText(speed);
        tvFrequency.setText(freq);
        tvIpAddress.setText(ip);
        tvSsid.setText(name);

        // Feed data to trend view
        signalTrendView.addPoint(percent);

        // Tiers are 80 and up, 50-79, 25-49 and below 25; each sets the quality text and tints
        // both the percent text and the progress drawable. For example, 60 falls in the second
        // tier.
        if (percent >= 80) {
            tvQualityText.setText("信号极佳");
            tvSignalPercent.setTextColor(0xFF4CAF50); // Green
            pbSignalStrength.getProgressDrawable().setTint(0xFF4CAF50);
        } else if (percent >= 50) {
            tvQualityText.setText("信号良好");
            tvSignalPercent.setTextColor(0xFF03DAC5); // Teal
            pbSignalStrength.getProgressDrawable().setTint(0xFF03DAC5);
        } else if (percent >= 25) {
            tvQualityText.setText("信号一般");
            tvSignalPercent.setTextColor(0xFFFF9800); // Orange
            pbSignalStrength.getProgressDrawable().setTint(0xFFFF9800);
        } else {
            tvQualityText.setText("信号微弱");
            tvSignalPercent.setTextColor(0xFFF44336); // Red
            pbSignalStrength.getProgressDrawable().setTint(0xFFF44336);
        }
    }

    private void updateUI() {
        // Clear immediate data to avoid stale info from previous mode
        pbSignalStrength.setProgress(0);
        tvSignalPercent.setText("0%");
        tvDbm.setText("-- dBm");
    }
}

/*
 * Shows live cellular signal readings for the chosen SIM and lists the serving and neighbouring
 * cells, with some sections kept behind an unlock. Signal values arrive by push: a
 * TelephonyCallback on API 31+ or a PhoneStateListener below it feeds processSignalStrength, which
 * stores RSRP, RSRQ, SNR, ASU and dBm in fields and redraws the gauge, cards and trend chart. Cell
 * lists arrive by pull: a main-thread Handler runs refreshCellInfo every three seconds. Both
 * sources start once permissions are granted and on every onResume, and both stop in onPause and
 * onDestroy. The telephonyManager field is shared by all readers and is replaced by a
 * per-subscription instance when a SIM is picked, after which the listener is registered again.
 */
package com.zenviria.workshop.newui.laboratory.cell;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 蜂窝信号分析器 Activity
 * <p>
 * 功能：
 * <ul>
 *     <li>注册 TelephonyCallback（Android 12+）或 PhoneStateListener（旧版本）监听信号强度</li>
 *     <li>实时读取服务小区和相邻小区信息 (getAllCellInfo)</li>
 *     <li>动态渲染仪表盘、信号参数卡片、信号趋势图</li>
 *     <li>每 3 秒轮询更新相邻小区列表</li>
 *     <li>处理 READ_PHONE_STATE + ACCESS_FINE_LOCATION 权限请求</li>
 * </ul>
 */
public class CellSignalAnalyzerActivity extends BaseActivity {

    /**
     * 权限请求码
     */
    private static final int PERM_CODE = 606;

    /**
     * 相邻小区轮询间隔（ms）
     */
    private static final long POLL_INTERVAL_MS = 3000;

    // ──── 信号等级常量 ──────────────────────────────────────────────
    private static final int LEVEL_NONE = 0;
    /**
     * With LEVEL_NONE, these five values 0 to 4 are exactly what rsrpToLevel returns, and they are
     * used directly as indexes into the five-entry level-name arrays, so adding a level would also
     * need a new name entry.
     */
    private static final int LEVEL_POOR = 1;
    private static final int LEVEL_FAIR = 2;
    private static final int LEVEL_GOOD = 3;
    private static final int LEVEL_EXCELLENT = 4;

    // ──── TelephonyManager ──────────────────────────────────────────
    private TelephonyManager telephonyManager;

    // ──── 仪表盘 ──────────────────────────────────────────────────
    private CellSignalGaugeView gaugeView;
    private TextView tvSignalDbm;
    private TextView tvSignalLevel;
    private TextView tvSignalLevelBadge;

    // ──── 信号参数 ──────────────────────────────────────────────
    private TextView tvRsrpValue;
    private TextView tvRsrqValue;
    private TextView tvSnrValue;
    private TextView tvAsuValue;

    // ──── 信号趋势 ──────────────────────────────────────────────
    private CellSignalChartView chartView;
    private TextView tvTrendLabel;

    // ──── 服务/相邻小区 ──────────────────────────────────────────
    private LinearLayout llServingCell;
    /**
     * Placeholder shown only when the serving list has no rows after a refresh; tvNeighborEmpty
     * plays the same role for the neighbour list.
     */
    private View tvServingEmpty;
    private LinearLayout llNeighborCell;
    private View tvNeighborEmpty;

    // ──── 广告 / 锁定 ──────────────────────────────────────────
    private View cardSimInfo;
    /**
     * Both cardSimInfo and cardSignalStrength open the same SIM detail dialog when tapped.
     */
    private View cardSignalStrength;
    /**
     * The three masks cover the parameter, trend and neighbour sections while isFeatureUnlocked is
     * false; they only hide content, and the views underneath keep updating.
     */
    private View maskSignalParams;
    private View maskTrendChart;
    private View maskNeighborCell;
    /**
     * Visible whenever the SIM state reported by the current telephonyManager is anything other
     * than READY.
     */
    private View bannerNoSim;
    private Spinner spinnerSimSelect;

    /**
     * 当前信号强度（RSRP），单位 dBm
     */
    private int currentRsrp = -140;
    /**
     * 当前 RSRQ，单位 dB
     */
    private int currentRsrq = -20;
    /**
     * 当前 SINR/SNR，单位 dB
     */
    private float currentSnr = -10;
    /**
     * 当前 ASU 等级
     */
    private int currentAsu = 0;
    /**
     * 当前信号等级（0-4）
     */
    private int currentLevel = LEVEL_NONE;
    /**
     * 当前信号强度，单位 dBm
     */
    private int currentDbm = -120;

    // ──── 多卡管理 ──────────────────────────────────────────────
    private SubscriptionManager subscriptionManager;
    /**
     * Spinner positions map one to one onto this list, so the list must only be replaced together
     * with the spinner adapter, as setupMultiSim does.
     */
    private List<SubscriptionInfo> subscriptionInfos = new ArrayList<>();
    /**
     * Stays INVALID until setupMultiSim or the spinner picks a subscription; while it is invalid,
     * updateTelephonyManagerForSub leaves the manager untouched and fillSimDetails falls back to
     * the first active subscription.
     */
    private int selectedSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

    // ──── TelephonyCallback (Android 12+) ──────────────────────────
    private TelephonyCallback telephonyCallback;

    // ──── 旧版监听 ──────────────────────────────────────────────
    private PhoneStateListener phoneStateListener;

    // ──── 轮询 ──────────────────────────────────────────────────
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll task, built in initViews and started and stopped only through
     * startNeighborPolling and stopNeighborPolling.
     */
    private Runnable refreshRunnable;
    /**
     * Keeps startNeighborPolling from posting a second poll chain; onCreate and onResume can both
     * start polling during one launch, and this flag makes the second start a no-op.
     */
    private boolean isMonitoring = false;

    // ──── 广告解锁状态 ──────────────────────────────────────────
    private boolean adUnlocked = false;

    /**
     * System services are fetched before checkPermissionsAndStart, because onPermissionsReady can
     * run synchronously from it when permissions are already held, and it needs both the managers
     * and the views from initViews. On such a launch the listener is registered here and again in
     * onResume; that is harmless because registerSignalCallback unregisters first and the second
     * polling start is ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_signal_analyzer);
        needToolbar("手机信号分析");

        // Starts as the default-subscription manager; updateTelephonyManagerForSub later replaces
        // this field with a subscription-specific instance.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        initViews();
        checkPermissionsAndStart();
    }

    /**
     * Masks are recomputed on every resume so they follow the current isFeatureUnlocked result
     * after returning from the reward or membership screens. Listener and polling are restarted
     * only if both permissions are still held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLockState();
        // 前台时注册监听
        if (hasRequiredPermissions()) {
            registerSignalCallback();
            startNeighborPolling();
        }
    }

    /**
     * Stopping both sources here means no signal callbacks or cell polls touch the views while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 切后台时注销监听
        unregisterSignalCallback();
        stopNeighborPolling();
    }

    /**
     * Repeats the stop calls; both are no-ops when already stopped, because unregister checks its
     * fields for null and stop only clears a flag and removes pending posts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNeighborPolling();
        unregisterSignalCallback();
    }

    // ═══════════════════════════════════════════════════════════════
    //  权限处理
    // ═══════════════════════════════════════════════════════════════

    /**
     * 检查所需权限是否已授予
     */
    private boolean hasRequiredPermissions() {
        // Both permissions are required. Callers recheck them before every registration, refresh
        // and dialog fill because they can be revoked while the screen is in the background.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限，如果未授予则请求
     */
    private void checkPermissionsAndStart() {
        // When either permission is missing, EasyPermissions shows the rationale and requests
        // both; the result comes back through onRequestPermissionsResult into onPermissionsGranted
        // or onPermissionsDenied. When both are held, onPermissionsReady runs immediately.
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要定位和电话权限以获取蜂窝信号信息", PERM_CODE, perms);
        } else {
            onPermissionsReady();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which sorts the permissions into granted and
        // denied lists and calls the matching callback on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // EasyPermissions may report only a subset as granted here. onPermissionsReady still runs,
        // but registerSignalCallback and refreshCellInfo each recheck both permissions and return
        // early if either is missing.
        onPermissionsReady();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a toast is shown; no listener or polling is started, so the gauge and lists keep
        // their layout defaults until permissions are granted on a later resume.
        Toast.makeText(this, "需要权限才能读取蜂窝信号数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * setupMultiSim must run first so telephonyManager is already bound to the first active
     * subscription before the listener is registered on it and polling begins. The banner is
     * updated last, from that same manager.
     */
    private void onPermissionsReady() {
        setupMultiSim();
        registerSignalCallback();
        startNeighborPolling();
        updateNoSimBanner();
    }

    // ═══════════════════════════════════════════════════════════════
    //  初始化视图
    // ═══════════════════════════════════════════════════════════════

    private void initViews() {
        // 仪表盘
        gaugeView = findViewById(R.id.cell_gauge_view);
        tvSignalDbm = findViewById(R.id.tv_cell_signal_dbm);
        tvSignalLevel = findViewById(R.id.tv_signal_level);
        tvSignalLevelBadge = findViewById(R.id.tv_signal_level_badge);

        // 信号参数
        tvRsrpValue = findViewById(R.id.tv_rsrp_value);
        tvRsrqValue = findViewById(R.id.tv_rsrq_value);
        tvSnrValue = findViewById(R.id.tv_snr_value);
        tvAsuValue = findViewById(R.id.tv_asu_value);

        // 信号趋势
        chartView = findViewById(R.id.cell_chart_view);
        tvTrendLabel = findViewById(R.id.tv_trend_label);

        // 服务/相邻小区
        llServingCell = findViewById(R.id.ll_serving_cell);
        tvServingEmpty = findViewById(R.id.tv_serving_empty);
        llNeighborCell = findViewById(R.id.ll_neighbor_cell);
        tvNeighborEmpty = findViewById(R.id.tv_neighbor_empty);

        // 点击展开弹窗
        cardSimInfo = findViewById(R.id.card_sim_info);
        cardSignalStrength = findViewById(R.id.card_signal_strength);
        bannerNoSim = findViewById(R.id.banner_no_sim);
        spinnerSimSelect = findViewById(R.id.spinner_sim_select);

        // Every view lookup is null-checked, so a layout without one of these views simply loses
        // that feature instead of crashing.
        if (cardSimInfo != null) {
            cardSimInfo.setOnClickListener(v -> showSimInfoDialog());
        }
        if (cardSignalStrength != null) {
            cardSignalStrength.setOnClickListener(v -> showSimInfoDialog());
        }
        View btnTowerHelp = findViewById(R.id.btn_tower_help);
        if (btnTowerHelp != null) {
            btnTowerHelp.setOnClickListener(v -> showTowerInfoDialog());
        }
        View btnCellHelp = findViewById(R.id.btn_cell_help);
        if (btnCellHelp != null) {
            btnCellHelp.setOnClickListener(v -> showCellHelpDialog());
        }

        // 锁定
        maskSignalParams = findViewById(R.id.mask_signal_params);
        maskTrendChart = findViewById(R.id.mask_trend_chart);
        maskNeighborCell = findViewById(R.id.mask_neighbor_cell);

        // 锁定层点击
        View.OnClickListener maskOnClick = v -> {
            // Acts only while locked; once unlocked, refreshLockState hides the masks, so they can
            // no longer be tapped.
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
            }
        };
        if (maskSignalParams != null) maskSignalParams.setOnClickListener(maskOnClick);
        if (maskTrendChart != null) maskTrendChart.setOnClickListener(maskOnClick);
        if (maskNeighborCell != null) maskNeighborCell.setOnClickListener(maskOnClick);

        // 轮询 Runnable
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (isMonitoring) {
                    refreshCellInfo();
                    handler.postDelayed(this, POLL_INTERVAL_MS);
                }
            }
        };
    }

    // ═══════════════════════════════════════════════════════════════
    //  TelephonyCallback / PhoneStateListener 信号监听
    // ═══════════════════════════════════════════════════════════════

    /**
     * 注册信号监听器
     */
    private void registerSignalCallback() {
        // Without both permissions or a manager, nothing is registered and any previous listener
        // is left as it is.
        if (!hasRequiredPermissions() || telephonyManager == null) return;

        // 先注销已有监听，避免重复注册
        unregisterSignalCallback();

        // Build.VERSION_CODES.S is API 31, the level where TelephonyCallback exists; older devices
        // use the PhoneStateListener path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 使用 TelephonyCallback
            registerTelephonyCallbackS();
        } else {
            // Android 12 以下使用旧版 PhoneStateListener
            registerPhoneStateListenerLegacy();
        }
    }

    /**
     * 注销信号监听器
     */
    private void unregisterSignalCallback() {
        // Each branch runs only on the API level whose mechanism it removes. Exceptions are
        // ignored and the field is nulled either way, so a second call does nothing. Unregistering
        // goes through whatever instance telephonyManager holds at the time of the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && telephonyCallback != null) {
            try {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            } catch (Exception ignored) {
            }
            telephonyCallback = null;
        }
        if (phoneStateListener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception ignored) {
            }
            phoneStateListener = null;
        }
    }

    /**
     * Android 12+ 注册 TelephonyCallback
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private void registerTelephonyCallbackS() {
        // A fresh callback object is created for each registration, and the field keeps it so
        // unregisterSignalCallback can pass the same instance back.
        telephonyCallback = new CellTelephonyCallback();
        try {
            // The executor posts every callback onto the main-thread handler, so
            // CellTelephonyCallback is always invoked on the UI thread. If registration throws,
            // the listener path below takes over.
            telephonyManager.registerTelephonyCallback(
                    runnable -> handler.post(runnable),
                    telephonyCallback);
        } catch (Exception e) {
            // 如果注册失败，降级到旧版
            registerPhoneStateListenerLegacy();
        }
    }

    /**
     * 旧版 PhoneStateListener 监听
     */
    @SuppressWarnings("deprecation")
    private void registerPhoneStateListenerLegacy() {
        // The listener is built on the main thread, so its callbacks are delivered on that
        // thread's Looper, where processSignalStrength may touch views.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                processSignalStrength(signalStrength);
            }
        };
        try {
            // A failure here is ignored and leaves no signal updates. The field stays set, so
            // unregisterSignalCallback will still try to detach it.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception ignored) {
        }
    }

    /**
     * 从 SignalStrength 中提取信号信息并更新 UI
     */
    private void processSignalStrength(SignalStrength signalStrength) {
        // Three tiers are tried in order: the first LTE or NR entry, then the first GSM or WCDMA
        // entry, then a fixed mapping from getLevel(). Below API 29 the per-technology list is
        // empty, so only the last tier is reached.
        if (signalStrength == null) return;

        // 尝试从 getCellSignalStrengths 获取信号
        List<CellSignalStrength> cellSignalStrengths = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? signalStrength.getCellSignalStrengths() : new ArrayList<>();
        // Floor values used whenever a field is CellInfo.UNAVAILABLE or absent. For example, an
        // LTE entry with no RSRP leaves rsrp at -140, and rsrpToLevel turns that into level 0.
        int rsrp = -140;
        int rsrq = -20;
        float snr = -10;
        int asu = 0;
        int dbm = -120;
        boolean found = false;

        // The loop stops at the first LTE or NR entry, so when both are reported, the one earlier
        // in the list decides the display.
        for (CellSignalStrength css : cellSignalStrengths) {
            if (css instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte lte = (CellSignalStrengthLte) css;
                rsrp = orDefault(lte.getRsrp(), rsrp);
                rsrq = orDefault(lte.getRsrq(), rsrq);
                // orDefault works on ints, so the float default is passed in as (int) snr, which
                // is -10, and the int result widens back to float.
                snr = orDefault(lte.getRssnr(), (int) snr);
                asu = lte.getAsuLevel();
                dbm = orDefault(lte.getDbm(), dbm);
                found = true;
                break;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && css instanceof CellSignalStrengthNr) {
                CellSignalStrengthNr nr = (CellSignalStrengthNr) css;
                // RSRP for NR uses the CSI value, then the overall dBm, then -140. For example, a
                // CSI-RSRP of UNAVAILABLE and a dBm of -95 give rsrp = -95.
                rsrp = orDefault(nr.getCsiRsrp(), orDefault(nr.getDbm(), rsrp));
                rsrq = orDefault(nr.getCsiRsrq(), rsrq);
                snr = orDefault(nr.getCsiSinr(), (int) snr);
                asu = nr.getAsuLevel();
                dbm = orDefault(nr.getDbm(), dbm);
                found = true;
                break;
            }
        }

        // GSM and WCDMA have no RSRP, so rsrp copies dbm to keep the level and the RSRP card
        // meaningful; rsrq and snr keep their floor values.
        if (!found) {
            // 尝试从其他类型获取
            for (CellSignalStrength css : cellSignalStrengths) {
                if (css instanceof CellSignalStrengthGsm) {
                    CellSignalStrengthGsm gsm = (CellSignalStrengthGsm) css;
                    dbm = orDefault(gsm.getDbm(), dbm);
                    asu = gsm.getAsuLevel();
                    rsrp = dbm;
                    found = true;
                    break;
                } else if (css instanceof CellSignalStrengthWcdma) {
                    CellSignalStrengthWcdma wcdma = (CellSignalStrengthWcdma) css;
                    dbm = orDefault(wcdma.getDbm(), dbm);
                    asu = wcdma.getAsuLevel();
                    rsrp = dbm;
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            // 最后手段：使用 getLevel() + 默认映射
            int level = signalStrength.getLevel();
            int[] defaultDbm = new int[]{-120, -110, -100, -90, -80};
            dbm = defaultDbm[Math.max(0, Math.min(4, level))];
            rsrp = dbm;
            asu = Math.max(0, Math.min(31, (dbm + 113) / 2));
        }

        // All fields are replaced together from one SignalStrength. The level comes from RSRP, not
        // dBm; for example, rsrp -95 gives level 2.
        currentRsrp = rsrp;
        currentRsrq = rsrq;
        currentSnr = snr;
        currentAsu = asu;
        currentDbm = dbm;
        currentLevel = rsrpToLevel(rsrp);

        updateSignalUI();
    }

    /**
     * 更新所有信号相关 UI
     */
    private void updateSignalUI() {
        // 仪表盘
        if (gaugeView != null) {
            // The gauge and the trend chart are driven by dBm, while the level text and badge come
            // from the RSRP-based level.
            gaugeView.setSignal(currentDbm);
        }

        // currentLevel always comes from rsrpToLevel, so it stays within 0 to 4 and indexes this
        // array directly.
        String[] levelNames = {"无信号", "差", "中", "良", "优"};
        if (tvSignalDbm != null) {
            tvSignalDbm.setText(currentDbm + " dBm");
            tvSignalDbm.setTextColor(getSignalColor(currentDbm));
        }
        if (tvSignalLevel != null) {
            tvSignalLevel.setText("信号等级: " + levelNames[currentLevel]);
            // The level label is coloured by dBm while the badge below is coloured by level, so
            // the two can differ when RSRP and dBm fall into different bands.
            tvSignalLevel.setTextColor(getSignalColor(currentDbm));
        }
        if (tvSignalLevelBadge != null) {
            tvSignalLevelBadge.setText(levelNames[currentLevel]);
            tvSignalLevelBadge.setTextColor(getSignalBadgeTextColor(currentLevel));
            tvSignalLevelBadge.setBackgroundColor(getSignalBadgeBgColor(currentLevel));
        }

        // 信号参数
        if (tvRsrpValue != null) {
            tvRsrpValue.setText(String.valueOf(currentRsrp));
            // RSRP is coloured with the same dBm thresholds as the headline value; RSRQ, SNR and
            // ASU are shown uncoloured.
            tvRsrpValue.setTextColor(getSignalColor(currentRsrp));
        }
        if (tvRsrqValue != null) {
            tvRsrqValue.setText(String.valueOf(currentRsrq));
        }
        if (tvSnrValue != null) {
            // String.format without a Locale uses the device's default locale, so the decimal
            // separator follows the system language.
            tvSnrValue.setText(String.format("%.1f", currentSnr));
        }
        if (tvAsuValue != null) {
            tvAsuValue.setText(String.valueOf(currentAsu));
        }

        // 信号趋势
        if (chartView != null) {
            // One chart point is added per signal callback, so the chart advances at the modem's
            // reporting rate, not at POLL_INTERVAL_MS.
            chartView.addPoint(currentDbm);
        }
        if (tvTrendLabel != null) {
            tvTrendLabel.setText("");
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  相邻小区轮询
    // ═══════════════════════════════════════════════════════════════

    /**
     * 开始轮询更新相邻小区信息
     */
    private void startNeighborPolling() {
        // Calling this again while monitoring does nothing. The first refresh is posted rather
        // than run inline, so it happens after the current lifecycle call returns.
        if (isMonitoring) return;
        isMonitoring = true;
        handler.post(refreshRunnable);
    }

    /**
     * 停止轮询
     */
    private void stopNeighborPolling() {
        // Clearing the flag first also stops a run that is already dequeued from rescheduling
        // itself.
        isMonitoring = false;
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * 通过 getAllCellInfo() 刷新相邻小区列表
     */
    private void refreshCellInfo() {
        // A throwing or null getAllCellInfo is treated like an empty result: both lists are still
        // cleared and both empty placeholders are shown.
        if (!hasRequiredPermissions() || telephonyManager == null) return;

        List<CellInfo> cellInfos;
        try {
            cellInfos = telephonyManager.getAllCellInfo();
        } catch (Exception e) {
            cellInfos = null;
        }

        // 清空列表
        if (llServingCell != null) llServingCell.removeAllViews();
        if (llNeighborCell != null) llNeighborCell.removeAllViews();

        if (cellInfos != null && !cellInfos.isEmpty()) {
            for (CellInfo cell : cellInfos) {
                // Cells are split only by isRegistered(). Every registered cell lands in the
                // serving list, so a device reporting more than one registered cell shows several
                // serving rows.
                if (cell.isRegistered()) {
                    // 服务小区
                    if (llServingCell != null)
                        addCellRow(llServingCell, cell, true);
                } else {
                    // 相邻小区
                    if (llNeighborCell != null)
                        addCellRow(llNeighborCell, cell, false);
                }
            }
        }

        // 显示/隐藏空占位
        if (tvServingEmpty != null)
            tvServingEmpty.setVisibility(llServingCell != null && llServingCell.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        if (tvNeighborEmpty != null)
            tvNeighborEmpty.setVisibility(llNeighborCell != null && llNeighborCell.getChildCount() == 0 ? View.VISIBLE : View.GONE);

        // The banner is rechecked on every poll, so a SIM change shows up within about three
        // seconds.
        updateNoSimBanner();
    }

    /**
     * 向列表容器动态添加小区信息行
     */
    private void addCellRow(LinearLayout container, CellInfo cellInfo, boolean isServing) {
        // Inflating with the container as parent but attachToRoot false gives the row the
        // container's layout params; it is appended explicitly at the end.
        View row = LayoutInflater.from(this).inflate(R.layout.item_cell_info_row, container, false);
        TextView tvType = row.findViewById(R.id.tv_cell_type);
        TextView tvMcc = row.findViewById(R.id.tv_cell_mcc);
        TextView tvMnc = row.findViewById(R.id.tv_cell_mnc);
        TextView tvCellId = row.findViewById(R.id.tv_cell_id);
        TextView tvDbm = row.findViewById(R.id.tv_cell_dbm);
        View viewSignalDot = row.findViewById(R.id.view_signal_dot);

        // Placeholders shown for any CellInfo subclass not handled below, such as CellInfoCdma,
        // which appears as "未知" at -120 dBm.
        String cellType = "未知";
        String mccStr = "--";
        String mncStr = "--";
        String cellIdStr = "--";
        int dbmVal = -120;

        if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellLte = (CellInfoLte) cellInfo;
            CellIdentityLte id = cellLte.getCellIdentity();
            CellSignalStrengthLte sig = cellLte.getCellSignalStrength();
            cellType = "4G LTE";
            mccStr = nullSafe(id.getMccString());
            mncStr = nullSafe(id.getMncString());
            // Identity fields are printed as raw integers, without the orDefault substitution that
            // the dBm value gets.
            cellIdStr = "CI:" + id.getCi()
                    + " PCI:" + id.getPci()
                    + " TAC:" + id.getTac()
                    + " EARFCN:" + id.getEarfcn();
            dbmVal = sig.getDbm();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && cellInfo instanceof CellInfoNr) {
            CellInfoNr cellNr = (CellInfoNr) cellInfo;
            CellIdentityNr id = (CellIdentityNr) cellNr.getCellIdentity();
            CellSignalStrengthNr sig = (CellSignalStrengthNr) cellNr.getCellSignalStrength();
            cellType = "5G NR";
            mccStr = nullSafe(id.getMccString());
            mncStr = nullSafe(id.getMncString());
            cellIdStr = "NCI:" + id.getNci()
                    + " PCI:" + id.getPci()
                    + " TAC:" + id.getTac()
                    + " NRARFCN:" + id.getNrarfcn();
            dbmVal = sig.getDbm();
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma id = cellWcdma.getCellIdentity();
            CellSignalStrengthWcdma sig = cellWcdma.getCellSignalStrength();
            cellType = "3G WCDMA";
            mccStr = nullSafe(id.getMccString());
            mncStr = nullSafe(id.getMncString());
            cellIdStr = "CID:" + id.getCid()
                    + " LAC:" + id.getLac()
                    + " PSC:" + id.getPsc();
            dbmVal = sig.getDbm();
        } else if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm id = cellGsm.getCellIdentity();
            CellSignalStrengthGsm sig = cellGsm.getCellSignalStrength();
            cellType = "2G GSM";
            mccStr = nullSafe(id.getMccString());
            mncStr = nullSafe(id.getMncString());
            cellIdStr = "CID:" + id.getCid()
                    + " LAC:" + id.getLac();
            dbmVal = sig.getDbm();
        }
        // Every branch's dBm, and the -120 default, pass through orDefault, so a missing reading
        // shows as -120 and takes the weakest colours.
        dbmVal = orDefault(dbmVal, -120);

        if (tvType != null) tvType.setText(cellType);
        if (tvMcc != null) tvMcc.setText("MCC: " + mccStr);
        if (tvMnc != null) tvMnc.setText("MNC: " + mncStr);
        if (tvCellId != null) tvCellId.setText(cellIdStr);
        if (tvDbm != null) {
            tvDbm.setText(dbmVal + " dBm");
            tvDbm.setTextColor(getSignalColor(dbmVal));
        }
        if (viewSignalDot != null) {
            viewSignalDot.setBackgroundTintList(ColorStateList.valueOf(getSignalDotColor(dbmVal)));
        }

        // 点击行打开详情弹窗
        row.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            showCellDetailDialog(cellInfo, isServing);
        });
        row.setClickable(true);
        row.setFocusable(true);

        container.addView(row);
    }

    // ═══════════════════════════════════════════════════════════════
    //  小区详情弹窗
    // ═══════════════════════════════════════════════════════════════

    /**
     * 显示小区详细信息弹窗
     */
    private void showCellDetailDialog(CellInfo cellInfo, boolean isServing) {
        // Values are read once from the snapshot passed in and are not refreshed while the dialog
        // is open. Fields are reused across technologies: for WCDMA the PSC fills the PCI slot and
        // the LAC fills the TAC slot, and for GSM the ARFCN fills the EARFCN slot. GSM and WCDMA
        // leave RSRP, RSRQ and SNR at their floor values.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cell_detail, null);

        // ── 从 CellInfo 中提取数据 ──
        String cellType = "未知";
        String mcc = "--";
        String mnc = "--";
        String cellId = "--";
        String pci = "--";
        String tac = "--";
        String earfcn = "--";
        String bandwidth = "--";
        int dbm = -120;
        int asu = 0;
        int level = 0;
        int rsrp = -140;
        int rsrq = -20;
        float snr = -10;

        if (cellInfo instanceof CellInfoLte) {
            CellInfoLte cellLte = (CellInfoLte) cellInfo;
            CellIdentityLte id = cellLte.getCellIdentity();
            CellSignalStrengthLte sig = cellLte.getCellSignalStrength();
            cellType = "4G LTE";
            mcc = nullSafe(id.getMccString());
            mnc = nullSafe(id.getMncString());
            cellId = String.valueOf(id.getCi());
            pci = String.valueOf(id.getPci());
            tac = String.valueOf(id.getTac());
            earfcn = String.valueOf(id.getEarfcn());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int bw = id.getBandwidth();
                // getBandwidth() reports kHz, and integer division truncates to whole MHz: 20000
                // becomes "20 MHz" and 1400 becomes "1 MHz". Zero or negative values show "--".
                bandwidth = bw > 0 ? (bw / 1000) + " MHz" : "--";
            }
            dbm = sig.getDbm();
            asu = sig.getAsuLevel();
            rsrp = sig.getRsrp();
            rsrq = sig.getRsrq();
            snr = sig.getRssnr();
            level = sig.getLevel();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && cellInfo instanceof CellInfoNr) {
            CellInfoNr cellNr = (CellInfoNr) cellInfo;
            CellIdentityNr id = (CellIdentityNr) cellNr.getCellIdentity();
            CellSignalStrengthNr sig = (CellSignalStrengthNr) cellNr.getCellSignalStrength();
            cellType = "5G NR";
            mcc = nullSafe(id.getMccString());
            mnc = nullSafe(id.getMncString());
            cellId = String.valueOf(id.getNci());
            pci = String.valueOf(id.getPci());
            tac = String.valueOf(id.getTac());
            earfcn = String.valueOf(id.getNrarfcn());
            dbm = sig.getDbm();
            asu = sig.getAsuLevel();
            rsrp = sig.getCsiRsrp();
            rsrq = sig.getCsiRsrq();
            snr = sig.getCsiSinr();
            level = sig.getLevel();
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma cellWcdma = (CellInfoWcdma) cellInfo;
            CellIdentityWcdma id = cellWcdma.getCellIdentity();
            CellSignalStrengthWcdma sig = cellWcdma.getCellSignalStrength();
            cellType = "3G WCDMA";
            mcc = nullSafe(id.getMccString());
            mnc = nullSafe(id.getMncString());
            cellId = String.valueOf(id.getCid());
            pci = String.valueOf(id.getPsc());
            tac = String.valueOf(id.getLac());
            dbm = sig.getDbm();
            asu = sig.getAsuLevel();
            level = sig.getLevel();
        } else if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm cellGsm = (CellInfoGsm) cellInfo;
            CellIdentityGsm id = cellGsm.getCellIdentity();
            CellSignalStrengthGsm sig = cellGsm.getCellSignalStrength();
            cellType = "2G GSM";
            mcc = nullSafe(id.getMccString());
            mnc = nullSafe(id.getMncString());
            cellId = String.valueOf(id.getCid());
            tac = String.valueOf(id.getLac());
            earfcn = String.valueOf(id.getArfcn());
            dbm = sig.getDbm();
            asu = sig.getAsuLevel();
            level = sig.getLevel();
        }
        // Each reading that is CellInfo.UNAVAILABLE is replaced by its floor value. SNR goes
        // through an int cast, so a fractional value would lose its decimals, though every value
        // assigned above is already an int.
        dbm = orDefault(dbm, -120);
        rsrp = orDefault(rsrp, -140);
        rsrq = orDefault(rsrq, -20);
        snr = orDefault((int) snr, -10);

        // ── 创建弹窗 ──
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // ── 填充标题 ──
        TextView tvTypeBadge = dialogView.findViewById(R.id.tv_detail_type_badge);
        TextView tvRole = dialogView.findViewById(R.id.tv_detail_role);
        View viewDotTitle = dialogView.findViewById(R.id.view_detail_signal_dot);

        if (tvTypeBadge != null) tvTypeBadge.setText(cellType);
        if (tvRole != null) tvRole.setText(isServing ? "服务小区" : "相邻小区");
        if (viewDotTitle != null) {
            viewDotTitle.setBackgroundTintList(ColorStateList.valueOf(getSignalDotColor(dbm)));
        }

        // ── 填充信号质量 ──
        TextView tvDbm = dialogView.findViewById(R.id.tv_detail_dbm);
        TextView tvAsu = dialogView.findViewById(R.id.tv_detail_asu);
        TextView tvRsrpDetail = dialogView.findViewById(R.id.tv_detail_rsrp);
        TextView tvRsrqDetail = dialogView.findViewById(R.id.tv_detail_rsrq);
        TextView tvSnrDetail = dialogView.findViewById(R.id.tv_detail_snr);
        TextView tvLevelDetail = dialogView.findViewById(R.id.tv_detail_level);

        if (tvDbm != null) {
            tvDbm.setText(dbm + " dBm");
            tvDbm.setTextColor(getSignalColor(dbm));
        }
        if (tvAsu != null) tvAsu.setText(String.valueOf(asu));
        if (tvRsrpDetail != null) {
            tvRsrpDetail.setText(rsrp + " dBm");
            tvRsrpDetail.setTextColor(getSignalColor(rsrp));
        }
        if (tvRsrqDetail != null) tvRsrqDetail.setText(rsrq + " dB");
        if (tvSnrDetail != null) tvSnrDetail.setText(String.format("%.1f dB", snr));
        String[] levelNames = {"无信号", "差", "中", "良", "优"};
        if (tvLevelDetail != null) {
            // The level is clamped only for the array index; the colour lookup gets the raw value,
            // and getSignalBadgeTextColor maps anything outside 1 to 4 to red.
            int levelIdx = Math.max(0, Math.min(4, level));
            tvLevelDetail.setText(levelNames[levelIdx]);
            tvLevelDetail.setTextColor(getSignalBadgeTextColor(level));
        }

        // ── 填充小区信息 ──
        TextView tvMccDetail = dialogView.findViewById(R.id.tv_detail_mcc);
        TextView tvMncDetail = dialogView.findViewById(R.id.tv_detail_mnc);
        TextView tvCidDetail = dialogView.findViewById(R.id.tv_detail_cid);
        TextView tvPciDetail = dialogView.findViewById(R.id.tv_detail_pci);
        TextView tvTacDetail = dialogView.findViewById(R.id.tv_detail_tac);
        TextView tvArfcnDetail = dialogView.findViewById(R.id.tv_detail_arfcn);
        TextView tvBandwidthDetail = dialogView.findViewById(R.id.tv_detail_bandwidth);

        if (tvMccDetail != null) tvMccDetail.setText(mcc);
        if (tvMncDetail != null) tvMncDetail.setText(mnc);
        if (tvCidDetail != null) tvCidDetail.setText(cellId);
        if (tvPciDetail != null) tvPciDetail.setText(pci);
        if (tvTacDetail != null) tvTacDetail.setText(tac);
        if (tvArfcnDetail != null) tvArfcnDetail.setText(earfcn);
        if (tvBandwidthDetail != null) tvBandwidthDetail.setText(bandwidth);

        // ── 填充链路状态 ──
        TextView tvRegistered = dialogView.findViewById(R.id.tv_detail_registered);
        TextView tvCellRole = dialogView.findViewById(R.id.tv_detail_cell_role);

        if (tvRegistered != null) {
            // The list row passes cell.isRegistered() as isServing, so this field and the role
            // field come from the same flag of the same snapshot.
            boolean isRegistered = cellInfo.isRegistered();
            tvRegistered.setText(isRegistered ? "已注册 ✓" : "未注册");
            // ARGB constants: opaque green for registered, opaque orange otherwise.
            tvRegistered.setTextColor(isRegistered ? 0xFF43A047 : 0xFFFF9800);
        }
        if (tvCellRole != null) {
            tvCellRole.setText(isServing ? "服务小区" : "相邻小区");
        }

        // ── 关闭按钮 ──
        View btnClose = dialogView.findViewById(R.id.btn_close_cell_detail);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> {
                if (alertDialog != null) alertDialog.dismiss();
            });
        }

        alertDialog.show();
    }

    // ═══════════════════════════════════════════════════════════════
    //  SIM / 无卡处理
    // ═══════════════════════════════════════════════════════════════

    /**
     * 检查无SIM提示条：SIM 卡就绪时隐藏
     */
    private void updateNoSimBanner() {
        // Only SIM_STATE_READY hides the banner. ABSENT, PIN_REQUIRED, NETWORK_LOCKED and every
        // other state show it.
        if (bannerNoSim == null || telephonyManager == null) return;
        boolean simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        bannerNoSim.setVisibility(simReady ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化多卡 Spinner
     */
    private void setupMultiSim() {
        // 获取可用 SIM 卡列表
        if (subscriptionManager != null) {
            // The result is copied into a new ArrayList, so later spinner positions keep pointing
            // at this exact snapshot.
            List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
            if (infos != null) {
                subscriptionInfos = new ArrayList<>(infos);
            } else {
                subscriptionInfos = new ArrayList<>();
            }
        }
        if (subscriptionInfos == null) {
            subscriptionInfos = new ArrayList<>();
        }

        // 构建 Spinner 选项
        List<String> simLabels = new ArrayList<>();
        // Labels use the 0-based slot index plus one; for example, slot 0 with a carrier name
        // produces "SIM 1: <carrier>", and a null carrier becomes "未知".
        for (SubscriptionInfo info : subscriptionInfos) {
            int slotIndex = info.getSimSlotIndex();
            CharSequence carrier = info.getCarrierName();
            String label = "SIM " + (slotIndex + 1) + ": " + (carrier != null ? carrier.toString() : "未知");
            simLabels.add(label);
        }
        // With no subscriptions the spinner still holds one placeholder item; its position 0 is
        // not below subscriptionInfos.size(), which is 0, so selecting it does nothing.
        if (simLabels.isEmpty()) {
            simLabels.add("无可用SIM卡");
        }

        if (spinnerSimSelect != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, simLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerSimSelect.setAdapter(adapter);

            spinnerSimSelect.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    // The order matters: the manager is switched first, the listener is then
                    // re-registered, and the refresh runs last, so both the signal callback and
                    // the cell lists come from the newly chosen subscription without waiting for
                    // the next poll.
                    if (position < subscriptionInfos.size()) {
                        SubscriptionInfo selected = subscriptionInfos.get(position);
                        selectedSubId = selected.getSubscriptionId();
                        updateTelephonyManagerForSub();
                        // 重新注册监听以适配新卡
                        unregisterSignalCallback();
                        registerSignalCallback();
                        // 刷新小区信息
                        refreshCellInfo();
                    }
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                }
            });
        }

        // 使用默认 SIM
        if (!subscriptionInfos.isEmpty()) {
            selectedSubId = subscriptionInfos.get(0).getSubscriptionId();
            updateTelephonyManagerForSub();
        }
    }

    /**
     * 更新 TelephonyManager 以适配选中的 SIM 卡
     */
    private void updateTelephonyManagerForSub() {
        // createForSubscriptionId is called on whichever instance the field currently holds, and
        // the result replaces it. With an invalid id the manager is left as it is.
        if (selectedSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID && telephonyManager != null) {
            telephonyManager = telephonyManager.createForSubscriptionId(selectedSubId);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  SIM详情弹窗
    // ═══════════════════════════════════════════════════════════════

    /**
     * 显示 SIM 卡详细信息弹窗
     */
    private void showSimInfoDialog() {
        // The fields are filled before show(). If permissions are missing, fillSimDetails returns
        // early and the dialog keeps the layout's default texts.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cell_sim_info, null);

        // ── 填充 SIM 卡信息 ──
        fillSimDetails(dialogView);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View btnClose = dialogView.findViewById(R.id.btn_close_sim);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> {
                if (alertDialog != null) alertDialog.dismiss();
            });
        }

        alertDialog.show();
    }

    /**
     * 填充 SIM 卡详情弹窗中的各字段
     */
    private void fillSimDetails(View dialogView) {
        // Every value comes from the current telephonyManager, which is the subscription-specific
        // instance once a SIM has been selected.
        if (!hasRequiredPermissions() || telephonyManager == null) return;

        // ── SIM 基本信息 ──
        TextView tvSimState = dialogView.findViewById(R.id.tv_sim_state);
        TextView tvSimStatus = dialogView.findViewById(R.id.tv_sim_status);
        TextView tvSlotCount = dialogView.findViewById(R.id.tv_slot_count);
        TextView tvNetworkType = dialogView.findViewById(R.id.tv_network_type);
        TextView tvDataEnabled = dialogView.findViewById(R.id.tv_data_enabled);
        TextView tvDataState = dialogView.findViewById(R.id.tv_data_state);
        TextView tvDataActivity = dialogView.findViewById(R.id.tv_data_activity);
        TextView tvPhoneType = dialogView.findViewById(R.id.tv_phone_type);
        TextView tvDataCapable = dialogView.findViewById(R.id.tv_is_data_cap);

        // ── SIM 卡详情 ──
        TextView tvSimOperator = dialogView.findViewById(R.id.tv_sim_operator);
        TextView tvSimMccMnc = dialogView.findViewById(R.id.tv_sim_mcc_mnc);
        TextView tvSimIccid = dialogView.findViewById(R.id.tv_sim_iccid);
        TextView tvSimPhoneNumber = dialogView.findViewById(R.id.tv_sim_phone_number);
        TextView tvSimCountry = dialogView.findViewById(R.id.tv_sim_country);

        // ── 网络状态 ──
        TextView tvRoaming = dialogView.findViewById(R.id.tv_sim_roaming);
        TextView tvNetworkReg = dialogView.findViewById(R.id.tv_sim_network_reg);

        // 获取 SIM 状态
        int simState = telephonyManager.getSimState();
        String simStateStr = "未知";
        // States not listed, such as NOT_READY or CARD_IO_ERROR, keep the "未知" label.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateStr = "无SIM卡";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simStateStr = "需要PUK";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simStateStr = "需要PIN";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simStateStr = "网络锁定";
                break;
            case TelephonyManager.SIM_STATE_READY:
                simStateStr = "就绪";
                break;
        }

        // 多卡数量
        int slotCount = 1;
        if (subscriptionManager != null) {
            List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
            slotCount = infos != null ? Math.max(infos.size(), 1) : 1;
        }

        // 网络类型
        int dataNetworkType = telephonyManager.getDataNetworkType();
        String networkTypeStr = networkTypeToString(dataNetworkType);

        // 数据连接状态
        int dataState = telephonyManager.getDataState();
        String dataStateStr = "未知";
        switch (dataState) {
            case TelephonyManager.DATA_DISCONNECTED:
                dataStateStr = "已断开连接";
                break;
            case TelephonyManager.DATA_CONNECTING:
                dataStateStr = "连接中";
                break;
            case TelephonyManager.DATA_CONNECTED:
                dataStateStr = "已连接";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                dataStateStr = "已暂停";
                break;
        }

        // 数据活动
        int dataActivity = telephonyManager.getDataActivity();
        String dataActivityStr = "--";
        switch (dataActivity) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                dataActivityStr = "无数据流";
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                dataActivityStr = "接收数据流";
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                dataActivityStr = "发送数据流";
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                dataActivityStr = "收发数据流";
                break;
        }

        // 手机类型
        int phoneType = telephonyManager.getPhoneType();
        String phoneTypeStr = "未知";
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneTypeStr = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneTypeStr = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneTypeStr = "SIP";
                break;
        }

        // ── SIM 卡运营商 ──
        String operator = telephonyManager.getSimOperatorName();
        String operatorStr = (operator != null && !operator.isEmpty()) ? operator : "--";

        // ── MCC/MNC ──
        String mccMnc = telephonyManager.getSimOperator();
        String mccMncStr;
        // The first three characters are treated as MCC and the remainder as MNC, so "12345"
        // becomes "123 / 45" and "123456" becomes "123 / 456". Shorter strings are shown
        // unchanged.
        if (mccMnc != null && mccMnc.length() >= 5) {
            mccMncStr = mccMnc.substring(0, 3) + " / " + mccMnc.substring(3);
        } else {
            mccMncStr = mccMnc != null ? mccMnc : "--";
        }

        // ── ICCID (遮盖) ──
        String iccidStr = "--";
        if (subscriptionManager != null) {
            try {
                List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
                if (infos != null && !infos.isEmpty()) {
                    // Picks the subscription whose id equals selectedSubId, otherwise the first
                    // one in the list. For ids [7, 9] with selectedSubId 9: the first pass takes 7
                    // as a fallback, and the second pass matches 9 and breaks. With an invalid
                    // selectedSubId the result is 7.
                    SubscriptionInfo selected = null;
                    for (SubscriptionInfo info : infos) {
                        if (selectedSubId == info.getSubscriptionId()) {
                            selected = info;
                            break;
                        }
                        if (selected == null) selected = info;
                    }
                    if (selected != null) {
                        String iccid = selected.getIccId();
                        if (iccid != null && iccid.length() >= 4) {
                            // Only the last four characters are kept behind "****"; for a
                            // 20-character ICCID, characters 16 to 19 are shown. Values shorter
                            // than four characters are shown whole.
                            iccidStr = "****" + iccid.substring(iccid.length() - 4);
                        } else {
                            iccidStr = iccid != null ? iccid : "--";
                        }
                    }
                }
            } catch (SecurityException e) {
                // SecurityException, which getIccId or the list call can throw when access is
                // restricted, falls back to "--" instead of failing the whole dialog.
                iccidStr = "--";
            }
        }

        // ── 手机号 ──
        String phoneNumberStr = "--";
        if (subscriptionManager != null) {
            try {
                List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
                if (infos != null && !infos.isEmpty()) {
                    SubscriptionInfo selected = null;
                    for (SubscriptionInfo info : infos) {
                        if (selectedSubId == info.getSubscriptionId()) {
                            selected = info;
                            break;
                        }
                        if (selected == null) selected = info;
                    }
                    if (selected != null) {
                        String number = selected.getNumber();
                        // Values that are empty or the literal strings "unknown" or "null" count
                        // as not provided.
                        phoneNumberStr = (number != null && !number.isEmpty() && !number.equals("unknown") && !number.equals("null")) ? number : "未提供";
                    }
                }
            } catch (SecurityException e) {
                phoneNumberStr = "--";
            }
        }

        // ── 国家 ──
        String simCountry = telephonyManager.getSimCountryIso();
        String countryStr = "--";
        if (simCountry != null && !simCountry.isEmpty()) {
            try {
                // The ISO code is uppercased into a region-only Locale and rendered with Chinese
                // display names, so "us" becomes "美国". An empty name or any exception falls back
                // to the uppercased code.
                java.util.Locale locale = new java.util.Locale("", simCountry.toUpperCase());
                countryStr = locale.getDisplayCountry(new java.util.Locale("zh"));
                if (countryStr == null || countryStr.isEmpty()) {
                    countryStr = simCountry.toUpperCase();
                }
            } catch (Exception e) {
                countryStr = simCountry.toUpperCase();
            }
        }

        // ── 漫游状态 ──
        boolean isRoaming = telephonyManager.isNetworkRoaming();
        String roamingStr = isRoaming ? "漫游中" : "非漫游";
        // Red for roaming, green otherwise, in opaque ARGB.
        int roamingColor = isRoaming ? 0xFFE53935 : 0xFF43A047;

        // ── 网络注册 ──
        String networkRegStr;
        int networkRegColor;
        // Counted as registered only when the data network type is known and data is connected. A
        // ready SIM without a data connection, for example with mobile data switched off, shows
        // "未注册"; any other SIM state shows "无服务".
        int iso2Registered_type = telephonyManager.getDataNetworkType();
        String regOperator = telephonyManager.getNetworkOperatorName();
        if (iso2Registered_type != TelephonyManager.NETWORK_TYPE_UNKNOWN
                && dataState == TelephonyManager.DATA_CONNECTED) {
            networkRegStr = "已注册" + (regOperator != null && !regOperator.isEmpty() ? " (" + regOperator + ")" : "");
            networkRegColor = 0xFF43A047;
        } else if (simState == TelephonyManager.SIM_STATE_READY) {
            networkRegStr = "未注册";
            networkRegColor = 0xFFFF9800;
        } else {
            networkRegStr = "无服务";
            networkRegColor = 0xFFE53935;
        }

        // ── 状态摘要 ──
        String summary = simStateStr;
        if (subscriptionManager != null) {
            List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
            if (infos != null && !infos.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (SubscriptionInfo info : infos) {
                    int slot = info.getSimSlotIndex();
                    CharSequence carrier = info.getCarrierName();
                    sb.append("SIM").append(slot + 1).append(": ")
                            .append(carrier != null ? carrier : "未知").append("  ");
                }
                summary = sb.length() > 0 ? sb.toString().trim() : simStateStr;
            }
        }

        // ── 设置文本 ──
        if (tvSimState != null) tvSimState.setText(simStateStr);
        if (tvSimStatus != null) tvSimStatus.setText(summary);
        if (tvSlotCount != null) tvSlotCount.setText(slotCount + "/2");
        if (tvNetworkType != null) tvNetworkType.setText(networkTypeStr);
        // isDataEnabled and isDataCapable are shown as the raw strings "true" or "false".
        if (tvDataEnabled != null) tvDataEnabled.setText(String.valueOf(telephonyManager.isDataEnabled()));
        if (tvDataState != null) tvDataState.setText(dataStateStr);
        if (tvDataActivity != null) tvDataActivity.setText(dataActivityStr);
        if (tvPhoneType != null) tvPhoneType.setText(phoneTypeStr);
        if (tvDataCapable != null) tvDataCapable.setText(String.valueOf(telephonyManager.isDataCapable()));

        if (tvSimOperator != null) tvSimOperator.setText(operatorStr);
        if (tvSimMccMnc != null) tvSimMccMnc.setText(mccMncStr);
        if (tvSimIccid != null) tvSimIccid.setText(iccidStr);
        if (tvSimPhoneNumber != null) tvSimPhoneNumber.setText(phoneNumberStr);
        if (tvSimCountry != null) tvSimCountry.setText(countryStr);

        if (tvRoaming != null) {
            tvRoaming.setText(roamingStr);
            tvRoaming.setTextColor(roamingColor);
        }
        if (tvNetworkReg != null) {
            tvNetworkReg.setText(networkRegStr);
            tvNetworkReg.setTextColor(networkRegColor);
        }
    }

    /**
     * 将网络类型常量转换为可读字符串
     */
    private static String networkTypeToString(int networkType) {
        // Maps the data network type for display; NETWORK_TYPE_UNKNOWN and any type not listed
        // show "--".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G NR";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G LTE";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3.5G HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3.5G HSPA";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3.5G HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3.5G HSPA+";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G UMTS";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G EVDO_A";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G EVDO_B";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G eHRPD";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G GPRS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G 1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G iDEN";
            default:
                return "--";
        }
    }

    /**
     * 显示信号塔信息帮助弹窗
     */
    private void showTowerInfoDialog() {
        // Both close buttons in the tower-info layout only dismiss the dialog; it has no other
        // actions.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cell_tower_info, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 关闭按钮
        View btnClose = dialogView.findViewById(R.id.btn_close_tower);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> {
                if (alertDialog != null) alertDialog.dismiss();
            });
        }
        // 确定按钮
        View btnClose2 = dialogView.findViewById(R.id.btn_close_tower_dialog);
        if (btnClose2 != null) {
            btnClose2.setOnClickListener(v -> {
                if (alertDialog != null) alertDialog.dismiss();
            });
        }

        alertDialog.show();
    }

    /**
     * 显示「信号小知识」帮助弹窗
     */
    private void showCellHelpDialog() {
        // A static help layout whose top and bottom buttons both just dismiss the dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cell_signal_help, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // 顶部关闭按钮
        View btnCloseTop = dialogView.findViewById(R.id.btn_close_cell_help);
        if (btnCloseTop != null) {
            btnCloseTop.setOnClickListener(v -> alertDialog.dismiss());
        }
        // 底部确定按钮
        View btnCloseBottom = dialogView.findViewById(R.id.btn_close_cell_help_dialog);
        if (btnCloseBottom != null) {
            btnCloseBottom.setOnClickListener(v -> alertDialog.dismiss());
        }

        alertDialog.show();
    }

    // ═══════════════════════════════════════════════════════════════
    //  会员/广告解锁逻辑
    // ═══════════════════════════════════════════════════════════════

    /**
     * 是否已解锁（VIP 或 广告）
     */
    private boolean isFeatureUnlocked() {
        // adUnlocked lives only in this activity instance and is never saved, so a newly created
        // instance starts locked unless UserManager reports VIP.
        UserManager userManager = UserManager.getInstance();
        return userManager.isVip() || adUnlocked;
    }

    /**
     * 刷新锁定状态 UI
     */
    private void refreshLockState() {
        // Only the three masks change here. The data under them keeps updating whether locked or
        // not, and row taps check the unlock again on their own.
        boolean unlocked = isFeatureUnlocked();
        if (maskSignalParams != null)
            maskSignalParams.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (maskTrendChart != null)
            maskTrendChart.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (maskNeighborCell != null)
            maskNeighborCell.setVisibility(unlocked ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示 VIP/广告解锁对话框
     */
    private void showVipOrAdDialog() {
        // DialogUtils receives three actions: opening MediationRewardActivity, unlocking this
        // screen (setting adUnlocked, hiding the masks and showing a toast), and opening
        // MembershipBenefitsActivity.
        DialogUtils.showRewardVideoDialog(
                this,
                getString(R.string.cell_vip_title),
                getString(R.string.cell_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshLockState();
                    Toast.makeText(this, R.string.cell_unlocked_toast, Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    // ═══════════════════════════════════════════════════════════════
    //  辅助方法
    // ═══════════════════════════════════════════════════════════════

    /**
     * RSRP (dBm) → ASU (0-97) 映射
     */
    public static int rsrpToAsu(int rsrp) {
        // RSRP -140dBm → ASU 0, RSRP -44dBm → ASU 96
        return Math.max(0, Math.min(97, rsrp + 140));
    }

    /**
     * RSRP (dBm) → 信号等级 (0-4)
     */
    public static int rsrpToLevel(int rsrp) {
        // Bands are 10 dB wide with inclusive lower bounds: -80 and above is 4, so -95 gives 2,
        // -110 gives 1, and -111 gives 0.
        if (rsrp >= -80) return 4;
        if (rsrp >= -90) return 3;
        if (rsrp >= -100) return 2;
        if (rsrp >= -110) return 1;
        return 0;
    }

    /**
     * 获取信号等级对应的颜色
     */
    private static int getSignalColor(int dbm) {
        // Six bands with inclusive lower bounds every 10 dB from -70 down to -110; for example,
        // -75 gets the second colour and -115 gets red.
        if (dbm >= -70) return 0xFF2E7D32;  // 优秀 - 深绿
        if (dbm >= -80) return 0xFF388E3C;  // 良好 - 绿色
        if (dbm >= -90) return 0xFF558B2F;  // 中等 - 浅绿
        if (dbm >= -100) return 0xFFF9A825; // 一般 - 黄色
        if (dbm >= -110) return 0xFFF57F17; // 较弱 - 橙色
        return 0xFFC62828;                // 极弱 - 红色
    }

    /**
     * 获取简要 dot 颜色
     */
    private static int getSignalDotColor(int dbm) {
        // Five coarser bands with the same inclusive lower bounds, starting at -80, used for the
        // small dots in rows and dialogs.
        if (dbm >= -80) return 0xFF43A047;  // 绿色
        if (dbm >= -90) return 0xFF7CB342;  // 浅绿
        if (dbm >= -100) return 0xFFFDD835; // 黄色
        if (dbm >= -110) return 0xFFFFB300; // 橙色
        return 0xFFE53935;                   // 红色
    }

    /**
     * 获取信号等级徽章背景色
     */
    private static int getSignalBadgeBgColor(int level) {
        // Any value outside 1 to 4, including LEVEL_NONE, falls to the default light red
        // background.
        switch (level) {
            case LEVEL_EXCELLENT:
                return 0xFFE8F5E9;
            case LEVEL_GOOD:
                return 0xFFF1F8E9;
            case LEVEL_FAIR:
                return 0xFFFFFDE7;
            case LEVEL_POOR:
                return 0xFFFFF8E1;
            default:
                return 0xFFFFEBEE;
        }
    }

    /**
     * 获取信号等级徽章文字色
     */
    private static int getSignalBadgeTextColor(int level) {
        // Text colours for levels 1 to 4 match getSignalColor's bands; everything else gets the
        // red default.
        switch (level) {
            case LEVEL_EXCELLENT:
                return 0xFF2E7D32;
            case LEVEL_GOOD:
                return 0xFF558B2F;
            case LEVEL_FAIR:
                return 0xFFF9A825;
            case LEVEL_POOR:
                return 0xFFF57F17;
            default:
                return 0xFFC62828;
        }
    }

    /**
     * 安全获取字符串，null 返回 "--"
     */
    private static String nullSafe(String s) {
        // Used for the MCC and MNC strings, which the identity classes can return as null.
        return s != null ? s : "--";
    }

    /**
     * 测量值不可用时返回默认值
     */
    private static int orDefault(int value, int fallback) {
        // Only CellInfo.UNAVAILABLE is replaced; any other value, including out-of-range readings,
        // passes through unchanged.
        return value == CellInfo.UNAVAILABLE ? fallback : value;
    }

    // ═══════════════════════════════════════════════════════════════
    //  内部类：Android 12+ TelephonyCallback
    // ═══════════════════════════════════════════════════════════════

    @RequiresApi(Build.VERSION_CODES.S)
    private class CellTelephonyCallback extends TelephonyCallback
            implements TelephonyCallback.SignalStrengthsListener {

        /**
         * Registration already routes this callback through the main-thread handler, so
         * runOnUiThread, which runs the action at once when already on the UI thread, adds no
         * extra delay there.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            runOnUiThread(() -> processSignalStrength(signalStrength));
        }
    }
}

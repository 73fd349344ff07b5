/*
 * Shows live satellite and position data. Once location permission is granted, it registers a
 * location listener on several providers and a GNSS status callback. Each status snapshot rebuilds
 * allSatellites, which then feeds the radar view, the per-constellation chip counts, the capped
 * satellite list and the quality badge. Location fixes pass through isBetterLocation before they
 * are shown in decimal or DMS form and sent to the pluggable LocationProvider for an address. An
 * optional compass turns the radar from accelerometer and magnetometer readings. The full list
 * stays locked until isFeatureUnlocked holds, and sensor and location registrations are released
 * in onPause and onDestroy.
 */
package com.zenviria.workshop.newui.laboratory.satellite;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class SatelliteInfoActivity extends BaseActivity {

    /**
     * Request code passed to EasyPermissions. The granted and denied handlers below ignore the
     * code they receive, so it only has to be unique within this activity.
     */
    private static final int PERM_CODE = 707;

    private android.location.LocationManager locationManager;
    private SatelliteAdapter adapter;

    // 排列图
    private SkyRadarView skyRadarView;

    private Switch switchCompass;
    private RecyclerView rvSatellites;
    private android.view.View btnViewAll;

    // Chips 计数
    private android.widget.TextView tvCntBeidou, tvCntGps, tvCntGlonass, tvCntGalileo, tvCntQzss, tvCntIrnss, tvCntSbas, tvCntOther;
    // 其他信息
    private android.widget.TextView tvSatTotalCount;
    private android.widget.TextView tvSatUsedCount;
    private android.widget.TextView tvSatQuality;
    private android.widget.TextView tvAddress, tvLat, tvLon, tvAccuracy, tvAltitude, tvSpeed;
    private Switch switchDecimal;

    // 解锁状态
    private boolean adUnlocked = false;
    /**
     * Visibility is set in two places with different rules: refreshLockState looks only at the
     * unlock state, while refreshDisplayList also requires more than MAX_DISPLAY satellites and a
     * collapsed list.
     */
    private android.view.View ivViewAllLock;

    // 分享按钮
    private android.view.View btnShareRadar;

    // 数据模型
    private final java.util.List<SatelliteBean> allSatellites = new java.util.ArrayList<>();
    /**
     * Refilled in place by refreshDisplayList from the head of allSatellites, and handed to the
     * adapter once in initViews, so this list object must never be replaced.
     */
    private final java.util.List<SatelliteBean> displayList = new java.util.ArrayList<>();

    // 限权配置
    private boolean showAll = false;
    /**
     * While showAll is false and the feature is locked, the list shows at most this many
     * satellites, taken in the order GnssStatus reports them.
     */
    private static final int MAX_DISPLAY = 6; // 免费展示前6颗

    // 位置状态
    private android.location.Location lastLocation = null;

    // 指南针
    private android.hardware.SensorManager sensorManager;
    private android.hardware.Sensor sensorAccel, sensorMag;
    /**
     * Latest accelerometer and magnetometer readings. Both start as zero vectors and are replaced
     * by copies of each incoming event's values.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    /**
     * Compass heading in degrees, normalised to the range 0 to 360 before it is pushed to the
     * radar.
     */
    private float northDegree = 0f;
    /**
     * Remembers the switch state so that onResume can re-register the sensors that onPause always
     * unregisters.
     */
    private boolean compassEnabled = false;

    /**
     * Default reverse geocoder. It runs on a new thread for each request because
     * Geocoder.getFromLocation blocks, then posts the result to the main looper so the callback
     * can touch views. Only the first Chinese-locale match is used.
     */
    private LocationProvider locationProvider = (latitude, longitude, callback) -> new Thread(() -> {
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(SatelliteInfoActivity.this, Locale.CHINESE);
                List<Address> addrs = geocoder.getFromLocation(latitude, longitude, 1);
                if (addrs != null && !addrs.isEmpty()) {
                    Address a = addrs.get(0);
                    StringBuilder sb = new StringBuilder();
                    // Address lines are joined with no separator. getMaxAddressLineIndex returns
                    // -1 when there are no lines, which leaves the string empty.
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        sb.append(a.getAddressLine(i));
                    }
                    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(sb.toString()));
                    return;
                }
            }
        } catch (IOException e) {
        }
        // Reached when Geocoder is absent, returns no match or throws IOException. The fallback
        // prints the raw coordinates with six decimals in the default locale, e.g. "31.230416,
        // 121.473701".
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(String.format("%.6f, %.6f", latitude, longitude)));
    }).start();

    // --- 系统回调 ---

    private LocationListener locationListener;

    /**
     * Kept so that startGnss can unregister the previous callback before registering a new one,
     * and so that onDestroy can release it.
     */
    private android.location.GnssStatus.Callback gnssCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite_info);

        needToolbar(getString(R.string.satellite_info_title));
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.satellite_toolbar_bg));
            toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.satellite_text_title));
        }

        locationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        sensorManager = (android.hardware.SensorManager) getSystemService(SENSOR_SERVICE);
        sensorAccel = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        sensorMag = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);

        // Views must be bound before permissions are checked, because startGnss can immediately
        // render a cached location through tvLat, tvLon and switchDecimal.
        initViews();
        checkPermissionsAndStart();
    }

    private void initViews() {
        skyRadarView = findViewById(R.id.sky_radar_view);
        switchCompass = findViewById(R.id.switch_compass);
        rvSatellites = findViewById(R.id.rv_satellites);
        btnViewAll = findViewById(R.id.btn_view_all);
        ivViewAllLock = findViewById(R.id.iv_view_all_lock);
        // Each chip is a separate include holding a tv_chip_count child. A missing chip leaves its
        // field null, and updateCounts skips null fields.
        tvCntBeidou = findViewById(R.id.chip_beidou) != null ? findViewById(R.id.chip_beidou).findViewById(R.id.tv_chip_count) : null;
        tvCntGps = findViewById(R.id.chip_gps) != null ? findViewById(R.id.chip_gps).findViewById(R.id.tv_chip_count) : null;
        tvCntGlonass = findViewById(R.id.chip_glonass) != null ? findViewById(R.id.chip_glonass).findViewById(R.id.tv_chip_count) : null;
        tvCntGalileo = findViewById(R.id.chip_galileo) != null ? findViewById(R.id.chip_galileo).findViewById(R.id.tv_chip_count) : null;
        tvCntQzss = findViewById(R.id.chip_qzss) != null ? findViewById(R.id.chip_qzss).findViewById(R.id.tv_chip_count) : null;
        tvCntIrnss = findViewById(R.id.chip_irnss) != null ? findViewById(R.id.chip_irnss).findViewById(R.id.tv_chip_count) : null;
        tvCntSbas = findViewById(R.id.chip_sbas) != null ? findViewById(R.id.chip_sbas).findViewById(R.id.tv_chip_count) : null;
        tvCntOther = findViewById(R.id.chip_other) != null ? findViewById(R.id.chip_other).findViewById(R.id.tv_chip_count) : null;
        // Fills each chip's name and flag labels. The ids paired here must match the count fields
        // above and the constellation keys used in updateCounts.
        setupChip(R.id.chip_beidou, "北斗", "\uD83C\uDDE8\uD83C\uDDF3");
        setupChip(R.id.chip_gps, "GPS", "\uD83C\uDDFA\uD83C\uDDF8");
        setupChip(R.id.chip_glonass, "GLONASS", "\uD83C\uDDF7\uD83C\uDDFA");
        setupChip(R.id.chip_galileo, "Galileo", "\uD83C\uDDEA\uD83C\uDDFA");
        setupChip(R.id.chip_qzss, "QZSS", "\uD83C\uDDEF\uD83C\uDDF5");
        setupChip(R.id.chip_irnss, "NavIC", "\uD83C\uDDEE\uD83C\uDDF3");
        setupChip(R.id.chip_sbas, "SBAS", "\uD83D\uDCE1");
        setupChip(R.id.chip_other, "其他", "\uD83D\uDEF0");
        tvSatTotalCount = findViewById(R.id.tv_sat_total_count);
        tvSatUsedCount = findViewById(R.id.tv_sat_used_count);
        tvAddress = findViewById(R.id.tv_address);
        tvLat = findViewById(R.id.tv_latitude);
        tvLon = findViewById(R.id.tv_longitude);
        tvAccuracy = findViewById(R.id.tv_accuracy);
        tvAltitude = findViewById(R.id.tv_altitude);
        tvSpeed = findViewById(R.id.tv_speed);
        switchDecimal = findViewById(R.id.switch_decimal);
        // switchCompass, switchDecimal and rvSatellites are used without null checks, so the
        // layout must contain them.
        switchCompass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            compassEnabled = isChecked;
            if (isChecked) {
                startCompass();
            } else {
                stopCompass();
            }
        });

        // Re-renders the last accepted fix in the newly chosen format. Before the first fix
        // nothing changes, and the choice is read again when the next fix arrives.
        switchDecimal.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (lastLocation != null) {
                updateLocationDisplay(lastLocation, isChecked);
            }
        });

        if (btnViewAll != null) {
            // While locked, a tap opens the unlock dialog instead of toggling. Once unlocked, each
            // tap switches between the capped list and the full list.
            btnViewAll.setOnClickListener(v -> {
                if (!isFeatureUnlocked()) {
                    showVipOrAdDialog();
                    return;
                }
                showAll = !showAll;
                refreshDisplayList();
            });
        }

        // Tapping a row opens showSatelliteDetailDialog for that row's SatelliteBean.
        adapter = new SatelliteAdapter(this, displayList, this::showSatelliteDetailDialog);
        rvSatellites.setLayoutManager(new LinearLayoutManager(this));
        rvSatellites.setAdapter(adapter);
        rvSatellites.setNestedScrollingEnabled(false);

        android.view.View btnHelp = findViewById(R.id.btn_satellite_help);
        if (btnHelp != null) {
            btnHelp.setOnClickListener(v -> showHelpDialog());
        }
        // 信号质量评分
        tvSatQuality = findViewById(R.id.tv_sat_quality);

        // 分享按钮
        btnShareRadar = findViewById(R.id.btn_share_radar);
        if (btnShareRadar != null) {
            btnShareRadar.setOnClickListener(v -> shareSkyRadar());
        }

        // 坐标复制点击
        setupCoordinateCopy();
    }

    private void showHelpDialog() {
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_satellite_help);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // 设置关闭
        android.view.View close = dialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        if (close != null) {
            close.setOnClickListener(v -> dialog.dismiss());
        }
        android.view.View btnClose = dialog.getContainerView().findViewById(R.id.btn_close_help);
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * 坐标／地址文本点击复制
     */
    private void setupCoordinateCopy() {
        // All three handlers use lastLocation, the last accepted fix, rather than the displayed
        // text. With no fix yet they only show the locating toast. Locale.US keeps a dot decimal
        // separator whatever the device locale.
        android.view.View.OnClickListener latCopy = v -> {
            if (lastLocation == null) {
                Toast.makeText(this, R.string.satellite_locating, Toast.LENGTH_SHORT).show();
                return;
            }
            String coord = String.format(java.util.Locale.US, "%.6f", lastLocation.getLatitude());
            copyToClipboard(coord);
        };
        android.view.View.OnClickListener lonCopy = v -> {
            if (lastLocation == null) {
                Toast.makeText(this, R.string.satellite_locating, Toast.LENGTH_SHORT).show();
                return;
            }
            String coord = String.format(java.util.Locale.US, "%.6f", lastLocation.getLongitude());
            copyToClipboard(coord);
        };
        // Copies a multi-line summary: latitude and longitude to six decimals, accuracy and
        // altitude to one decimal, then whatever the address view currently shows.
        android.view.View.OnClickListener addressCopy = v -> {
            if (lastLocation == null) {
                Toast.makeText(this, R.string.satellite_locating, Toast.LENGTH_SHORT).show();
                return;
            }
            String addr = tvAddress != null ? tvAddress.getText().toString() : "";
            String full = String.format(java.util.Locale.US,
                    "纬度: %.6f\n经度: %.6f\n精度: %.1f m\n海拔: %.1f m\n%s",
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude(),
                    lastLocation.getAccuracy(),
                    lastLocation.getAltitude(),
                    addr);
            copyToClipboard(full, getString(R.string.sat_copy_info_toast));
        };

        if (tvLat != null) tvLat.setOnClickListener(latCopy);
        if (tvLon != null) tvLon.setOnClickListener(lonCopy);
        if (tvAddress != null) tvAddress.setOnClickListener(addressCopy);
    }

    private void copyToClipboard(String text) {
        copyToClipboard(text, getString(R.string.sat_copy_coord_toast));
    }

    /**
     * The clip label is always "coordinate". The toast is shown even if the clipboard service is
     * unavailable and nothing was copied.
     */
    private void copyToClipboard(String text, String toast) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("coordinate", text));
        }
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Renders the radar into a PNG and offers it to other apps. It needs at least one satellite
     * and a radar view that has been laid out.
     */
    private void shareSkyRadar() {
        if (allSatellites.isEmpty()) {
            Toast.makeText(this, R.string.sat_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // A width of zero means the view has not been measured yet, and Bitmap.createBitmap would
        // throw for a zero size.
        if (skyRadarView == null || skyRadarView.getWidth() <= 0) {
            Toast.makeText(this, R.string.sat_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap has the view's current size. Filling it white first gives the image an opaque
        // background under whatever the radar draws.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                skyRadarView.getWidth(), skyRadarView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        skyRadarView.draw(canvas);

        // The image always goes to the same cache path, so each share overwrites the previous
        // image.
        java.io.File dir = new java.io.File(getCacheDir(), "shared");
        if (!dir.exists()) dir.mkdirs();
        java.io.File file = new java.io.File(dir, "satellite_sky.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (java.io.IOException e) {
            Toast.makeText(this, R.string.sat_share_no_data, Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws. The read-grant flag lets the receiving app open the content URI.
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(
                this, getPackageName() + ".fileprovider", file);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(android.content.Intent.createChooser(intent, getString(R.string.sat_share_app_chooser)));
    }

    /**
     * 点击单颗卫星后弹出详情
     */
    private void showSatelliteDetailDialog(SatelliteBean sat) {
        // Builds the dialog from a custom layout. The title, body and close views are used without
        // null checks, while the dot, badge and fix-status views are optional.
        if (sat == null) return;
        View dialogContent = getLayoutInflater().inflate(R.layout.dialog_satellite_detail, null);
        android.widget.TextView tvTitle = dialogContent.findViewById(R.id.tv_dialog_sat_title);
        android.widget.TextView tvMsg = dialogContent.findViewById(R.id.tv_dialog_sat_body);
        View btnClose = dialogContent.findViewById(R.id.btn_dialog_sat_close);
        View viewDot = dialogContent.findViewById(R.id.view_sat_detail_dot);
        android.widget.TextView tvBadge = dialogContent.findViewById(R.id.tv_sat_constellation_badge);
        android.widget.TextView tvFixStatus = dialogContent.findViewById(R.id.tv_sat_fix_status);

        tvTitle.setText(getString(R.string.satellite_detail_title_fmt, sat.svid));

        int color = getConstellationColor(sat.constellation);
        if (viewDot != null) {
            viewDot.setBackgroundTintList(android.content.res.ColorStateList.valueOf(color));
        }
        if (tvBadge != null) {
            tvBadge.setText(sat.getConstellationLabel());
        }
        if (tvFixStatus != null) {
            tvFixStatus.setText(sat.usedInFix ? "✓ 参与定位" : "未参与定位");
            tvFixStatus.setTextColor(sat.usedInFix ? 0xFF1565C0 : 0xFF9E9E9E);
        }

        // A carrier frequency line appears only when carrierFreqHz is positive. The baseband line
        // is treated as missing when basebandCn0DbHz is NaN.
        String carrier = sat.carrierFreqHz > 0
                ? getString(R.string.satellite_detail_carrier_line, sat.getFrequencyMHzFull())
                : getString(R.string.satellite_detail_no_carrier);
        String baseband = !Float.isNaN(sat.basebandCn0DbHz)
                ? getString(R.string.satellite_detail_baseband_line, sat.basebandCn0DbHz)
                : getString(R.string.satellite_detail_baseband_na);

        // Arguments are positional and must match the placeholders in satellite_detail_message:
        // label, svid, azimuth, elevation, carrier line, C/N0, used flag, then baseband line.
        String msg = getString(R.string.satellite_detail_message,
                sat.getConstellationLabel(),
                sat.svid,
                sat.azimuth,
                sat.elevation,
                carrier,
                sat.cn0DbHz,
                sat.usedInFix ? getString(R.string.satellite_detail_used_yes) : getString(R.string.satellite_detail_used_no),
                baseband);
        tvMsg.setText(msg);

        // The transparent window background lets the inflated layout's own background and shape
        // show.
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setView(dialogContent)
                .create();
        if (dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        btnClose.setOnClickListener(view -> dlg.dismiss());
        dlg.show();
    }

    /**
     * Constellation colour for the detail dot. A null constellation and UNKNOWN both fall back to
     * 0xFF607D8B.
     */
    private int getConstellationColor(SatelliteBean.Constellation c) {
        if (c == null) return 0xFF607D8B;
        switch (c) {
            case BEIDOU:  return 0xFFFF5252;
            case GPS:     return 0xFF448AFF;
            case GLONASS: return 0xFFFF8A65;
            case GALILEO: return 0xFF7C4DFF;
            case QZSS:    return 0xFFFFD54F;
            case IRNSS:   return 0xFF66BB6A;
            case SBAS:    return 0xFF78909C;
            default:      return 0xFF607D8B;
        }
    }

    /**
     * Sets the name and flag text inside the chip with the given id. Missing chips or children are
     * skipped.
     */
    private void setupChip(int id, String name, String flag) {
        android.view.View chip = findViewById(id);
        if (chip != null) {
            android.widget.TextView tvN = chip.findViewById(R.id.tv_chip_name);
            android.widget.TextView tvF = chip.findViewById(R.id.tv_chip_flag);
            if (tvN != null) tvN.setText(name);
            if (tvF != null) tvF.setText(flag);
        }
    }

    // --- 权限 ---

    private void checkPermissionsAndStart() {
        // If either permission is missing, the EasyPermissions request starts. GNSS starts only
        // once onPermissionsGranted is called.
        String[] perms = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要定位权限以获取卫星与位置信息", PERM_CODE, perms);
        } else {
            startGnss();
        }
    }

    /**
     * Forwards results to EasyPermissions, which calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * This may run when only coarse location was granted. startGnss then returns at once because
     * it requires the fine permission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        startGnss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Toast.makeText(this, "需要位置权限才能读取卫星数据", Toast.LENGTH_SHORT).show();
    }

    // --- 位置与 GNSS ---

    private void startGnss() {
        // Every registration below needs fine location, so without it nothing is registered and
        // the screen stays empty.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationManager == null) {
            locationManager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        }
        if (locationManager == null) return;

        // reset listener
        if (locationListener != null) {
            // Removing the old listener first keeps repeated calls, such as a second grant, from
            // stacking duplicate registrations.
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception ignored) {
            }
        }
        // Only onLocationChanged does work. The provider and status callbacks are empty.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull android.location.Location location) {
                // The first fix is always accepted because lastLocation is null. Later fixes must
                // pass isBetterLocation, or they are dropped without updating the display or the
                // address.
                if (lastLocation != null && !isBetterLocation(location, lastLocation)) return;
                lastLocation = location;
                updateLocationDisplay(location, switchDecimal.isChecked());
                reverseGeocode(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };

        // All three providers share one listener, with intervals of 500, 2000 and 5000 ms and no
        // distance threshold. Providers that are missing or disabled are skipped without notice.
        safeRequestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 500L, 0f);
        safeRequestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 2000L, 0f);
        safeRequestLocationUpdates(android.location.LocationManager.PASSIVE_PROVIDER, 5000L, 0f);
        // Seeds the screen from a cached GPS fix, or else a network fix, before live updates
        // arrive. This assignment bypasses isBetterLocation.
        android.location.Location cached = safeLastKnown(android.location.LocationManager.GPS_PROVIDER);
        if (cached == null) {
            cached = safeLastKnown(android.location.LocationManager.NETWORK_PROVIDER);
        }
        if (cached != null) {
            lastLocation = cached;
            updateLocationDisplay(cached, switchDecimal.isChecked());
            reverseGeocode(cached);
        }

        // Any earlier callback is unregistered before a new one replaces it, for the same reason
        // as the listener reset above.
        try {
            if (gnssCallback != null) locationManager.unregisterGnssStatusCallback(gnssCallback);
        } catch (Exception ignored) {
        }
        gnssCallback = new android.location.GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(@NonNull android.location.GnssStatus status) {
                processGnssStatus(status);
            }
        };
        try {
            // The handler makes status callbacks arrive on the main thread. Any registration
            // failure is ignored, which leaves the satellite views empty.
            locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
        } catch (Exception ignored) {
        }
    }

    /**
     * A provider is used only if the manager knows it and it is enabled. Any exception counts as
     * unusable.
     */
    private boolean canUseProvider(String provider) {
        if (locationManager == null || provider == null) return false;
        try {
            return locationManager.getProvider(provider) != null &&
                    locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private void safeRequestLocationUpdates(String provider, long minTime, float minDistance) {
        if (locationListener == null || !canUseProvider(provider)) return;
        try {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for an unknown provider, for no cached fix, or if the call throws.
     */
    private android.location.Location safeLastKnown(String provider) {
        if (locationManager == null || provider == null) return null;
        try {
            if (locationManager.getProvider(provider) == null) return null;
            return locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds allSatellites from one snapshot, in the order the platform reports satellites.
     * Fields the status does not report stay at SatelliteBean's defaults.
     */
    private void processGnssStatus(@NonNull android.location.GnssStatus status) {
        allSatellites.clear();
        int count = status.getSatelliteCount();
        for (int i = 0; i < count; i++) {
            SatelliteBean b = new SatelliteBean();
            b.svid = status.getSvid(i);
            b.azimuth = status.getAzimuthDegrees(i);
            b.elevation = status.getElevationDegrees(i);
            b.cn0DbHz = status.getCn0DbHz(i);
            b.usedInFix = status.usedInFix(i);

            // carrier frequency
            if (status.hasCarrierFrequencyHz(i)) {
                b.carrierFreqHz = status.getCarrierFrequencyHz(i);
            }
            // baseband cn0 (API 30+)
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                // hasBasebandCn0DbHz and getBasebandCn0DbHz exist only from API 30. The version
                // check keeps older devices from calling them.
                if (status.hasBasebandCn0DbHz(i)) {
                    b.basebandCn0DbHz = status.getBasebandCn0DbHz(i);
                }
            }
            int type = status.getConstellationType(i);
            b.constellation = mapConstellation(type);
            allSatellites.add(b);
        }
        // The callback already runs on the main looper, so this runs immediately. The radar, the
        // counts and the list all read the same rebuilt list.
        runOnUiThread(() -> {
            skyRadarView.setSatellites(allSatellites);
            updateCounts();
            refreshDisplayList();
        });
    }

    /**
     * Maps GnssStatus constellation constants to the bean's enum. Any unlisted type becomes
     * UNKNOWN, which is counted under the "other" chip.
     */
    private SatelliteBean.Constellation mapConstellation(int type) {
        switch (type) {
            case android.location.GnssStatus.CONSTELLATION_GPS:
                return SatelliteBean.Constellation.GPS;
            case android.location.GnssStatus.CONSTELLATION_SBAS:
                return SatelliteBean.Constellation.SBAS;
            case android.location.GnssStatus.CONSTELLATION_GLONASS:
                return SatelliteBean.Constellation.GLONASS;
            case android.location.GnssStatus.CONSTELLATION_QZSS:
                return SatelliteBean.Constellation.QZSS;
            case android.location.GnssStatus.CONSTELLATION_BEIDOU:
                return SatelliteBean.Constellation.BEIDOU;
            case android.location.GnssStatus.CONSTELLATION_GALILEO:
                return SatelliteBean.Constellation.GALILEO;
            case android.location.GnssStatus.CONSTELLATION_IRNSS:
                return SatelliteBean.Constellation.IRNSS;
            default:
                return SatelliteBean.Constellation.UNKNOWN;
        }
    }

    /**
     * Every enum value is seeded with 0 first, so constellations with no satellites show "0"
     * rather than being absent.
     */
    private void updateCounts() {
        Map<SatelliteBean.Constellation, Integer> cnt = new HashMap<>();
        for (SatelliteBean.Constellation c : SatelliteBean.Constellation.values()) cnt.put(c, 0);
        for (SatelliteBean b : allSatellites) {
            cnt.put(b.constellation, cnt.getOrDefault(b.constellation, 0) + 1);
        }

        if (tvCntBeidou != null)
            tvCntBeidou.setText(countText(cnt, SatelliteBean.Constellation.BEIDOU));
        if (tvCntGps != null) tvCntGps.setText(countText(cnt, SatelliteBean.Constellation.GPS));
        if (tvCntGlonass != null)
            tvCntGlonass.setText(countText(cnt, SatelliteBean.Constellation.GLONASS));
        if (tvCntGalileo != null)
            tvCntGalileo.setText(countText(cnt, SatelliteBean.Constellation.GALILEO));
        if (tvCntQzss != null) tvCntQzss.setText(countText(cnt, SatelliteBean.Constellation.QZSS));
        if (tvCntIrnss != null) tvCntIrnss.setText(countText(cnt, SatelliteBean.Constellation.IRNSS));
        if (tvCntSbas != null) tvCntSbas.setText(countText(cnt, SatelliteBean.Constellation.SBAS));
        if (tvCntOther != null)
            tvCntOther.setText(countText(cnt, SatelliteBean.Constellation.UNKNOWN));
    }

    private String countText(Map<SatelliteBean.Constellation, Integer> map, SatelliteBean.Constellation key) {
        return String.valueOf(map.getOrDefault(key, 0));
    }

    private void refreshDisplayList() {
        displayList.clear();
        // With 10 satellites and showAll false, size is min(6, 10) = 6. With showAll true, all 10
        // are copied.
        int size = showAll ? allSatellites.size() : Math.min(MAX_DISPLAY, allSatellites.size());
        for (int i = 0; i < size; i++) {
            displayList.add(allSatellites.get(i));
        }
        adapter.notifyDataSetChanged();

        // The view-all button shows only when there are more than MAX_DISPLAY satellites.
        // btnViewAll must be a TextView, since it is cast here to set its label.
        boolean overflow = allSatellites.size() > MAX_DISPLAY;
        if (btnViewAll != null) {
            btnViewAll.setVisibility(overflow ? android.view.View.VISIBLE : android.view.View.GONE);
            ((android.widget.TextView) btnViewAll).setText(showAll ? getString(R.string.satellite_view_collapse) : getString(R.string.satellite_view_all));
        }
        if (ivViewAllLock != null) {
            // The lock icon shows only when there is something hidden, the feature is still locked
            // and the list is collapsed.
            ivViewAllLock.setVisibility(overflow && !isFeatureUnlocked() && !showAll ? android.view.View.VISIBLE : android.view.View.GONE);
        }

        // 计算使用定位(used)的数量
        int usedCount = 0;
        for (SatelliteBean b : allSatellites) {
            if (b.usedInFix) usedCount++;
        }
        android.widget.TextView tvHeader = findViewById(R.id.tv_satellite_count_badge);
        if (tvHeader != null) {
            // Totals count every visible satellite, while the used count covers only those with
            // usedInFix. For example, 14 satellites with 9 used gives "14 颗 · 9 定位".
            tvHeader.setText(allSatellites.size() + " 颗 · " + usedCount + " 定位");
        }
        // 卫星总数与定位数
        if (tvSatTotalCount != null) {
            tvSatTotalCount.setText(allSatellites.size() + " 颗卫星");
        }
        if (tvSatUsedCount != null) {
            tvSatUsedCount.setText(usedCount + " 定位");
            tvSatUsedCount.setVisibility(allSatellites.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        // 信号质量评分（定位卫星数 + 平均 C/N0）
        updateQualityScore(usedCount);
    }

    /**
     * Grades the fix from the number of satellites used and the average C/N0 of those used
     * satellites. An empty snapshot gets the "none" text in the mid style.
     */
    private void updateQualityScore(int usedCount) {
        if (tvSatQuality == null) return;
        if (allSatellites.isEmpty()) {
            tvSatQuality.setText(R.string.sat_quality_none);
            tvSatQuality.setBackgroundResource(R.drawable.bg_sat_quality_mid);
            tvSatQuality.setTextColor(0xFFFB8C00);
            return;
        }
        float sumCn0 = 0f;
        int cnt = 0;
        for (SatelliteBean b : allSatellites) {
            // Only satellites used in the fix with a positive, non-NaN C/N0 enter the average. If
            // none qualify, the average is 0 and the level drops to weak.
            if (b.usedInFix && !Float.isNaN(b.cn0DbHz) && b.cn0DbHz > 0) {
                sumCn0 += b.cn0DbHz;
                cnt++;
            }
        }
        float avgCn0 = cnt > 0 ? sumCn0 / cnt : 0f;
        int level; // 1=weak 2=mid 3=good 4=excellent
        // Both thresholds must hold at each level. With 7 used and an average of 27 dB-Hz the
        // level is 3, since level 4 needs at least 8 used and 30 dB-Hz. With 9 used and 18 dB-Hz
        // the level is 1.
        if (usedCount >= 8 && avgCn0 >= 30) level = 4;
        else if (usedCount >= 6 && avgCn0 >= 25) level = 3;
        else if (usedCount >= 4 && avgCn0 >= 20) level = 2;
        else level = 1;
        switch (level) {
            case 4:
                tvSatQuality.setText(R.string.sat_quality_excellent);
                tvSatQuality.setBackgroundResource(R.drawable.bg_sat_quality_good);
                tvSatQuality.setTextColor(0xFF2E7D32);
                break;
            case 3:
                tvSatQuality.setText(R.string.sat_quality_good);
                tvSatQuality.setBackgroundResource(R.drawable.bg_sat_quality_good);
                tvSatQuality.setTextColor(0xFF2E7D32);
                break;
            case 2:
                tvSatQuality.setText(R.string.sat_quality_mid);
                tvSatQuality.setBackgroundResource(R.drawable.bg_sat_quality_mid);
                tvSatQuality.setTextColor(0xFFFB8C00);
                break;
            default:
                tvSatQuality.setText(R.string.sat_quality_weak);
                tvSatQuality.setBackgroundResource(R.drawable.bg_sat_quality_bad);
                tvSatQuality.setTextColor(0xFFC62828);
                break;
        }
    }

    /**
     * Reverse-geocoding hook. The callback's result is written straight into a TextView, so
     * implementations must deliver it on the main thread, as the default does.
     */
    public interface LocationProvider {
        interface GeoCallback {
            void onResult(String address);
        }

        void reverseGeocode(double latitude, double longitude, GeoCallback callback);
    }

    /**
     * Replaces the default geocoder. Only fixes accepted after this call use the new provider.
     */
    public void setLocationProvider(LocationProvider provider) {
        this.locationProvider = provider;
    }

    private void reverseGeocode(android.location.Location loc) {
        // A geocode request starts for every accepted fix, and each result overwrites the address
        // text when it arrives.
        locationProvider.reverseGeocode(loc.getLatitude(), loc.getLongitude(), address -> {
            if (tvAddress != null) tvAddress.setText(address);
        });
    }

    /**
     * tvLat, tvLon, tvAccuracy, tvAltitude and tvSpeed are used without null checks. Accuracy,
     * altitude and speed show "--" when the fix lacks that value.
     */
    private void updateLocationDisplay(android.location.Location loc, boolean decimal) {
        if (decimal) {
            tvLat.setText(String.format("%.8f°", loc.getLatitude()));
            tvLon.setText(String.format("%.8f°", loc.getLongitude()));
        } else {
            tvLat.setText(toDms(loc.getLatitude(), true));
            tvLon.setText(toDms(loc.getLongitude(), false));
        }

        if (loc.hasAccuracy()) {
            tvAccuracy.setText(String.format("%.1f", loc.getAccuracy()));
        } else {
            tvAccuracy.setText("--");
        }

        if (loc.hasAltitude()) {
            tvAltitude.setText(String.format("%.1f", loc.getAltitude()));
        } else {
            tvAltitude.setText("--");
        }

        if (loc.hasSpeed()) {
            tvSpeed.setText(String.format("%.2f", loc.getSpeed()));
        } else {
            tvSpeed.setText("--");
        }
    }

    /**
     * Hemisphere comes from the sign, with zero counted as N or E, and the rest is computed on the
     * absolute value.
     */
    private String toDms(double coordinate, boolean isLatitude) {
        String direction;
        if (isLatitude) {
            direction = coordinate >= 0 ? "N" : "S";
        } else {
            direction = coordinate >= 0 ? "E" : "W";
        }
        coordinate = Math.abs(coordinate);
        // For 39.9042: degrees 39, minutes 0.9042×60 = 54.252 so min 54, seconds 0.252×60 = 15.12,
        // giving 39°54'15.12" N. For -116.4074 the result is 116°24'26.64" W.
        int degrees = (int) coordinate;
        double minutes = (coordinate - degrees) * 60;
        int min = (int) minutes;
        double sec = (minutes - min) * 60;
        return String.format("%d°%02d'%.2f\" %s", degrees, min, sec, direction);
    }

    /**
     * Decides whether a new fix should replace the current one. A fix more than 30 s newer always
     * wins, and one more than 30 s older always loses.
     */
    private boolean isBetterLocation(android.location.Location loc, android.location.Location current) {
        if (current == null) return true;
        long timeDelta = loc.getTime() - current.getTime();
        if (timeDelta > 30000) return true; // 30s
        if (timeDelta < -30000) return false;

        // The accuracy difference in metres is truncated toward zero. A fix up to one metre better
        // or worse therefore counts as equal, not as more accurate.
        int accuracyDelta = (int) (loc.getAccuracy() - current.getAccuracy());
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyWorse = accuracyDelta > 200;
        boolean isFromSameProvider = loc.getProvider() != null && loc.getProvider().equals(current.getProvider());

        // A fix 10 s newer with accuracy 15 m against a current 10 m gives a delta of 5. It is
        // accepted only if it comes from the same provider, because the delta is under 200.
        if (isMoreAccurate) return true;
        if (timeDelta > 0 && accuracyDelta <= 0) return true;
        return timeDelta > 0 && !isSignificantlyWorse && isFromSameProvider;
    }

    // --- 指南针 ---

    private final android.hardware.SensorEventListener compassListener = new android.hardware.SensorEventListener() {
        // Stores whichever sensor reported, then recomputes the heading from both latest readings.
        // Until getRotationMatrix succeeds, the radar keeps its last angle.
        @Override
        public void onSensorChanged(android.hardware.SensorEvent event) {
            if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values.clone();
            }
            if (event.sensor.getType() == android.hardware.Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values.clone();
            }

            float[] R = new float[9];
            float[] I = new float[9];
            if (android.hardware.SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                android.hardware.SensorManager.getOrientation(R, orientation);
                // getOrientation gives the azimuth in radians from -π to π. A value of -90°
                // becomes 270° here.
                northDegree = (float) Math.toDegrees(orientation[0]);
                if (northDegree < 0) northDegree += 360;
                // The radar turns by the negative heading. If the device faces 270°, the radar is
                // turned by -270°.
                skyRadarView.setNorthAngle(-northDegree);
            }
        }

        @Override
        public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
        }
    };

    /**
     * Both sensors share one listener, at UI rate.
     */
    private void startCompass() {
        sensorManager.registerListener(compassListener, sensorAccel, android.hardware.SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(compassListener, sensorMag, android.hardware.SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Unregisters every sensor on the listener and resets the radar to an angle of 0.
     */
    private void stopCompass() {
        sensorManager.unregisterListener(compassListener);
        skyRadarView.setNorthAngle(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock icon is refreshed on resume so that a VIP state gained elsewhere shows on
        // return. The compass is re-registered only if the switch is on.
        refreshLockState();
        if (compassEnabled) startCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sensors are always released while the activity is in the background. Location and GNSS
        // registrations stay until onDestroy.
        stopCompass();
    }

    @Override
    protected void onDestroy() {
        // Releases the compass, the location listener and the GNSS callback. Any failure during
        // removal is ignored.
        super.onDestroy();
        stopCompass();
        if (locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception ignored) {
            }
            locationListener = null;
        }
        if (gnssCallback != null && locationManager != null) {
            try {
                // The callback is unregistered only while fine location is still granted, and any
                // exception is ignored.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                }
            } catch (Exception ignored) {
            }
        }
    }

    // --- 限制逻辑 ---

    private boolean isFeatureUnlocked() {
        // Unlocked for VIP users or after the reward flow has set adUnlocked. adUnlocked lives
        // only in this field, so a new activity instance starts locked again.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Shows or hides the lock icon from the unlock state alone, without looking at the overflow or
     * showAll checks that refreshDisplayList applies.
     */
    private void refreshLockState() {
        boolean unlocked = isFeatureUnlocked();
        if (ivViewAllLock != null) {
            ivViewAllLock.setVisibility(unlocked ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    /**
     * Passes three actions to DialogUtils, which decides when each runs: open
     * MediationRewardActivity, mark the feature unlocked and refresh the list, or open
     * MembershipBenefitsActivity.
     */
    private void showVipOrAdDialog() {
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.satellite_vip_title),
                getString(R.string.satellite_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshLockState();
                    refreshDisplayList();
                    Toast.makeText(this, R.string.satellite_unlocked_toast, Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }
}

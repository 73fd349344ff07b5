/*
 * Shows a live star map drawn over the back camera preview. A background thread loads the star
 * catalogue. Once it is ready, a Choreographer callback runs renderFrame on every frame: it takes
 * the fused rotation matrix, computes local sidereal time from the clock and the observer's
 * longitude, projects each star bright enough to show into overlay pixels, builds constellation
 * segments and labels, and passes them to StarOverlayView. The observer location comes from the
 * last known fix, with fixed fallback coordinates, and the magnetic declination derived from it
 * shifts every star's azimuth. onResume and onPause start and stop the sensors, the frame loop and
 * a Camera2 session on a handler thread, and a semaphore coordinates camera open and close. The
 * advanced layers, night mode and the higher magnitude ceiling are gated by VIP or an ad unlock
 * through applyVipLimits and the switch listeners.
 */
package com.zenviria.workshop.newui.laboratory.starmap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Choreographer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.starmap.model.Constellation;
import com.zenviria.workshop.newui.laboratory.starmap.model.ObserverLocation;
import com.zenviria.workshop.newui.laboratory.starmap.model.Star;
import com.zenviria.workshop.newui.laboratory.starmap.view.StarOverlayView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Sky map overlay drawn on top of the back camera preview.
 */
public class StarMapActivity extends BaseActivity {

    /**
     * Magnitude ceiling while features are locked; larger magnitude means fainter, so 4.0 shows
     * fewer stars than 6.5. applyVipLimits clamps magLimit to it, and the magnitude bar tops out
     * here when locked.
     */
    private static final float MAG_LIMIT_FREE = 4.0f;

    /**
     * Ceiling when isFeatureUnlocked is true, and also the starting value of magLimit.
     */
    private static final float MAG_LIMIT_VIP = 6.5f;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQ_PERM = 23063;

    private TextureView textureView;
    private StarOverlayView overlayView;
    private View nightFilter;
    private android.widget.TextView tvLocationSubtitle;

    private android.widget.TextView tvHudAzimuth;
    private android.widget.TextView tvHudPitch;
    private android.widget.TextView tvHudLst;
    private android.widget.TextView tvFovLabel;
    private android.widget.TextView tvMagLabel;
    private android.widget.SeekBar seekFov;
    private android.widget.SeekBar seekMagLimit;
    private androidx.appcompat.widget.SwitchCompat switchLines;
    private androidx.appcompat.widget.SwitchCompat switchConNames;
    private androidx.appcompat.widget.SwitchCompat switchStarNames;
    private androidx.appcompat.widget.SwitchCompat switchNightMode;

    private View cardDetail;
    private TextView tvStarName;
    private TextView tvStarInfo;

    /**
     * Field-of-view angle in degrees passed to projectDeviceToScreen on every frame; it stays 62
     * until the FOV bar moves, and the bar maps onto 40–90.
     */
    private float fovH = 62f;
    /**
     * Stars with mag above this are skipped in renderFrame; when features are locked,
     * applyVipLimits in onCreate lowers it to MAG_LIMIT_FREE.
     */
    private float magLimit = MAG_LIMIT_VIP; // default mag limit
    private boolean showLines = true;
    private boolean showConNames = true;
    private boolean showStarNames = true;
    private boolean nightMode = false;
    /**
     * Set only by the reward callback in showVipOrAdDialog; as an instance field it is lost when
     * the activity is recreated.
     */
    private boolean adUnlocked = false;


    private SensorFusion sensorFusion;
    private StarDatabase starDatabase;
    private ObserverLocation observerLocation;
    /**
     * Set on the loader thread once loadBlocking returns; until then frameCallback draws nothing
     * and showConstellationSearch only shows a toast.
     */
    private boolean databaseReady;
    /**
     * Degrees from GeomagneticField.getDeclination, positive east; recomputed on each resume and
     * location refresh, then subtracted from star azimuths.
     */
    private float magneticDeclinationDeg;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Chosen in openCamera; when no back-facing lens is found, the first listed camera is used.
     */
    private String cameraId;
    /**
     * Picked by chooseOptimalPreviewSize; stays null when the camera lists no SurfaceTexture
     * sizes, and startPreview then sizes the buffer from the view instead.
     */
    private Size previewSize;
    // Held from openCamera until the device callback arrives, so closeCamera waits for a pending open.
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);

    /**
     * Frame counter; renderFrame refreshes the HUD text only when the count before increment is a
     * multiple of 4.
     */
    private int hudFrameSkip;

    // Reusable buffers
    private final double[] vWorldD = new double[3];
    /**
     * Scratch vectors overwritten by horizontalToWorldNwu and worldToDevice for each star in turn,
     * so no arrays are allocated for them per star.
     */
    private final float[] vDevice = new float[3];

    // Reusable frame lists to prevent GC thrashing
    private final java.util.List<Star> frameStars = new java.util.ArrayList<>();
    private final java.util.List<Constellation.LineSeg> frameLines = new java.util.ArrayList<>();
    private final java.util.List<StarOverlayView.ConstellationOverlayLabel> frameLabels = new java.util.ArrayList<>();

    /**
     * Reposts itself on every frame while registered; onResume adds it and onPause removes it.
     * Rendering is skipped until the catalogue is ready, but the loop keeps running, so drawing
     * starts on the first frame after loading succeeds.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (databaseReady && observerLocation != null) {
                renderFrame();
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_star_map);
        needToolbar(getString(R.string.starmap_lab_title));

        textureView = findViewById(R.id.cameraPreview);
        overlayView = findViewById(R.id.starOverlay);
        nightFilter = findViewById(R.id.nightFilter);
        tvLocationSubtitle = findViewById(R.id.tvLocationSubtitle);
        tvHudAzimuth = findViewById(R.id.tvHudAzimuth);
        tvHudPitch = findViewById(R.id.tvHudPitch);
        tvHudLst = findViewById(R.id.tvHudLst);
        tvFovLabel = findViewById(R.id.tvFovLabel);
        tvMagLabel = findViewById(R.id.tvMagLabel);
        seekFov = findViewById(R.id.seekFov);
        seekMagLimit = findViewById(R.id.seekMagLimit);
        switchLines = findViewById(R.id.switchLines);
        switchConNames = findViewById(R.id.switchConNames);
        switchStarNames = findViewById(R.id.switchStarNames);
        switchNightMode = findViewById(R.id.switchNightMode);
        cardDetail = findViewById(R.id.cardStarDetail);
        tvStarName = findViewById(R.id.tvStarName);
        tvStarInfo = findViewById(R.id.tvStarInfo);

        cardDetail.setOnClickListener(v -> cardDetail.setVisibility(View.GONE));
        overlayView.setOnStarTapListener(this::showStarCard);
        // Pushes the initial layer flags to the overlay before applyVipLimits may switch them off.
        overlayView.setLayerVisibility(showLines, showConNames, showStarNames);
        setupSeekBarsAndSwitches();
        // Runs after the listeners are installed, so its setChecked calls pass through them and
        // keep the flag fields and the switches in step.
        applyVipLimits();

        sensorFusion = new SensorFusion(
                (SensorManager) getSystemService(SENSOR_SERVICE),
                (WindowManager) getSystemService(WINDOW_SERVICE));
        starDatabase = new StarDatabase();
        // The catalogue loads off the UI thread. databaseReady is set only on success, so after a
        // failed load the map stays empty and the toast is the only sign.
        new Thread(() -> {
            try {
                starDatabase.loadBlocking(this);
                databaseReady = true;
                runOnUiThread(() -> Toast.makeText(this, R.string.starmap_load_ok, Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                runOnUiThread(() -> Toast.makeText(this, R.string.starmap_load_fail, Toast.LENGTH_LONG).show());
            }
        }).start();

        // Fallback location until GPS returns
        observerLocation = new ObserverLocation(39.9, 116.4, 50f);
        // Shown at once, so the subtitle is filled before any fix arrives.
        updateLocationUi();

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                // The camera opens only once the preview surface exists; onResume covers the case
                // where the surface is already there.
                openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {

            }
        });



        // The location is read here or after the permission answer; the camera itself opens from
        // onResume or the surface callback.
        requestNeededPermissions();
    }

    private void setupSeekBarsAndSwitches() {

        updateFovLabel();
        updateMagLabel();

        if (seekFov != null) {
            seekFov.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress: 0 -> 40.0°, 100 -> 90.0°
                    fovH = 40.0f + (progress * (90.0f - 40.0f)) / 100.0f;
                    // For example, progress 50 gives 40 + 50 × 50 / 100 = 65°.
                    updateFovLabel();
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                }
            });
        }

        if (seekMagLimit != null) {
            seekMagLimit.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress: 0 -> 2.0, 100 -> ceiling
                    // Locked features cap at MAG_LIMIT_FREE; unlocked goes up to MAG_LIMIT_VIP
                    float maxLim = isFeatureUnlocked() ? MAG_LIMIT_VIP : MAG_LIMIT_FREE;
                    // The ceiling is read on every change, so after unlocking the same bar
                    // position reaches further: progress 50 gives 2 + 50 × 2 / 100 = 3.0 when
                    // locked and 2 + 50 × 4.5 / 100 = 4.25 when unlocked.
                    magLimit = 2.0f + (progress * (maxLim - 2.0f)) / 100.0f;
                    updateMagLabel();
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                }
            });
        }

        if (switchLines != null) {
            switchLines.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Turning the switch on while locked flips it back and opens the unlock dialog.
                // The setChecked(false) call re-enters this listener with false, which falls
                // through and stores false. Turning a switch off is always allowed.
                if (isChecked && !isFeatureUnlocked()) {
                    switchLines.setChecked(false);
                    showVipOrAdDialog();
                    return;
                }
                showLines = isChecked;
                overlayView.setLayerVisibility(showLines, showConNames, showStarNames);
            });
        }
        if (switchConNames != null) {
            switchConNames.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked && !isFeatureUnlocked()) {
                    switchConNames.setChecked(false);
                    showVipOrAdDialog();
                    return;
                }
                showConNames = isChecked;
                overlayView.setLayerVisibility(showLines, showConNames, showStarNames);
            });
        }
        if (switchStarNames != null) {
            switchStarNames.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked && !isFeatureUnlocked()) {
                    switchStarNames.setChecked(false);
                    showVipOrAdDialog();
                    return;
                }
                showStarNames = isChecked;
                overlayView.setLayerVisibility(showLines, showConNames, showStarNames);
            });
        }
        if (switchNightMode != null) {
            // Synced before the listener is attached, so this initial state does not run the lock
            // check.
            switchNightMode.setChecked(nightMode);
            switchNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked && !isFeatureUnlocked()) {
                    switchNightMode.setChecked(false);
                    showVipOrAdDialog();
                    return;
                }
                // Goes through setNightModeUi because it also toggles the filter view and the
                // overlay's night drawing.
                setNightModeUi(isChecked);
            });
        }
    }

    private void updateFovLabel() {
        if (tvFovLabel != null) {
            tvFovLabel.setText(getString(R.string.starmap_fov_fmt, fovH));
        }
    }

    private void updateMagLabel() {
        if (tvMagLabel != null) {
            tvMagLabel.setText(getString(R.string.starmap_mag_limit_fmt, magLimit));
        }
    }

    /**
     * Changes nightMode, the filter view's visibility and the overlay's night drawing together.
     */
    private void setNightModeUi(boolean enable) {
        this.nightMode = enable;
        if (nightFilter != null) {
            nightFilter.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        overlayView.setNightMode(enable);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_starmap, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // Only constellation search is gated; location refresh and help are open to everyone.
        if (id == R.id.action_starmap_constellations) {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return true;
            }
            showConstellationSearch();
            return true;
        } else if (id == R.id.action_starmap_refresh_loc) {
            // tryRefreshGps returns quietly when there is no permission or no fix, but this toast
            // shows in every case.
            tryRefreshGps();
            Toast.makeText(this, R.string.starmap_refresh_loc_toast, Toast.LENGTH_SHORT).show();
            return true;
        } else if (id == R.id.action_starmap_help) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHelpDialog() {
        android.view.View dialogView = getLayoutInflater().inflate(R.layout.dialog_starmap_help, null);
        android.app.Dialog dialog = new android.app.Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);

        android.view.Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background lets the inflated layout draw its own shape. The size is
            // 88% × 78% of the display: a display 1080 px wide gives a dialog 950 px wide.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.78);
            window.setAttributes(lp);
        }

        dialogView.findViewById(R.id.btn_close_help).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void requestNeededPermissions() {
        // Only permissions not yet granted are requested; with none missing, the location is read
        // at once.
        List<String> p = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            p.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            p.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!p.isEmpty()) {
            ActivityCompat.requestPermissions(this, p.toArray(new String[0]), REQ_PERM);
        } else {
            tryRefreshGps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        // The location is re-read whatever the user answered, since tryRefreshGps checks the grant
        // itself.
        if (code == REQ_PERM) {
            tryRefreshGps();
        }
    }

    /**
     * Uses last known fixes only, GPS first and then network, and starts no location updates.
     * Exceptions from the providers are swallowed. Without a fix the previous location (at first
     * the fallback) is kept, but the declination and the labels are still recomputed.
     */
    private void tryRefreshGps() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        Location loc = null;
        try {
            if (lm.getProvider(LocationManager.GPS_PROVIDER) != null) {
                loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (loc == null && lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ignored) {
        }
        if (loc != null) {
            observerLocation = new ObserverLocation(loc.getLatitude(), loc.getLongitude(), (float) loc.getAltitude());
        }
        updateGeomagneticField();
        updateLocationUi();
    }

    /**
     * Declination depends on place, altitude and date, so it is computed for the current time.
     * observerLocation must be non-null, which holds from onCreate onward.
     */
    private void updateGeomagneticField() {
        GeomagneticField gm = new GeomagneticField(
                (float) observerLocation.latitudeDeg,
                (float) observerLocation.longitudeDeg,
                observerLocation.altitudeM,
                System.currentTimeMillis());
        magneticDeclinationDeg = gm.getDeclination();
    }

    /**
     * Writes latitude and longitude into both the on-screen subtitle and the toolbar subtitle.
     */
    private void updateLocationUi() {
        if (observerLocation == null) {
            return;
        }
        String s = getString(R.string.starmap_location_fmt,
                observerLocation.latitudeDeg, observerLocation.longitudeDeg);
        if (tvLocationSubtitle != null) {
            tvLocationSubtitle.setText(s);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.starmap_toolbar_subtitle_with_loc, s));
        }
    }

    private void showStarCard(Star s) {
        cardDetail.setVisibility(View.VISIBLE);
        // Prefers name_cn when it is non-empty, otherwise name.
        String nm = (s.name_cn != null && !s.name_cn.isEmpty()) ? s.name_cn : s.name;
        tvStarName.setText(nm);

        // 格式化距离信息
        String distStr = s.distanceLy > 0.5 ? getString(R.string.starmap_dist_ly, s.distanceLy)
                : getString(R.string.starmap_dist_unknown);

        // A distance of 0.5 ly or less, including zero or negative values, shows the unknown text;
        // a null constellation shows as a dash.
        tvStarInfo.setText(getString(R.string.starmap_star_info_fmt, s.mag,
                s.constellation != null ? s.constellation : "-",
                distStr));
    }

    private void showConstellationSearch() {
        // The list comes from the catalogue, so it is unavailable until loading finishes.
        if (!databaseReady) {
            Toast.makeText(this, R.string.starmap_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        List<Constellation> list = starDatabase.getConstellations();
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Constellation c = list.get(i);
            // Each entry is the display name plus the id in parentheses. Indexes match list, so
            // the click handler looks up the same constellation.
            names[i] = (c.name_cn != null ? c.name_cn : c.name) + " (" + c.id + ")";
        }
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.starmap_search_title)
                .setItems(names, (d, w) -> Toast.makeText(this,
                        list.get(w).name_cn + " · " + list.get(w).name, Toast.LENGTH_SHORT).show())
                .show();
    }

    /**
     * Runs on the UI thread from frameCallback. It converts each star's right ascension and
     * declination to altitude and azimuth for the current sidereal time, rotates the result into
     * device axes with the fused matrix and projects it with fovH. It then builds constellation
     * segments from those positions. Every star's screenPos is rewritten on every frame, visible
     * or not, so the constellation pass never reads a position from an earlier frame.
     */
    private void renderFrame() {
        float[] r = sensorFusion.getRotationMatrix3x3();
        double jd = StarProjector.julianDayUtc(System.currentTimeMillis());
        double lst = StarProjector.localSiderealTimeHours(jd, observerLocation.longitudeDeg);
        // The HUD text updates on every 4th frame (counts 0, 4, 8, …).
        if (hudFrameSkip++ % 4 == 0) {
            float[] ang = sensorFusion.getOrientationAngles();
            float az = (float) Math.toDegrees(ang[0]);
            // The orientation azimuth spans −180..180; negative values are wrapped, so −30° shows
            // as 330°.
            if (az < 0) {
                az += 360;
            }
            float pitch = (float) Math.toDegrees(ang[1]);
            if (tvHudAzimuth != null) {
                tvHudAzimuth.setText(getString(R.string.starmap_hud_azimuth_val, az));
            }
            if (tvHudPitch != null) {
                tvHudPitch.setText(getString(R.string.starmap_hud_pitch_val, pitch));
            }
            if (tvHudLst != null) {
                tvHudLst.setText(getString(R.string.starmap_hud_lst_val, lst));
            }
        }

        int w = overlayView.getWidth();
        int h = overlayView.getHeight();
        // Before layout the overlay has no size, so projection waits until it has one.
        if (w <= 0 || h <= 0) {
            return;
        }

        // The same list instances are cleared and refilled on every frame and handed to setFrame.
        frameStars.clear();
        frameLines.clear();
        frameLabels.clear();

        for (Star s : starDatabase.getStars()) {
            // With a limit of 4.0, a star of magnitude 4.5 is hidden without being projected.
            if (s.mag > magLimit) {
                s.screenPos = new Star.ScreenPos(0, 0, false);
                continue;
            }

            double[] hor = StarProjector.equatorialToHorizontal(s.ra, s.dec, observerLocation.latitudeDeg, lst);
            double altDeg = hor[0];
            double azDeg = hor[1];
            // Stars down to 8° below the horizon are still projected; lower ones are hidden
            // without projecting.
            if (altDeg < -8) {
                s.screenPos = new Star.ScreenPos(0, 0, false);
                continue;
            }

            // Subtract magnetic declination from the azimuth
            StarProjector.horizontalToWorldNwu(altDeg, azDeg - magneticDeclinationDeg, vWorldD);
            StarProjector.worldToDevice(r, vWorldD, vDevice);
            float[] sxy = StarProjector.projectDeviceToScreen(vDevice[0], vDevice[1], vDevice[2], w, h, fovH);
            // A null return from projectDeviceToScreen marks the star as not drawn this frame.
            if (sxy == null) {
                s.screenPos = new Star.ScreenPos(0, 0, false);
                continue;
            }

            s.screenPos = new Star.ScreenPos(sxy[0], sxy[1], true);
            frameStars.add(s);
        }

        // Labels are built inside this block, so turning lines off also removes the constellation
        // names.
        if (showLines) {
            // Constellation lines and labels
            for (Constellation c : starDatabase.getConstellations()) {
                if (c.lines == null)
                    continue;
                float cx = 0, cy = 0;
                int n = 0;
                // Each entry holds HR numbers; only the first two are used, and entries with fewer
                // than two are skipped.
                for (List<Integer> seg : c.lines) {
                    if (seg == null || seg.size() < 2)
                        continue;
                    Star a = starDatabase.getByHr(seg.get(0));
                    Star b = starDatabase.getByHr(seg.get(1));
                    // screenPos is null only for a star that renderFrame has never processed.
                    if (a == null || b == null || a.screenPos == null || b.screenPos == null)
                        continue;
                    // Segments with an end not visible are still passed on with vis false, so the
                    // overlay decides how to draw them; only fully visible segments feed the label
                    // position.
                    boolean vis = a.screenPos.visible && b.screenPos.visible;
                    frameLines.add(new Constellation.LineSeg(a.screenPos.x, a.screenPos.y, b.screenPos.x,
                            b.screenPos.y, vis));
                    if (vis) {
                        cx += (a.screenPos.x + b.screenPos.x) * 0.5f;
                        cy += (a.screenPos.y + b.screenPos.y) * 0.5f;
                        n++;
                    }
                }
                if (showConNames && n > 0 && c.name_cn != null) {
                    // The label sits at the mean midpoint of the visible segments, 24 px higher:
                    // midpoints (100,200) and (300,400) give (200, 276).
                    frameLabels.add(new StarOverlayView.ConstellationOverlayLabel(c.name_cn, cx / n, cy / n - 24));
                }
            }
        }

        overlayView.setFrame(frameStars, frameLines, frameLabels);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unlock state is re-checked on every return, since isVip may have changed while the
        // screen was away.
        applyVipLimits(); // 重新检查 VIP/广告解锁状态
        sensorFusion.register();
        // The declination depends on the date, so it is recomputed on resume.
        updateGeomagneticField();
        Choreographer.getInstance().postFrameCallback(frameCallback);
        // When the surface already exists, onSurfaceTextureAvailable does not fire again, so the
        // camera is reopened here after a pause.
        if (textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: sensors, then the frame loop, then the camera and its thread.
        sensorFusion.unregister();
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        closeCamera();
    }

    private void startBackgroundThread() {
        // Does nothing while a thread exists; a thread whose join was interrupted is reused.
        if (cameraThread == null) {
            cameraThread = new HandlerThread("CameraBackground");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (cameraThread != null) {
            // quitSafely lets messages already queued run before the looper stops, and the join
            // waits for that. The references stay set if the join is interrupted.
            cameraThread.quitSafely();
            try {
                cameraThread.join();
                cameraThread = null;
                cameraHandler = null;
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @android.annotation.SuppressLint("MissingPermission")
    private void openCamera() {
        // Without camera permission nothing happens; onResume calls this again later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        // Records whether this call took the permit, so the catch releases only what was acquired.
        boolean lockHeld = false;
        try {
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                // The first back-facing camera wins, and its preview size is picked here as well.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        Size[] choices = map.getOutputSizes(SurfaceTexture.class);
                        if (choices != null && choices.length > 0) {
                            previewSize = chooseOptimalPreviewSize(choices);
                        }
                    }
                    break;
                }
            }
            // With no back-facing lens the first camera is used, and previewSize is not updated.
            if (cameraId == null && manager.getCameraIdList().length > 0) {
                cameraId = manager.getCameraIdList()[0];
            }
            if (cameraId == null) {
                return;
            }
            // The handler thread must exist before openCamera, which delivers its callbacks on it.
            startBackgroundThread();
            // The permit is missing while an earlier open still waits for its callback, so a
            // second open is skipped rather than blocked.
            if (!cameraOpenCloseLock.tryAcquire()) {
                return;
            }
            lockHeld = true;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Runs on the camera thread; the permit is returned only after startPreview
                    // has asked for the capture session.
                    cameraDevice = camera;
                    startPreview();
                    cameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // On disconnect or error the device is closed and the permit returned, so
                    // closeCamera and later opens do not wait for it.
                    camera.close();
                    cameraDevice = null;
                    cameraOpenCloseLock.release();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    cameraOpenCloseLock.release();
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            if (lockHeld) {
                cameraOpenCloseLock.release();
            }
            e.printStackTrace();
        }
    }

    private void startPreview() {
        // Called from onOpened on the camera thread; it needs both the device and an available
        // preview surface.
        if (cameraDevice == null || textureView == null || !textureView.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (previewSize != null) {
                texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            } else {
                texture.setDefaultBufferSize(Math.max(1, textureView.getWidth()),
                        Math.max(1, textureView.getHeight()));
            }
            // View layout must change on the UI thread, so the resize is posted there.
            runOnUiThread(this::configureTextureViewAspectRatio);

            Surface surface = new Surface(texture);
            final CaptureRequest.Builder builder = cameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // The session's only output is the preview surface; the repeating request starts once
            // configuration completes.
            cameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // closeCamera may have cleared the device before configuration
                            // finished; in that case the session is not used.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // Continuous autofocus is set on the builder just before the
                                // repeating request is built from it.
                                builder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(builder.build(), null, cameraHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips sizes wider than 1920 or taller than 1080 and picks the one whose width/height ratio
     * is closest to the display's. For a 2400×1080 display (2.22), 1920×1080 (1.78) beats
     * 1440×1080 (1.33). If every size is too large, the first choice is returned.
     */
    private Size chooseOptimalPreviewSize(Size[] choices) {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        display.getMetrics(metrics);
        float displayAspectRatio = (float) metrics.widthPixels / (float) metrics.heightPixels;

        Size bestSize = choices[0];
        float minDiff = Float.MAX_VALUE;
        for (Size size : choices) {
            if (size.getWidth() > 1920 || size.getHeight() > 1080) {
                continue;
            }
            float aspectRatio = (float) size.getWidth() / size.getHeight();
            float diff = Math.abs(aspectRatio - displayAspectRatio);
            if (diff < minDiff) {
                minDiff = diff;
                bestSize = size;
            }
        }
        return bestSize;
    }

    private void configureTextureViewAspectRatio() {
        if (previewSize == null || textureView == null) {
            return;
        }
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        float camAspect = (float) previewSize.getWidth() / (float) previewSize.getHeight();
        // A landscape 4:3 preview (1.33) in a portrait view becomes 0.75 here.
        if ((viewWidth < viewHeight) != (previewSize.getWidth() < previewSize.getHeight())) {
            camAspect = 1f / camAspect;
        }
        int newWidth = viewWidth;
        int newHeight = viewHeight;
        float viewAspect = (float) viewWidth / (float) viewHeight;

        // The view is enlarged in one dimension to match the camera aspect and centred, so the
        // excess is cropped rather than stretched. The camera aspect is first matched to the view's
        // orientation. For example, a 1080×1920 view with a 4:3 preview (0.75) becomes 1440×1920.
        if (viewAspect > camAspect) {
            newHeight = Math.round((float) viewWidth / camAspect);
        } else {
            newWidth = Math.round((float) viewHeight * camAspect);
        }

        // Requires a FrameLayout parent, since the params are cast to that type.
        android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) textureView
                .getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        lp.gravity = android.view.Gravity.CENTER;
        textureView.setLayoutParams(lp);
        // Resets any earlier transform, so the new view size alone does the cropping.
        textureView.setTransform(new android.graphics.Matrix()); // Identity transform

        // The overlay gets the same size and centring as the preview, so star positions computed
        // from its width and height line up with the camera image.
        if (overlayView != null) {
            android.widget.FrameLayout.LayoutParams lpOverlay = (android.widget.FrameLayout.LayoutParams) overlayView
                    .getLayoutParams();
            lpOverlay.width = newWidth;
            lpOverlay.height = newHeight;
            lpOverlay.gravity = android.view.Gravity.CENTER;
            overlayView.setLayoutParams(lpOverlay);
        }

        // The night filter is sized the same way, so it covers exactly the enlarged preview.
        if (nightFilter != null) {
            android.widget.FrameLayout.LayoutParams lpFilter = (android.widget.FrameLayout.LayoutParams) nightFilter
                    .getLayoutParams();
            lpFilter.width = newWidth;
            lpFilter.height = newHeight;
            lpFilter.gravity = android.view.Gravity.CENTER;
            nightFilter.setLayoutParams(lpFilter);
        }
    }

    private void closeCamera() {
        // The order is session, then device, then thread. The join in stopBackgroundThread waits
        // for callbacks still queued on the camera thread. A pending open is waited for first, but
        // at most 2.5 s, since its callback may never come.
        try {
            cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // One permit is left even when the wait timed out, so the next resume can open again.
        cameraOpenCloseLock.drainPermits();
        cameraOpenCloseLock.release();
        stopBackgroundThread();
    }

    /** 判断高级功能是否已解锁（VIP 永久开放，非 VIP 通过激励视频临时解锁） */
    private boolean isFeatureUnlocked() {
        // True for VIP users or after the ad unlock on this screen; the ad unlock lasts only as
        // long as this activity instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /** 弹出会员 / 激励视频解锁弹窗 */
    private void showVipOrAdDialog() {
        String benefits = "星座连线、星座搜索、夜视模式、极限星等等为会员专属\n观看广告可临时解锁使用";
        // Three handlers follow the texts: one starts the reward-video activity, one marks this
        // screen unlocked, and one opens the membership page.
        com.zenviria.workshop.utils.DialogUtils.showRewardVideoDialog(
                this,
                "高级功能为会员专属",
                benefits,
                v -> startActivity(new android.content.Intent(this,
                        com.zenviria.workshop.ad.MediationRewardActivity.class)),
                () -> {
                    // applyVipLimits then relabels the switches, but it turns no setting back on,
                    // so the user repeats the action.
                    adUnlocked = true;
                    es.dmoral.toasty.Toasty.success(this, "已解锁，请重新操作").show();
                    applyVipLimits();
                },
                () -> startActivity(new android.content.Intent(this,
                        com.zenviria.workshop.ui.membership.MembershipBenefitsActivity.class)));
    }

    /** VIP 体验限制：非 VIP 强制关闭高级功能，并重置开关显示状态（带锁定图标） */
    private void applyVipLimits() {
        // When locked, every advanced layer is forced off and magLimit is clamped, so the default
        // 6.5 drops to 4.0. When unlocked, the flags are left as they are. In both cases the
        // switches are resynced and relabelled.
        boolean unlocked = isFeatureUnlocked();
        if (!unlocked) {
            showLines = false;
            showConNames = false;
            showStarNames = false;
            nightMode = false;
            magLimit = Math.min(magLimit, MAG_LIMIT_FREE);
            // Called after the fields are cleared, so the filter view and the overlay's night
            // drawing follow them.
            setNightModeUi(false);
            if (overlayView != null) {
                overlayView.setLayerVisibility(false, false, false);
            }
        }
        if (switchLines != null) {
            // setChecked fires the listeners from setupSeekBarsAndSwitches. The fields are set
            // first, so a false state passes through unchanged.
            switchLines.setChecked(showLines);
            // Locked labels get a fixed symbol prefix in front of the localized text.
            switchLines.setText(unlocked ? getString(R.string.starmap_switch_lines)
                    : "\uD83D\uDD12 " + getString(R.string.starmap_switch_lines));
        }
        if (switchConNames != null) {
            switchConNames.setChecked(showConNames);
            switchConNames.setText(unlocked ? getString(R.string.starmap_switch_con_names)
                    : "\uD83D\uDD12 " + getString(R.string.starmap_switch_con_names));
        }
        if (switchStarNames != null) {
            switchStarNames.setChecked(showStarNames);
            switchStarNames.setText(unlocked ? getString(R.string.starmap_switch_star_names)
                    : "\uD83D\uDD12 " + getString(R.string.starmap_switch_star_names));
        }
        if (switchNightMode != null) {
            switchNightMode.setChecked(nightMode);
            switchNightMode.setText(unlocked ? getString(R.string.starmap_switch_night)
                    : "\uD83D\uDD12 " + getString(R.string.starmap_switch_night));
        }
        // Refreshes the label after any clamp of magLimit made above.
        updateMagLabel();
    }

}

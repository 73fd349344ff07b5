/*
 * Runs a back-camera Camera2 preview under a touch overlay and measures distance in one of three
 * modes: displacement from SensorFusionTracker, walking distance from StepCounter, or a
 * known-height estimate built from two tapped points, an entered height and a focal length in
 * pixels read from the camera characteristics. onCreate binds views, creates trackers and wires
 * listeners. onResume starts a background handler thread and, once the TextureView surface exists
 * and camera permission is granted, opens the camera; its onOpened callback builds the preview
 * session on that thread. Starting a measurement needs the VIP flag or an ad reward earned in this
 * Activity instance, and isMeasuring together with currentMode decide which tracker updates reach
 * the shared totalDistanceMeters. Distances are kept in metres, converted only for display, and
 * appended to an in-memory history; onPause stops any measurement without saving, closes the
 * camera and joins the thread.
 */
package com.zenviria.workshop.newui.laboratory.arruler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.ad.ObserverManager;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.laboratory.arruler.model.MeasureRecord;
import com.zenviria.workshop.newui.laboratory.arruler.view.ArOverlayView;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * AR 测距主页面。
 *
 * <p>页面职责：
 * <ul>
 *   <li>使用 Camera2 打开后置相机并把预览投到 TextureView</li>
 *   <li>根据当前模式驱动 SensorFusionTracker / StepCounter / DepthEstimator 之一</li>
 *   <li>把实时距离推到 ArOverlayView 与底部数值区</li>
 *   <li>把每次测量写入内存 history 列表</li>
 * </ul>
 *
 * <p>付费 / 激励广告：本页面不直接调用广告渠道接口。识别点击后走通用决策——
 * VIP 直接开始；非 VIP 弹一枚激励弹窗，看完广告得到奖励即解锁。
 */
public class ArRulerActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the camera permission reply.
     */
    private static final int REQ_CAMERA = 0xA501;

    private ObserverManager.OnObserverListener adObserver;

    // ============== UI 引用 ==============
    private TextureView textureView;
    private ArOverlayView overlayView;
    /**
     * The three mode buttons share one selected/unselected look, applied by setModeButtonStyle
     * from switchMode.
     */
    private TextView btnModeMove;
    private TextView btnModeHeight;
    private TextView btnModeStep;
    private TextView btnUnit;
    private TextView btnAction;
    private TextView btnMeasureHeight;
    private TextView tvModeHint;
    private TextView tvDistance;
    private TextView tvHistorySummary;
    /**
     * VIP tags on the start and height buttons; updateVipTags hides both once isUnlocked() is
     * true.
     */
    private TextView tvActionVip;
    private TextView tvHeightVip;
    /**
     * Input panels, each shown only in its own mode by switchMode.
     */
    private LinearLayout layoutHeightInput;
    private LinearLayout layoutStepInput;
    private EditText etHeight;
    private EditText etStepLength;
    private Spinner spPresetHeight;

    // ============== 测量状态 ==============
    private enum Mode {MOVE, HEIGHT_REF, STEP}

    /**
     * cycleUnit rotates CM, M, INCH, FOOT and back to CM; convertUnit and getUnitLabel hold one
     * branch per value.
     */
    private enum Unit {CM, M, INCH, FOOT}

    /**
     * Mode and unit affect display and tracker routing only; stored distances never depend on the
     * unit.
     */
    private Mode currentMode = Mode.MOVE;
    private Unit currentUnit = Unit.CM;
    /**
     * True between startCurrentMeasurement and stopCurrentMeasurement; both tracker callbacks drop
     * updates while it is false.
     */
    private boolean isMeasuring = false;
    /**
     * Always in metres. It is overwritten, not accumulated, by tracker callbacks and by the height
     * method, and cycleUnit re-renders it.
     */
    private float totalDistanceMeters = 0f; // 当前进行中/刚完成的累计距离
    /**
     * Stays 0 until readFocalLength has all its inputs; while it is 0 or below,
     * onMeasureByHeightClick refuses to measure.
     */
    private float focalLengthPx = 0f; // 像素焦距，已知高度模式用
    /**
     * Set only by the reward callback in showVipOrAdDialog and held in a plain field, so it lasts
     * as long as this Activity instance.
     */
    private boolean adUnlocked = false;  // 非 VIP 当前会话是否已解锁（看过一次广告）

    // 已知高度法所需：保存两个点
    private PointF heightTopPoint;
    /**
     * Both points are overlay-view coordinates; only their vertical distance feeds the estimate,
     * and switchMode sets both back to null.
     */
    private PointF heightBottomPoint;

    // 跟踪器与服务
    private SensorFusionTracker sensorTracker;
    /**
     * Created once in initTrackers and stopped on every stopCurrentMeasurement and again in
     * onDestroy.
     */
    private StepCounter stepCounter;
    // ============== Camera2 ==============
    private HandlerThread cameraThread;
    /**
     * Null whenever the camera thread is stopped; openCameraIfReady returns early in that state,
     * so the camera is opened only after onResume.
     */
    private Handler cameraHandler;
    /**
     * Non-null only from onOpened until closeCamera, onDisconnected or onError; openCamera returns
     * early while it is set, which blocks a second open.
     */
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private String backCameraId;
    /**
     * Chosen by readPreviewSize before the camera opens; it sets the texture buffer size, the
     * TextureView aspect ratio and the height-method pixel mapping.
     */
    private Size previewSize;
    /**
     * One builder is reused and changed by the startup focus reset, focusOnPoint and
     * resetFocusRunnable; each setRepeatingRequest builds a request from whatever settings it
     * holds at that moment.
     */
    private CaptureRequest.Builder previewBuilder;
    // 页面暂停期间到达的 onOpened 直接关闭设备
    private volatile boolean cameraPaused = false;

    // ============== 历史记录 ==============
    private final List<MeasureRecord> history = new ArrayList<>();

    /**
     * Main-looper handler for the delayed autofocus resets, so those runnables run on the same
     * thread that nulls captureSession in closeCamera.
     */
    private final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown, so the preview and a running sensor or
        // step measurement are not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ar_ruler);

        // Views are bound first because the tracker callbacks and initUi write to them; the camera
        // itself is opened later, from onResume, the surface callback or the permission result.
        bindViews();
        initTrackers();
        initUi();
        requestCameraPermissionIfNeeded();
    }

    private void bindViews() {
        textureView = findViewById(R.id.textureView);
        overlayView = findViewById(R.id.overlayView);
        btnModeMove = findViewById(R.id.btnModeMove);
        btnModeHeight = findViewById(R.id.btnModeHeight);
        btnModeStep = findViewById(R.id.btnModeStep);
        btnUnit = findViewById(R.id.btnUnit);
        btnAction = findViewById(R.id.btnAction);
        btnMeasureHeight = findViewById(R.id.btnMeasureHeight);
        tvModeHint = findViewById(R.id.tvModeHint);
        tvDistance = findViewById(R.id.tvDistance);
        tvHistorySummary = findViewById(R.id.tvHistorySummary);
        tvActionVip = findViewById(R.id.tvActionVip);
        tvHeightVip = findViewById(R.id.tvHeightVip);
        layoutHeightInput = findViewById(R.id.layoutHeightInput);
        layoutStepInput = findViewById(R.id.layoutStepInput);
        etHeight = findViewById(R.id.etHeight);
        etStepLength = findViewById(R.id.etStepLength);
        spPresetHeight = findViewById(R.id.spPresetHeight);
        setupPresetHeightSpinner();
    }

    private void initTrackers() {
        sensorTracker = new SensorFusionTracker(this);
        // The tracker's value is assigned, not added, so it is taken as the running total for the
        // current measurement; updates outside MOVE measuring are dropped, so a late update cannot
        // overwrite another mode's result.
        sensorTracker.setOnDisplacementUpdate(distanceMeters -> {
            if (!isMeasuring || currentMode != Mode.MOVE) return;
            totalDistanceMeters = distanceMeters;
            updateDistanceDisplay(distanceMeters);
        });

        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepCounter = new StepCounter(sm);
        // Same filtering as the motion tracker, limited to STEP mode; the step count is received
        // but only the distance is used.
        stepCounter.setCallback((stepCount, distanceMeters) -> {
            if (!isMeasuring || currentMode != Mode.STEP) return;
            totalDistanceMeters = distanceMeters;
            updateDistanceDisplay(distanceMeters);
        });
    }

    private void setupPresetHeightSpinner() {
        // Allows a layout without the preset spinner.
        if (spPresetHeight == null) return;

        String[] presets = {
                "自定义高度",
                "标准门 (2.0m)",
                "标准门把手 (0.9m)",
                "A4纸高度 (29.7cm)",
                "信用卡高度 (8.56cm)",
                "手机高度 (15cm)",
                "矿泉水瓶 (23cm)",
                "篮球直径 (24.6cm)",
                "成年人肩高 (1.4m)",
                "冰箱 (1.7m)",
                "衣柜 (1.8m)"
        };

        // The position in presets maps to a case index in onItemSelected, so a new preset needs a
        // matching case at the same index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, presets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPresetHeight.setAdapter(adapter);

        spPresetHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the free-entry item; it clears the field so the user types a
                // height.
                if (position == 0) {
                    etHeight.setText("");
                    return;
                }
                // Values are centimetres, the unit onMeasureByHeightClick expects; for example
                // position 3 writes "29.7" and position 1 writes "200.0".
                float value = 0f;
                switch (position) {
                    case 1: value = 200f; break;
                    case 2: value = 90f; break;
                    case 3: value = 29.7f; break;
                    case 4: value = 8.56f; break;
                    case 5: value = 15f; break;
                    case 6: value = 23f; break;
                    case 7: value = 24.6f; break;
                    case 8: value = 140f; break;
                    case 9: value = 170f; break;
                    case 10: value = 180f; break;
                }
                // A position with no case leaves value at 0, so the field is left unchanged.
                if (value > 0) {
                    etHeight.setText(String.valueOf(value));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void initUi() {
        // Back arrow closes the screen; onPause then stops any measurement without saving.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // The surface listener opens the camera when the TextureView surface first becomes
        // available.
        textureView.setSurfaceTextureListener(surfaceTextureListener);

        btnModeMove.setOnClickListener(v -> switchMode(Mode.MOVE));
        btnModeHeight.setOnClickListener(v -> switchMode(Mode.HEIGHT_REF));
        btnModeStep.setOnClickListener(v -> switchMode(Mode.STEP));

        btnUnit.setOnClickListener(v -> cycleUnit());
        btnAction.setOnClickListener(v -> onActionClick());
        // Same gate as the start button: without VIP or an ad unlock, the dialog is shown instead
        // of measuring.
        btnMeasureHeight.setOnClickListener(v -> {
            if (!isUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            onMeasureByHeightClick();
        });

        // Only ACTION_DOWN is handled; other actions return false. Coordinates are overlay-view
        // pixels, the space used by focusOnPoint and the height points.
        overlayView.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
            
            // 点击屏幕后进行对焦
            focusOnPoint(event.getX(), event.getY());
            // The focus marker is drawn for each tap even when focusOnPoint returned early because
            // the session or sensor size is not ready.
            overlayView.showFocusIndicator(event.getX(), event.getY());

            if (currentMode == Mode.HEIGHT_REF) {
                // In known-height mode each tap also marks the top or bottom point.
                onHeightPointTap(event.getX(), event.getY());
            }
            return true;
        });

        // 初始状态
        switchMode(Mode.MOVE);
        // Sets the initial distance text, the history line and the VIP labels.
        updateDistanceDisplay(0f);
        updateHistorySummary();
        updateVipTags();
    }

    // ================= TextureView 生命周期 =================

    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                    // Covers a surface that becomes ready after onResume; onResume handles one
                    // that is already available.
                    openCameraIfReady();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture st) {
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the thread starts and the camera is requested, so the onOpened that
        // follows keeps the device.
        cameraPaused = false;
        // The thread must exist first: openCameraIfReady returns while cameraHandler is null.
        startCameraThread();
        if (textureView.isAvailable()) {
            openCameraIfReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any measurement is stopped without saving before the camera goes away.
        stopCurrentMeasurement(false);
        // Set before closeCamera so that an onOpened arriving after this point closes the device
        // instead of storing it.
        cameraPaused = true;
        closeCamera();
        // Blocks until the camera looper has exited, so no camera callback runs after onPause
        // returns.
        stopCameraThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops trackers that may still be registered.
        if (sensorTracker != null) sensorTracker.stop();
        if (stepCounter != null) stepCounter.stop();
    }

    // ================= 模式切换 =================

    private void switchMode(Mode mode) {
        // Re-selecting the current mode while idle does nothing; while measuring, any mode tap,
        // even the current one, stops the run without saving and resets.
        if (currentMode == mode && !isMeasuring) return;
        stopCurrentMeasurement(false);
        currentMode = mode;

        // 已知高度法切换时清空点
        heightTopPoint = null;
        // Points from the previous known-height session would not match the new reset overlay.
        heightBottomPoint = null;
        overlayView.clearAll();
        totalDistanceMeters = 0f;
        updateDistanceDisplay(0f);

        boolean isMove = mode == Mode.MOVE;
        boolean isHeight = mode == Mode.HEIGHT_REF;
        boolean isStep = mode == Mode.STEP;

        setModeButtonStyle(btnModeMove, isMove);
        setModeButtonStyle(btnModeHeight, isHeight);
        setModeButtonStyle(btnModeStep, isStep);

        layoutHeightInput.setVisibility(isHeight ? View.VISIBLE : View.GONE);
        layoutStepInput.setVisibility(isStep ? View.VISIBLE : View.GONE);
        // 已知高度模式隐藏"开始/结束测量"主按钮
        btnAction.setVisibility(isHeight ? View.GONE : View.VISIBLE);

        if (isMove) {
            tvModeHint.setText("点击开始，移动手机到终点，再次点击结束");
        } else if (isHeight) {
            tvModeHint.setText("输入参考物高度后，点两下上下边缘，再点测距");
        } else {
            tvModeHint.setText("点击开始，正常走路到终点，再次点击结束");
        }
    }

    private void setModeButtonStyle(TextView tv, boolean selected) {
        // Selected buttons get a different background, text colour and bold type.
        tv.setBackgroundColor(selected ? 0xFF00B0FF : 0xFF333333);
        tv.setTextColor(selected ? 0xFFFFFFFF : 0xFFAAAAAA);
        tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    // ================= 开始/结束测量 =================

    private void onActionClick() {
        if (currentMode == Mode.HEIGHT_REF) {
            // 已知高度模式不走这条按钮
            return;
        }
        // The button toggles: while measuring it stops and saves; otherwise it goes through the
        // unlock check.
        if (isMeasuring) {
            stopCurrentMeasurement(true);
        } else {
            tryStartMeasurement();
        }
    }

    /**
     * 入口决策：
     * VIP 或已解锁 → 直接开始；否则弹激励广告弹窗。
     */
    private void tryStartMeasurement() {
        if (UserManager.getInstance().isVip() || adUnlocked) {
            startCurrentMeasurement();
            return;
        }
        // Reached only without VIP and without an earlier ad unlock in this instance.
        showVipOrAdDialog();
    }

    private void showVipOrAdDialog() {
        // Three callbacks: the first opens MediationRewardActivity, the second records the reward,
        // refreshes labels and starts a measurement in the current mode, and the third opens
        // MembershipBenefitsActivity.
        DialogUtils.showRewardVideoDialog(
                this,
                "解锁 AR 测距",
                "开通会员可无限次使用全部测距功能\n或观看一段广告临时解锁",
                view -> {
                    Intent intent = new Intent(this, MediationRewardActivity.class);
                    startActivity(intent);
                },
                () -> {
                    adUnlocked = true;
                    updateVipTags();
                    startCurrentMeasurement();
                },
                () -> {
                    startActivity(new Intent(this, MembershipBenefitsActivity.class));
                }
        );
    }

    private void startCurrentMeasurement() {
        // Flagged before the trackers start so their first callbacks are not dropped.
        isMeasuring = true;
        totalDistanceMeters = 0f;
        updateDistanceDisplay(0f);
        btnAction.setText("结束测量");
        overlayView.setMeasuring(true);

        if (currentMode == Mode.MOVE) {
            // Reset before start so displacement from an earlier run is not carried into this one.
            sensorTracker.reset();
            sensorTracker.start();
        } else if (currentMode == Mode.STEP) {
            String stepStr = etStepLength.getText().toString().trim();
            if (!stepStr.isEmpty()) {
                try {
                    float len = Float.parseFloat(stepStr);
                    // Accepted only when strictly between 0.2 and 1.6, for example "0.75"; "75",
                    // an empty field or unparsable text leave the counter's current step length
                    // unchanged.
                    if (len > 0.2f && len < 1.6f) {
                        stepCounter.setStepLength(len);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            stepCounter.start();
        }
    }

    private void stopCurrentMeasurement(boolean saveRecord) {
        // Returns early when nothing runs, so onPause and switchMode can call it at any time.
        if (!isMeasuring) return;
        isMeasuring = false;
        // Called after isMeasuring is cleared, so the main button goes back to its start label.
        updateVipTags();
        
        // Both trackers are stopped whatever the mode.
        sensorTracker.stop();
        stepCounter.stop();

        // 把当前累计距离加进结果卡片
        float displayValue = convertUnit(totalDistanceMeters);
        String unit = getUnitLabel(currentUnit);
        // 用屏幕中央横向长线展示
        float cx = overlayView.getWidth() / 2f;
        float cy = overlayView.getHeight() / 2f;
        overlayView.showStaticResult(displayValue, unit,
                cx - 110, cy, cx + 110, cy);

        // Saved only on a user stop and only above 0.02 m (2 cm); any mode other than MOVE gets
        // the step-method label.
        if (saveRecord && totalDistanceMeters > 0.02f) {
            String methodLabel = currentMode == Mode.MOVE ? "移动法" : "步长法";
            history.add(new MeasureRecord(totalDistanceMeters,
                    System.currentTimeMillis(), methodLabel));
            updateHistorySummary();
            toast("已记录: " + formatDistance(totalDistanceMeters));
        }
    }

    // ================= 已知高度路径 =================

    private void onHeightPointTap(float x, float y) {
        // Tap cycle: the first tap sets the top point, the second sets the bottom point and draws
        // the segment with a 0 value until measured, and a third tap starts over with a new top.
        if (heightTopPoint == null) {
            heightTopPoint = new PointF(x, y);
            overlayView.setStartPoint(x, y);
            toast("已标记上边缘，再点下边缘");
        } else if (heightBottomPoint == null) {
            heightBottomPoint = new PointF(x, y);
            // 计算像素距离在测距按钮按下时统一处理
            overlayView.showStaticResult(0f, getUnitLabel(currentUnit),
                    heightTopPoint.x, heightTopPoint.y, heightBottomPoint.x, heightBottomPoint.y);
            toast("已标记完成，点击测距");
        } else {
            // 重置两个点
            heightTopPoint = new PointF(x, y);
            heightBottomPoint = null;
            overlayView.setStartPoint(x, y);
            toast("重新标定：已更新上边缘");
        }
    }

    /**
     * Checks run in order: non-empty height, both points, focal length, parseable height above 1
     * cm, span of at least 8 px, then the distance range; each failure shows a toast and returns
     * without touching the total or the history.
     */
    private void onMeasureByHeightClick() {
        String heightStr = etHeight.getText().toString().trim();
        if (heightStr.isEmpty()) {
            toast("请先输入参考物高度（cm）");
            return;
        }
        if (heightTopPoint == null || heightBottomPoint == null) {
            toast("请先在画面中点两下标记参考物上下边缘");
            return;
        }
        if (focalLengthPx <= 0f) {
            toast("相机焦距读取中，请稍后再试");
            return;
        }
        try {
            // A parse failure goes to the catch at the end, which reports a format error.
            float heightCm = Float.parseFloat(heightStr);
            if (heightCm <= 1f) {
                toast("高度输入无效");
                return;
            }

            // Only the vertical difference counts; for example top y = 400 and bottom y = 700 give
            // 300 px whatever the horizontal offset.
            float pixels = Math.abs(heightBottomPoint.y - heightTopPoint.y);
            // Below 8 px the marks are rejected; a longer span is then rescaled to sensor pixels
            // with screenToSensorPixel, but only when previewSize and sensorPixelWidth are known.
            if (pixels < 8f) {
                toast("标注太短，请重新标注");
                return;
            }

            // 坐标纠偏：将 View 屏幕像素映射到传感器原始像素大小
            if (previewSize != null && sensorPixelWidth > 0 && overlayView != null) {
                // pixels 是屏幕坐标系下的长度
                pixels = DepthEstimator.screenToSensorPixel(
                        pixels,
                        overlayView.getHeight(),
                        previewSize.getWidth(),
                        sensorPixelWidth,
                        currentZoomRatio
                );
            }

            // Inputs are the reference height in metres (29.7 cm becomes 0.297), the focal length
            // in pixels and the span in pixels.
            float distanceM = DepthEstimator.byFocalLength(
                    heightCm / 100f,
                    focalLengthPx,
                    pixels);
            // Accepted results lie from 0.05 m to 200 m; zero or negative counts as failure, and
            // anything outside the range asks for new marks.
            if (distanceM <= 0f) {
                toast("测距失败，请重试");
                return;
            }
            if (distanceM < 0.05f) {
                toast("距离太近，请重新标注");
                return;
            }
            if (distanceM > 200f) {
                toast("距离过远，可能标注有误");
                return;
            }

            // Stored so that a later unit change re-displays this value.
            totalDistanceMeters = distanceM;
            float displayValue = convertUnit(distanceM);
            String unit = getUnitLabel(currentUnit);
            overlayView.showStaticResult(displayValue, unit,
                    heightTopPoint.x, heightTopPoint.y,
                    heightBottomPoint.x, heightBottomPoint.y);
            updateDistanceDisplay(distanceM);

            // 已知高度法直接记录
            history.add(new MeasureRecord(distanceM,
                    System.currentTimeMillis(), "已知高度法"));
            // Saved at once, with no start/stop step and no check of isMeasuring.
            updateHistorySummary();
        } catch (NumberFormatException e) {
            toast("高度格式错误");
        }
    }

    // ================= 单位 / 显示 =================

    private void cycleUnit() {
        if (currentUnit == Unit.CM) currentUnit = Unit.M;
        else if (currentUnit == Unit.M) currentUnit = Unit.INCH;
        else if (currentUnit == Unit.INCH) currentUnit = Unit.FOOT;
        else currentUnit = Unit.CM;
        btnUnit.setText(getUnitLabel(currentUnit));
        // Re-renders from the stored metres, so repeated cycling never compounds rounding.
        updateDistanceDisplay(totalDistanceMeters);
    }

    private void updateDistanceDisplay(float distanceMeters) {
        // One decimal; for example 1.234 m shows as "123.4 cm" in CM and "1.2 m" in M.
        float display = convertUnit(distanceMeters);
        String unit = getUnitLabel(currentUnit);
        tvDistance.setText(String.format(Locale.getDefault(), "%.1f %s", display, unit));
        // The overlay receives the same converted value and label as the text view.
        overlayView.setCurrentDistance(display, unit);
    }

    private float convertUnit(float meters) {
        // Factors: cm ×100, inch ×39.3701, ft ×3.28084; for example 2 m gives 78.74 inch or 6.56
        // ft.
        if (currentUnit == Unit.CM) return meters * 100f;
        if (currentUnit == Unit.M) return meters;
        if (currentUnit == Unit.INCH) return meters * 39.3701f;
        return meters * 3.28084f; // FOOT
    }

    private String getUnitLabel(Unit unit) {
        if (unit == Unit.CM) return "cm";
        if (unit == Unit.M) return "m";
        if (unit == Unit.INCH) return "inch";
        return "ft";
    }

    private String formatDistance(float meters) {
        // Always metres with two decimals whatever currentUnit is; used by the saved toast and the
        // history line.
        return String.format(Locale.getDefault(), "%.2f m", meters);
    }

    private void updateHistorySummary() {
        // history lives only in memory, so the line shows the empty text on every new instance.
        if (history.isEmpty()) {
            tvHistorySummary.setText("历史记录：暂无");
            return;
        }
        // Only the newest record is described, with the total count, its method, its distance in
        // metres and its time as HH:mm.
        MeasureRecord last = history.get(history.size() - 1);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(new Date(last.getTimestamp()));
        tvHistorySummary.setText("历史记录：" + history.size()
                + " 次 · 最近 " + last.getMethod()
                + " " + formatDistance(last.getDistanceMeters())
                + " (" + time + ")");
    }

    // ================= 相机权限 + Camera2 =================

    private void requestCameraPermissionIfNeeded() {
        // Asks only when not yet granted; when already granted nothing happens here and the camera
        // opens from onResume or the surface callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA) {
            // An empty result array, as when the request is interrupted, is treated like a denial
            // and closes the screen.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toast("需要相机权限才能使用 AR 测距");
                finish();
            } else {
                // Still subject to openCameraIfReady's checks for a ready surface and a running
                // thread.
                openCameraIfReady();
            }
        }
    }

    private void startCameraThread() {
        // Idempotent, so onResume can call it every time.
        if (cameraThread != null) return;
        cameraThread = new HandlerThread("ar-ruler-camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    private void stopCameraThread() {
        if (cameraThread == null) return;
        // quitSafely lets messages already due finish; join then waits for the looper to end, and
        // an interrupt is ignored.
        cameraThread.quitSafely();
        try {
            cameraThread.join();
        } catch (InterruptedException ignored) {
        }
        // Nulled so the next startCameraThread creates a fresh thread and handler.
        cameraThread = null;
        cameraHandler = null;
    }

    @SuppressWarnings("MissingPermission")
    private void openCameraIfReady() {
        // Returns silently when any precondition is missing; the camera is then opened by a later
        // trigger: the surface callback, onResume or the permission grant.
        if (!textureView.isAvailable() || cameraHandler == null) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        openCamera();
    }

    @SuppressWarnings("MissingPermission")
    private void openCamera() {
        // Prevents a second open when several triggers fire.
        if (cameraDevice != null) return;
        try {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            backCameraId = chooseBackCameraId(manager);
            if (backCameraId == null) {
                toast("未找到后置相机");
                return;
            }
            // Both characteristics reads come before openCamera, so previewSize and the focal
            // values are ready when onOpened builds the session.
            readFocalLength(manager, backCameraId);
            readPreviewSize(manager, backCameraId);
            // State callbacks arrive on the camera thread, not the main thread.
            manager.openCamera(backCameraId, cameraStateCallback, cameraHandler);
        } catch (Exception e) {
            toast("打开相机失败");
        }
    }

    private String chooseBackCameraId(CameraManager manager) throws CameraAccessException {
        // Returns the first back-facing camera in list order; otherwise the first camera of any
        // kind, or null when the list is empty.
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics chars = manager.getCameraCharacteristics(id);
            Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        // 回退到第一个相机
        String[] ids = manager.getCameraIdList();
        return ids.length > 0 ? ids[0] : null;
    }

    private void readPreviewSize(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics chars = manager.getCameraCharacteristics(id);
        StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // When no map or no sizes are reported, previewSize keeps its previous value.
        if (map == null) return;
        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null || sizes.length == 0) return;

        // 获取目标屏幕比例 (高度/宽度，如 16:9 约为 1.777)
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Display height over width, compared below with sensor width over height; the two are
        // swapped because the screen is portrait and the sensor sizes are landscape.
        float targetAspectRatio = (float) metrics.heightPixels / metrics.widthPixels;

        // Kept when every reported size is above the 2560 x 1440 cap.
        previewSize = sizes[0]; // 兜底使用第一个

        // 寻找最优预览尺寸：封顶 2560x1440，优先匹配当前屏幕比例，比例相近 (差异<0.05) 时优先大尺寸
        float minDiff = Float.MAX_VALUE;
        // A size replaces the best one if its ratio is closer by more than 0.001, or if it lies
        // within 0.05 of the best ratio and has a larger area. Example: 1280x720 and 1920x1080
        // both have diff 0 against a 16:9 screen, so 1920x1080 wins on area; on a 1080x2400 screen
        // (2.222) a 2400x1080 size (diff 0) beats 1920x1080 (diff 0.444).
        int maxArea = 0;
        for (Size size : sizes) {
            if (size.getWidth() <= 2560 && size.getHeight() <= 1440) {
                float sizeAspectRatio = (float) size.getWidth() / size.getHeight();
                float diff = Math.abs(sizeAspectRatio - targetAspectRatio);
                int area = size.getWidth() * size.getHeight();

                if (diff < minDiff - 0.001f) {
                    minDiff = diff;
                    previewSize = size;
                    maxArea = area;
                } else if (Math.abs(diff - minDiff) < 0.05f && area > maxArea) {
                    minDiff = diff;
                    previewSize = size;
                    maxArea = area;
                }
            }
        }
    }

    private void readFocalLength(CameraManager manager, String id) throws CameraAccessException {
        CameraCharacteristics chars = manager.getCameraCharacteristics(id);
        float[] focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        Size pixelArraySize = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);

        // 获取传感器方向（90或270表示传感器宽高与屏幕相反）
        Integer orientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Left at its initial 90 when the characteristic is missing.
        if (orientation != null) sensorOrientation = orientation;

        // 记录有效成像区域尺寸（和全像素区域在较新手机中不一致，前者才是点击对焦基准）
        Rect activeRect = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Tap-to-focus needs these; while they stay 0, focusOnPoint returns without acting.
        if (activeRect != null) {
            activeArrayWidth = activeRect.width();
            activeArrayHeight = activeRect.height();
        }

        // 选择焦距: 多镜头时选择最接近 26mm 的镜头
        float focalMm = 0f;
        // With one focal length it is used as is; with several, the one closest to 26 is taken and
        // the first wins a tie, for example {4.2, 6.0} gives 6.0.
        if (focals != null && focals.length > 0) {
            if (focals.length == 1) {
                focalMm = focals[0];
            } else {
                float wideTarget = 26f;
                float minDiff = Float.MAX_VALUE;
                for (float f : focals) {
                    float diff = Math.abs(f - wideTarget);
                    if (diff < minDiff) {
                        minDiff = diff;
                        focalMm = f;
                    }
                }
            }
        }

        // 读取最小变焦倍率（结果未使用）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null) {
            Float minZoomRatio = chars.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE).getLower();
        }

        // Converts millimetres to pixels by sensor pixel width over physical width; for example 5
        // mm × 4000 px / 6.4 mm = 3125 px. If any input is missing, focalLengthPx and the sensor
        // pixel sizes stay 0.
        if (focalMm > 0f && sensorSize != null && pixelArraySize != null
                && sensorSize.getWidth() > 0) {
            // fx(px) = focal(mm) * sensorPixelW / sensorPhysicalW(mm)
            focalLengthPx = focalMm * pixelArraySize.getWidth() / sensorSize.getWidth();
            sensorPixelWidth = pixelArraySize.getWidth();
            sensorPixelHeight = pixelArraySize.getHeight();
        }
    }

    private void createPreviewSession() {
        // Runs on the camera thread from onOpened; it returns if the device is gone or the surface
        // disappeared.
        if (cameraDevice == null || !textureView.isAvailable()) return;
        try {
            SurfaceTexture st = textureView.getSurfaceTexture();
            if (st == null) return;
            if (previewSize != null) {
                // The texture buffer is sized to previewSize so frames arrive at that resolution;
                // configureTextureViewAspectRatio then scales the view to match its ratio.
                st.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            }
            // 按预览比例更新 TextureView 真实尺寸，输出不拉伸
            configureTextureViewAspectRatioOnUiThread();

            // The single output surface is the preview texture.
            Surface surface = new Surface(st);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            // Continuous autofocus and auto exposure; the first repeating request also carries an
            // AF start trigger.
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            // 启动时主动触发一次对焦
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);

            cameraDevice.createCaptureSession(
                    Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // Stored before the repeating request so the delayed reset and
                            // focusOnPoint can use it.
                            captureSession = session;
                            try {
                                session.setRepeatingRequest(previewBuilder.build(),
                                        null, cameraHandler);
                                // 800ms 后把对焦触发复位为 IDLE
                                mainHandler.postDelayed(() -> {
                                    // The session may have been closed by onPause during those 800
                                    // ms; closeCamera nulls the field, so the reset is skipped.
                                    if (captureSession != null && previewBuilder != null) {
                                        try {
                                            // A single cancel capture is sent, then the repeating
                                            // request is rebuilt with IDLE so the start trigger is
                                            // no longer repeated on every frame.
                                            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                                            captureSession.capture(
                                                    previewBuilder.build(), null, cameraHandler);
                                            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                                                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                                            captureSession.setRepeatingRequest(
                                                    previewBuilder.build(), null, cameraHandler);
                                        } catch (CameraAccessException ignored) {
                                        }
                                    }
                                }, 800);
                            } catch (CameraAccessException ignored) {
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            // Only reported; no retry follows in this code.
                            toast("相机预览启动失败");
                        }
                    },
                    cameraHandler);
        } catch (CameraAccessException e) {
            toast("相机预览失败");
        }
    }

    private final CameraDevice.StateCallback cameraStateCallback =
            new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    // onPause has already run closeCamera, which found no device, so a device
                    // opened afterwards is closed here instead of being kept.
                    if (cameraPaused) {
                        camera.close();
                        return;
                    }
                    // Stored before createPreviewSession, which returns early while the field is
                    // null.
                    cameraDevice = camera;
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    // The field is cleared so that the next onResume can reopen the camera through
                    // openCamera.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    toast("相机打开失败");
                }
            };

    // 点击对焦相关
    private int activeArrayWidth = 0;
    /**
     * Active array size in sensor pixels, the coordinate space for the AF and AE regions; both
     * stay 0 until readFocalLength finds the characteristic.
     */
    private int activeArrayHeight = 0;
    // 传感器原始尺寸（用于坐标映射）
    private int sensorPixelWidth = 0;
    /**
     * Pixel array size; while the width is 0, onMeasureByHeightClick skips the screen-to-sensor
     * mapping.
     */
    private int sensorPixelHeight = 0;
    // 传感器物理方向角度（90/270 表示宽高轴颠倒）
    private int sensorOrientation = 90;
    // 当前数字变焦倍率（用于高度法距离补偿）
    private float currentZoomRatio = 1.0f;
    // 最小光学变焦倍率
    private float opticalZoomLevel = 1.0f;

    private final Runnable resetFocusRunnable = () -> {
        // Returns to continuous autofocus with a cancel trigger in the repeating request; the AF
        // and AE regions from the last tap stay in the builder.
        if (captureSession != null && previewBuilder != null) {
            // 恢复成为连续对焦模式 
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            try {
                captureSession.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
            } catch (CameraAccessException ignored) {}
        }
    };

    /**
     * 在指定屏幕坐标触发对焦
     * @param touchX 触摸点X (View坐标)
     * @param touchY 触摸点Y (View坐标)
     */
    private void focusOnPoint(float touchX, float touchY) {
        // Does nothing until the session exists, the active array size is known and the overlay
        // has been measured.
        if (captureSession == null || previewBuilder == null 
                || activeArrayWidth <= 0 || activeArrayHeight <= 0
                || overlayView == null) return;

        int viewWidth = overlayView.getWidth();
        int viewHeight = overlayView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) return;

        // 1. 将 View 坐标系映射到传感器坐标系 (需考虑顺/逆时针旋转)
        // 归一化
        float nx = touchX / viewWidth;
        // Normalised to 0..1 and clamped, since a touch can fall just outside the view bounds.
        float ny = touchY / viewHeight;
        nx = Math.max(0, Math.min(1, nx));
        ny = Math.max(0, Math.min(1, ny));

        int sensorX, sensorY;
        // 根据 sensorOrientation 进行坐标轴互换和反转
        if (sensorOrientation == 90) {
            // At 90 degrees the screen's vertical axis becomes the sensor's horizontal axis, and
            // the screen's horizontal axis is flipped. Example: a 1080x2400 view tapped at (270,
            // 600) gives nx = ny = 0.25; with a 4000x3000 active array that maps to sensorX 1000
            // and sensorY 2250.
            sensorX = (int) (ny * activeArrayWidth);
            sensorY = (int) ((1f - nx) * activeArrayHeight);
        } else if (sensorOrientation == 270) {
            // 270 degrees is the mirror case: the vertical axis is flipped instead.
            sensorX = (int) ((1f - ny) * activeArrayWidth);
            sensorY = (int) (nx * activeArrayHeight);
        } else {
            // Any other orientation uses the axes unchanged.
            sensorX = (int) (nx * activeArrayWidth);
            sensorY = (int) (ny * activeArrayHeight);
        }

        // 2. 创建对焦框 (边长为有效区域短边的 1/4，以触摸点为中心并限制在有效区域内)
        int halfSize = Math.min(activeArrayWidth, activeArrayHeight) / 8;
        // The box side is a quarter of the shorter active side and is shifted to stay inside the
        // array. Continuing the example: halfSize 375, box 750, left 625, top 1875.
        int boxSize = halfSize * 2;
        int left = Math.max(0, Math.min(sensorX - halfSize, activeArrayWidth - boxSize));
        int top = Math.max(0, Math.min(sensorY - halfSize, activeArrayHeight - boxSize));

        // Maximum weight, so this region dominates metering.
        MeteringRectangle focusArea = new MeteringRectangle(left, top, boxSize, boxSize, MeteringRectangle.METERING_WEIGHT_MAX);

        // 3. 下发对焦指令
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        // Auto mode with a start trigger runs one focus sweep on this region; the same rectangle
        // also drives exposure.
        previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
        previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{focusArea});
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

        try {
            captureSession.setRepeatingRequest(previewBuilder.build(), null, cameraHandler);
        } catch (CameraAccessException ignored) {}

        // 4. 对焦一段时间后恢复为连续对焦模式
        mainHandler.removeCallbacks(resetFocusRunnable);
        // Removing first means repeated taps push the single reset back to 1.5 s after the last
        // tap instead of stacking resets.
        mainHandler.postDelayed(resetFocusRunnable, 1500);
    }

    private void configureTextureViewAspectRatioOnUiThread() {
        // createPreviewSession runs on the camera thread, and layout params must be changed on the
        // UI thread.
        runOnUiThread(this::configureTextureViewAspectRatio);
    }

    /**
     * 根据预览分辨率调整 TextureView 尺寸，保持画面比例与预览一致（不拉伸）。
     * - TextureView 居中显示，按预览比例放大一条边以铺满视图，超出部分被裁切。
     * - OverlayView 与 TextureView 等尺寸，保证触屏坐标与画面 1:1 对齐。
     */
    private void configureTextureViewAspectRatio() {
        // Does nothing if the preview size is unknown or the view has not been measured yet.
        if (previewSize == null || textureView == null) return;
        int viewW = textureView.getWidth();
        int viewH = textureView.getHeight();
        if (viewW == 0 || viewH == 0) return;

        // 旋转后预览宽高（竖屏 = 物理长宽，TextureView 是竖向的）
        int previewW = previewSize.getHeight();
        // Swapped for the portrait view. Example: a 1920x1080 preview gives ratio 1080/1920 =
        // 0.5625; a 1080x2400 view (0.45) takes the else branch, keeping 2400 high and widening to
        // round(2400 × 0.5625) = 1350, so with centring 135 px are cut from each side.
        int previewH = previewSize.getWidth();
        float targetRatio = (float) previewW / previewH;
        float viewRatio = (float) viewW / viewH;

        int targetW;
        int targetH;
        if (viewRatio > targetRatio) {
            // 屏幕比预览更宽，保持宽度，按比例加高
            targetW = viewW;
            targetH = Math.round(viewW / targetRatio);
        } else {
            // 屏幕比预览更窄，保持高度，按比例加宽
            targetH = viewH;
            targetW = Math.round(viewH * targetRatio);
        }

        FrameLayout.LayoutParams tvLp =
                (FrameLayout.LayoutParams) textureView.getLayoutParams();
        tvLp.width = targetW;
        tvLp.height = targetH;
        tvLp.gravity = android.view.Gravity.CENTER;
        textureView.setLayoutParams(tvLp);
        // 重置为单位矩阵，避免旧变换残留
        textureView.setTransform(new Matrix());

        // OverlayView 同尺寸覆盖
        if (overlayView != null) {
            // The overlay is given the same size and gravity as the TextureView, so tap
            // coordinates and the focus mapping cover the same area as the visible frame.
            FrameLayout.LayoutParams ovLp =
                    (FrameLayout.LayoutParams) overlayView.getLayoutParams();
            ovLp.width = targetW;
            ovLp.height = targetH;
            ovLp.gravity = android.view.Gravity.CENTER;
            overlayView.setLayoutParams(ovLp);
        }
    }

    /**
     * 关闭采集会话与相机设备并清空引用，由 onPause 调用。
     * 回到页面时由 onResume / onSurfaceTextureAvailable 经 openCameraIfReady 重新打开相机。
     */
    private void closeCamera() {
        // Nulling captureSession here also makes the delayed focus resets skip their work; the
        // session is closed before the device that owns it.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前会话是否已解锁：VIP 或者本会话已观看过一次激励广告。
     */
    private boolean isUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /** 根据解锁状态刷新两个 VIP 标签以及主按钮文案。 */
    private void updateVipTags() {
        // Called after unlock changes and after a measurement stops. The null checks let it run
        // whichever views the layout provides.
        boolean unlocked = isUnlocked();
        if (tvActionVip != null) {
            tvActionVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        if (tvHeightVip != null) {
            tvHeightVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        if (btnAction != null) {
            // While measuring the button always shows the stop label; otherwise it shows the plain
            // start label when unlocked, or the membership-prefixed one when not.
            btnAction.setText(isMeasuring ? "结束测量" : (unlocked ? "开始测量" : "开通会员 · 开始测量"));
        }
        if (btnMeasureHeight != null) {
            btnMeasureHeight.setText(unlocked ? "测距" : "测距 VIP");
        }
    }
}

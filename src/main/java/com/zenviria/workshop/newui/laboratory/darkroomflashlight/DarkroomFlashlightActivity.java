/*
 * Turns the screen into an adjustable light source, with the rear camera torch as a separate
 * switch. A tap on the light area or the power button flips lightOn. While it is on, one Runnable
 * chain on the main-thread Handler calls doAnimationFrame, which picks a frame method by
 * currentMode; that method paints lightArea's background and returns the delay until the next
 * frame. Brightness is carried in the colour's alpha channel, and the speed slider shortens delays
 * through the recurring term max(1, 101 - speed). applyMode resets the per-mode phase fields and
 * restarts the chain, a sleep timer switches the light off at a wall-clock deadline, and seven
 * modes are gated behind VIP status or an ad unlock.
 */
package com.zenviria.workshop.newui.laboratory.darkroomflashlight;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.Random;

/**
 * 暗室手电 Activity.
 *
 * 核心实现：
 * 1. CameraManager.setTorchMode 控制手电（后置摄像头手电）
 * 2. 屏幕亮度提升作为补充
 * 3. 动画通过 Handler 驱动屏幕背景色
 */
public class DarkroomFlashlightActivity extends BaseTooBarUIActivity {

    // ---------- 光效模式 ----------

    private enum LightMode {
        /**
         * Each constant has one frame method in doAnimationFrame, and the last seven from
         * HEARTBEAT on are the ones isVipMode gates.
         */
        STEADY,
        CANDLE,
        POLICE,
        SOS,
        STROBE,
        BREATH,
        COLOR_CYCLE,
        COLOR,
        THUNDER,
        LIGHTHOUSE,
        READING,
        HEARTBEAT,
        DISCO,
        SUNSET,
        STARRY,
        ROMANCE,
        AURORA,
        SUNRISE
    }

    /**
     * frameSOS plays one entry per animation frame, lighting white for true and black for false;
     * the 34 entries wrap back to index 0 after the last one.
     */
    private static final boolean[] SOS_PATTERN = {
        true, false, true, false, true, false, false, false,
        true, true, true, false, true, true, true, false, true, true, true, false,
        false, false, true, false, true, false, true, false, false, false, false, false, false, false
    };

    // ---------- UI ----------

    private Toolbar toolbar;
    private View lightArea;
    private TextView tvTapHint;
    private TextView tvModeName;
    private TextView btnTorchToggle;

    private SeekBar seekBarBrightness;
    private SeekBar seekBarSpeed;
    private SeekBar seekBarHue;
    private View hueRow;
    private TextView tvBrightnessValue;
    private TextView tvSpeedValue;

    private TextView btnPower;
    private View modeIndicator;

    private TextView btnModeSteady;
    private TextView btnModeCandle;
    private TextView btnModePolice;
    private TextView btnModeSOS;
    private TextView btnModeStrobe;
    private TextView btnModeBreath;
    private TextView btnModeColorCycle;
    private TextView btnModeColor;
    private TextView btnModeThunder;
    private TextView btnModeLighthouse;
    private TextView btnModeReading;
    private TextView btnModeHeartbeat;
    private TextView btnModeDisco;
    private TextView btnModeSunset;
    private TextView btnModeStarry;
    private TextView btnModeRomance;
    private TextView btnModeAurora;
    private TextView btnModeSunrise;
    private TextView selectedModeBtn;

    private TextView timerOff;
    private TextView timer5;
    private TextView timer15;
    private TextView timer30;
    private TextView selectedTimerBtn;

    // ---------- 状态 ----------

    private LightMode currentMode = LightMode.STEADY;
    /**
     * Screen light state, kept separate from torchOn so the torch and the animated screen can be
     * switched independently.
     */
    private boolean lightOn = false;
    /**
     * Only setTorch sets this on a successful call, apart from the toggle button, which flips it
     * before calling setTorch.
     */
    private boolean torchOn = false;
    /**
     * Used as the alpha (or as the HSV alpha/value) of every painted colour; the slider listener
     * keeps it at 10 or more.
     */
    private int brightness = 255;
    /**
     * Higher values give shorter frame delays, because most frame methods wait a multiple of
     * max(1, 101 - speed) ms; for example speed 50 gives 51 and speed 100 gives 1.
     */
    private int speed = 50;
    /**
     * HSV hue in degrees, used only by COLOR mode and by its indicator colour.
     */
    private int hue = 30;
    private boolean controlPanelVisible = true;
    /**
     * Lives only in this Activity instance, so an ad unlock lasts only until the Activity is
     * recreated.
     */
    private boolean adUnlocked = false;

    private CameraManager cameraManager;
    /**
     * Id of the first back-facing camera that reports a flash, or null if none was found.
     */
    private String flashCameraId;
    private boolean hasFlash = false;
    /**
     * Bound to the main looper, so animation frames, timer callbacks and view updates all run on
     * the UI thread without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /**
     * The only frame chain in flight; startAnimation and stopAnimation keep at most one posted at
     * a time.
     */
    private Runnable animationRunnable;

    /**
     * Per-mode animation state. applyMode resets these fields (sunsetPhase to 10), so a mode
     * always starts from the same phase.
     */
    private int sosIndex = 0;
    private boolean policeRedPhase = true;
    private float breathPhase = 0;
    private float huePhase = 0;
    private float lighthousePhase = 0;
    /**
     * Frames left in the current lightning burst; while it is above zero frameThunder flashes
     * instead of idling.
     */
    private int thunderFlashLeft = 0;
    /**
     * Wall-clock time in ms when the next burst may start; it starts at 0, so the first idle
     * thunder frame starts a burst at once.
     */
    private long thunderNextFlash = 0;
    /**
     * Steps through 0..6 of the heartbeat cycle; see frameHeartbeat.
     */
    private int hbStep = 0;
    private float sunsetPhase = 0;
    private float auroraPhase = 120f;
    private float sunriseProgress = 0f;

    private Runnable timerRunnable;
    /**
     * Absolute deadline in System.currentTimeMillis() ms, or 0 when no timer is set; being
     * absolute lets the remaining time be recomputed after a pause.
     */
    private long timerFinishAt = 0L;
    /**
     * A value above 0 means a timer is armed; it drops to 0 once the timer fires or is cancelled.
     */
    private int timerMinutes = 0;

    // ---------- 生命周期 ----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paints the status bar black and clears the light-status-bar flag so its icons draw light
        // on the dark bar.
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_darkroom_flashlight);
        needToolbar(getString(R.string.darkroom_flashlight_title));
        toolbar = findViewById(R.id.toolbar);
        // initFlash must run before initViews, because initViews uses hasFlash to decide how the
        // torch button behaves.
        initFlash();
        initViews();
        // applyMode needs the views found by initViews; applyVipLimits runs after it, so the VIP
        // chip text colours are set after applyMode has reset the mode buttons' colours.
        applyMode(LightMode.STEADY);
        applyVipLimits();
        updatePowerButton();
    }

    @Override
    protected void onResume() {
        // VIP status is read again every time the screen comes back, and a locked current mode
        // falls back to STEADY.
        super.onResume();
        applyVipLimits();
        // onPause removed the frame and timer callbacks but kept lightOn, so both are started
        // again here; the timer re-derives its remaining time from timerFinishAt.
        if (lightOn) {
            startAnimation();
            startSleepTimerIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The torch is switched off whenever the screen leaves the foreground, while lightOn is
        // left as it is for onResume.
        stopAnimation();
        setTorch(false);
        if (timerRunnable != null) handler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        setTorch(false);
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }
    }

    // ---------- Camera Flashlight ----------

    private void initFlash() {
        // Takes the first camera that both reports FLASH_INFO_AVAILABLE as true and faces back;
        // either characteristic may be null, hence the null checks before unboxing.
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = chars.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null && flashAvailable
                        && lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    flashCameraId = id;
                    hasFlash = true;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            // A camera access failure leaves the screen-only light working and the torch button in
            // its no-flash state.
            hasFlash = false;
        }
    }

    private void setTorch(boolean on) {
        // Does nothing without a flash camera; on CameraAccessException torchOn keeps its old
        // value.
        if (!hasFlash || flashCameraId == null) return;
        try {
            cameraManager.setTorchMode(flashCameraId, on);
            torchOn = on;
        } catch (CameraAccessException ignored) {}
    }

    // ---------- 初始化View ----------

    private void initViews() {
        lightArea = findViewById(R.id.lightArea);
        tvTapHint = findViewById(R.id.tvTapHint);
        tvModeName = findViewById(R.id.tvModeName);
        btnTorchToggle = findViewById(R.id.btnTorchToggle);

        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        seekBarSpeed = findViewById(R.id.seekBarSpeed);
        seekBarHue = findViewById(R.id.seekBarHue);
        hueRow = findViewById(R.id.hueRow);
        tvBrightnessValue = findViewById(R.id.tvBrightnessValue);
        tvSpeedValue = findViewById(R.id.tvSpeedValue);

        btnPower = findViewById(R.id.btnPower);
        modeIndicator = findViewById(R.id.modeIndicator);

        btnModeSteady = findViewById(R.id.btnModeSteady);
        btnModeCandle = findViewById(R.id.btnModeCandle);
        btnModePolice = findViewById(R.id.btnModePolice);
        btnModeSOS = findViewById(R.id.btnModeSOS);
        btnModeStrobe = findViewById(R.id.btnModeStrobe);
        btnModeBreath = findViewById(R.id.btnModeBreath);
        btnModeColorCycle = findViewById(R.id.btnModeColorCycle);
        btnModeColor = findViewById(R.id.btnModeColor);
        btnModeThunder = findViewById(R.id.btnModeThunder);
        btnModeLighthouse = findViewById(R.id.btnModeLighthouse);
        btnModeReading = findViewById(R.id.btnModeReading);
        btnModeHeartbeat = findViewById(R.id.btnModeHeartbeat);
        btnModeDisco = findViewById(R.id.btnModeDisco);
        btnModeSunset = findViewById(R.id.btnModeSunset);
        btnModeStarry = findViewById(R.id.btnModeStarry);
        btnModeRomance = findViewById(R.id.btnModeRomance);
        btnModeAurora = findViewById(R.id.btnModeAurora);
        btnModeSunrise = findViewById(R.id.btnModeSunrise);

        timerOff = findViewById(R.id.timerOff);
        timer5 = findViewById(R.id.timer5);
        timer15 = findViewById(R.id.timer15);
        timer30 = findViewById(R.id.timer30);

        // 色相条使用光谱背景
        if (seekBarHue != null) {
            // mutate() gives the thumb its own drawable state, so later changes to it do not reach
            // other users of the same drawable.
            seekBarHue.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_darkroom_hue_spectrum));
            seekBarHue.getThumb().mutate();
            seekBarHue.setThumbOffset(0);
        }

        lightArea.setOnClickListener(v -> toggleLight());

        btnModeSteady.setOnClickListener(v -> tryApplyMode(LightMode.STEADY));
        btnModeCandle.setOnClickListener(v -> tryApplyMode(LightMode.CANDLE));
        btnModePolice.setOnClickListener(v -> tryApplyMode(LightMode.POLICE));
        btnModeSOS.setOnClickListener(v -> tryApplyMode(LightMode.SOS));
        btnModeStrobe.setOnClickListener(v -> tryApplyMode(LightMode.STROBE));
        btnModeBreath.setOnClickListener(v -> tryApplyMode(LightMode.BREATH));
        btnModeColorCycle.setOnClickListener(v -> tryApplyMode(LightMode.COLOR_CYCLE));
        // Buttons from here on are null-checked, so a layout without them still works; the first
        // seven mode buttons are used without a check.
        if (btnModeColor != null) {
            btnModeColor.setOnClickListener(v -> tryApplyMode(LightMode.COLOR));
        }
        if (btnModeThunder != null) {
            btnModeThunder.setOnClickListener(v -> tryApplyMode(LightMode.THUNDER));
        }
        if (btnModeLighthouse != null) {
            btnModeLighthouse.setOnClickListener(v -> tryApplyMode(LightMode.LIGHTHOUSE));
        }
        if (btnModeReading != null) {
            btnModeReading.setOnClickListener(v -> tryApplyMode(LightMode.READING));
        }
        if (btnModeHeartbeat != null) {
            btnModeHeartbeat.setOnClickListener(v -> tryApplyMode(LightMode.HEARTBEAT));
        }
        if (btnModeDisco != null) {
            btnModeDisco.setOnClickListener(v -> tryApplyMode(LightMode.DISCO));
        }
        if (btnModeSunset != null) {
            btnModeSunset.setOnClickListener(v -> tryApplyMode(LightMode.SUNSET));
        }
        if (btnModeStarry != null) {
            btnModeStarry.setOnClickListener(v -> tryApplyMode(LightMode.STARRY));
        }
        if (btnModeRomance != null) {
            btnModeRomance.setOnClickListener(v -> tryApplyMode(LightMode.ROMANCE));
        }
        if (btnModeAurora != null) {
            btnModeAurora.setOnClickListener(v -> tryApplyMode(LightMode.AURORA));
        }
        if (btnModeSunrise != null) {
            btnModeSunrise.setOnClickListener(v -> tryApplyMode(LightMode.SUNRISE));
        }

        selectedModeBtn = btnModeSteady;

        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamped to at least 10 so the light never goes fully transparent; progress 0
                // gives 10, which the label shows as (int)(10/255*100) = 3%.
                brightness = Math.max(10, progress);
                updateBrightnessLabel();
                // Only STEADY is repainted at once; the other modes read brightness on their next
                // frame.
                if (lightOn && currentMode == LightMode.STEADY) {
                    applyColor(Color.argb(brightness, 255, 255, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        updateBrightnessLabel();

        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speed = progress;
                updateSpeedLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        updateSpeedLabel();

        if (seekBarHue != null) {
            seekBarHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hue = progress;
                    // Only COLOR mode is repainted at once; its frame method would also pick up
                    // the new hue within 200 ms.
                    if (lightOn && currentMode == LightMode.COLOR) {
                        applyColor(Color.HSVToColor(brightness, new float[]{hue, 1f, 1f}));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        if (hasFlash) {
            // Flips the state first and passes the new value on, so the button text follows the
            // intended state even if setTorch fails.
            btnTorchToggle.setOnClickListener(v -> {
                torchOn = !torchOn;
                setTorch(torchOn);
                btnTorchToggle.setText(torchOn ? getString(R.string.darkroom_flash_torch_on) : getString(R.string.darkroom_flash_torch_off));
            });
        } else {
            btnTorchToggle.setText(getString(R.string.darkroom_flash_no_flash));
            btnTorchToggle.setAlpha(0.5f);
            btnTorchToggle.setOnClickListener(v ->
                Toast.makeText(this, getString(R.string.darkroom_flash_no_flash), Toast.LENGTH_SHORT).show());
        }

        bindTimer(timerOff, 0);
        bindTimer(timer5, 5);
        bindTimer(timer15, 15);
        bindTimer(timer30, 30);
        selectedTimerBtn = timerOff;
        if (timerOff != null) timerOff.setSelected(true);

        if (btnPower != null) {
            btnPower.setOnClickListener(v -> toggleLight());
        }

        // Returning true consumes the long press, so the click listener's toggleLight does not
        // also fire.
        lightArea.setOnLongClickListener(v -> {
            controlPanelVisible = !controlPanelVisible;
            // Hiding the toolbar along with the panel leaves only the light area on screen.
            View panel = findViewById(R.id.controlPanel);
            panel.setVisibility(controlPanelVisible ? View.VISIBLE : View.GONE);
            if (toolbar != null) {
                toolbar.setVisibility(controlPanelVisible ? View.VISIBLE : View.GONE);
            }
            return true;
        });
    }

    // ---------- 模式管理 ----------

    private void applyMode(LightMode mode) {
        // Every mode's counters are reset on each switch, including ones the new mode doesn't use;
        // thunderNextFlash and strobeOn are left as they are.
        currentMode = mode;
        sosIndex = 0;
        breathPhase = 0;
        huePhase = 0;
        policeRedPhase = true;
        lighthousePhase = 0;
        thunderFlashLeft = 0;
        hbStep = 0;
        sunsetPhase = 10f;
        auroraPhase = 120f;
        sunriseProgress = 0f;

        updateModeButtonSelection(mode);
        if (tvModeName != null) {
            tvModeName.setText(getModeDisplayName(mode));
        }
        if (modeIndicator != null) {
            modeIndicator.setBackgroundColor(indicatorColorFor(mode));
        }
        if (hueRow != null) {
            hueRow.setVisibility(mode == LightMode.COLOR ? View.VISIBLE : View.GONE);
        }

        // Restarting the chain makes the new mode paint on the next loop pass instead of after the
        // old mode's pending delay.
        if (lightOn) {
            stopAnimation();
            startAnimation();
        }
    }

    private void updateModeButtonSelection(LightMode mode) {
        // All chips go back to the unselected look first, so exactly one chip (or none, if the
        // chosen button is missing) ends up selected.
        resetBtnAlpha(btnModeSteady);
        resetBtnAlpha(btnModeCandle);
        resetBtnAlpha(btnModePolice);
        resetBtnAlpha(btnModeSOS);
        resetBtnAlpha(btnModeStrobe);
        resetBtnAlpha(btnModeBreath);
        resetBtnAlpha(btnModeColorCycle);
        resetBtnAlpha(btnModeColor);
        resetBtnAlpha(btnModeThunder);
        resetBtnAlpha(btnModeLighthouse);
        resetBtnAlpha(btnModeReading);
        resetBtnAlpha(btnModeHeartbeat);
        resetBtnAlpha(btnModeDisco);
        resetBtnAlpha(btnModeSunset);
        resetBtnAlpha(btnModeStarry);
        resetBtnAlpha(btnModeRomance);
        resetBtnAlpha(btnModeAurora);
        resetBtnAlpha(btnModeSunrise);

        // STEADY and any unmatched mode fall back to the steady button.
        TextView selected = btnModeSteady;
        switch (mode) {
            case CANDLE:
                selected = btnModeCandle;
                break;
            case POLICE:
                selected = btnModePolice;
                break;
            case SOS:
                selected = btnModeSOS;
                break;
            case STROBE:
                selected = btnModeStrobe;
                break;
            case BREATH:
                selected = btnModeBreath;
                break;
            case COLOR_CYCLE:
                selected = btnModeColorCycle;
                break;
            case COLOR:
                selected = btnModeColor;
                break;
            case THUNDER:
                selected = btnModeThunder;
                break;
            case LIGHTHOUSE:
                selected = btnModeLighthouse;
                break;
            case READING:
                selected = btnModeReading;
                break;
            case HEARTBEAT:
                selected = btnModeHeartbeat;
                break;
            case DISCO:
                selected = btnModeDisco;
                break;
            case SUNSET:
                selected = btnModeSunset;
                break;
            case STARRY:
                selected = btnModeStarry;
                break;
            case ROMANCE:
                selected = btnModeRomance;
                break;
            case AURORA:
                selected = btnModeAurora;
                break;
            case SUNRISE:
                selected = btnModeSunrise;
                break;
            case STEADY:
            default:
                break;
        }
        // A mode whose button is absent from the layout leaves selectedModeBtn null.
        if (selected != null) {
            selected.setSelected(true);
            selected.setTextColor(Color.WHITE);
            selected.setAlpha(1f);
        }
        selectedModeBtn = selected;
    }

    private void resetBtnAlpha(TextView btn) {
        if (btn == null) return;
        btn.setSelected(false);
        btn.setTextColor(0xAAFFFFFF);
        btn.setAlpha(0.7f);
    }

    private int indicatorColorFor(LightMode mode) {
        switch (mode) {
            case POLICE: return 0xFFFF1744;
            case SOS: return 0xFFFFFFFF;
            case STROBE: return 0xFF4FC3F7;
            case BREATH: return 0xFF76FF03;
            case COLOR_CYCLE: return 0xFFE040FB;
            // Computed from the hue at the moment the mode is applied; later hue slider moves do
            // not update the indicator.
            case COLOR: return Color.HSVToColor(new float[]{hue, 1f, 1f});
            case THUNDER: return 0xFFB388FF;
            case LIGHTHOUSE: return 0xFFFFD54F;
            case READING: return 0xFFFFC58F;
            case HEARTBEAT: return 0xFFFF5252;
            case DISCO: return 0xFFE040FB;
            case SUNSET: return 0xFFFF7043;
            case STARRY: return 0xFFB3E5FC;
            case ROMANCE: return 0xFFE91E63;
            case AURORA: return 0xFF26A69A;
            case SUNRISE: return 0xFFFFAB00;
            case STEADY:
            case CANDLE:
            default: return 0xFFFFB300;
        }
    }

    private String getModeDisplayName(LightMode mode) {
        switch (mode) {
            case STEADY: return getString(R.string.darkroom_flash_mode_steady);
            case CANDLE: return getString(R.string.darkroom_flash_mode_candle);
            case POLICE: return getString(R.string.darkroom_flash_mode_police);
            case SOS: return getString(R.string.darkroom_flash_mode_sos);
            case STROBE: return getString(R.string.darkroom_flash_mode_strobe);
            case BREATH: return getString(R.string.darkroom_flash_mode_breath);
            case COLOR_CYCLE: return getString(R.string.darkroom_flash_mode_color_cycle);
            case COLOR: return getString(R.string.darkroom_flash_mode_color);
            case THUNDER: return getString(R.string.darkroom_flash_mode_thunder);
            case LIGHTHOUSE: return getString(R.string.darkroom_flash_mode_lighthouse);
            case READING: return getString(R.string.darkroom_flash_mode_reading);
            case HEARTBEAT: return getString(R.string.darkroom_flash_mode_heartbeat);
            case DISCO: return getString(R.string.darkroom_flash_mode_disco);
            case SUNSET: return getString(R.string.darkroom_flash_mode_sunset);
            case STARRY: return getString(R.string.darkroom_flash_mode_starry);
            case ROMANCE: return getString(R.string.darkroom_flash_mode_romance);
            case AURORA: return getString(R.string.darkroom_flash_mode_aurora);
            case SUNRISE: return getString(R.string.darkroom_flash_mode_sunrise);
            default: return "";
        }
    }

    // ---------- 开关灯 ----------

    private void toggleLight() {
        // Turning on hides the hint, starts the frame chain and the sleep timer, and forces full
        // window brightness.
        lightOn = !lightOn;
        if (lightOn) {
            if (tvTapHint != null) tvTapHint.setVisibility(View.GONE);
            startAnimation();
            startSleepTimerIfNeeded();
            setScreenBrightness(1f);
        } else {
            stopAnimation();
            if (lightArea != null) lightArea.setBackgroundColor(Color.BLACK);
            if (tvTapHint != null) tvTapHint.setVisibility(View.VISIBLE);
            // -1 is WindowManager's "no override" value, so the window returns to the system
            // brightness.
            setScreenBrightness(-1f);
            // 关灯后恢复默认亮度
        }
        updatePowerButton();
    }

    private void updatePowerButton() {
        if (btnPower == null) return;
        if (lightOn) {
            // The power symbol is prepended in code, so only the state word comes from resources.
            btnPower.setText("⏻  " + getString(R.string.darkroom_flash_power_on));
            btnPower.setTextColor(0xFF3E2723);
            btnPower.setBackgroundResource(R.drawable.btn_darkroom_power_on);
        } else {
            btnPower.setText("⏻  " + getString(R.string.darkroom_flash_power_off));
            btnPower.setTextColor(Color.WHITE);
            btnPower.setBackgroundResource(R.drawable.btn_darkroom_power_off);
        }
    }

    private void setScreenBrightness(float value) {
        // Changes only this window's brightness, not the system setting.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = value;
        getWindow().setAttributes(lp);
    }

    // ---------- 动画引擎 ----------

    private void startAnimation() {
        // Stopping first keeps a second chain from running alongside the old one when this is
        // called while already animating.
        stopAnimation();
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // A frame that finds the light off ends the chain by not reposting itself.
                if (!lightOn) return;
                // The frame method both paints and returns its own next delay, so each mode sets
                // its own timing.
                long nextDelay = doAnimationFrame();
                handler.postDelayed(this, nextDelay);
            }
        };
        handler.post(animationRunnable);
    }

    private void stopAnimation() {
        if (animationRunnable != null) {
            handler.removeCallbacks(animationRunnable);
            animationRunnable = null;
        }
    }

    private long doAnimationFrame() {
        switch (currentMode) {
            case STEADY: return frameSteady();
            case CANDLE: return frameCandle();
            case POLICE: return framePolice();
            case SOS: return frameSOS();
            case STROBE: return frameStrobe();
            case BREATH: return frameBreath();
            case COLOR_CYCLE: return frameColorCycle();
            case COLOR: return frameColor();
            case THUNDER: return frameThunder();
            case LIGHTHOUSE: return frameLighthouse();
            case READING: return frameReading();
            case HEARTBEAT: return frameHeartbeat();
            case DISCO: return frameDisco();
            case SUNSET: return frameSunset();
            case STARRY: return frameStarry();
            case ROMANCE: return frameRomance();
            case AURORA: return frameAurora();
            case SUNRISE: return frameSunrise();
            // Unreachable with the current enum, but it keeps a 100 ms loop should a mode lack a
            // case.
            default: return 100;
        }
    }

    private long frameSteady() {
        // Repainted every 200 ms, so any brightness change appears within that time.
        applyColor(Color.argb(brightness, 255, 255, 255));
        return 200;
    }

    private long frameCandle() {
        // Warm flicker: green 147..186 and blue 41..60 vary each frame, and alpha is 60..100% of
        // brightness, with a floor of 10.
        int g = 147 + random.nextInt(40);
        int b = 41 + random.nextInt(20);
        float flickerAmount = 0.6f + random.nextFloat() * 0.4f;
        int r = Math.max(10, (int) (brightness * flickerAmount));
        applyColor(Color.argb(r, 255, g, b));
        // The bound is clamped to at least 1 because Random.nextInt needs a positive bound; at
        // speed 50 maxDelay is 51, so the delay is 30..131 ms.
        int maxDelay = Math.max(1, 101 - speed);
        return 30 + random.nextInt(maxDelay * 2);
    }

    private long framePolice() {
        // Alternates red and blue each frame; at speed 50 each colour holds 3 * 51 = 153 ms.
        if (policeRedPhase) applyColor(Color.argb(brightness, 255, 0, 0));
        else applyColor(Color.argb(brightness, 0, 80, 255));
        policeRedPhase = !policeRedPhase;
        return 3L * Math.max(1, 101 - speed);
    }

    private long frameSOS() {
        if (SOS_PATTERN[sosIndex % SOS_PATTERN.length]) applyColor(Color.argb(brightness, 255, 255, 255));
        else applyColor(Color.BLACK);
        sosIndex++;
        // Wraps the index here, so the modulo above only matters if sosIndex is ever past the end.
        if (sosIndex >= SOS_PATTERN.length) sosIndex = 0;
        return 3L * Math.max(1, 101 - speed);
    }

    private long frameStrobe() {
        strobeOn = !strobeOn;
        if (strobeOn) applyColor(Color.argb(brightness, 255, 255, 255));
        else applyColor(Color.BLACK);
        // One frame per on or off half-cycle; speed 100 gives 1 ms, so the flash rate is limited
        // mostly by the UI thread.
        return Math.max(1, 101 - speed);
    }
    private boolean strobeOn = false;

    private long frameBreath() {
        // 2π / 0.03 ≈ 209 frames per breath; at speed 50 each frame waits 10 + 51/2 = 35 ms, so
        // one breath takes about 7.3 s.
        breathPhase += 0.03f;
        if (breathPhase > Math.PI * 2) breathPhase -= Math.PI * 2;
        // Maps sine from -1..1 to 0..1; the alpha floor of 5 keeps the darkest point faintly lit.
        float t = (float) ((Math.sin(breathPhase) + 1) / 2);
        int r = Math.max(5, (int) (brightness * t));
        applyColor(Color.argb(r, 255, 255, 255));
        return 10 + Math.max(1, 101 - speed) / 2;
    }

    private long frameColorCycle() {
        // One degree per frame, so the full wheel takes 360 frames; brightness sets the HSV value
        // here instead of alpha.
        huePhase += 1f;
        if (huePhase >= 360) huePhase = 0;
        applyColor(Color.HSVToColor(new float[]{huePhase, 1f, brightness / 255f}));
        return 10 + Math.max(1, 101 - speed) / 2;
    }

    private long frameColor() {
        // This HSVToColor overload takes brightness as the alpha, with full saturation and value.
        applyColor(Color.HSVToColor(brightness, new float[]{hue, 1f, 1f}));
        return 200;
    }

    private long frameThunder() {
        // Burst frames run every 20 ms and each has a 35% chance of black; otherwise a bluish
        // white with red and green 200..255.
        if (thunderFlashLeft > 0) {
            if (random.nextInt(100) < 35) applyColor(Color.BLACK);
            else {
                int v = 200 + random.nextInt(56);
                applyColor(Color.argb(255, v, v, 255));
            }
            thunderFlashLeft--;
            return 20;
        }
        // Idle frames keep a nearly transparent dark blue between bursts.
        applyColor(Color.argb(8, 20, 20, 40));
        if (System.currentTimeMillis() >= thunderNextFlash) {
            // A burst lasts 2..6 frames, and the next one may start interval × 8..25 ms later; at
            // speed 50 that is 408..1275 ms.
            thunderFlashLeft = 2 + random.nextInt(5);
            long interval = Math.max(1, 101 - speed);
            thunderNextFlash = System.currentTimeMillis() + interval * (8 + random.nextInt(18));
        }
        return 40;
    }

    private long frameLighthouse() {
        lighthousePhase += 0.02f;
        if (lighthousePhase > Math.PI * 2) lighthousePhase -= Math.PI * 2;
        // Negative sine is clamped to 0 and the rest raised to the 6th power, so the beam is dark
        // for half the turn and peaks sharply; one turn is about 314 frames.
        float base = (float) Math.pow(Math.max(0f, (float) Math.sin(lighthousePhase)), 6f);
        int r = Math.max(0, (int) (brightness * base));
        applyColor(Color.argb(r, 255, 244, 214));
        // Waits at least 8 ms; at speed 50 that is max(8, 51/4) = 12 ms, so one turn takes about
        // 3.8 s.
        return Math.max(8, Math.max(1, 101 - speed) / 4);
    }

    private long frameReading() {
        applyColor(Color.argb(brightness, 255, 197, 143));
        return 200;
    }

    private long frameHeartbeat() {
        // Steps 0 and 2 are bright red beats; steps 1 and 3..6 are dim red at 1/8 brightness, with
        // at least 6 alpha.
        if (hbStep == 0 || hbStep == 2) applyColor(Color.argb(brightness, 255, 82, 82));
        else applyColor(Color.argb(Math.max(6, brightness / 8), 120, 20, 20));
        hbStep++;
        if (hbStep > 6) hbStep = 0;
        long base = Math.max(1, 101 - speed);
        // The test uses the already-incremented step, so both beats hold base ms and every dim
        // step holds 4 × base; at speed 50 that is 51 ms per beat, 204 ms per dim step and 1122 ms
        // per cycle.
        return (hbStep == 1 || hbStep == 3) ? base : base * 4;
    }

    private long frameDisco() {
        // Random hue each frame; at speed 50 each colour holds 30 + 51/2 = 55 ms.
        float h = random.nextInt(360);
        applyColor(Color.HSVToColor(brightness, new float[]{h, 1f, 1f}));
        return 30 + Math.max(1, 101 - speed) / 2;
    }

    private long frameSunset() {
        // Hue climbs from 10 to 50 degrees in 0.2 steps, about 200 frames, or 12 s at 60 ms, then
        // jumps back to 10 and does not reverse.
        sunsetPhase += 0.2f;
        if (sunsetPhase > 50) sunsetPhase = 10;
        applyColor(Color.HSVToColor(new float[]{sunsetPhase, 0.85f, brightness / 255f}));
        return 60;
    }

    private long frameStarry() {
        // Each frame has a 20% chance of a full-alpha bluish twinkle; otherwise it shows a nearly
        // transparent night blue.
        if (random.nextInt(100) < 20) {
            int v = 200 + random.nextInt(56);
            applyColor(Color.argb(255, v, v, 255));
        } else {
            applyColor(Color.argb(8, 10, 10, 30));
        }
        return 40 + Math.max(1, 101 - speed) / 2;
    }

    private long frameRomance() {
        // Shares breathPhase with BREATH, which applyMode resets on every switch, at a faster 0.04
        // step.
        breathPhase += 0.04f;
        if (breathPhase > Math.PI * 2) breathPhase -= Math.PI * 2;
        float t = (float) ((Math.sin(breathPhase) + 1) / 2);
        // Alpha swings between 45% and 100% of brightness with a floor of 20, while the hue drifts
        // between 330 and 350 degrees.
        int v = Math.max(20, (int) (brightness * (0.45f + t * 0.55f)));
        applyColor(Color.HSVToColor(v, new float[]{330 + t * 20, 0.9f, 1f}));
        return 10 + Math.max(1, 101 - speed) / 2;
    }

    private long frameAurora() {
        // Hue sweeps 120..200 degrees in 0.25 steps, 320 frames or about 22.4 s at 70 ms each,
        // then jumps back to 120.
        auroraPhase += 0.25f;
        if (auroraPhase > 200) auroraPhase = 120;
        applyColor(Color.HSVToColor(new float[]{auroraPhase, 0.8f, brightness / 255f}));
        return 70;
    }

    private long frameSunrise() {
        // One sunrise spans 250 frames, 15 s at 60 ms each, and then restarts from dark.
        sunriseProgress += 0.004f;
        if (sunriseProgress > 1f) sunriseProgress = 0f;
        // As progress goes 0 → 1, alpha rises from 12% to 100% of brightness, hue falls from 220
        // to 45 degrees and saturation from 0.7 to 0.2; at progress 0.5 that is hue 132.5,
        // saturation 0.45 and 56% alpha.
        int v = Math.max(10, (int) (brightness * (0.12f + 0.88f * sunriseProgress)));
        float h = 220f - 175f * sunriseProgress;
        float s = Math.max(0.1f, 0.7f - 0.5f * sunriseProgress);
        applyColor(Color.HSVToColor(v, new float[]{h, s, 1f}));
        return 60;
    }

    // ---------- UI 辅助 ----------

    private void updateBrightnessLabel() {
        if (tvBrightnessValue != null) {
            // Shows brightness as a share of 255, so 255 gives 100% and 128 gives 50%.
            tvBrightnessValue.setText((int) (brightness / 255f * 100) + "%");
        }
    }

    private void updateSpeedLabel() {
        if (tvSpeedValue != null) {
            tvSpeedValue.setText(speed + "%");
        }
    }

    private void bindTimer(TextView button, int minutes) {
        if (button == null) return;
        // A minutes value of 0 makes the button cancel the timer.
        button.setOnClickListener(v -> setSleepTimer(minutes, button));
    }

    private void setSleepTimer(int minutes, TextView selectedButton) {
        // Any pending timer is dropped first, so choosing a new option replaces it instead of
        // adding a second one.
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
            timerRunnable = null;
        }

        if (timerOff != null) timerOff.setSelected(false);
        if (timer5 != null) timer5.setSelected(false);
        if (timer15 != null) timer15.setSelected(false);
        if (timer30 != null) timer30.setSelected(false);
        if (selectedButton != null) selectedButton.setSelected(true);
        selectedTimerBtn = selectedButton;
        timerMinutes = minutes;

        if (minutes <= 0) {
            timerFinishAt = 0L;
            Toast.makeText(this, R.string.darkroom_flash_timer_canceled, Toast.LENGTH_SHORT).show();
            return;
        }

        // The deadline is fixed now, so time counts even while the light is off; 15 minutes gives
        // now + 900000 ms.
        timerFinishAt = System.currentTimeMillis() + minutes * 60 * 1000L;
        // Uses the button's own text for the toast, so it shows the same label as the chip.
        String label = selectedButton != null ? selectedButton.getText().toString() : (minutes + " min");
        Toast.makeText(this, getString(R.string.darkroom_flash_timer_toast, label), Toast.LENGTH_SHORT).show();
        startSleepTimerIfNeeded();
    }

    private void startSleepTimerIfNeeded() {
        // Removes any posted callback before rescheduling, so onResume and repeated calls don't
        // stack timers.
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }
        // While the light is off the deadline is kept but nothing is posted; turning the light on
        // calls this again.
        if (!lightOn || timerMinutes <= 0) return;

        long delayMs = timerFinishAt - System.currentTimeMillis();
        // A deadline that passed while paused or dark switches the light off at once; the lightOn
        // check makes toggleLight turn it off, never on.
        if (delayMs <= 0) {
            timerMinutes = 0;
            if (lightOn) toggleLight();
            return;
        }

        timerRunnable = () -> {
            // Clearing timerMinutes disarms the timer, so turning the light on again does not
            // reschedule it.
            timerMinutes = 0;
            if (lightOn) toggleLight();
            timerRunnable = null;
        };
        handler.postDelayed(timerRunnable, delayMs);
    }

    private void applyColor(int color) {
        if (lightArea != null) lightArea.setBackgroundColor(color);
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    // ---------- VIP 限制 ----------

    private boolean isVipMode(LightMode mode) {
        // The seven modes that need VIP or an ad unlock; every other mode is always available.
        switch (mode) {
            case HEARTBEAT:
            case DISCO:
            case SUNSET:
            case STARRY:
            case ROMANCE:
            case AURORA:
            case SUNRISE:
                return true;
            default:
                return false;
        }
    }

    private boolean isUnlocked() {
        // VIP status is read from UserManager on each call, never cached here.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void tryApplyMode(LightMode mode) {
        // A locked mode only shows the unlock dialog; currentMode stays unchanged.
        if (isVipMode(mode) && !isUnlocked()) {
            showVipDialog(getModeDisplayName(mode));
            return;
        }
        applyMode(mode);
    }

    private void showVipDialog(String modeName) {
        // The first callback opens the reward-ad screen, the second grants the in-memory unlock,
        // and the third opens the membership benefits screen.
        DialogUtils.showRewardVideoDialog(
            this,
            getString(R.string.darkroom_flash_vip_title),
            getString(R.string.darkroom_flash_vip_msg, modeName),
            v -> startActivity(new Intent(this, MediationRewardActivity.class)),
            () -> {
                adUnlocked = true;
                // The callback may run after this screen has started finishing or been destroyed,
                // so the UI is only touched while it is still alive.
                if (!isFinishing() && !isDestroyed()) {
                    applyVipLimits();
                    Toast.makeText(this, R.string.darkroom_flash_vip_ad_unlocked, Toast.LENGTH_SHORT).show();
                }
            },
            () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    private void applyVipLimits() {
        boolean unlocked = isUnlocked();
        int vipColor = 0xFFE8C7C2;
        int lockedColor = 0xAAFFFFFF;

        applyVipChip(btnModeHeartbeat, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeDisco, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeSunset, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeStarry, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeRomance, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeAurora, unlocked, vipColor, lockedColor);
        applyVipChip(btnModeSunrise, unlocked, vipColor, lockedColor);

        // A locked current mode is forced back to STEADY, which also handles VIP status lost
        // between visits.
        if (isVipMode(currentMode) && !unlocked) {
            applyMode(LightMode.STEADY);
        }
    }

    private void applyVipChip(TextView button, boolean unlocked, int vipColor, int lockedColor) {
        if (button == null) return;
        // Unlocked chips get the second colour (the same 0xAAFFFFFF that resetBtnAlpha uses),
        // locked chips the first.
        if (unlocked) {
            button.setTextColor(lockedColor);
        } else {
            button.setTextColor(vipColor);
        }
    }
}

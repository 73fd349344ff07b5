/*
 * Runs the accelerometer-driven particle lab screen that wraps an AntiGravityView. onCreate finds
 * the views, then wires the toolbar, mode chips, sliders, buttons and view callbacks, and finally
 * applies the locked or unlocked look. Tilt readings flow from onSensorChanged into the view.
 * Score, field and game-state callbacks flow back out into the labels and the HUD. Every gated
 * control checks isFeatureUnlocked, which is true for VIP users or after the reward callback sets
 * adUnlocked. The sensor and the simulation are started in onResume and stopped in onPause, and
 * onDestroy releases the view.
 */
package com.zenviria.workshop.newui.laboratory.anti_gravity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

/**
 * Anti-Gravity — physics lab driven by the accelerometer, with particle skins.
 * Free: classic skin, limited particle count. VIP/Ad: skins, physics knobs, two-finger fields.
 */
public class AntiGravityActivity extends BaseActivity implements SensorEventListener {

    /**
     * Display names indexed by AntiGravityParticle's SKIN_* values 0 to 5, so the array length
     * sets the range that cycleSkin wraps over.
     */
    private static final String[] SKIN_NAMES = {
            "极光蓝白", "赛博霓虹", "超新星烈焰", "量子风暴", "虚空暗物质", "高能离子"
    };

    private AntiGravityView antiGravityView;
    private TextView tvScore, tvSkinName;
    private TextView tvForceVal, tvGravityVal, tvDragVal, tvElasticityVal, tvParticleVal;
    private TextView btnToggleMode, btnToggleSettings, tvHint;
    private LinearLayout settingsPanel;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean sensorRegistered = false;
    private boolean settingsExpanded = false;
    /**
     * Set only by the reward callback in showVipOrAdDialog and never saved, so the unlock lasts
     * only as long as this activity instance.
     */
    private boolean adUnlocked = false;
    /**
     * Index into SKIN_NAMES and the value passed to the view's setSkin; it starts at the classic
     * skin.
     */
    private int currentSkin = 0;

    // Game mode UI
    private TextView btnModeSandbox, btnModeSurvival, btnModeBurst;
    private LinearLayout layoutHudStatus;
    private TextView tvHudLabel, tvHudValue;
    private ProgressBar pbHudProgress;

    /**
     * Standard gravity in m/s², used to scale raw accelerometer readings into multiples of g.
     */
    private static final float G = SensorManager.GRAVITY_EARTH;

    private SeekBar seekForceStrength, seekGravity, seekDrag, seekElasticity, seekParticleCount;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during play and clears the translucent-bar flags so the
        // transparent status and navigation bar colors set next take effect.
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(0x00000000);
        w.setNavigationBarColor(0x00000000);
        setContentView(R.layout.activity_anti_gravity);

        antiGravityView = findViewById(R.id.anti_gravity_view);
        tvScore = findViewById(R.id.tv_score);
        tvSkinName = findViewById(R.id.tv_skin_name);
        tvForceVal = findViewById(R.id.tv_force_val);
        tvGravityVal = findViewById(R.id.tv_gravity_val);
        tvDragVal = findViewById(R.id.tv_drag_val);
        tvElasticityVal = findViewById(R.id.tv_elasticity_val);
        tvParticleVal = findViewById(R.id.tv_particle_val);
        btnToggleMode = findViewById(R.id.btn_toggle_mode);
        btnToggleSettings = findViewById(R.id.btn_toggle_settings);
        tvHint = findViewById(R.id.tv_hint);
        settingsPanel = findViewById(R.id.layout_settings_panel);

        // Game mode
        btnModeSandbox = findViewById(R.id.btn_game_mode_sandbox);
        btnModeSurvival = findViewById(R.id.btn_game_mode_survival);
        btnModeBurst = findViewById(R.id.btn_game_mode_burst);
        layoutHudStatus = findViewById(R.id.layout_hud_status);
        tvHudLabel = findViewById(R.id.tv_hud_label);
        tvHudValue = findViewById(R.id.tv_hud_value);
        pbHudProgress = findViewById(R.id.pb_hud_progress);

        seekForceStrength = findViewById(R.id.seek_force_strength);
        seekGravity = findViewById(R.id.seek_gravity);
        seekDrag = findViewById(R.id.seek_drag);
        seekElasticity = findViewById(R.id.seek_elasticity);
        seekParticleCount = findViewById(R.id.seek_particle_count);

        // If the device has no sensor service or no accelerometer, the fields stay null and
        // registerSensor does nothing, so the simulation runs without tilt input.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // Order matters: every view must be looked up before these run, and refreshVipUI comes
        // last because it restyles buttons and sliders that the earlier steps wired up.
        setupToolbarActions();
        setupGameModeSelectors();
        setupSeekBars();
        setupButtons();
        setupListeners();
        refreshVipUI();
    }

    private void setupToolbarActions() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog());
        findViewById(R.id.btn_skin_prev).setOnClickListener(v -> cycleSkin(-1));
        findViewById(R.id.btn_skin_next).setOnClickListener(v -> cycleSkin(1));
    }

    private void setupGameModeSelectors() {
        btnModeSandbox.setOnClickListener(v -> selectGameMode(0));
        btnModeSurvival.setOnClickListener(v -> selectGameMode(1));
        btnModeBurst.setOnClickListener(v -> selectGameMode(2));
        // Starts in sandbox mode so the view's mode, the chip styling and the hidden HUD agree
        // from the first frame.
        selectGameMode(0);
    }

    // 0 = sandbox, 1 = survival, 2 = burst
    private void selectGameMode(int mode) {
        // Pushes the mode to the view first, then resets the HUD to that mode's starting state:
        // survival shows a full 100 HP shield and burst shows 0% energy. The onGameStateChanged
        // callback then keeps those values current.
        antiGravityView.setGameMode(mode);
        styleModeChip(btnModeSandbox, mode == 0);
        styleModeChip(btnModeSurvival, mode == 1);
        styleModeChip(btnModeBurst, mode == 2);
        if (mode == 0) {
            layoutHudStatus.setVisibility(View.GONE);
            tvHint.setText(R.string.anti_gravity_hint_default);
        } else if (mode == 1) {
            layoutHudStatus.setVisibility(View.VISIBLE);
            tvHudLabel.setText("护盾");
            pbHudProgress.setProgress(100);
            tvHudValue.setText("100 HP");
            tvHint.setText(R.string.anti_gravity_hint_survival);
        } else if (mode == 2) {
            layoutHudStatus.setVisibility(View.VISIBLE);
            tvHudLabel.setText("能量");
            pbHudProgress.setProgress(0);
            tvHudValue.setText("0%");
            tvHint.setText(R.string.anti_gravity_hint_burst);
        }
    }

    private void styleModeChip(TextView chip, boolean selected) {
        chip.setBackgroundResource(selected
                ? R.drawable.bg_anti_gravity_chip_selected
                : R.drawable.bg_anti_gravity_chip);
        // Unselected chips get a dimmer text color and a normal weight, so only the active mode
        // reads as bold white.
        chip.setTextColor(selected ? Color.WHITE : 0x80FFFFFF);
        chip.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void cycleSkin(int delta) {
        // While locked, moving forward from classic opens the unlock prompt instead. Moving
        // backward is not blocked here but is caught by the clamp below.
        if (currentSkin == AntiGravityParticle.SKIN_CLASSIC && !isFeatureUnlocked() && delta > 0) {
            showVipOrAdDialog();
            return;
        }
        // Adding the array length before the modulo keeps the index non-negative. For example,
        // from 0 with delta −1 the result is (0 − 1 + 6) % 6 = 5.
        currentSkin = (currentSkin + delta + SKIN_NAMES.length) % SKIN_NAMES.length;
        // A locked user can land on skin 5 by stepping back from 0, so any non-classic result is
        // forced back to classic.
        if (!isFeatureUnlocked() && currentSkin != AntiGravityParticle.SKIN_CLASSIC) {
            currentSkin = AntiGravityParticle.SKIN_CLASSIC;
        }
        antiGravityView.setSkin(currentSkin);
        updateSkinLabel();
    }

    private void updateSkinLabel() {
        // Appends the member tag to the name whenever features are locked.
        tvSkinName.setText(SKIN_NAMES[currentSkin] + (isFeatureUnlocked() ? "" : " · 会员"));
    }

    private void setupSeekBars() {
        seekForceStrength.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean u) {
                // Maps progress straight to a 0–1 strength, so progress 75 gives 0.75 and the
                // label shows "75%". This slider is never gated.
                float val = p / 100f;
                antiGravityView.setAntiGravityStrength(val);
                tvForceVal.setText((int) (val * 100) + "%");
            }
        });

        seekGravity.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean u) {
                // While locked, the thumb still moves but the view and the label keep their old
                // values, because this return skips both updates.
                if (!isFeatureUnlocked()) return;
                // Progress 50 gives (50/100)·2 = 1.0, shown as "1.0x".
                float val = (p / 100f) * 2f;
                antiGravityView.setGravityG(val);
                tvGravityVal.setText(String.format("%.1fx", val));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) showVipOrAdDialog();
            }
        });

        seekDrag.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean u) {
                if (!isFeatureUnlocked()) return;
                // Scales progress down to a small drag factor. Progress 100 gives 0.3, and the
                // label multiplies back by 100 to show "30%".
                float val = (p / 100f) * 0.3f;
                antiGravityView.setAirDrag(val);
                tvDragVal.setText((int) (val * 100) + "%");
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) showVipOrAdDialog();
            }
        });

        seekElasticity.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean u) {
                if (!isFeatureUnlocked()) return;
                // Progress 40 gives 0.4, shown as "0.4".
                float val = p / 100f;
                antiGravityView.setElasticity(val);
                tvElasticityVal.setText(String.format("%.1f", val));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) showVipOrAdDialog();
            }
        });

        seekParticleCount.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar b, int p, boolean u) {
                // Adds 10 to progress so the count never drops below 10. Progress 30 gives 40,
                // which is the free cap.
                int val = p + 10;
                // Free users are capped at 40 particles
                if (!isFeatureUnlocked() && val > 40) {
                    // Snapping the thumb back to progress 30 makes it match the capped value,
                    // since 30 + 10 = 40.
                    b.setProgress(30);
                    val = 40;
                }
                antiGravityView.setMaxParticles(val);
                tvParticleVal.setText(String.valueOf(val));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                // The prompt appears only when a locked user starts dragging above the free range.
                // Dragging within 10–40 stays silent.
                if (!isFeatureUnlocked() && seekBar.getProgress() > 30) {
                    showVipOrAdDialog();
                }
            }
        });
    }

    private void setupButtons() {
        btnToggleMode.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            Toasty.info(this, "用双指触摸画面切换黑洞 / 白洞 / 漩涡").show();
        });

        findViewById(R.id.btn_shockwave).setOnClickListener(v -> {
            // Fires at the view's center. Before the view is laid out its size is 0, so the
            // shockwave would land at the top-left corner.
            antiGravityView.triggerShockwave(antiGravityView.getWidth() / 2f,
                    antiGravityView.getHeight() / 2f);
        });

        btnToggleSettings.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            // The panel can only be opened while unlocked. Once opened, it stays open even if the
            // lock returns, because nothing here collapses it.
            settingsExpanded = !settingsExpanded;
            settingsPanel.setVisibility(settingsExpanded ? View.VISIBLE : View.GONE);
            btnToggleSettings.setText(settingsExpanded ? "收起" : "展开");
        });

        findViewById(R.id.btn_spawn_rings).setOnClickListener(v -> {
            antiGravityView.spawnTargetRings(5);
            Toasty.success(this, "已投放 5 个目标环").show();
        });

        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // After clearing the simulation, re-running selectGameMode for the view's current mode
            // puts the HUD and the hint back to that mode's starting values.
            antiGravityView.resetAll();
            tvScore.setText("得分 0");
            selectGameMode(antiGravityView.getGameMode());
        });
    }

    private void setupListeners() {
        // Tells the view the current unlock state before any touch handling. onResume and the
        // reward callback update it again later.
        antiGravityView.setVip(isFeatureUnlocked());

        antiGravityView.setOnScoreListener((score, combo) -> {
            // The combo multiplier is shown only from a combo of 3 upward. For example, score 120
            // with combo 2 shows "得分 120", and with combo 4 it shows "得分 120 · 4x".
            tvScore.setText(combo >= 3 ? "得分 " + score + " · " + combo + "x" : "得分 " + score);
        });

        antiGravityView.setOnFieldStateListener((active, fieldMode) -> {
            if (active) {
                String hint;
                // Field modes 1 to 4 each get their own hint. Any other code falls back to the
                // default hint string.
                switch (fieldMode) {
                    case 1:
                        hint = "反引力场激活中"; break;
                    case 2:
                        hint = "黑洞模式 · 吞噬一切"; break;
                    case 3:
                        hint = "白洞模式 · 排斥万物"; break;
                    case 4:
                        hint = "漩涡模式 · 旋转风暴"; break;
                    default:
                        hint = getString(R.string.anti_gravity_hint_default); break;
                }
                tvHint.setText(hint);
            } else {
                // When the field ends, the hint goes back to the one matching the current game
                // mode, the same one selectGameMode would show.
                if (antiGravityView.getGameMode() == 1) {
                    tvHint.setText(R.string.anti_gravity_hint_survival);
                } else if (antiGravityView.getGameMode() == 2) {
                    tvHint.setText(R.string.anti_gravity_hint_burst);
                } else {
                    tvHint.setText(R.string.anti_gravity_hint_default);
                }
            }
        });

        antiGravityView.setOnGameStateListener(new AntiGravityView.OnGameStateListener() {
            @Override
            public void onGameStateChanged(int gameMode, int health, int energy) {
                // Only survival (health) and burst (energy) drive the HUD. Sandbox updates are
                // ignored because its HUD is hidden.
                if (gameMode == 1) {
                    pbHudProgress.setProgress(health);
                    tvHudValue.setText(health + " HP");
                } else if (gameMode == 2) {
                    pbHudProgress.setProgress(energy);
                    tvHudValue.setText(energy + "%");
                }
            }

            @Override
            public void onGameOver(int finalScore) {
                Toasty.error(AntiGravityActivity.this,
                        String.format(getString(R.string.anti_gravity_game_over_msg), finalScore)).show();
            }
        });
    }

    // ── 生命周期 ─────────────────────────────────────────────────────────────

    private void registerSensor() {
        // The flag keeps the listener from being registered twice across repeated onResume calls.
        if (!sensorRegistered && sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorRegistered = true;
        }
    }

    private void unregisterSensor() {
        // The flag turns the second call, from onDestroy after onPause, into a no-op.
        if (sensorRegistered && sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerSensor();
        if (antiGravityView != null) {
            // Re-reads the VIP state on return, since this screen launches the reward and
            // membership pages and the unlock state may have changed meanwhile.
            antiGravityView.setVip(isFeatureUnlocked());
            antiGravityView.resumeSimulation();
        }
        refreshVipUI();
    }

    @Override
    protected void onPause() {
        // Stops input and the simulation before the superclass pause, so no sensor events reach a
        // paused view.
        unregisterSensor();
        if (antiGravityView != null) antiGravityView.pauseSimulation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterSensor();
        if (antiGravityView != null) antiGravityView.release();
        super.onDestroy();
    }

    // ── 传感器 ───────────────────────────────────────────────────────────────

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && antiGravityView != null) {
            // Each axis is divided by G so that a full tilt reads about ±1. X is negated, so a raw
            // x of +9.81 gives ax = −1, while y keeps its sign. A phone lying flat gives about (0,
            // 0).
            float ax = -event.values[0] / G;
            float ay = event.values[1] / G;
            antiGravityView.setAccelerometer(ax, ay);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    // ── 解锁 ─────────────────────────────────────────────────────────────────

    private boolean isFeatureUnlocked() {
        // Unlocked when the user is VIP or a reward has set adUnlocked in this instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // The three callbacks, in order, open the reward-ad screen, apply an in-place unlock
        // (flag, UI refresh, view VIP state and a toast), and open the membership benefits page.
        DialogUtils.showRewardVideoDialog(this, "反引力训练高级功能",
                "双指力场、炫彩皮肤、物理参数为会员专属\n观看广告可临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshVipUI();
                    antiGravityView.setVip(true);
                    Toasty.success(this, "已解锁全部功能").show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * Applies the unlock state across the whole screen: the VIP tip, the button captions, the skin
     * label, and the opacity of the three gated sliders, which drops to 0.45 while locked.
     */
    private void refreshVipUI() {
        boolean unlocked = isFeatureUnlocked();
        TextView vipTip = findViewById(R.id.tv_vip_tip);
        if (vipTip != null) vipTip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        if (!unlocked) {
            btnToggleMode.setText("力场 · 会员");
            btnToggleSettings.setText("参数 · 会员");
        } else {
            btnToggleMode.setText("双指力场");
            // When unlocked, the settings caption reflects whether the panel is already open,
            // instead of the member label.
            btnToggleSettings.setText(settingsExpanded ? "收起" : "展开");
        }
        updateSkinLabel();
        float alpha = unlocked ? 1f : 0.45f;
        seekGravity.setAlpha(alpha);
        seekDrag.setAlpha(alpha);
        seekElasticity.setAlpha(alpha);
    }

    private void showHelpDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_anti_gravity_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // The window is sized after show(). On a 1080-pixel-wide screen the dialog becomes
        // (int)(1080 × 0.88) = 950 pixels wide, on a transparent background so the custom layout's
        // own shape shows.
        dialog.show();
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(v -> dialog.dismiss());
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            w.setAttributes(lp);
        }
    }

    /**
     * Leaves only onProgressChanged abstract, so each slider listener overrides just what it
     * needs. The gated sliders also override onStartTrackingTouch.
     */
    private static abstract class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar s) {}
        @Override public void onStopTrackingTouch(SeekBar s) {}
    }
}

/*
 * Hosts an editable text preview of an animated stroke effect, with theme chips, quick-text
 * samples, a speed slider, a loop switch and play controls arranged around one PathEffectTextView.
 * onCreate builds the chips, applies the initial settings and wires the listeners before it seeds
 * the message, so the text watcher is already attached when the first text arrives. Theme, speed
 * and loop changes go straight into the preview. The apply button copies the trimmed text, theme
 * index, slider progress and loop flag into extras for PathEffectFullscreenActivity. Only theme 0
 * is free; the others need VIP status or a rewarded-ad unlock recorded in this activity instance.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描边路径特效：多主题与预览（EffectRenderer）。
 */
public class PathEffectDemoActivity extends BaseToolBarActivity {

    /**
     * The single theme usable without VIP or an ad unlock; index 0 is the BurningRenderer branch
     * of PathEffectRenderers.create.
     */
    private static final int FREE_THEME_INDEX = 0;

    /**
     * Chip labels in renderer order: position i becomes the chip's tag and the index passed to
     * PathEffectRenderers.create. Reordering this array without reordering that switch would put
     * the wrong label on an effect. Its 16 entries match PathEffectRenderers.COUNT.
     */
    private static final int[] THEME_LABEL_RES = {
            R.string.path_effect_theme_burning,
            R.string.path_effect_theme_electric,
            R.string.path_effect_theme_neon,
            R.string.path_effect_theme_laser,
            R.string.path_effect_theme_frost,
            R.string.path_effect_theme_molten,
            R.string.path_effect_theme_aurora,
            R.string.path_effect_theme_ruby,
            R.string.path_effect_theme_starlight,
            R.string.path_effect_theme_toxic,
            R.string.path_effect_theme_ocean,
            R.string.path_effect_theme_sakura,
            R.string.path_effect_theme_thunder,
            R.string.path_effect_theme_golden,
            R.string.path_effect_theme_rainbow,
            R.string.path_effect_theme_shadow_ink,
    };

    private PathEffectTextView pathEffectView;
    private EditText etMessage;
    private TextView btnApplyPlay;
    private TextView btnTogglePlay;
    private TextView btnStop;
    private SeekBar seekBarSpeed;
    private SwitchCompat switchLoop;
    private LinearLayout quickTextRow;
    private FlexboxLayout themeChipContainer;

    /**
     * Theme chips in THEME_LABEL_RES order, so a chip's list position is its theme index; filled
     * once by buildThemeChips and read by the lock, selection and click code.
     */
    private final List<TextView> themeChips = new ArrayList<>();

    /**
     * Last clamped theme index applied to the preview; the apply button forwards it to the
     * fullscreen player.
     */
    private int selectedThemeIndex = 0;

    /** Flag for whether the user has successfully unlocked themes via rewarded ad in the current session. */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_path_effect_demo);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Optional title from the launching intent; the string resource is used when that
            // extra is absent.
            String title = getIntent().getStringExtra("unitDataBeanTitle");
            if (title == null) {
                title = getString(R.string.lab_vip_exclusive_path_effect);
            }
            getSupportActionBar().setTitle(title);
        }

        View btnInfo = findViewById(R.id.btnInfo);
        if (btnInfo != null) {
            btnInfo.setOnClickListener(v -> showInstructionsDialog());
        }

        pathEffectView = findViewById(R.id.pathEffectView);
        etMessage = findViewById(R.id.etMessage);
        btnApplyPlay = findViewById(R.id.btnApplyPlay);
        btnTogglePlay = findViewById(R.id.btnTogglePlay);
        btnStop = findViewById(R.id.btnStop);
        seekBarSpeed = findViewById(R.id.seekBarSpeed);
        switchLoop = findViewById(R.id.switchLoop);
        quickTextRow = findViewById(R.id.quickTextRow);
        themeChipContainer = findViewById(R.id.themeChipContainer);

        // The chips must exist before selectThemeChip and refreshLockState, because both only walk
        // themeChips and do nothing while it is empty.
        buildThemeChips();
        pathEffectView.setPathFillRatio(0.92f, 0.84f);
        // Initial speed and loop are read from the seek bar and switch as inflated, so the preview
        // matches the controls before any listener is attached.
        applySpeedSeek(seekBarSpeed.getProgress());
        pathEffectView.setLoop(switchLoop.isChecked());
        // If the message field is still empty here, applyRenderer only invalidates instead of
        // replaying.
        applyRenderer(FREE_THEME_INDEX);
        selectThemeChip(FREE_THEME_INDEX);
        refreshLockState();

        buildQuickTextChips();
        setupListeners();
        attachMessageTextWatcher();

        // The watcher is already attached, so this setText fires afterTextChanged and pushes the
        // sample text into the preview.
        etMessage.setText("AWorkShop");
        // Deferred to the view's message queue so it runs after onCreate returns; playback starts
        // only when the field holds non-blank text, and the toggle label is synced either way.
        pathEffectView.post(() -> {
            String text = etMessage.getText() != null ? etMessage.getText().toString().trim() : "";
            if (!TextUtils.isEmpty(text)) {
                pathEffectView.start();
            }
            syncPlayPauseLabel();
        });
    }

    private void buildThemeChips() {
        // dp rounds to the nearest pixel, e.g. at density 2.75 dp(14) = (int)(38.5 + 0.5) = 39 px.
        int pad = dp(14);
        int padV = dp(8);
        int m = dp(4);
        for (int i = 0; i < THEME_LABEL_RES.length; i++) {
            TextView chip = new TextView(this);
            chip.setText(getString(THEME_LABEL_RES[i]));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
            chip.setTextColor(Color.WHITE);
            chip.setBackgroundResource(R.drawable.glow_stick_chip_bg);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(pad, padV, pad, padV);
            chip.setClickable(true);
            chip.setFocusable(true);
            // The tag stores the theme index so the click handler can still resolve it if the chip
            // is not found in themeChips.
            chip.setTag(i);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dp(40));
            lp.setMargins(m, m, m, m);
            chip.setLayoutParams(lp);
            themeChipContainer.addView(chip);
            themeChips.add(chip);
        }
    }

    /**
     * Global unlock check: VIP or rewarded ad already unlocked in current session.
     */
    private boolean isThemeUnlocked() {
        // VIP status is reread from UserManager on every call, while adUnlocked lives only in this
        // activity instance and is false again once the activity is recreated.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Free chips, or every chip once unlocked, show no trailing icon at full opacity; locked chips
     * get the small lock drawable on the right at 65% alpha. It runs at startup, on every resume
     * and after an ad unlock, so a VIP change made on another screen shows on return.
     */
    private void refreshLockState() {
        boolean unlocked = isThemeUnlocked();
        for (int i = 0; i < themeChips.size(); i++) {
            TextView chip = themeChips.get(i);
            boolean themeUnlocked = isThemeFree(i) || unlocked;
            if (themeUnlocked) {
                chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                chip.setAlpha(1f);
            } else {
                chip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_small, 0);
                chip.setAlpha(0.65f);
            }
        }
    }

    private void buildQuickTextChips() {
        String[] items = getResources().getStringArray(R.array.path_effect_quick_samples);
        int pad = dp(12);
        int padV = dp(6);
        int m = dp(4);
        for (String s : items) {
            TextView chip = new TextView(this);
            chip.setText(s);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setTextColor(0xE6FFFFFF);
            chip.setBackgroundResource(R.drawable.glow_stick_chip_bg);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(pad, padV, pad, padV);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(m, m, m, m);
            chip.setLayoutParams(lp);
            // Setting the field fires the text watcher, which updates or stops the preview; the
            // caret is then moved to the end of the inserted sample.
            chip.setOnClickListener(v -> {
                etMessage.setText(s);
                etMessage.setSelection(s.length());
            });
            quickTextRow.addView(chip);
        }
    }

    private void setupListeners() {
        View.OnClickListener themeClick = v -> {
            // Position in themeChips is the theme index; the tag is the fallback, and a view with
            // neither is ignored.
            int idx = themeChips.indexOf(v);
            if (idx < 0) {
                Object t = v.getTag();
                if (t instanceof Integer) {
                    idx = (Integer) t;
                } else {
                    return;
                }
            }
            // A locked theme is neither applied nor selected; the unlock dialog is shown and the
            // current theme stays as it was.
            if (!isThemeFree(idx) && !isThemeUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            applyRenderer(idx);
            selectThemeChip(idx);
        };
        for (TextView c : themeChips) {
            c.setOnClickListener(themeClick);
        }

        btnApplyPlay.setOnClickListener(v -> {
            // Text is trimmed, so whitespace-only input counts as empty: a toast is shown and
            // nothing launches.
            String text = etMessage.getText() != null
                    ? etMessage.getText().toString().trim()
                    : "";
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.path_effect_toast_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The preview receives the same trimmed text that the fullscreen player is launched
            // with.
            pathEffectView.setText(text);
            Intent intent = new Intent(this, PathEffectFullscreenActivity.class);
            intent.putExtra(PathEffectFullscreenActivity.EXTRA_TEXT, text);
            intent.putExtra(PathEffectFullscreenActivity.EXTRA_THEME_INDEX, selectedThemeIndex);
            intent.putExtra(PathEffectFullscreenActivity.EXTRA_SPEED_PROGRESS, seekBarSpeed.getProgress());
            intent.putExtra(PathEffectFullscreenActivity.EXTRA_LOOP, switchLoop.isChecked());
            startActivity(intent);
            syncPlayPauseLabel();
        });

        btnTogglePlay.setOnClickListener(v -> {
            // Three-way toggle: a paused view resumes, a running one pauses, and any other state
            // (stopped, or never started) is started.
            if (pathEffectView.isAnimationPaused()) {
                pathEffectView.resume();
            } else if (pathEffectView.isAnimationRunning()) {
                pathEffectView.pause();
            } else {
                pathEffectView.start();
            }
            syncPlayPauseLabel();
        });

        btnStop.setOnClickListener(v -> {
            pathEffectView.stop();
            syncPlayPauseLabel();
        });

        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the durations; programmatic progress changes are ignored,
                // and the initial value was applied once in onCreate.
                if (fromUser) {
                    applySpeedSeek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        switchLoop.setOnCheckedChangeListener((buttonView, isChecked) ->
                pathEffectView.setLoop(isChecked));
    }

    private void attachMessageTextWatcher() {
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s != null ? s.toString() : "";
                // Whitespace-only text stops the preview rather than animating blank text.
                if (TextUtils.isEmpty(text.trim())) {
                    pathEffectView.stop();
                } else {
                    // The untrimmed text is sent here, unlike the apply button, which sends the
                    // trimmed text.
                    pathEffectView.setText(text);
                }
                syncPlayPauseLabel();
            }
        });
    }

    private void applyRenderer(int index) {
        // The index is clamped into 0..COUNT-1, e.g. 20 becomes 15 and -3 becomes 0, and that
        // clamped value is what selectedThemeIndex records.
        int safe = Math.max(0, Math.min(index, PathEffectRenderers.COUNT - 1));
        selectedThemeIndex = safe;
        EffectRenderer renderer = PathEffectRenderers.create(safe);
        pathEffectView.setRenderer(renderer);
        String text = etMessage.getText() != null ? etMessage.getText().toString().trim() : "";
        // With text present, the new renderer is shown by replaying the animation; with none, a
        // redraw is enough.
        if (!TextUtils.isEmpty(text)) {
            pathEffectView.replay();
        } else {
            pathEffectView.invalidate();
        }
    }

    private void selectThemeChip(int selectedIndex) {
        for (int i = 0; i < themeChips.size(); i++) {
            themeChips.get(i).setSelected(i == selectedIndex);
        }
    }

    private void applySpeedSeek(int progress) {
        // Progress maps linearly to a speed ratio from 0.35 (at 0) to 2.0 (at 100), and each base
        // duration is divided by it. At 50 the ratio is 1.175, giving reveal 2553, hold 1276 and
        // fade 851 ms; at 100 they are 1500, 750 and 500 ms.
        float ratio = 0.35f + (progress / 100f) * 1.65f;
        long reveal = (long) (3000f / ratio);
        long hold = (long) (1500f / ratio);
        long fade = (long) (1000f / ratio);
        pathEffectView.setDurations(reveal, hold, fade);
    }

    private void syncPlayPauseLabel() {
        // The label is set on a later pass of the view's message queue, reading whatever
        // paused/running state the view holds then; a paused view and a stopped view both show the
        // play label.
        pathEffectView.post(() -> {
            if (pathEffectView.isAnimationPaused()) {
                btnTogglePlay.setText(R.string.path_effect_play);
            } else if (pathEffectView.isAnimationRunning()) {
                btnTogglePlay.setText(R.string.path_effect_pause);
            } else {
                btnTogglePlay.setText(R.string.path_effect_play);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensure we don't jump to landscape when returning from the fullscreen demo
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Pairs with the pause in onPause, so leaving the screen, including opening the fullscreen
        // player, halts the preview until it returns.
        pathEffectView.resume();
        syncPlayPauseLabel();
        
        // Picks up VIP status changed while away, e.g. after returning from the membership screen.
        refreshLockState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pathEffectView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the preview's animation when the activity is destroyed.
        pathEffectView.stop();
    }

    private int dp(int v) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void showInstructionsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_path_effect_instructions);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the dialog layout draw its own shape, and the
            // width fills the screen while the height wraps the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }
        View btnGotIt = dialog.findViewById(R.id.btnGotIt);
        if (btnGotIt != null) btnGotIt.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showVipOrAdDialog() {
        // The first callback opens the rewarded-ad screen, the second is the only place adUnlocked
        // becomes true, and the third opens the membership page; which one runs when is decided by
        // DialogUtils.
        DialogUtils.showRewardVideoDialog(
                this,
                getString(R.string.path_effect_vip_title),
                getString(R.string.path_effect_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshLockState();
                    Toast.makeText(this, R.string.path_effect_unlocked_toast, Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    private boolean isThemeFree(int index) {
        // Only index 0 is free; refreshLockState and the chip click handler both rely on this.
        return index == FREE_THEME_INDEX;
    }
}

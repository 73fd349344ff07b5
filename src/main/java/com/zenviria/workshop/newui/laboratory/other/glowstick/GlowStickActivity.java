/*
 * Sets up the controls for a GlowStickView and passes each choice straight to it. Mode buttons,
 * color dots built at runtime, rainbow preset chips, speed and intensity seek bars, and a
 * play/pause button each call one setter on the view. Two selection helpers keep the highlight
 * consistent. selectOnly handles the mode group. selectColor handles dots and rainbow chips as one
 * group, so picking either kind clears the other. The screen is kept on, and playback is stopped
 * when the activity is destroyed.
 */
package com.zenviria.workshop.newui.laboratory.other.glowstick;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/**
 * 荧光棒：选择闪烁模式、单色或彩虹预设、速度和荧光强度，可暂停。
 */
public class GlowStickActivity extends BaseTooBarUIActivity {

    /**
     * One dot is created per entry, in this order; the first dot is highlighted at start.
     */
    static final int[] COLORS = {
            0xFFAA00FF, 0xFFFF4081, 0xFFFF1744, 0xFFFF9100, 0xFFFFEA00,
            0xFF00E676, 0xFF00E5FF, 0xFF2979FF, 0xFFFFFFFF};
    private static final int[] MODE_IDS = {
            R.id.btnModeBreath, R.id.btnModeSteady, R.id.btnModeStrobe,
            R.id.btnModeSoft, R.id.btnModeDeep, R.id.btnModeSparkle};
    private static final int[] RAINBOW_IDS = {
            R.id.chip_rainbow_full, R.id.chip_rainbow_pastel, R.id.chip_rainbow_warm,
            R.id.chip_rainbow_cool, R.id.chip_rainbow_twin};

    private GlowStickView mGlowStick;
    private LinearLayout mLlColors;
    private Button mBtnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glow_stick);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.glow_stick_title));

        mGlowStick = findViewById(R.id.glow_stick_view);
        mLlColors = findViewById(R.id.ll_glow_colors);
        mBtnPlay = findViewById(R.id.btnPlay);

        // MODE_IDS 的顺序即 GlowStickView.MODE_BREATH..MODE_SPARKLE
        for (int i = 0; i < MODE_IDS.length; i++) {
            // Held in a per-iteration local so each click lambda captures its own mode value.
            int mode = GlowStickView.MODE_BREATH + i;
            findViewById(MODE_IDS[i]).setOnClickListener(v -> {
                mGlowStick.setBreathMode(mode);
                selectOnly(MODE_IDS, v.getId());
            });
        }
        // Highlights the button for the mode the view already has, without changing it.
        selectOnly(MODE_IDS, MODE_IDS[mGlowStick.getBreathMode()]);

        // 32 dp in pixels. At density 3.0 this gives 96 px dots with a 32 px end margin (size /
        // 3).
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(size / 3);
            dot.setLayoutParams(lp);
            // The color is kept in the tag because selectColor rebuilds each dot's background from
            // it.
            dot.setTag(color);
            dot.setOnClickListener(v -> {
                mGlowStick.setStickColor(color);
                selectColor(v);
            });
            mLlColors.addView(dot);
        }
        // RAINBOW_IDS 的顺序即 RAINBOW_PRESET_FULL..RAINBOW_PRESET_TWIN
        for (int i = 0; i < RAINBOW_IDS.length; i++) {
            // As with modes, a per-iteration local keeps one preset value per chip lambda.
            int preset = GlowStickView.RAINBOW_PRESET_FULL + i;
            findViewById(RAINBOW_IDS[i]).setOnClickListener(v -> {
                mGlowStick.setRainbowPreset(preset);
                // The preset is set before rainbow mode is enabled. Passing the chip to
                // selectColor clears every dot's highlight.
                mGlowStick.enableRainbowMode();
                selectColor(v);
            });
        }
        // Only the highlight is set here; setStickColor is not called, so the view keeps whatever
        // color it started with.
        selectColor(mLlColors.getChildAt(0));

        TextView tvSpeed = findViewById(R.id.tv_glow_speed);
        TextView tvIntensity = findViewById(R.id.tv_glow_intensity);
        SeekBar sbSpeed = findViewById(R.id.sb_glow_speed);
        SeekBar sbIntensity = findViewById(R.id.sb_glow_intensity);
        sbSpeed.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress is passed as the speed.
                mGlowStick.setAnimSpeed(progress);
                tvSpeed.setText(getString(R.string.glow_speed, progress));
            }
        });
        sbIntensity.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0–100 maps to intensity 0.0–1.0, for example 75 becomes 0.75. The label
                // shows the value read back from the view, rounded to a percentage.
                mGlowStick.setGlowIntensity(progress / 100f);
                tvIntensity.setText(getString(R.string.glow_intensity,
                        Math.round(mGlowStick.getGlowIntensity() * 100)));
            }
        });
        // The labels are also set directly because a seek bar calls its listener only when the
        // progress actually changes.
        sbSpeed.setProgress(50);
        tvSpeed.setText(getString(R.string.glow_speed, 50));
        sbIntensity.setProgress(100);
        tvIntensity.setText(getString(R.string.glow_intensity, 100));

        mBtnPlay.setOnClickListener(v -> {
            // Toggles playback, then labels the button from the state read back: pause while
            // playing, play while stopped.
            mGlowStick.setPlaying(!mGlowStick.isPlaying());
            mBtnPlay.setText(mGlowStick.isPlaying() ? R.string.glow_pause : R.string.glow_play);
        });
    }

    @Override
    protected boolean needKeepScreenOn() {
        // The screen is kept on while the glow is shown.
        return true;
    }

    /**
     * Marks exactly the view whose id equals selectedId as selected, and clears the rest of the
     * group.
     */
    private void selectOnly(int[] ids, int selectedId) {
        for (int id : ids) {
            findViewById(id).setSelected(id == selectedId);
        }
    }

    /** 单色圆点和彩虹预设中只有一个是选中的；圆点用白色描边表示选中。 */
    private void selectColor(View selected) {
        // A new oval drawable is built for every dot on each call, so an old stroke never stays on
        // a dot that lost the selection.
        for (int i = 0; i < mLlColors.getChildCount(); i++) {
            View dot = mLlColors.getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Unboxes the Integer color stored in the tag when the dot was created.
            shape.setColor((int) dot.getTag());
            if (dot == selected) {
                // The stroke is one eighth of the dot width, for example 12 px on a 96 px dot.
                shape.setStroke(dot.getLayoutParams().width / 8, Color.WHITE);
            }
            dot.setBackground(shape);
            dot.setSelected(dot == selected);
        }
        for (int id : RAINBOW_IDS) {
            // A chip counts as selected only if it is the very view passed in. When a dot is
            // passed, every chip is cleared.
            findViewById(id).setSelected(findViewById(id) == selected);
        }
    }

    @Override
    protected void onDestroy() {
        // 停止所有动画
        mGlowStick.setPlaying(false);
        super.onDestroy();
    }

    /**
     * Gives the two touch callbacks empty bodies, so each listener above only overrides
     * onProgressChanged.
     */
    private abstract static class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

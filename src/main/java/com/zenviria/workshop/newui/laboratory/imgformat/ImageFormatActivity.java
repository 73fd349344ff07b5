/*
 * Lets the user pick one or more images, choose an output format, a percentage or custom size, a
 * quality and an optional size cap, then converts the images on a background thread and shows
 * before/after figures, a preview, a history entry and share/save actions. Chip clicks, text
 * watchers and seek bars write shared state fields (selected indices, custom size, source
 * dimensions), and each change re-runs the size estimate and target-size check. startConversion
 * reads the settings, runs the per-image loop on a single-thread executor and posts
 * onConversionDone back through the main-thread handler. PNG, JPG and WEBP go through
 * Bitmap.compress, while BMP, GIF, TIFF and ICO bytes are written by hand. Several options are
 * gated by isFeatureUnlocked, which combines membership with an ad-unlock flag kept only in this
 * activity instance.
 */
package com.zenviria.workshop.newui.laboratory.imgformat;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 转换格式实验室
 */
public class ImageFormatActivity extends AppCompatActivity {

    /** 支持的输出格式（按免费优先排序） */
    private static final String[] FORMATS = {"PNG", "JPG", "WEBP", "BMP", "GIF", "TIFF", "ICO"};

    /** VIP 会员才有的格式 */
    private static final String[] VIP_FORMATS = {"GIF", "TIFF", "ICO"};

    /** 分辨率快速选择（百分比），VIP 才解锁 150% / 200% */
    private static final int[] SCALES = {25, 50, 75, 100, 150, 200};

    // ---------- 视图引用 ----------
    private CardView cardPick, cardPreview, cardSettings, cardLoading, cardResult, cardHistory;
    /**
     * Tapping this zone, btnPick or tvChangeImage all open the same picker; the zone's card is
     * hidden once an image is decoded.
     */
    private LinearLayout layoutPickZone;
    private TextView tvPickHint;
    private LinearLayout layoutFormatChips, layoutResizeChips;
    private LinearLayout layoutQuality;
    private LinearLayout layoutCustomSize;
    private LinearLayout layoutTargetSize;
    private LinearLayout layoutCompareSlider;
    /**
     * Its progress is read directly as the 0–100 quality passed to the estimate, the encoder and
     * the target-size loop, so the slider's range sets the quality range.
     */
    private SeekBar seekbarQuality;
    /**
     * Progress 0–100 drives updateCompareClip; the larger it is, the narrower the clipped "before"
     * image over the result.
     */
    private SeekBar seekbarCompare;
    private TextView tvQualityValue;
    private TextView tvResizeHint;
    private TextView tvEstimatedSize;
    private TextView tvTargetSizeStatus;

    /**
     * Filled by syncCustomFieldsFromScale and kept at the source aspect ratio by the shared
     * watcher; they only take effect once applyCustomSize parses them.
     */
    private EditText etWidth, etHeight;
    private ImageView ivLockRatio;
    private TextView btnApplyCustomSize;
    /**
     * Maximum output size in KB; parseTargetMaxBytes turns it into bytes, and 0 means no target.
     */
    private EditText etTargetKb;

    private ImageView ivSelectedPreview;
    /**
     * Its measured width is the base for clip and divider positions, so those updates are posted
     * until layout has given it a width.
     */
    private FrameLayout frameCompareContainer;
    /**
     * Holds the "before" image; its width is set in pixels to show only the left part of the
     * source over the result.
     */
    private FrameLayout frameBeforeClip;
    private ImageView ivCompareBefore;
    private View viewCompareDivider;
    private TextView tvSourceInfo;
    private TextView tvChangeImage;
    private TextView btnConvert;
    private TextView tvProgressHint;
    private ProgressBar progressBar;
    private ImageView ivLoadingGear;
    private TextView tvLoadingFunFact;
    private TextView tvBeforeFormat, tvBeforeSize, tvBeforeResolution;
    private TextView tvAfterFormat, tvAfterSize, tvAfterResolution;
    private ImageView ivResultPreview;
    private TextView tvSizeRatio;
    private TextView tvSizeArrow;
    private TextView tvBatchInfo;
    private View btnShare, btnSave;
    private View btnFormatCompare;
    private View btnPick;

    private RecyclerView rvHistory;
    private TextView tvClearHistory;
    private TextView tvHistoryEmpty;

    // ---------- 状态 ----------
    private final List<Uri> sourceUris = new ArrayList<>();
    /**
     * Full-size decode of the first picked image. It is reused as the first item of a conversion
     * and for the format comparison, and the conversion loop never recycles it (each recycle
     * checks identity against this field).
     */
    private Bitmap sourceBitmap;
    /**
     * Counted by reading the whole first stream; shown as the "before" size and used as the ratio
     * denominator, where 0 makes the ratio fall back to 100.
     */
    private long sourceFileSize;
    /**
     * Width and height of sourceBitmap, the base for every percentage size and for the
     * aspect-ratio watcher; both stay 0 until a pick succeeds, which the watcher checks before
     * dividing.
     */
    private int sourceWidth, sourceHeight;
    /**
     * Upper-case label from guessFormat; empty until the first successful pick.
     */
    private String sourceFormat = "";
    /**
     * Index into FORMATS; only selectFormat changes it, and only after the lock check passes.
     */
    private int selectedFormatIndex = 0;
    /**
     * Starts at index 3, the 100% entry of SCALES; selectScale and new picks reset it.
     */
    private int selectedScaleIndex = 3;
    private boolean lockAspectRatio = true;
    /**
     * Set true only by applyCustomSize; choosing a preset scale or picking new images turns it
     * back off, so getOutputDimensions falls back to the percentage.
     */
    private boolean useCustomSize = false;
    /**
     * Parsed custom width and height; read only while useCustomSize is true and both are above
     * zero.
     */
    private int customOutW, customOutH;
    /**
     * First successful output of the last run; share and save return early while it is null or its
     * file is gone.
     */
    private File resultFile;
    /**
     * Every file produced by the last successful run, in source order; share and save act on this
     * whole list.
     */
    private final List<File> resultFiles = new ArrayList<>();
    /**
     * Not persisted: once set by the reward callback it stays true only for this activity
     * instance.
     */
    private boolean adUnlocked = false;
    /**
     * Raised around programmatic setText calls so the aspect-ratio watcher ignores its own writes
     * instead of echoing them back into the other field.
     */
    private boolean updatingCustomFields = false;

    /**
     * Receives one record per finished conversion; its emptiness decides whether the history card
     * shows.
     */
    private final HistoryAdapter historyAdapter = new HistoryAdapter();

    /**
     * One thread, so conversions, format comparisons and gallery saves run one at a time in the
     * order submitted; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Background tasks post all view updates through this handler to the main looper; it also runs
     * the fun-fact rotation.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Animation gearSpinAnim;
    private Animation textBreatheAnim;
    private String[] funFacts;
    /**
     * Re-posts itself every 4000 ms while the loading card is visible; startLoadingAnimation
     * schedules the first run and stopLoadingAnimation removes pending ones.
     */
    private final Runnable funFactRotator = new Runnable() {
        @Override
        public void run() {
            // Stops the cycle by itself as soon as the loading card is no longer visible, even if
            // a run was already queued.
            if (cardLoading.getVisibility() != View.VISIBLE) return;
            showRandomFunFact();
            mainHandler.postDelayed(this, 4000);
        }
    };

    // ================================================================
    //  生命周期
    // ================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: bindViews must run before the setup methods, because
        // setupFormatChips and setupResizeChips call selectFormat and selectScale, which touch the
        // quality row, estimate and status views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_format);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar can be absent, so the up arrow and title are set only when it exists,
        // while the toolbar click listener is set either way.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.img_format_title);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // The help button is optional in the layout; a null lookup just leaves the help dialog
        // unreachable.
        View btnHelp = findViewById(R.id.btn_img_format_help);
        if (btnHelp != null) {
            btnHelp.setOnClickListener(v -> showHelpDialog());
        }

        // With no image yet, the initial selectFormat(0) and selectScale(3) calls only hide the
        // estimate, hint and status views, because each checks sourceBitmap first.
        bindViews();
        setupFormatChips();
        setupResizeChips();
        setupHistory();
        setupCustomSizeWatchers();
        setupCompareSlider();
        setupListeners();

        // Loaded once here and reused by every run through startLoadingAnimation.
        gearSpinAnim = AnimationUtils.loadAnimation(this, R.anim.gear_spin);
        textBreatheAnim = AnimationUtils.loadAnimation(this, R.anim.text_breathe);
        // Pool of texts for the loading card; showRandomFunFact skips when it is null or empty.
        funFacts = getResources().getStringArray(R.array.img_format_fun_facts);
    }

    /**
     * Looks up every view once; all other methods use these fields and assume the lookups found
     * their views, except btnPick, tvLoadingFunFact and ivLoadingGear, which are null-checked
     * where used.
     */
    private void bindViews() {
        cardPick = findViewById(R.id.card_pick);
        cardPreview = findViewById(R.id.card_preview);
        cardSettings = findViewById(R.id.card_settings);
        cardLoading = findViewById(R.id.card_loading);
        cardResult = findViewById(R.id.card_result);
        cardHistory = findViewById(R.id.card_history);
        layoutPickZone = findViewById(R.id.layout_pick_zone);
        tvPickHint = findViewById(R.id.tv_pick_hint);
        layoutFormatChips = findViewById(R.id.layout_format_chips);
        layoutResizeChips = findViewById(R.id.layout_resize_chips);
        layoutQuality = findViewById(R.id.layout_quality);
        layoutCustomSize = findViewById(R.id.layout_custom_size);
        layoutTargetSize = findViewById(R.id.layout_target_size);
        layoutCompareSlider = findViewById(R.id.layout_compare_slider);
        seekbarQuality = findViewById(R.id.seekbar_quality);
        seekbarCompare = findViewById(R.id.seekbar_compare);
        tvQualityValue = findViewById(R.id.tv_quality_value);
        tvResizeHint = findViewById(R.id.tv_resize_hint);
        tvEstimatedSize = findViewById(R.id.tv_estimated_size);
        tvTargetSizeStatus = findViewById(R.id.tv_target_size_status);

        etWidth = findViewById(R.id.et_width);
        etHeight = findViewById(R.id.et_height);
        etTargetKb = findViewById(R.id.et_target_kb);
        ivLockRatio = findViewById(R.id.iv_lock_ratio);
        btnApplyCustomSize = findViewById(R.id.btn_apply_custom_size);

        ivSelectedPreview = findViewById(R.id.iv_selected_preview);
        ivResultPreview = findViewById(R.id.iv_result_preview);
        ivCompareBefore = findViewById(R.id.iv_compare_before);
        viewCompareDivider = findViewById(R.id.view_compare_divider);
        frameCompareContainer = findViewById(R.id.frame_compare_container);
        frameBeforeClip = findViewById(R.id.frame_before_clip);

        tvSourceInfo = findViewById(R.id.tv_source_info);
        tvChangeImage = findViewById(R.id.tv_change_image);
        btnConvert = findViewById(R.id.btn_convert);
        tvProgressHint = findViewById(R.id.tv_progress_hint);
        progressBar = findViewById(R.id.progress_bar);
        ivLoadingGear = findViewById(R.id.iv_loading_gear);
        tvLoadingFunFact = findViewById(R.id.tv_loading_fun_fact);

        tvBeforeFormat = findViewById(R.id.tv_before_format);
        tvBeforeSize = findViewById(R.id.tv_before_size);
        tvBeforeResolution = findViewById(R.id.tv_before_resolution);
        tvAfterFormat = findViewById(R.id.tv_after_format);
        tvAfterSize = findViewById(R.id.tv_after_size);
        tvAfterResolution = findViewById(R.id.tv_after_resolution);
        tvSizeArrow = findViewById(R.id.tv_size_arrow);
        tvSizeRatio = findViewById(R.id.tv_size_ratio);
        tvBatchInfo = findViewById(R.id.tv_batch_info);

        btnShare = findViewById(R.id.btn_share);
        btnSave = findViewById(R.id.btn_save);
        btnFormatCompare = findViewById(R.id.btn_format_compare);
        btnPick = findViewById(R.id.btn_pick);

        rvHistory = findViewById(R.id.rv_history);
        tvClearHistory = findViewById(R.id.tv_clear_history);
        tvHistoryEmpty = findViewById(R.id.tv_history_empty);
    }

    private void setupHistory() {
        // Vertical list backed by historyAdapter; entries are added only in onConversionDone.
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(historyAdapter);
        // Clearing empties the adapter and then re-evaluates visibility, which hides the history
        // card.
        tvClearHistory.setOnClickListener(v -> {
            historyAdapter.clear();
            refreshHistoryUi();
        });
    }

    private void refreshHistoryUi() {
        // The card and the empty-state text always take opposite visibilities, decided by the
        // adapter alone.
        boolean empty = historyAdapter.isEmpty();
        cardHistory.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvHistoryEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void setupCompareSlider() {
        // Every progress change, from the user or from setProgress in onConversionDone, re-clips
        // the before image.
        seekbarCompare.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                updateCompareClip(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar s) { }
            @Override
            public void onStopTrackingTouch(SeekBar s) { }
        });
    }

    /** 滑杆越大，显示转换前（左侧）越少 */
    private void updateCompareClip(int progress) {
        // Example: container 1000 px wide, progress 30 gives beforeW = 700 and a divider margin of
        // 700 − dp(1); progress 100 gives width 0 and margin 0, so the divider sits at the left
        // edge.
        if (frameCompareContainer == null || frameBeforeClip == null) return;
        // Posted so the width is read after layout; while the container still measures 0 the
        // update is dropped.
        frameCompareContainer.post(() -> {
            int w = frameCompareContainer.getWidth();
            if (w <= 0) return;
            int beforeW = (int) (w * (100 - progress) / 100f);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameBeforeClip.getLayoutParams();
            lp.width = beforeW;
            frameBeforeClip.setLayoutParams(lp);

            FrameLayout.LayoutParams divLp = (FrameLayout.LayoutParams) viewCompareDivider.getLayoutParams();
            // Shifting the divider one dp left of the clip edge centres it on the boundary; at
            // zero width it is pinned to 0 so the margin never goes negative.
            divLp.leftMargin = beforeW > 0 ? beforeW - dp(1) : 0;
            viewCompareDivider.setLayoutParams(divLp);
        });
    }

    private void setupCustomSizeWatchers() {
        // One watcher instance serves both size fields; the focused field tells it which one the
        // user is typing into.
        android.text.TextWatcher watcher = new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Returns before any work when the ratio is unlocked, during programmatic updates,
                // or before an image is loaded, which also avoids dividing by a zero source width.
                if (!lockAspectRatio || updatingCustomFields || sourceWidth <= 0) return;
                // Only the focused field drives the other, so text set by code in a field without
                // focus does not trigger a second recalculation.
                View focused = getCurrentFocus();
                try {
                    if (focused == etWidth) {
                        String txt = etWidth.getText().toString().trim();
                        if (!txt.isEmpty()) {
                            int w = Integer.parseInt(txt);
                            // Example: source 4000 × 3000, typing 800 in width gives 800 × 3000 /
                            // 4000 = 600; the long cast keeps the product from overflowing int for
                            // large typed values.
                            int h = (int) ((long) w * sourceHeight / sourceWidth);
                            updatingCustomFields = true;
                            // Math.max keeps the result at least 1, e.g. a 4000 × 3 source with
                            // width 100 computes 0 and writes 1.
                            etHeight.setText(String.valueOf(Math.max(1, h)));
                            updatingCustomFields = false;
                        }
                    } else if (focused == etHeight) {
                        String txt = etHeight.getText().toString().trim();
                        if (!txt.isEmpty()) {
                            int h = Integer.parseInt(txt);
                            // Mirror of the width branch: source 4000 × 3000, typing 600 in height
                            // gives 600 × 4000 / 3000 = 800.
                            int w = (int) ((long) h * sourceWidth / sourceHeight);
                            updatingCustomFields = true;
                            etWidth.setText(String.valueOf(Math.max(1, w)));
                            updatingCustomFields = false;
                        }
                    }
                } catch (NumberFormatException ignored) { }
            }
        };
        etWidth.addTextChangedListener(watcher);
        etHeight.addTextChangedListener(watcher);

        // Toggling affects only later typing; fields already filled are not recalculated, and the
        // icon's alpha shows the current state.
        ivLockRatio.setOnClickListener(v -> {
            lockAspectRatio = !lockAspectRatio;
            ivLockRatio.setAlpha(lockAspectRatio ? 1f : 0.45f);
        });

        // Every edit of the KB field re-checks the estimate against the new limit.
        etTargetKb.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                updateTargetSizeStatus();
            }
        });
    }

    private void setupFormatChips() {
        // One chip per FORMATS entry, in array order, so a chip's child index equals its format
        // index, which selectFormat and refreshFormatChipsLockState rely on.
        for (int i = 0; i < FORMATS.length; i++) {
            TextView chip = new TextView(this);
            String label = FORMATS[i];
            if (isVipFormat(label) && !isFeatureUnlocked()) {
                label = FORMATS[i] + "";
            }
            chip.setText(label);
            chip.setTextSize(13);
            chip.setTypeface(null, android.graphics.Typeface.BOLD);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(14), dp(8), dp(14), dp(8));
            chip.setBackgroundResource(R.drawable.img_format_chip_bg);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first chip gets no left margin; later chips get 6 dp on both sides.
            lp.setMargins(i > 0 ? dp(6) : 0, 0, dp(6), 0);
            chip.setLayoutParams(lp);
            final int idx = i;
            // The index is captured per chip; the lock check happens on click, not here.
            chip.setOnClickListener(v -> selectFormat(idx));
            layoutFormatChips.addView(chip);
        }
        // Index 0 is PNG, which is not in VIP_FORMATS, so this initial selection always succeeds.
        selectFormat(0);
    }

    private void selectFormat(int index) {
        // A locked format opens the unlock dialog and keeps the previous selection, with no chip
        // recoloured.
        if (isVipFormat(FORMATS[index]) && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        selectedFormatIndex = index;
        // Recolours every chip so exactly one shows as selected.
        for (int i = 0; i < layoutFormatChips.getChildCount(); i++) {
            View child = layoutFormatChips.getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? 0xFFFFFFFF : 0xFF795548);
            }
        }
        // Only JPG and WEBP use the quality value, both in estimateBytes and in the target-size
        // loop, so the quality row is shown only for them.
        boolean needQuality = "JPG".equals(FORMATS[index]) || "WEBP".equals(FORMATS[index]);
        layoutQuality.setVisibility(needQuality ? View.VISIBLE : View.GONE);
        // Refreshes the estimate for the new format; it also re-runs the target check, which is
        // then run once more on the next line.
        updateEstimatedSize();
        updateTargetSizeStatus();
    }

    private void setupResizeChips() {
        // Chips are added in SCALES order, so child index equals scale index for selectScale and
        // refreshResizeChipsLockState.
        for (int i = 0; i < SCALES.length; i++) {
            TextView chip = new TextView(this);
            chip.setText(SCALES[i] + "%");
            chip.setTextSize(12);
            chip.setTypeface(null, android.graphics.Typeface.BOLD);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            
            // Background drawn in code with the same radius and colours that selectScale and
            // refreshResizeChipsLockState rebuild on every selection change.
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setCornerRadius(dp(8));
            bg.setColor(Color.parseColor("#EFEBE9"));
            chip.setBackground(bg);
            chip.setTextColor(Color.parseColor("#795548"));
            chip.setClickable(true);
            chip.setFocusable(true);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(4), 0, dp(4), 0);
            chip.setLayoutParams(lp);
            final int idx = i;
            chip.setOnClickListener(v -> selectScale(idx));
            layoutResizeChips.addView(chip);
        }
        // Index 3 is 100%, which is never locked, so the default selection always applies.
        selectScale(3);
    }

    private void selectScale(int index) {
        // 150% and 200% are the only locked presets; any other index is applied straight away.
        int scale = SCALES[index];
        if (scale == 150 || scale == 200) {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
        }
        // Choosing a preset always drops a previously applied custom size.
        useCustomSize = false;
        selectedScaleIndex = index;
        for (int i = 0; i < layoutResizeChips.getChildCount(); i++) {
            View child = layoutResizeChips.getChildAt(i);
            boolean selected = (i == index);
            if (child instanceof TextView) {
                android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                bg.setCornerRadius(dp(8));
                bg.setColor(Color.parseColor(selected ? "#795548" : "#EFEBE9"));
                child.setBackground(bg);
                ((TextView) child).setTextColor(selected ? 0xFFFFFFFF : Color.parseColor("#795548"));
            }
        }
        // Must follow the index change, so the fields show the new percentage; the hint and
        // estimate then read the updated state.
        syncCustomFieldsFromScale();
        updateResizeHint();
        updateEstimatedSize();
        updateTargetSizeStatus();
    }

    private void syncCustomFieldsFromScale() {
        // Before any pick there are no dimensions to scale, so the fields are left as they are.
        if (sourceBitmap == null) return;
        int scale = SCALES[selectedScaleIndex];
        // Example: 4000 × 3000 at 25% gives 1000 × 750; integer division drops fractions, and the
        // flag keeps the watcher from re-deriving the height.
        int w = sourceWidth * scale / 100;
        int h = sourceHeight * scale / 100;
        updatingCustomFields = true;
        etWidth.setText(String.valueOf(w));
        etHeight.setText(String.valueOf(h));
        updatingCustomFields = false;
    }

    private int[] getOutputDimensions() {
        // A custom size wins only while useCustomSize is set and both values are positive;
        // otherwise the preset percentage applies.
        if (useCustomSize && customOutW > 0 && customOutH > 0) {
            return new int[]{customOutW, customOutH};
        }
        int scale = SCALES[selectedScaleIndex];
        // Example: 1001 × 667 at 75% gives 75075 / 100 = 750 and 50025 / 100 = 500; each side is
        // raised to at least 1 for very small sources.
        int outW = sourceWidth * scale / 100;
        int outH = sourceHeight * scale / 100;
        return new int[]{Math.max(1, outW), Math.max(1, outH)};
    }

    private long parseTargetMaxBytes() {
        // Returns 0, meaning no target, for empty, non-numeric, zero or negative input; otherwise
        // KB × 1024, e.g. 300 becomes 307200 bytes.
        String txt = etTargetKb.getText().toString().trim();
        if (txt.isEmpty()) return 0;
        try {
            long kb = Long.parseLong(txt);
            if (kb <= 0) return 0;
            return kb * 1024L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void updateTargetSizeStatus() {
        // Hidden without an image or without a positive target, so neither message shows until
        // both exist.
        if (sourceBitmap == null) {
            tvTargetSizeStatus.setVisibility(View.GONE);
            return;
        }
        long maxBytes = parseTargetMaxBytes();
        if (maxBytes <= 0) {
            tvTargetSizeStatus.setVisibility(View.GONE);
            return;
        }
        int[] dims = getOutputDimensions();
        // rawBytes is the output pixel count, not a byte size; estimateBytes turns it into bytes
        // per format.
        long rawBytes = (long) dims[0] * dims[1];
        int quality = seekbarQuality.getProgress();
        long estimated = estimateBytes(rawBytes, FORMATS[selectedFormatIndex], quality);

        tvTargetSizeStatus.setVisibility(View.VISIBLE);
        // Green "met" when the estimate fits the limit, red "exceeded" otherwise; the check is
        // only against the estimate, not a real encode.
        if (estimated <= maxBytes) {
            tvTargetSizeStatus.setText(R.string.img_format_target_size_met);
            tvTargetSizeStatus.setTextColor(Color.parseColor("#43A047"));
        } else {
            tvTargetSizeStatus.setText(R.string.img_format_target_size_exceeded);
            tvTargetSizeStatus.setTextColor(Color.parseColor("#E53935"));
        }
    }

    private long estimateBytes(long rawBytes, String fmt, int quality) {
        // Rough size from pixel count. Example: 1000 × 750 = 750000 pixels as JPG at quality 80
        // gives 750000 × 3 × 0.8 × 0.35 = 630000 bytes, shown as "615.2 KB".
        switch (fmt) {
            case "JPG": return (long) (rawBytes * 3 * (quality / 100.0) * 0.35);
            case "WEBP": return (long) (rawBytes * 3 * (quality / 100.0) * 0.25);
            // For BMP this equals what writeBmp writes: 4 bytes per pixel, no row padding, plus
            // the 54-byte headers.
            case "BMP": return rawBytes * 4 + 54;
            case "GIF": return rawBytes + 781;
            case "TIFF": return rawBytes * 4 + 128;
            case "ICO": return rawBytes * 4 + 62;
            // PNG and any unlisted name fall here, with no quality factor.
            default: return (long) (rawBytes * 3 * 0.55);
        }
    }

    private void updateResizeHint() {
        if (sourceBitmap == null) {
            tvResizeHint.setVisibility(View.GONE);
            return;
        }
        int[] dims = getOutputDimensions();
        // A custom size always shows its dimensions, even when they equal the source size.
        if (useCustomSize) {
            tvResizeHint.setVisibility(View.VISIBLE);
            tvResizeHint.setText(String.format(
                    "自定义尺寸：%d × %d",
                    dims[0], dims[1]));
            return;
        }
        int scale = SCALES[selectedScaleIndex];
        // At 100% the output matches the source, so the hint is hidden.
        if (scale == 100) {
            tvResizeHint.setVisibility(View.GONE);
            return;
        }
        tvResizeHint.setVisibility(View.VISIBLE);
        tvResizeHint.setText(String.format(
                "输出尺寸：%d × %d",
                dims[0], dims[1]));
    }

    private void updateEstimatedSize() {
        if (sourceBitmap == null) {
            tvEstimatedSize.setVisibility(View.GONE);
            return;
        }
        int[] dims = getOutputDimensions();
        // Same estimate as updateTargetSizeStatus, shown as text through formatSize.
        long rawBytes = (long) dims[0] * dims[1];
        int quality = seekbarQuality.getProgress();
        long estimated = estimateBytes(rawBytes, FORMATS[selectedFormatIndex], quality);
        tvEstimatedSize.setVisibility(View.VISIBLE);
        tvEstimatedSize.setText(getString(R.string.img_format_estimated, formatSize(estimated)));
        // Chained so that every caller of this method, including the quality slider, also
        // refreshes the target-size status.
        updateTargetSizeStatus();
    }

    private void setupListeners() {
        // Three views open the same picker; btnPick is optional in the layout.
        layoutPickZone.setOnClickListener(v -> openPicker());
        if (btnPick != null) btnPick.setOnClickListener(v -> openPicker());
        tvChangeImage.setOnClickListener(v -> openPicker());
        seekbarQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                // Each slider move updates the label and the estimate, which in turn re-checks the
                // target size.
                tvQualityValue.setText(p + "%");
                updateEstimatedSize();
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) { }
        });
        btnApplyCustomSize.setOnClickListener(v -> applyCustomSize());
        btnConvert.setOnClickListener(v -> startConversion());
        btnShare.setOnClickListener(v -> shareResult());
        btnSave.setOnClickListener(v -> saveToGallery());
        btnFormatCompare.setOnClickListener(v -> showFormatCompareDialog());
    }

    private void applyCustomSize() {
        // The lock check comes first, so a locked user gets the unlock dialog even before any
        // image is loaded.
        if (!isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        if (sourceBitmap == null) return;
        String w = etWidth.getText().toString().trim();
        String h = etHeight.getText().toString().trim();
        try {
            // Both fields must parse and be at least 1; otherwise the same invalid-size toast
            // appears and the previous output size is kept.
            int ow = Integer.parseInt(w);
            int oh = Integer.parseInt(h);
            if (ow < 1 || oh < 1) {
                Toast.makeText(this, R.string.img_format_invalid_size, Toast.LENGTH_SHORT).show();
                return;
            }
            // The fields are taken as typed: if the ratio was unlocked while editing, the output
            // may stretch the image.
            useCustomSize = true;
            customOutW = ow;
            customOutH = oh;
            updateResizeHint();
            updateEstimatedSize();
            Toast.makeText(this, R.string.img_format_custom_applied, Toast.LENGTH_SHORT).show();
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.img_format_invalid_size, Toast.LENGTH_SHORT).show();
        }
    }

    // ================================================================
    //  选择图片（批量）
    // ================================================================

    private void openPicker() {
        // GET_CONTENT with multiple selection allowed; the result comes back to onActivityResult
        // under request code 1001.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, ""), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, another request code or a null intent leaves the earlier selection as it was,
        // because the list is cleared only inside this block.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            sourceUris.clear();
            // Multi-selection arrives as ClipData and single selection as getData; items with a
            // null Uri are dropped.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) sourceUris.add(uri);
                }
            } else if (data.getData() != null) {
                sourceUris.add(data.getData());
            }
            // Without the unlock, a multi-pick is cut to its first image and a toast explains why,
            // so the later batch check in startConversion only stops users who were unlocked here
            // but not there.
            if (sourceUris.size() > 1 && !isFeatureUnlocked()) {
                Uri first = sourceUris.get(0);
                sourceUris.clear();
                sourceUris.add(first);
                Toast.makeText(this, R.string.img_format_vip_batch_hint, Toast.LENGTH_SHORT).show();
            }
            // Nothing is decoded when no usable Uri came back.
            if (!sourceUris.isEmpty()) {
                onImagesPicked();
            }
        }
    }

    private void onImagesPicked() {
        // Hides the previous result and comparison views so they are not shown against the new
        // source.
        cardResult.setVisibility(View.GONE);
        layoutCompareSlider.setVisibility(View.GONE);
        ivCompareBefore.setVisibility(View.GONE);
        viewCompareDivider.setVisibility(View.GONE);

        Uri firstUri = sourceUris.get(0);
        try {
            // Full-size decode of the first image only; other batch items are decoded one by one
            // during conversion.
            InputStream is = getContentResolver().openInputStream(firstUri);
            sourceBitmap = BitmapFactory.decodeStream(is);
            if (is != null) is.close();

            // A second stream is opened because decoding has consumed the first; reading it
            // through to the end gives the byte count, e.g. a 2.4 MB file sums to 2516582 bytes.
            InputStream sizeIs = getContentResolver().openInputStream(firstUri);
            sourceFileSize = 0;
            if (sizeIs != null) {
                byte[] buf = new byte[8192]; int len;
                while ((len = sizeIs.read(buf)) != -1) sourceFileSize += len;
                sizeIs.close();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.img_format_pick_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // decodeStream returns null for content it cannot decode, reported with its own toast.
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.img_format_decode_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        // The label comes from the resolver's MIME type, not from the decoded content.
        sourceFormat = guessFormat(getContentResolver().getType(firstUri));

        cardPick.setVisibility(View.GONE);
        cardPreview.setVisibility(View.VISIBLE);
        cardSettings.setVisibility(View.VISIBLE);
        btnConvert.setVisibility(View.VISIBLE);
        layoutCustomSize.setVisibility(View.VISIBLE);

        ivSelectedPreview.setImageBitmap(sourceBitmap);
        // Clearing the custom flag and re-selecting 100% re-syncs the size fields to the new
        // dimensions; index 3 is never locked, so this cannot open the unlock dialog.
        useCustomSize = false;
        selectScale(3);

        // Batch picks add the image count to the info line; single picks add nothing.
        String batchLabel = sourceUris.size() > 1
                ? "（共 " + sourceUris.size() + " 张）"
                : "";

        tvSourceInfo.setText(sourceFormat.toUpperCase() + " · " + sourceWidth + " × " + sourceHeight + " · "
                + formatSize(sourceFileSize) + batchLabel);

        // Picks a target different from the source before the final hint and estimate refresh.
        autoSelectTargetFormat();
        updateResizeHint();
        updateEstimatedSize();
    }

    private void autoSelectTargetFormat() {
        String src = sourceFormat.toUpperCase();
        // FORMATS starts with PNG then JPG, so a PNG source selects JPG and every other source
        // selects PNG; neither is a VIP format, so this never opens the unlock dialog.
        for (int i = 0; i < FORMATS.length; i++) {
            if (!FORMATS[i].equals(src)) {
                selectFormat(i);
                return;
            }
        }
    }

    private String guessFormat(@Nullable String mime) {
        // Substring tests in this order; null or an unmatched type falls back to PNG, e.g.
        // "image/jpeg" gives JPG and "image/x-icon" gives ICO.
        if (mime == null) return "PNG";
        if (mime.contains("png")) return "PNG";
        if (mime.contains("jpeg") || mime.contains("jpg")) return "JPG";
        if (mime.contains("webp")) return "WEBP";
        if (mime.contains("bmp")) return "BMP";
        if (mime.contains("gif")) return "GIF";
        if (mime.contains("tiff")) return "TIFF";
        if (mime.contains("x-icon") || mime.contains("vnd.microsoft.icon")) return "ICO";
        return "PNG";
    }

    // ================================================================
    //  批量转换
    // ================================================================

    private void startConversion() {
        // Checks run in this order: something to convert, batch lock, target-size lock, then batch
        // with custom size, which is refused because the custom size is applied only to the first
        // image.
        if (sourceBitmap == null && sourceUris.isEmpty()) {
            Toast.makeText(this, R.string.img_format_no_image, Toast.LENGTH_SHORT).show();
            return;
        }
        if (sourceUris.size() > 1 && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        if (parseTargetMaxBytes() > 0 && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        if (sourceUris.size() > 1 && useCustomSize) {
            Toast.makeText(this, R.string.img_format_batch_no_custom, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling convert and change-image keeps the user from starting a second run or swapping
        // the source until onConversionDone re-enables them.
        btnConvert.setEnabled(false);
        btnConvert.setAlpha(0.5f);
        tvChangeImage.setEnabled(false);
        cardLoading.setVisibility(View.VISIBLE);
        cardResult.setVisibility(View.GONE);
        // Progress starts at 0 and is advanced by posts from the loop after each image that gets
        // past decoding.
        progressBar.setProgress(0);

        startLoadingAnimation();

        // These values are read on the main thread before the task starts, so slider or chip
        // changes during the run do not affect them.
        final String targetFmt = FORMATS[selectedFormatIndex];
        final int quality = seekbarQuality.getProgress();
        final int scale = SCALES[selectedScaleIndex];
        final boolean batch = sourceUris.size() > 1;
        final long targetMaxBytes = parseTargetMaxBytes();

        executor.execute(() -> {
            // The loop walks sourceUris by index; a failed decode or encode skips that image,
            // while any other exception stops the whole batch.
            int total = sourceUris.size();
            int successCount = 0;
            long totalResultSize = 0;
            File singleResult = null;
            List<File> results = new ArrayList<>();
            int outW = 0, outH = 0;

            for (int i = 0; i < sourceUris.size(); i++) {
                Uri uri = sourceUris.get(i);
                try {
                    // The first item reuses the already-decoded sourceBitmap; later items are
                    // decoded here.
                    Bitmap bmp = (i == 0 && sourceBitmap != null) ? sourceBitmap : decodeBitmap(uri);
                    // An undecodable image is skipped without a progress update or a count.
                    if (bmp == null) continue;

                    int[] dims;
                    // The custom size applies only to index 0; startConversion refuses batches
                    // with a custom size, so in practice it is a single image.
                    if (useCustomSize && i == 0) {
                        dims = new int[]{customOutW, customOutH};
                    } else {
                        // Each batch image keeps its own proportions, e.g. 3000 × 2000 at 50%
                        // gives 1500 × 1000, with each side at least 1.
                        int outWi = Math.max(1, bmp.getWidth() * scale / 100);
                        int outHi = Math.max(1, bmp.getHeight() * scale / 100);
                        dims = new int[]{outWi, outHi};
                    }

                    Bitmap resized = resizeBitmapTo(bmp, dims[0], dims[1]);
                    // A freshly decoded bitmap is recycled once a scaled copy exists; sourceBitmap
                    // and an unscaled original are kept.
                    if (resized != bmp && bmp != sourceBitmap) bmp.recycle();

                    File out;
                    try {
                        // A write failure recycles the scaled bitmap and skips to the next image.
                        out = compressWithTarget(resized, targetFmt, quality, targetMaxBytes);
                    } catch (IOException e) {
                        if (resized != sourceBitmap && !resized.isRecycled()) resized.recycle();
                        continue;
                    }
                    if (out != null) {
                        // Only the first success sets the reported size and dimensions, so
                        // totalResultSize is that file's size, not the sum of the batch.
                        if (singleResult == null) {
                            singleResult = out;
                            totalResultSize = out.length();
                            outW = dims[0];
                            outH = dims[1];
                        }
                        results.add(out);
                        successCount++;
                    }
                    // Recycled after encoding unless it is sourceBitmap itself, which happens when
                    // no scaling was needed.
                    if (resized != sourceBitmap && !resized.isRecycled()) resized.recycle();

                    // Example: second image of four gives (1 + 1) × 100 / 4 = 50%.
                    int p = (int) ((i + 1) * 100 / total);
                    final int idx = i;
                    mainHandler.post(() -> {
                        progressBar.setProgress(p);
                        tvProgressHint.setText(getString(R.string.img_format_converting)
                                + " (" + (idx + 1) + "/" + total + ")");
                    });
                } catch (Exception e) {
                    // Any exception other than the skipped IOException ends the loop; files
                    // already made are still reported.
                    e.printStackTrace();
                    break;
                }
            }

            final int finalOk = successCount;
            final File finalResult = singleResult;
            final long finalSize = totalResultSize;
            final int fw = outW, fh = outH;
            // All results go back to the main thread in one post, including an empty list when
            // nothing succeeded.
            mainHandler.post(() -> onConversionDone(targetFmt, scale, finalOk, finalSize, finalResult, results, batch, fw, fh, targetMaxBytes));
        });
    }

    private Bitmap resizeBitmapTo(Bitmap original, int outW, int outH) {
        // Returns the same instance when the size already matches, which callers detect by
        // identity to decide whether to recycle.
        if (original.getWidth() == outW && original.getHeight() == outH) return original;
        return Bitmap.createScaledBitmap(original, outW, outH, true);
    }

    private File compressWithTarget(Bitmap bitmap, String format, int quality, long maxBytes) throws IOException {
        // Without a target, or for formats that ignore quality, one encode at the chosen quality
        // is the result.
        if (maxBytes <= 0) {
            return convertBitmap(bitmap, format, quality);
        }
        if (!"JPG".equals(format) && !"WEBP".equals(format)) {
            return convertBitmap(bitmap, format, quality);
        }
        int q = quality;
        File best = null;
        long bestSize = Long.MAX_VALUE;
        // Example: quality 80 and a 200 KB target try 80, 75, … down to 5, sixteen encodes at
        // most; the first file at or under the limit is returned and the smallest file so far is
        // kept, with every other attempt deleted.
        while (q >= 5) {
            File candidate = convertBitmap(bitmap, format, q);
            if (candidate.length() <= maxBytes) {
                if (best != null) best.delete();
                return candidate;
            }
            if (candidate.length() < bestSize) {
                if (best != null) best.delete();
                best = candidate;
                bestSize = candidate.length();
            } else {
                candidate.delete();
            }
            q -= 5;
        }
        // If the start quality is below 5 the loop never runs, so the image is encoded once at
        // quality 5; otherwise the smallest attempt is returned even though it is over the limit.
        return best != null ? best : convertBitmap(bitmap, format, 5);
    }

    private Bitmap decodeBitmap(Uri uri) {
        // Returns null when the provider gives no stream, on IOException, or when decodeStream
        // cannot decode the content.
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            if (is == null) return null;
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            return bmp;
        } catch (IOException e) {
            return null;
        }
    }

    private File convertBitmap(Bitmap bitmap, String format, int quality) throws IOException {
        // compressFormat stays null for BMP, GIF, TIFF and ICO, which the second dispatch below
        // sends to the hand-written writers.
        Bitmap.CompressFormat compressFormat = null;
        String ext;
        switch (format) {
            case "PNG":  compressFormat = Bitmap.CompressFormat.PNG; ext = ".png"; break;
            case "JPG":  compressFormat = Bitmap.CompressFormat.JPEG; ext = ".jpg"; break;
            case "WEBP":
                // From API 30 the explicit lossy WEBP constant is used; older versions use the
                // original WEBP constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    compressFormat = Bitmap.CompressFormat.WEBP_LOSSY;
                else
                    compressFormat = Bitmap.CompressFormat.WEBP;
                ext = ".webp"; break;
            case "BMP":  ext = ".bmp"; break;
            case "GIF":  ext = ".gif"; break;
            case "TIFF": ext = ".tiff"; break;
            case "ICO":  ext = ".ico"; break;
            default: compressFormat = Bitmap.CompressFormat.PNG; ext = ".png";
        }
        // Every output goes under cache/img_convert; createTempFile gives each call a unique name,
        // so repeated conversions never overwrite each other.
        File outDir = new File(getCacheDir(), "img_convert");
        if (!outDir.exists()) outDir.mkdirs();
        File outFile = File.createTempFile("converted_", ext, outDir);

        // The extension chosen above also decides the MIME type saveToGallery uses later.
        if (compressFormat != null) {
            FileOutputStream fos = new FileOutputStream(outFile);
            bitmap.compress(compressFormat, quality, fos);
            fos.flush(); fos.close();
        } else if ("BMP".equals(format)) {
            writeBmp(bitmap, outFile);
        } else if ("GIF".equals(format)) {
            writeGif(bitmap, outFile);
        } else if ("TIFF".equals(format)) {
            writeTiff(bitmap, outFile);
        } else if ("ICO".equals(format)) {
            writeIco(bitmap, outFile);
        }
        return outFile;
    }

    /**
     * Writes an uncompressed 32-bit BMP with bottom-up rows.
     */
    private void writeBmp(Bitmap bitmap, File outFile) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Rows of 32-bit pixels are always a multiple of 4 bytes, so padding is always 0 here,
        // e.g. width 3 gives 12 bytes per row.
        int bytesPerRow = w * 4, padding = (4 - (bytesPerRow % 4)) % 4;
        // fileSize is the 14-byte file header plus the 40-byte info header plus the pixel data,
        // all written little-endian below.
        int rowSize = bytesPerRow + padding, imageSize = rowSize * h, fileSize = 14 + 40 + imageSize;
        FileOutputStream fos = new FileOutputStream(outFile);
        // File header: the "BM" signature, the file size, four zero bytes, then the pixel data
        // offset 54, which is 14 + 40.
        fos.write(new byte[]{'B', 'M', (byte) fileSize, (byte) (fileSize >> 8), (byte) (fileSize >> 16), (byte) (fileSize >> 24), 0, 0, 0, 0, 54, 0, 0, 0});
        // 40-byte info header carrying width, a positive height, 1 plane, 32 bits per pixel and
        // the image size, with the remaining fields zero.
        fos.write(new byte[]{40, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) (w >> 16), (byte) (w >> 24), (byte) h, (byte) (h >> 8), (byte) (h >> 16), (byte) (h >> 24), 1, 0, 32, 0, 0, 0, 0, 0, (byte) imageSize, (byte) (imageSize >> 8), (byte) (imageSize >> 16), (byte) (imageSize >> 24), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        int[] row = new int[w]; byte[] pad = new byte[padding];
        // Rows are written from the bottom up, matching the positive height above.
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Each ARGB int is split low byte first, giving blue, green, red, alpha on disk.
                int c = row[x]; fos.write(c & 0xFF); fos.write((c>>8)&0xFF);
                fos.write((c>>16)&0xFF); fos.write((c>>24)&0xFF);
            }
            fos.write(pad);
        }
        fos.flush(); fos.close();
    }

    /**
     * Little-endian 16 bits; GIF stores its widths and heights this way.
     */
    private byte[] shortToLe(short v) { return new byte[]{(byte)(v&0xFF),(byte)((v>>8)&0xFF)}; }

    private void writeGif(Bitmap bitmap, File outFile) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Reads all pixels at once and maps each to one of 256 fixed colours.
        int[] pixels = new int[w * h]; bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] palette = new int[256]; byte[] indices = quantizeTo256(pixels, palette);
        FileOutputStream fos = new FileOutputStream(outFile);
        // "GIF89a" header, then the logical screen width and height.
        fos.write("GIF89a".getBytes());
        fos.write(shortToLe((short)w)); fos.write(shortToLe((short)h));
        // Screen flags byte announcing the 256-entry global colour table that follows, then a zero
        // background index and a zero aspect byte.
        fos.write(0xF7); fos.write(0x00); fos.write(0x00);
        // Palette entries are written as red, green, blue, three bytes each.
        for (int i = 0; i < 256; i++) {
            fos.write((palette[i]>>16)&0xFF); fos.write((palette[i]>>8)&0xFF); fos.write(palette[i]&0xFF);
        }
        // Image descriptor: separator, position 0,0, full width and height, and no local colour
        // table.
        fos.write(0x2C); fos.write(shortToLe((short)0)); fos.write(shortToLe((short)0));
        fos.write(shortToLe((short)w)); fos.write(shortToLe((short)h)); fos.write(0x00);
        // Minimum code size 8, so the clear code is 256, the end code is 257, and codes start at 9
        // bits.
        fos.write(0x08);
        // 简化的 LZW：每个像素直接输出字面码，码表满时插入清除码
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // nextCode follows the table growth a decoder would do, so the writer widens codes at the
        // same points; initCodes is the count that forces the next width.
        int codeSize = 9, nextCode = 256+2, initCodes = 1<<codeSize;
        int clearCode = 256, eoiCode = 257;
        int bitBuff = clearCode, bitCount = codeSize;
        // The stream opens with a clear code; bits are packed least significant first and flushed
        // whole bytes at a time.
        while (bitCount >= 8) { compressed.write(bitBuff & 0xFF); bitBuff >>= 8; bitCount -= 8; }
        for (byte b : indices) {
            int c = b & 0xFF;
            // Each palette index is emitted as a literal code at the current width.
            bitBuff |= (c << bitCount); bitCount += codeSize;
            while (bitCount >= 8) { compressed.write(bitBuff & 0xFF); bitBuff >>= 8; bitCount -= 8; }
            // Example: nextCode starts at 258 and passes 512 after 255 pixels, so the 256th pixel
            // is written with 10 bits; widths stop at 12, and at 4096 a clear code is written and
            // the state returns to 9 bits.
            if (nextCode < 4096) { nextCode++; if (nextCode > initCodes && codeSize < 12) { codeSize++; initCodes <<= 1; } }
            else { bitBuff |= (clearCode << bitCount); bitCount += codeSize; while (bitCount >= 8) { compressed.write(bitBuff & 0xFF); bitBuff >>= 8; bitCount -= 8; } codeSize = 9; initCodes = 1<<codeSize; nextCode = 256+2; }
        }
        // End code, then any leftover bits are flushed as a final partial byte.
        bitBuff |= (eoiCode << bitCount); bitCount += codeSize;
        while (bitCount >= 8) { compressed.write(bitBuff & 0xFF); bitBuff >>= 8; bitCount -= 8; }
        if (bitCount > 0) compressed.write(bitBuff & 0xFF);
        byte[] cData = compressed.toByteArray(); int off = 0;
        // Data is split into sub-blocks of at most 255 bytes, each preceded by its length.
        while (off < cData.length) {
            int blockLen = Math.min(255, cData.length - off); fos.write(blockLen);
            fos.write(cData, off, blockLen); off += blockLen;
        }
        // A zero-length block ends the image data and 0x3B ends the file.
        fos.write(0x00); fos.write(0x3B); fos.flush(); fos.close();
    }

    private byte[] quantizeTo256(int[] pixels, int[] palette) {
        // Fixed palette with 8 red, 8 green and 4 blue levels; index bits are rrrgggbb, and each
        // level is centred within its band and clamped to 255.
        for (int r = 0; r < 8; r++) for (int g = 0; g < 8; g++) for (int b = 0; b < 4; b++) {
            int idx = (r<<5)|(g<<2)|b;
            palette[idx] = (Math.min(255, r*36+18)<<16)|(Math.min(255, g*36+18)<<8)|Math.min(255, b*85+42);
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Example: 0xFF8040 gives r = 255 × 7 / 255 = 7, g = 128 × 7 / 255 = 3, b = 64 × 3 /
            // 255 = 0, index 236, whose palette colour is (255, 126, 42); alpha is dropped.
            int c = pixels[i], r = ((c>>16)&0xFF)*7/255, g = ((c>>8)&0xFF)*7/255, b = (c&0xFF)*3/255;
            indices[i] = (byte)((r<<5)|(g<<2)|b);
        }
        return indices;
    }

    /**
     * Writes an uncompressed little-endian TIFF with a single image directory and pixels stored as
     * R, G, B, A.
     */
    private void writeTiff(Bitmap bitmap, File outFile) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h]; bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int rowStripBytes = w*4, stripBytes = rowStripBytes*h;
        FileOutputStream fos = new FileOutputStream(outFile);
        // "II" marks little-endian byte order, 42 follows as a 16-bit value, and the first
        // directory sits at offset 8, right after this header.
        fos.write('I'); fos.write('I'); fos.write((byte)42); fos.write((byte)0);
        // The directory count is 12, matching the twelve entries written below in ascending tag
        // order.
        fos.write(tiffLe32(8)); fos.write((byte)0x0C); fos.write((byte)0);
        writeTiffIfdEntry(fos, 0x0100, 3, 1, w); writeTiffIfdEntry(fos, 0x0101, 3, 1, h);
        writeTiffIfdEntry(fos, 0x0102, 3, 1, 8); writeTiffIfdEntry(fos, 0x0103, 3, 1, 1);
        writeTiffIfdEntry(fos, 0x0106, 3, 1, 2);
        // The pixel data offset is 8 for the header, 2 for the count, 144 for twelve 12-byte
        // entries and 4 for the next-directory offset, which is 158.
        writeTiffIfdEntry(fos, 0x0111, 3, 1, 8+2+144+4);
        writeTiffIfdEntry(fos, 0x0115, 3, 1, 4); writeTiffIfdEntry(fos, 0x0116, 3, 1, h);
        writeTiffIfdEntry(fos, 0x0117, 4, 1, stripBytes);
        writeTiffIfdEntry(fos, 0x011A, 5, 1, 72);
        writeTiffIfdEntry(fos, 0x011B, 5, 1, 72);
        writeTiffIfdEntry(fos, 0x0152, 3, 1, 2);
        // A zero next-directory offset ends the directory chain, so the pixel data starts at
        // offset 158.
        fos.write((byte)0); fos.write((byte)0); fos.write((byte)0); fos.write((byte)0);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are written top to bottom, each as red, green, blue, alpha.
            int c = pixels[i]; fos.write((c>>16)&0xFF); fos.write((c>>8)&0xFF);
            fos.write(c&0xFF); fos.write((c>>24)&0xFF);
        }
        fos.flush(); fos.close();
    }

    /**
     * Each entry is 12 bytes: tag, type, count, and a 4-byte value stored inline.
     */
    private void writeTiffIfdEntry(FileOutputStream fos, int tag, int type, int count, int value) throws IOException {
        fos.write(tiffLe16(tag)); fos.write(tiffLe16(type)); fos.write(tiffLe32(count)); fos.write(tiffLe32(value));
    }
    private byte[] tiffLe16(int v) { return new byte[]{(byte)(v&0xFF),(byte)((v>>8)&0xFF)}; }
    private byte[] tiffLe32(int v) { return new byte[]{(byte)(v&0xFF),(byte)((v>>8)&0xFF),(byte)((v>>16)&0xFF),(byte)((v>>24)&0xFF)}; }

    private void writeIco(Bitmap bitmap, File outFile) throws IOException {
        // ICO sides are limited to 256, so a larger bitmap is scaled down first, e.g. 1024 × 512
        // becomes 256 × 256.
        int w = Math.min(bitmap.getWidth(), 256), h = Math.min(bitmap.getHeight(), 256);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w*h]; scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        // Only a new scaled copy is recycled; if createScaledBitmap returned the input itself, it
        // is left alone.
        if (scaled != bitmap) scaled.recycle();
        int bpp = 32, rowBytes = w*4, imageDataSize = rowBytes*h;
        // The image starts at offset 22: a 6-byte directory header plus one 16-byte entry; its
        // byte count is a 40-byte header plus 32-bit pixels.
        int bmpInfoSize = 40 + imageDataSize, dirSize = 16, imgOffset = 6 + dirSize;
        FileOutputStream fos = new FileOutputStream(outFile);
        // Directory header: reserved zero, type 1 for an icon, and one image.
        fos.write(0); fos.write(0); fos.write(1); fos.write(0); fos.write(1); fos.write(0);
        // A side of 256 is stored as 0, since the entry holds each side in one byte.
        fos.write(w >= 256 ? 0 : w); fos.write(h >= 256 ? 0 : h);
        fos.write(0); fos.write(0); fos.write(1); fos.write(0); fos.write(bpp); fos.write(0);
        writeIcoLe32(fos, bmpInfoSize); writeIcoLe32(fos, imgOffset);
        // Embedded header with the height doubled, as icon images record it, followed by 1 plane
        // and 32 bits per pixel.
        writeIcoLe32(fos, 40); writeIcoLe32(fos, w); writeIcoLe32(fos, h*2);
        fos.write(1); fos.write(0); fos.write(32); fos.write(0);
        writeIcoLe32(fos, 0); writeIcoLe32(fos, imageDataSize);
        writeIcoLe32(fos, 0); writeIcoLe32(fos, 0); writeIcoLe32(fos, 0); writeIcoLe32(fos, 0);
        // Bottom-up rows with each pixel as blue, green, red, alpha, as in writeBmp.
        for (int y = h-1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y*w+x]; fos.write(c&0xFF); fos.write((c>>8)&0xFF);
                fos.write((c>>16)&0xFF); fos.write((c>>24)&0xFF);
            }
        }
        fos.flush(); fos.close();
    }

    private void writeIcoLe32(FileOutputStream fos, int v) throws IOException {
        fos.write(v&0xFF); fos.write((v>>8)&0xFF); fos.write((v>>16)&0xFF); fos.write((v>>24)&0xFF);
    }

    // ================================================================
    //  转换完成
    // ================================================================

    private void onConversionDone(String targetFmt, int scale, int ok, long totalResultSize, File result,
                                  List<File> results, boolean batch, int outW, int outH, long targetMaxBytes) {
        // The loading state is undone first, so the screen becomes usable again whether or not
        // anything succeeded.
        stopLoadingAnimation();
        cardLoading.setVisibility(View.GONE);
        btnConvert.setEnabled(true);
        btnConvert.setAlpha(1f);
        tvChangeImage.setEnabled(true);
        progressBar.setProgress(100);

        // With zero successes the previous result, file list and result card stay as they were.
        if (ok == 0) {
            Toast.makeText(this, R.string.img_format_convert_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        resultFile = result;
        resultFiles.clear();
        resultFiles.addAll(results);
        // Falls back to the preset percentage of the source size when the loop recorded no
        // dimensions.
        if (outW <= 0 || outH <= 0) {
            outW = sourceWidth * scale / 100; outH = sourceHeight * scale / 100;
        }

        tvBeforeFormat.setText(sourceFormat.toUpperCase());
        tvBeforeSize.setText(formatSize(sourceFileSize));
        tvBeforeResolution.setText(sourceWidth + " × " + sourceHeight);
        tvAfterFormat.setText(targetFmt);
        tvAfterSize.setText(formatSize(totalResultSize));
        tvAfterResolution.setText(outW + " × " + outH);

        // Example: a 2 MB source and a 500 KB result give 512000 × 100 / 2097152 = 24.4%; a zero
        // source size uses 100 instead.
        double ratio = sourceFileSize > 0 ? (totalResultSize * 100.0 / sourceFileSize) : 100;
        DecimalFormat df = new DecimalFormat("#.#");
        String ratioStr = df.format(ratio) + "%";
        tvSizeRatio.setText(ratioStr);
        // Below 99% shows a green down arrow, above 101% a red up arrow, and the band in between
        // counts as unchanged.
        if (ratio < 99) {
            tvSizeArrow.setText("↓");
            tvSizeArrow.setTextColor(Color.parseColor("#43A047"));
            tvSizeRatio.setTextColor(Color.parseColor("#43A047"));
        } else if (ratio > 101) {
            tvSizeArrow.setText("↑");
            tvSizeArrow.setTextColor(Color.parseColor("#E53935"));
            tvSizeRatio.setTextColor(Color.parseColor("#E53935"));
        } else {
            tvSizeArrow.setText("=");
            tvSizeArrow.setTextColor(Color.parseColor("#9E9E9E"));
            tvSizeRatio.setTextColor(Color.parseColor("#9E9E9E"));
        }

        if (batch) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            // Success count against the number of picked images, including ones that failed to
            // decode.
            tvBatchInfo.setText(String.format("批量转换完成，成功 %d / %d 张", ok, sourceUris.size()));
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // Only the first result file is checked against the target, after the quality loop may
        // have given up.
        if (targetMaxBytes > 0 && resultFile != null && resultFile.length() > targetMaxBytes) {
            Toast.makeText(this, getString(R.string.img_format_target_size_exceeded), Toast.LENGTH_SHORT).show();
        }

        // One history record per run, using the first file's size and dimensions, also for a
        // batch.
        ConvertHistory record = new ConvertHistory(
                sourceFormat.toUpperCase(), targetFmt,
                sourceFileSize, totalResultSize,
                sourceWidth, sourceHeight, outW, outH,
                System.currentTimeMillis()
        );
        historyAdapter.add(record);
        refreshHistoryUi();

        loadResultPreview(resultFile);

        // The before/after slider is offered only for single images when features are unlocked;
        // otherwise all its parts are hidden.
        if (!batch && sourceBitmap != null && resultFile != null && isFeatureUnlocked()) {
            ivCompareBefore.setImageBitmap(sourceBitmap);
            ivCompareBefore.setVisibility(View.VISIBLE);
            layoutCompareSlider.setVisibility(View.VISIBLE);
            seekbarCompare.setProgress(50);
            viewCompareDivider.setVisibility(View.VISIBLE);
            // Posted so the clip uses the container's laid-out width at the starting 50%.
            frameCompareContainer.post(() -> updateCompareClip(seekbarCompare.getProgress()));
        } else {
            ivCompareBefore.setVisibility(View.GONE);
            layoutCompareSlider.setVisibility(View.GONE);
            viewCompareDivider.setVisibility(View.GONE);
        }

        cardResult.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.img_format_convert_done, Toast.LENGTH_SHORT).show();
    }

    private void loadResultPreview(File result) {
        // A missing file leaves the earlier preview in place.
        if (result == null || !result.exists()) return;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getAbsolutePath(), opts);
        // Example: a 5000 × 3000 result doubles the sample size to 4, giving 1250 × 750, so no
        // side exceeds 1600.
        int scale = 1, w = opts.outWidth, h = opts.outHeight;
        while (w / scale > 1600 || h / scale > 1600) scale *= 2;
        opts.inJustDecodeBounds = false; opts.inSampleSize = scale;
        Bitmap preview = BitmapFactory.decodeFile(result.getAbsolutePath(), opts);
        ivResultPreview.setImageBitmap(preview);
    }

    // ================================================================
    //  格式对比（各格式输出大小）
    // ================================================================

    private void showFormatCompareDialog() {
        // The lock check runs before the image check, so locked users see the unlock dialog even
        // with no image loaded.
        if (!isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.img_format_no_image, Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_format_compare, null);
        TextView tvInfo = dialogView.findViewById(R.id.tv_compare_source);
        LinearLayout layoutItems = dialogView.findViewById(R.id.layout_compare_items);
        TextView btnCompareConvert = dialogView.findViewById(R.id.btn_compare_convert);

        // Uses the same output size and quality a conversion would use, so the compared sizes
        // match the current settings.
        int[] dims = getOutputDimensions();
        int qualityVal = seekbarQuality.getProgress();
        tvInfo.setText(String.format(
                "输出 %d × %d，质量 %d%%",
                dims[0], dims[1], qualityVal));

        // The dialog opens right away; its rows and the convert button's action appear once the
        // background encodes post back.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();

        executor.execute(() -> {
            // Each format is encoded for real to a temporary file, measured and deleted; a write
            // failure is recorded as -1.
            Bitmap scaled = resizeBitmapTo(sourceBitmap, dims[0], dims[1]);
            int q = seekbarQuality.getProgress();
            long[] sizes = new long[FORMATS.length];
            for (int i = 0; i < FORMATS.length; i++) {
                try {
                    File tmp = convertBitmap(scaled, FORMATS[i], q);
                    sizes[i] = tmp.length();
                    tmp.delete();
                } catch (IOException e) {
                    sizes[i] = -1;
                }
            }
            // The scaled copy is recycled unless it is sourceBitmap itself, which happens at the
            // source's own size.
            if (scaled != sourceBitmap && !scaled.isRecycled()) scaled.recycle();

            long minSize = Long.MAX_VALUE;
            int bestIdx = -1;
            for (int i = 0; i < FORMATS.length; i++) {
                // The smallest successful size wins; on a tie the earlier format in FORMATS is
                // kept.
                if (sizes[i] >= 0 && sizes[i] < minSize) {
                    minSize = sizes[i];
                    bestIdx = i;
                }
            }
            // Falls back to index 0 (PNG) when every encode failed.
            final int best = bestIdx >= 0 ? bestIdx : 0;

            mainHandler.post(() -> {
                layoutItems.removeAllViews();
                for (int i = 0; i < FORMATS.length; i++) {
                    TextView row = new TextView(this);
                    row.setPadding(0, dp(6), 0, dp(6));
                    row.setTextSize(13);
                    String label;
                    if (sizes[i] < 0) {
                        label = FORMATS[i] + "：转换失败";
                        row.setTextColor(Color.parseColor("#9E9E9E"));
                    } else {
                        String marker = (i == best) ? "  ✓ 最小" : "";
                        label = FORMATS[i] + "：" + formatSize(sizes[i]) + marker;
                        row.setTextColor(Color.parseColor(i == best ? "#43A047" : "#424242"));
                    }
                    row.setText(label);
                    layoutItems.addView(row);
                }
                // Applying the best format goes through selectFormat, whose lock check passes here
                // because this dialog only opens when unlocked.
                btnCompareConvert.setOnClickListener(v -> {
                    selectFormat(best);
                    dialog.dismiss();
                    Toast.makeText(this, getString(R.string.img_format_compare_best) + ": " + FORMATS[best], Toast.LENGTH_SHORT).show();
                });
            });
        });

        dialog.show();
    }

    // ================================================================
    //  分享 / 保存
    // ================================================================

    private void shareResult() {
        // Nothing happens until a conversion has produced a first file that still exists.
        if (resultFile == null || !resultFile.exists()) return;
        try {
            ArrayList<Uri> contentUris = new ArrayList<>();
            // Each result becomes a content Uri under the app's "<package>.fileprovider"
            // authority; read permission is granted through the intent flag.
            for (File file : resultFiles) contentUris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            // More than one file uses SEND_MULTIPLE with a Uri list; a single file uses SEND with
            // one stream.
            Intent shareIntent = new Intent(contentUris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            if (contentUris.size() > 1) shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris);
            else shareIntent.putExtra(Intent.EXTRA_STREAM, contentUris.get(0));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.img_format_share)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.img_format_share_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void saveToGallery() {
        if (resultFile == null || !resultFile.exists()) return;
        // The list is copied on the main thread, so a later run that replaces resultFiles does not
        // change what this save writes.
        List<File> files = new ArrayList<>(resultFiles);
        executor.execute(() -> {
            try {
                for (File file : files) {
                    String fileName = file.getName();
                    String mime;
                    // The MIME type follows the extension convertBitmap gave the file, with PNG as
                    // the fallback.
                    if (fileName.endsWith(".jpg")) mime = "image/jpeg";
                    else if (fileName.endsWith(".webp")) mime = "image/webp";
                    else if (fileName.endsWith(".bmp")) mime = "image/bmp";
                    else if (fileName.endsWith(".gif")) mime = "image/gif";
                    else if (fileName.endsWith(".tiff")) mime = "image/tiff";
                    else if (fileName.endsWith(".ico")) mime = "image/vnd.microsoft.icon";
                    else mime = "image/png";

                    // From API 29 the file is inserted through MediaStore under the Pictures
                    // relative path; older versions copy into the public Pictures directory and
                    // request a media scan.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                        cv.put(MediaStore.Images.Media.MIME_TYPE, mime);
                        cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "");
                        android.net.Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        // A null Uri or stream skips that file quietly, and the done toast still
                        // appears.
                        if (uri != null) {
                            OutputStream os = getContentResolver().openOutputStream(uri);
                            if (os != null) copyFile(file, os);
                        }
                    } else {
                        File picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
                        if (!picDir.exists()) picDir.mkdirs();
                        File destFile = new File(picDir, fileName);
                        copyFile(file, new FileOutputStream(destFile));
                        android.media.MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, new String[]{mime}, null);
                    }
                }
                mainHandler.post(() -> Toast.makeText(this, R.string.img_format_save_done, Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                mainHandler.post(() -> Toast.makeText(this, R.string.img_format_save_fail, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void copyFile(File src, OutputStream dst) throws IOException {
        // Copies in 8 KB chunks; it closes dst as well as src, so callers hand over the output
        // stream.
        FileInputStream fis = new FileInputStream(src); byte[] buf = new byte[8192]; int len;
        while ((len = fis.read(buf)) != -1) dst.write(buf, 0, len);
        fis.close(); dst.flush(); dst.close();
    }

    // ================================================================
    //  工具
    // ================================================================

    private String formatSize(long bytes) {
        // Examples: 512 gives "512 B", 1536 gives "1.5 KB", and 3145728 gives "3 MB" because the
        // pattern drops trailing zeros.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) { DecimalFormat df = new DecimalFormat("#.#"); return df.format(bytes / 1024.0) + " KB"; }
        DecimalFormat df = new DecimalFormat("#.##"); return df.format(bytes / (1024.0 * 1024)) + " MB";
    }

    /**
     * Rounds half up, e.g. 6 dp at density 2.75 gives 16.5 + 0.5, which is 17 px.
     */
    private int dp(int dp) { return (int) (dp * getResources().getDisplayMetrics().density + 0.5f); }

    private void startLoadingAnimation() {
        if (ivLoadingGear != null) ivLoadingGear.startAnimation(gearSpinAnim);
        // A fact is shown at once; the rotator takes over after 4 seconds.
        if (tvLoadingFunFact != null) { showRandomFunFact(); tvLoadingFunFact.startAnimation(textBreatheAnim); }
        mainHandler.postDelayed(funFactRotator, 4000);
    }

    private void stopLoadingAnimation() {
        // Removing the pending rotator ends the 4-second cycle even if the loading card is hidden
        // later.
        mainHandler.removeCallbacks(funFactRotator);
        if (ivLoadingGear != null) ivLoadingGear.clearAnimation();
        if (tvLoadingFunFact != null) tvLoadingFunFact.clearAnimation();
    }

    private void showRandomFunFact() {
        if (funFacts == null || funFacts.length == 0 || tvLoadingFunFact == null) return;
        // A repeat of the current fact is possible, since each pick is independent.
        Random r = new Random();
        String fact = funFacts[r.nextInt(funFacts.length)];
        tvLoadingFunFact.setText(fact);
    }

    private void showHelpDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_img_format_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        // A transparent window background lets only the inflated layout's own background show.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btnClose = dialogView.findViewById(R.id.btn_close_img_help);
        // Both close views are optional in the layout, and either one dismisses the dialog.
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());
        View btnDone = dialogView.findViewById(R.id.btn_close_img_help_dialog);
        if (btnDone != null) btnDone.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lock state is re-read each time the activity comes to the foreground, so chip colours
        // follow any membership change made on another screen.
        refreshResizeChipsLockState();
        refreshFormatChipsLockState();
    }

    private void refreshFormatChipsLockState() {
        boolean unlocked = isFeatureUnlocked();
        // Locked VIP chips are greyed whether selected or not; unlocked chips use the normal
        // selected and unselected colours.
        for (int i = 0; i < layoutFormatChips.getChildCount(); i++) {
            View child = layoutFormatChips.getChildAt(i);
            if (!(child instanceof TextView)) continue;
            boolean selected = (i == selectedFormatIndex);
            String label = FORMATS[i];
            if (isVipFormat(label) && !unlocked) {
                label = FORMATS[i] + "";
                ((TextView) child).setTextColor(Color.parseColor("#BCAAA4"));
            } else {
                ((TextView) child).setTextColor(selected ? 0xFFFFFFFF : 0xFF795548);
            }
            ((TextView) child).setText(label);
            child.setSelected(selected);
        }
    }

    private void refreshResizeChipsLockState() {
        boolean unlocked = isFeatureUnlocked();
        // The selected preset always gets the dark background, and the text colour depends on
        // whether 150% and 200% are locked.
        for (int i = 0; i < layoutResizeChips.getChildCount(); i++) {
            View child = layoutResizeChips.getChildAt(i);
            if (!(child instanceof TextView)) continue;
            int scale = SCALES[i];
            boolean selected = (i == selectedScaleIndex);
            
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setCornerRadius(dp(8));
            if (selected) {
                bg.setColor(Color.parseColor("#795548"));
            } else {
                bg.setColor(Color.parseColor("#EFEBE9"));
            }
            child.setBackground(bg);

            String label = SCALES[i] + "%";
            if (scale == 150 || scale == 200) {
                if (!unlocked) {
                    label = SCALES[i] + "%";
                    ((TextView) child).setTextColor(Color.parseColor("#BCAAA4"));
                } else {
                    ((TextView) child).setTextColor(selected ? 0xFFFFFFFF : Color.parseColor("#795548"));
                }
            } else {
                ((TextView) child).setTextColor(selected ? 0xFFFFFFFF : Color.parseColor("#795548"));
            }
            ((TextView) child).setText(label);
        }
    }

    private boolean isVipFormat(String fmt) {
        // Linear search; names must match the FORMATS spelling exactly.
        for (String vip : VIP_FORMATS) {
            if (vip.equals(fmt)) return true;
        }
        return false;
    }

    private boolean isFeatureUnlocked() {
        // Either membership or the in-activity ad unlock opens every gated feature; neither check
        // is cached.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // The first action opens the reward screen and the third the membership screen; the
        // second, when DialogUtils runs it, sets adUnlocked and refreshes both chip rows.
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.img_format_vip_title),
                getString(R.string.img_format_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    Toast.makeText(this, R.string.img_format_unlocked_toast, Toast.LENGTH_SHORT).show();
                    refreshResizeChipsLockState();
                    refreshFormatChipsLockState();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * shutdownNow interrupts the running task and drops queued conversions, comparisons or saves.
     */
    @Override
    protected void onDestroy() { super.onDestroy(); executor.shutdownNow(); }
}

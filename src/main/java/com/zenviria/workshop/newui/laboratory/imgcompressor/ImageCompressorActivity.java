/*
 * Loads one picked image and lets the user choose a compression mode, output format, filter,
 * rotation and text watermark. It encodes the result on a worker thread and shows it beside the
 * source in a draggable split preview, with an animated statistics card. Click and slider
 * listeners only write plain fields (mode, quality, target KB, scale, format, filter, rotation);
 * compress() reads them, runs applyTransforms() and one of three encoders, and hands the bitmap,
 * bytes and format back on the UI thread. Before any compression, previewEffects() draws the same
 * transforms onto the source as a live preview; once compressedBitmap is set, the split view takes
 * over ivOriginal and previews stop until a new pick or a reset clears the result. Save and share
 * both write the exact compressedBytes, and premium controls check isUnlocked() first, opening the
 * unlock dialog instead of changing state.
 */
package com.zenviria.workshop.newui.laboratory.imgcompressor;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 极致图片压缩工坊 - 主 Activity
 *
 * 功能：
 * - 多模式压缩（质量压缩 / 目标体积 / 按分辨率缩放）
 * - 多格式输出（JPEG / PNG / WEBP）
 * - 滤镜效果（灰度 / 复古 / 模糊 / 反色）
 * - 水印与旋转
 * - 场景预设（微信 / 头像 / 网页 / 壁纸 → 一键套用）
 * - 原图 vs 压缩效果拖拽对比
 * - 压缩结果统计（数字动画 + 圆环进度）
 * - 分享与保存（MediaStore）
 * - VIP / 激励视频解锁
 */
public class ImageCompressorActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the result of the gallery pick
     * started in pickImage.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;

    // ═══════════════════════════════════════════════════════════════════════
    // UI 引用
    // ═══════════════════════════════════════════════════════════════════════

    private ImageView ivOriginal;
    /**
     * Only made visible or hidden together with the comparison chrome; the side-by-side composite
     * itself is drawn into ivOriginal by updateSplitView.
     */
    private ImageView ivCompressed;
    private android.view.View viewSplitDivider;
    private android.widget.FrameLayout flSplitHandle;
    private android.widget.FrameLayout framePreviewContainer;
    private TextView tvOriginalInfo;
    private TextView tvLabelOriginal;
    private TextView tvLabelCompressed;
    private TextView tvDragHint;
    private Button btnReset;

    private TextView tabQuality;
    private TextView tabTarget;
    private TextView tabResolution;
    private LinearLayout panelQuality;
    private LinearLayout panelTarget;
    private LinearLayout panelResolution;

    private SeekBar seekQuality;
    private SeekBar seekTarget;
    private SeekBar seekScale;
    private TextView tvQualityValue;
    private TextView tvTargetValue;
    private TextView tvScaleValue;

    private TextView presetLow;
    private TextView presetMid;
    private TextView presetHigh;
    private TextView presetMax;

    private TextView target50;
    private TextView target100;
    private TextView target300;
    private TextView target500;

    private TextView scale25;
    private TextView scale50;
    private TextView scale75;
    private TextView scale90;

    private TextView fmtJpeg, fmtPng, fmtWebp;

    private LinearLayout layoutFilters;
    private LinearLayout layoutRotation;
    private TextView filterNone, filterGray, filterSepia, filterBlur, filterInvert;
    private TextView rotate0, rotate90, rotate180, rotate270;
    private TextView tvRotationValue;
    private EditText etWatermark;
    private CheckBox cbWatermark;

    private LinearLayout scenarioWechat, scenarioAvatar, scenarioWeb, scenarioWallpaper;

    private CardView cardResult;
    private TextView tvOriginalSize, tvCompressedSize, tvRatio, tvSavings;
    private TextView tvResolutionBefore, tvResolutionAfter;
    private CircularProgressIndicator progressCompression;

    private Button btnSelectImage;
    private Button btnCompress;
    private Button btnSave;
    private Button btnShare;

    private LinearLayout layoutActions;

    // ═══════════════════════════════════════════════════════════════════════
    // 数据状态
    // ═══════════════════════════════════════════════════════════════════════

    private Bitmap originalBitmap;
    /**
     * Bitmap drawn on the right side of the split preview. A non-null value marks that a
     * compression result exists, which makes previewEffects return early and lets the drag
     * listener react.
     */
    private Bitmap compressedBitmap;
    private Bitmap previewBitmap;       // 预览缓存（原图+滤镜/旋转/水印）
    /**
     * Exact encoded output of the last compression; its length feeds the result card, and save and
     * share write these bytes unchanged.
     */
    private byte[] compressedBytes;
    /**
     * Byte size of the picked stream, used as the baseline for savings and ratio; it is 0 when
     * nothing is loaded or the size could not be read.
     */
    private long originalSizeBytes;
    /**
     * Format the bytes were actually encoded in. It differs from outputFormat in target mode,
     * which always encodes JPEG, and it decides the file extension and MIME type on save and
     * share.
     */
    private Bitmap.CompressFormat compressedFormat;

    private int currentMode = 0;        // 0=quality, 1=target, 2=resolution
    private int qualityValue = 80;
    private int targetKb = 200;
    private int scalePercent = 75;
    /**
     * Encoder chosen by the user, used by quality and resolution modes; target mode ignores it.
     */
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    private int currentFilter = 0;      // 0=none,1=gray,2=sepia,3=blur,4=invert
    private int rotationDegree = 0;
    /**
     * Set by the reward-ad callback. As a plain instance field it starts false for every new
     * instance of this activity and lasts only for that instance's life.
     */
    private boolean adUnlocked = false;

    // ── 缓存对象（避免 onTouch 中频繁 new）──
    private android.graphics.Bitmap cachedScaledOriginal;
    /**
     * Container-sized copies of the source and the result, rebuilt only when the container size
     * changes, so that each drag step only clips and draws them.
     */
    private android.graphics.Bitmap cachedScaledCompressed;
    /**
     * Composite currently shown in ivOriginal, kept so it can be recycled once the next composite
     * has replaced it in the view.
     */
    private android.graphics.Bitmap lastCompositeBitmap;

    // ── 滑动对比分割位置（0.0~1.0）──
    private float splitX = 0.5f;

    /**
     * Mode ids stored in currentMode; tab clicks and scenarios pass them to updateTabState, and
     * compress branches on them.
     */
    private static final int MODE_QUALITY = 0;
    private static final int MODE_TARGET = 1;
    private static final int MODE_RESOLUTION = 2;

    /**
     * Filter ids stored in currentFilter; applyFilter switches on them, and FILTER_NONE returns
     * the source object untouched.
     */
    private static final int FILTER_NONE = 0;
    private static final int FILTER_GRAY = 1;
    private static final int FILTER_SEPIA = 2;
    private static final int FILTER_BLUR = 3;
    private static final int FILTER_INVERT = 4;

    // ═══════════════════════════════════════════════════════════════════════
    // 生命周期
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_compressor);
        needToolbar("图片压缩工坊");

        // Views must be bound before listeners are attached and before the initial tab and format
        // state is painted onto them.
        initViews();
        setupListeners();
        // Starts in quality mode with the JPEG chip highlighted, so the fields and the chip
        // visuals agree from the first frame; refreshVipTags then hides the tools tag if the user
        // is already unlocked.
        updateTabState(MODE_QUALITY);
        setFormat(Bitmap.CompressFormat.JPEG, fmtJpeg);
        refreshVipTags();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 初始化
    // ═══════════════════════════════════════════════════════════════════════

    private void initViews() {
        // Every field is looked up once here and later methods call into them directly, so each of
        // these ids must exist in activity_image_compressor.
        ivOriginal = findViewById(R.id.iv_original);
        ivCompressed = findViewById(R.id.iv_compressed);
        viewSplitDivider = findViewById(R.id.view_split_divider);
        flSplitHandle = findViewById(R.id.fl_split_handle);
        framePreviewContainer = findViewById(R.id.frame_preview_container);
        tvOriginalInfo = findViewById(R.id.tv_original_info);
        tvLabelOriginal = findViewById(R.id.tv_label_original);
        tvLabelCompressed = findViewById(R.id.tv_label_compressed);
        tvDragHint = findViewById(R.id.tv_drag_hint);
        btnReset = findViewById(R.id.btn_reset);

        tabQuality = findViewById(R.id.tab_quality);
        tabTarget = findViewById(R.id.tab_target);
        tabResolution = findViewById(R.id.tab_resolution);
        panelQuality = findViewById(R.id.panel_quality);
        panelTarget = findViewById(R.id.panel_target);
        panelResolution = findViewById(R.id.panel_resolution);

        seekQuality = findViewById(R.id.seek_quality);
        seekTarget = findViewById(R.id.seek_target);
        seekScale = findViewById(R.id.seek_scale);
        tvQualityValue = findViewById(R.id.tv_quality_value);
        tvTargetValue = findViewById(R.id.tv_target_value);
        tvScaleValue = findViewById(R.id.tv_scale_value);

        presetLow = findViewById(R.id.preset_low);
        presetMid = findViewById(R.id.preset_mid);
        presetHigh = findViewById(R.id.preset_high);
        presetMax = findViewById(R.id.preset_max);

        target50 = findViewById(R.id.target_50);
        target100 = findViewById(R.id.target_100);
        target300 = findViewById(R.id.target_300);
        target500 = findViewById(R.id.target_500);

        scale25 = findViewById(R.id.scale_25);
        scale50 = findViewById(R.id.scale_50);
        scale75 = findViewById(R.id.scale_75);
        scale90 = findViewById(R.id.scale_90);

        fmtJpeg = findViewById(R.id.fmt_jpeg);
        fmtPng = findViewById(R.id.fmt_png);
        fmtWebp = findViewById(R.id.fmt_webp);

        layoutFilters = findViewById(R.id.layout_filters);
        layoutRotation = findViewById(R.id.layout_rotation);
        filterNone = findViewById(R.id.filter_none);
        filterGray = findViewById(R.id.filter_gray);
        filterSepia = findViewById(R.id.filter_sepia);
        filterBlur = findViewById(R.id.filter_blur);
        filterInvert = findViewById(R.id.filter_invert);
        rotate0 = findViewById(R.id.rotate_0);
        rotate90 = findViewById(R.id.rotate_90);
        rotate180 = findViewById(R.id.rotate_180);
        rotate270 = findViewById(R.id.rotate_270);
        tvRotationValue = findViewById(R.id.tv_rotation_value);
        etWatermark = findViewById(R.id.et_watermark);
        cbWatermark = findViewById(R.id.cb_watermark);

        scenarioWechat = findViewById(R.id.scenario_wechat);
        scenarioAvatar = findViewById(R.id.scenario_avatar);
        scenarioWeb = findViewById(R.id.scenario_web);
        scenarioWallpaper = findViewById(R.id.scenario_wallpaper);

        cardResult = findViewById(R.id.card_result);
        tvOriginalSize = findViewById(R.id.tv_original_size);
        tvCompressedSize = findViewById(R.id.tv_compressed_size);
        tvRatio = findViewById(R.id.tv_ratio);
        tvSavings = findViewById(R.id.tv_savings);
        tvResolutionBefore = findViewById(R.id.tv_resolution_before);
        tvResolutionAfter = findViewById(R.id.tv_resolution_after);
        progressCompression = findViewById(R.id.progress_compression);

        btnSelectImage = findViewById(R.id.btn_select_image);
        btnCompress = findViewById(R.id.btn_compress);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        layoutActions = findViewById(R.id.layout_actions);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 交互绑定
    // ═══════════════════════════════════════════════════════════════════════

    private void setupListeners() {
        // 选择图片
        btnSelectImage.setOnClickListener(v -> pickImage());

        // 重置（清空所有状态）
        btnReset.setOnClickListener(v -> resetAll());

        // Tab 切换
        tabQuality.setOnClickListener(v -> updateTabState(MODE_QUALITY));
        // Premium tabs check the unlock state first; when locked, the dialog opens and currentMode
        // stays as it was.
        tabTarget.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("目标体积模式", "精确压缩到指定 KB，告别超图烦恼"); return; }
            updateTabState(MODE_TARGET);
        });
        tabResolution.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("分辨率模式", "按比例缩放分辨率，灵活控制尺寸"); return; }
            updateTabState(MODE_RESOLUTION);
        });

        // SeekBar
        seekQuality.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar can report 0, so quality is floored at 1: a drag to 0 sets quality 1 and
                // the label shows 1.
                qualityValue = Math.max(1, progress);
                tvQualityValue.setText(String.valueOf(qualityValue));
                // Only real drags clear the preset chips. Programmatic setProgress calls from
                // presets and scenarios arrive with fromUser false and keep the current highlight.
                if (fromUser) clearPresetSelection();
            }
        });
        seekTarget.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The target is floored at 10 KB, so progress 3 becomes 10 and
                // compressToTargetSize aims at 10240 bytes.
                targetKb = Math.max(10, progress);
                tvTargetValue.setText(String.valueOf(targetKb));
                if (fromUser) clearTargetPresetSelection();
            }
        });
        seekScale.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scale is floored at 5 percent, so resolution mode never shrinks a side below one
                // twentieth before compress applies its own one-pixel guard.
                scalePercent = Math.max(5, progress);
                tvScaleValue.setText(String.valueOf(scalePercent));
                if (fromUser) clearScalePresetSelection();
            }
        });

        // 质量预设
        presetLow.setOnClickListener(v -> setQualityPreset(30, presetLow));
        presetMid.setOnClickListener(v -> setQualityPreset(60, presetMid));
        presetHigh.setOnClickListener(v -> setQualityPreset(80, presetHigh));
        // Only the 95 preset is gated; the 30, 60 and 80 presets apply directly.
        presetMax.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("极致质量", "无损级别 95% 高质量输出"); return; }
            setQualityPreset(95, presetMax);
        });

        // 目标体积预设
        target50.setOnClickListener(v -> setTargetPreset(50, target50));
        target100.setOnClickListener(v -> setTargetPreset(100, target100));
        target300.setOnClickListener(v -> setTargetPreset(300, target300));
        target500.setOnClickListener(v -> setTargetPreset(500, target500));

        // 分辨率预设
        scale25.setOnClickListener(v -> setScalePreset(25, scale25));
        scale50.setOnClickListener(v -> setScalePreset(50, scale50));
        scale75.setOnClickListener(v -> setScalePreset(75, scale75));
        scale90.setOnClickListener(v -> setScalePreset(90, scale90));

        // 输出格式
        fmtJpeg.setOnClickListener(v -> setFormat(Bitmap.CompressFormat.JPEG, fmtJpeg));
        fmtPng.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("PNG 格式", "无损 PNG 格式输出"); return; }
            setFormat(Bitmap.CompressFormat.PNG, fmtPng);
        });
        fmtWebp.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("WEBP 格式", "高压缩比 WEBP 格式输出"); return; }
            // WEBP_LOSSY exists only from API 30, so older devices fall back to the older WEBP
            // constant; formatExt and formatMime map both to webp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setFormat(Bitmap.CompressFormat.WEBP_LOSSY, fmtWebp);
            } else {
                setFormat(Bitmap.CompressFormat.WEBP, fmtWebp);
            }
        });

        // ── 滤镜（变量捕获用于 lambda）──
        final TextView[] filterViews = new TextView[]{filterNone, filterGray, filterSepia, filterBlur, filterInvert};
        // Parallel to filterViews: entry i of each array belongs together, so reordering one array
        // requires reordering the other.
        final int[] filterModes = new int[]{FILTER_NONE, FILTER_GRAY, FILTER_SEPIA, FILTER_BLUR, FILTER_INVERT};
        for (int i = 0; i < filterViews.length; i++) {
            // Copied into final locals so that each lambda captures its own filter id and chip
            // index rather than the loop counter.
            final int filter = filterModes[i];
            final int idx = i;
            filterViews[i].setOnClickListener(v -> {
                // Choosing no filter stays free; any other filter is blocked while the user is
                // locked.
                if (filter != FILTER_NONE && !isUnlocked()) {
                    showVipDialog("滤镜效果", "灰度/复古/模糊/反色等创意滤镜");
                    return;
                }
                currentFilter = filter;
                highlightToolChip(filterViews, idx);
                // Re-renders the preview with the new filter. This does nothing once a compressed
                // result exists, and the filter then only takes effect on the next compress.
                previewEffects();
            });
        }

        // ── 旋转 ──
        final TextView[] rotateViews = new TextView[]{rotate0, rotate90, rotate180, rotate270};
        // Degrees parallel to rotateViews; 0 is free, and applyTransforms skips rotation entirely
        // for it.
        final int[] rotates = new int[]{0, 90, 180, 270};
        for (int i = 0; i < rotateViews.length; i++) {
            final int deg = rotates[i];
            final int idx = i;
            rotateViews[i].setOnClickListener(v -> {
                if (deg != 0 && !isUnlocked()) { showVipDialog("旋转", "任意角度旋转图片"); return; }
                rotationDegree = deg;
                // The label and the chip highlight change together with rotationDegree, so the UI
                // always shows the angle the next compress will use.
                tvRotationValue.setText(deg + "°");
                highlightToolChip(rotateViews, idx);
                previewEffects();
            });
        }

        // 场景推荐
        scenarioWechat.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("场景推荐", "一键套用微信/头像/网页/壁纸参数"); return; }
            // Each scenario passes mode, target KB, quality and scale. WeChat selects target mode
            // at 300 KB; its quality and scale values only preset the other panels.
            applyScenario(MODE_TARGET, 300, 80, 100);
        });
        scenarioAvatar.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("场景推荐", "一键套用微信/头像/网页/壁纸参数"); return; }
            applyScenario(MODE_TARGET, 100, 70, 100);
        });
        scenarioWeb.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("场景推荐", "一键套用微信/头像/网页/壁纸参数"); return; }
            applyScenario(MODE_TARGET, 200, 75, 100);
        });
        scenarioWallpaper.setOnClickListener(v -> {
            if (!isUnlocked()) { showVipDialog("场景推荐", "一键套用微信/头像/网页/壁纸参数"); return; }
            // Wallpaper selects quality mode at 92, so its 500 KB target and 90 percent scale are
            // only written into the other panels and affect nothing unless the user switches tabs.
            applyScenario(MODE_QUALITY, 500, 92, 90);
        });

        // 压缩
        btnCompress.setOnClickListener(v -> compress());

        // 保存 / 分享
        btnSave.setOnClickListener(v -> saveImage());
        btnShare.setOnClickListener(v -> shareImage());

        // 水印开关
        cbWatermark.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When a locked user ticks the box, the listener is detached before unchecking so that
            // the forced setChecked(false) does not re-enter this lambda; onWatermarkChecked is
            // then attached in its place.
            if (isChecked && !isUnlocked()) {
                cbWatermark.setOnCheckedChangeListener(null);
                cbWatermark.setChecked(false);
                cbWatermark.setOnCheckedChangeListener(this::onWatermarkChecked);
                showVipDialog("水印", "为图片添加专属文字水印");
                return;
            }
            // Reached both when ticking while unlocked and when unticking, so the preview gains or
            // loses the watermark.
            previewEffects();
        });

        // 水印文字变更
        etWatermark.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Text edits only matter while the box is ticked; applyTransforms also skips text
                // that is blank after trimming.
                if (cbWatermark.isChecked()) previewEffects();
            }
        });

        // ── 拖拽对比分割线 ──
        setupSplitViewDrag();
    }

    /**
     * Check listener installed after the first locked attempt. It reverts a locked tick and opens
     * the dialog in the same way, but on other check changes it only keeps the box state and
     * triggers no preview refresh.
     */
    private void onWatermarkChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !isUnlocked()) {
            cbWatermark.setOnCheckedChangeListener(null);
            cbWatermark.setChecked(false);
            cbWatermark.setOnCheckedChangeListener(this::onWatermarkChecked);
            showVipDialog("水印", "为图片添加专属文字水印");
        }
    }

    /**
     * 拖拽对比：按触摸点横坐标（占容器宽度的比例）移动分割线，
     * 左侧显示原图，右侧显示压缩结果
     */
    private void setupSplitViewDrag() {
        // The listener sits on the whole container, so a touch anywhere across the preview moves
        // the split, not only a touch on the handle.
        framePreviewContainer.setOnTouchListener((v, event) -> {
            // Returning false before any compression lets taps pass on to other views; the split
            // only exists once compressedBitmap is set.
            if (compressedBitmap == null) return false;
            float total = framePreviewContainer.getWidth();
            // Width is 0 before layout; this guard also prevents a division by zero in the ratio
            // below.
            if (total == 0) return false;

            switch (event.getAction()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    // Stops ancestor views from intercepting the horizontal drag until UP or
                    // CANCEL releases them again.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // The touch x becomes a fraction of the width: x=300 on a 1000px container
                    // gives 0.3.
                    splitX = clampSplit(event.getX() / total);
                    updateSplitView();
                    return true;

                case android.view.MotionEvent.ACTION_MOVE:
                    splitX = clampSplit(event.getX() / total);
                    updateSplitView();
                    return true;

                case android.view.MotionEvent.ACTION_UP:
                case android.view.MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
            }
            // Other actions, such as extra pointers, are not consumed.
            return false;
        });
    }

    /**
     * Keeps the split between 5% and 95% so that both images stay partly visible: 0.02 becomes
     * 0.05 and 1.2 becomes 0.95.
     */
    private float clampSplit(float ratio) {
        return Math.max(0.05f, Math.min(0.95f, ratio));
    }

    /** 首次或尺寸变化时重建缓存 */
    private void buildScaledCache() {
        // Both caches are scaled to the exact container size, ignoring aspect ratio, so pixel
        // column x in one matches column x in the other and the clip seam lines up.
        int w = framePreviewContainer.getWidth();
        int h = framePreviewContainer.getHeight();
        // Skips before layout; updateSplitView's later null check then returns without drawing.
        if (w <= 0 || h <= 0) return;
        if (originalBitmap == null || compressedBitmap == null) return;
        // Old copies are recycled before reassignment to free their pixel memory; the shown
        // composite is a separate bitmap and is unaffected.
        if (cachedScaledOriginal != null && !cachedScaledOriginal.isRecycled()) {
            cachedScaledOriginal.recycle();
        }
        if (cachedScaledCompressed != null && !cachedScaledCompressed.isRecycled()) {
            cachedScaledCompressed.recycle();
        }
        cachedScaledOriginal   = Bitmap.createScaledBitmap(originalBitmap,   w, h, true);
        cachedScaledCompressed = Bitmap.createScaledBitmap(compressedBitmap, w, h, true);
    }

    /**
     * 用 Canvas.clipRect 精确切分左右，然后设到 ivOriginal 单张 Bitmap
     * 线条落在像素精确位置，无缩放误差
     */
    private void updateSplitView() {
        if (compressedBitmap == null || originalBitmap == null) return;
        int w = framePreviewContainer.getWidth();
        int h = framePreviewContainer.getHeight();
        if (w <= 0 || h <= 0) return;

        // Rebuilds only when the cache is missing, recycled or sized for a different container,
        // for example after the container is resized.
        if (cachedScaledOriginal == null || cachedScaledOriginal.isRecycled()
                || cachedScaledOriginal.getWidth() != w || cachedScaledOriginal.getHeight() != h) {
            buildScaledCache();
        }
        // buildScaledCache can still leave the cache null when a bitmap or a size is missing, so
        // drawing stops here.
        if (cachedScaledOriginal == null) return;

        // Converts the split fraction to a pixel column: w=1000 and splitX=0.5 give 500.
        int splitPx = (int) (w * splitX);

        // 更新分割线位置
        android.view.ViewGroup.MarginLayoutParams divLp =
                (android.view.ViewGroup.MarginLayoutParams) viewSplitDivider.getLayoutParams();
        // Places the divider's left edge one pixel before the seam column, so with splitPx 500 its
        // left margin is 499.
        divLp.leftMargin = splitPx - 1;
        viewSplitDivider.setLayoutParams(divLp);

        // 更新手柄位置
        android.view.ViewGroup.MarginLayoutParams handleLp =
                (android.view.ViewGroup.MarginLayoutParams) flSplitHandle.getLayoutParams();
        // Before the handle is measured its width reads 0, so 72 is used instead. With splitPx 500
        // the left margin becomes 500 - 36 = 464, centring the handle on the seam.
        int handleW = flSplitHandle.getWidth() == 0 ? 72 : flSplitHandle.getWidth();
        handleLp.leftMargin = splitPx - handleW / 2;
        flSplitHandle.setLayoutParams(handleLp);

        // Canvas 切分合成：左侧用缓存原图，右侧用缓存压缩图
        android.graphics.Bitmap composite = android.graphics.Bitmap.createBitmap(
                w, h, android.graphics.Bitmap.Config.ARGB_8888);
        // A new composite is built on every touch event. The two clip passes below draw the cached
        // source left of splitPx and the cached result from splitPx to the right edge.
        android.graphics.Canvas canvas = new android.graphics.Canvas(composite);

        // save/restore removes each clip before the next one. Without it the second clipRect would
        // intersect the first, leaving an empty area, and the result half would never be drawn.
        canvas.save();
        canvas.clipRect(0, 0, splitPx, h);
        canvas.drawBitmap(cachedScaledOriginal, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipRect(splitPx, 0, w, h);
        canvas.drawBitmap(cachedScaledCompressed, 0, 0, null);
        canvas.restore();

        // Both halves appear in ivOriginal. FIT_XY matches the composite, which is exactly
        // container-sized, and clearing the padding and tint undoes the placeholder styling from
        // resetAll.
        ivOriginal.setImageBitmap(composite);
        ivOriginal.setScaleType(ImageView.ScaleType.FIT_XY);
        ivOriginal.setPadding(0, 0, 0, 0);
        ivOriginal.setImageTintList(null);

        // The previous composite is recycled only after the view holds the new one, so the view is
        // never left pointing at a recycled bitmap.
        if (lastCompositeBitmap != null && !lastCompositeBitmap.isRecycled()) {
            lastCompositeBitmap.recycle();
        }
        lastCompositeBitmap = composite;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // VIP / 激励解锁
    // ═══════════════════════════════════════════════════════════════════════

    private boolean isUnlocked() {
        // Either VIP status or the ad unlock for this activity instance counts as unlocked.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Passes three actions to the dialog helper: one opens the reward-ad screen, one sets
     * adUnlocked, refreshes the tag and toasts, and one opens the membership page.
     */
    private void showVipDialog(String featureName, String description) {
        DialogUtils.showRewardVideoDialog(
                this,
                "解锁「" + featureName + "」",
                description + "\n开通会员即可无限次使用，或观看广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // Unlocks every gated feature at once for the rest of this activity instance's
                    // life.
                    adUnlocked = true;
                    refreshVipTags();
                    Toasty.success(this, "已临时解锁全部功能", Toast.LENGTH_SHORT, true).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    private void refreshVipTags() {
        boolean unlocked = isUnlocked();
        // Looked up on each call rather than cached; the null check tolerates a layout without
        // this tag.
        TextView tvToolsVip = findViewById(R.id.tv_tools_vip_tag);
        if (tvToolsVip != null) tvToolsVip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 图片选择
    // ═══════════════════════════════════════════════════════════════════════

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and other request codes leave the current state untouched.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) return;

            try {
                // This value becomes the original size in the info line, the result card and the
                // savings and ratio. A stream that cannot be opened or read counts as 0.
                originalSizeBytes = Math.max(0, BitmapIoUtils.queryUriSizeBytes(this, uri));

                // The first pass reads only the dimensions and decodes no pixels, so
                // calcSampleSize can pick a power-of-two downsample before the real decode.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                InputStream is2 = getContentResolver().openInputStream(uri);
                // The bounds pass consumes this stream, so a second stream is opened for the pixel
                // decode.
                BitmapFactory.decodeStream(is2, null, opts);
                if (is2 != null) is2.close();

                // Caps the decoded size near 2048 per side: an 8000×6000 image gets sample 2 and
                // decodes to about 4000×3000.
                opts.inSampleSize = calcSampleSize(opts, 2048, 2048);
                opts.inJustDecodeBounds = false;
                InputStream is3 = getContentResolver().openInputStream(uri);
                originalBitmap = BitmapFactory.decodeStream(is3, null, opts);
                if (is3 != null) is3.close();

                // decodeStream returns null for data it cannot decode. originalBitmap has already
                // been replaced by that null, so compress will ask for a new pick.
                if (originalBitmap == null) {
                    Toasty.error(this, "图片解码失败", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                // CENTER_CROP together with the cleared padding, tint and background undoes the
                // placeholder look that resetAll sets.
                ivOriginal.setImageBitmap(originalBitmap);
                ivOriginal.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivOriginal.setPadding(0, 0, 0, 0);
                ivOriginal.setImageTintList(null);
                ivOriginal.setBackground(null);
                tvOriginalInfo.setText(
                        opts.outWidth + "×" + opts.outHeight + "  " + formatSize(originalSizeBytes));

                // Drops any previous result so that the split view and the card show nothing from
                // the prior image, then starts an effect preview of the new one.
                resetResultState();

            } catch (Exception e) {
                e.printStackTrace();
                Toasty.error(this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Hides every result and comparison view and nulls the result, so the effect preview and the
     * save and share guards see no result. The scaled caches and the composite stay as they are
     * until the next comparison rebuilds them.
     */
    private void resetResultState() {
        compressedBitmap = null;
        compressedBytes = null;
        cardResult.setVisibility(View.GONE);
        layoutActions.setVisibility(View.GONE);
        ivCompressed.setVisibility(View.GONE);
        viewSplitDivider.setVisibility(View.GONE);
        flSplitHandle.setVisibility(View.GONE);
        tvLabelOriginal.setVisibility(View.GONE);
        tvLabelCompressed.setVisibility(View.GONE);
        tvDragHint.setVisibility(View.GONE);
        // Runs after compressedBitmap is nulled, because previewEffects returns early while a
        // result exists.
        previewEffects();
    }

    /** 重置：清空所有状态，恢复初始占位图标 */
    private void resetAll() {
        // With originalBitmap null, the previewEffects call inside resetResultState returns at
        // once, so the placeholder icon stays.
        originalBitmap = null;
        compressedBitmap = null;
        compressedBytes = null;
        originalSizeBytes = 0;
        // 恢复 ivOriginal 为 ic_image_compressor 占位图标
        ivOriginal.setImageResource(R.drawable.ic_image_compressor);
        ivOriginal.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A fixed 56px inset keeps the placeholder icon small inside the frame.
        ivOriginal.setPadding(56, 56, 56, 56);
        ivOriginal.setImageTintList(null);
        tvOriginalInfo.setText("未选择图片");
        resetResultState();
        btnCompress.setText("✨  开始压缩");
        Toasty.info(this, "已重置", Toast.LENGTH_SHORT, true).show();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 压缩核心逻辑
    // ═══════════════════════════════════════════════════════════════════════

    private void compress() {
        if (originalBitmap == null) {
            Toasty.warning(this, "请先选择图片", Toast.LENGTH_SHORT, true).show();
            return;
        }
        // A ticked watermark is gated again at compress time, so the dialog opens instead of
        // encoding.
        if (cbWatermark.isChecked() && !isUnlocked()) {
            showVipDialog("水印", "为图片添加专属文字水印");
            return;
        }

        // Disabled while the worker runs so that a second tap cannot start a parallel compression;
        // the success path and the failure path both re-enable it.
        btnCompress.setEnabled(false);
        btnCompress.setText("⏳  压缩中...");

        // Encoding and transforms run off the UI thread; all view and result-field updates go back
        // through runOnUiThread.
        new Thread(() -> {
            try {
                Bitmap workBitmap = originalBitmap;
                // Rotation, filter and watermark are applied before any encoding, so every mode
                // compresses the edited image.
                workBitmap = applyTransforms(workBitmap);

                Bitmap.CompressFormat format = outputFormat;
                int resultW;
                int resultH;

                byte[] resultBytes;
                Bitmap resultBitmap;

                // Resolution mode scales first, then encodes with the chosen format and the
                // quality slider value.
                if (currentMode == MODE_RESOLUTION) {
                    // A 4000×3000 image at 75% gives 3000×2250; max(1, ...) keeps at least one
                    // pixel for very small sources.
                    int newW = Math.max(1, (int) (workBitmap.getWidth() * scalePercent / 100f));
                    int newH = Math.max(1, (int) (workBitmap.getHeight() * scalePercent / 100f));
                    Bitmap scaled = Bitmap.createScaledBitmap(workBitmap, newW, newH, true);
                    resultW = newW; resultH = newH;
                    // PNG ignores the quality argument, so in that format only the scale changes
                    // the size.
                    resultBytes = bitmapToBytes(scaled, format, qualityValue);
                    // The preview here shows the scaled bitmap itself rather than a decode of the
                    // encoded bytes.
                    resultBitmap = scaled;
                } else if (currentMode == MODE_TARGET) {
                    // Target mode runs a binary search over JPEG quality; targetKb=200 means a
                    // budget of 204800 bytes.
                    resultBytes = compressToTargetSize(workBitmap, (long) targetKb * 1024);
                    // Always JPEG here, whatever outputFormat is, so compressedFormat and the
                    // saved extension become jpg.
                    format = Bitmap.CompressFormat.JPEG;
                    // Decoding the bytes back shows the real JPEG artifacts in the preview; if the
                    // decode returns null, the dimensions fall back to the unencoded bitmap.
                    resultBitmap = BitmapFactory.decodeByteArray(resultBytes, 0, resultBytes.length);
                    resultW = resultBitmap != null ? resultBitmap.getWidth() : workBitmap.getWidth();
                    resultH = resultBitmap != null ? resultBitmap.getHeight() : workBitmap.getHeight();
                } else {
                    // Quality mode keeps the dimensions and encodes once at qualityValue, then
                    // decodes the bytes so the preview shows the encoded result.
                    resultW = workBitmap.getWidth(); resultH = workBitmap.getHeight();
                    resultBytes = bitmapToBytes(workBitmap, format, qualityValue);
                    resultBitmap = BitmapFactory.decodeByteArray(resultBytes, 0, resultBytes.length);
                }

                // If decoding failed, the transformed bitmap is used for the preview so that the
                // split view still has an image.
                final Bitmap finalBitmap = resultBitmap != null ? resultBitmap : workBitmap;
                final byte[] finalBytes = resultBytes;
                final Bitmap.CompressFormat finalFormat = format;
                final int finalW = resultW;
                final int finalH = resultH;

                // Result fields are written only on the UI thread, and only after that are the
                // comparison and the card shown.
                runOnUiThread(() -> {
                    compressedBitmap = finalBitmap;
                    compressedBytes = finalBytes;
                    compressedFormat = finalFormat;
                    // showComparisonView must follow the field assignments, because its posted
                    // work reads compressedBitmap.
                    showComparisonView();
                    cardResult.setVisibility(View.VISIBLE);
                    layoutActions.setVisibility(View.VISIBLE);
                    // The card uses the encoded byte length, not the size of the bitmap in memory.
                    updateResultCard(finalBytes.length, finalW, finalH);
                    btnCompress.setEnabled(true);
                    btnCompress.setText("✨  重新压缩");
                });

            } catch (Exception e) {
                // Any exception from transforms or encoding only restores the button and toasts;
                // the previous result fields stay as they were.
                runOnUiThread(() -> {
                    btnCompress.setEnabled(true);
                    btnCompress.setText("✨  开始压缩");
                    Toasty.error(this, "压缩失败: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                });
            }
        }).start();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 图像变换
    // ═══════════════════════════════════════════════════════════════════════

    private Bitmap applyTransforms(Bitmap source) {
        // Each step returns either its input or a new bitmap, so with no rotation, no filter and
        // no watermark the source object itself comes back.
        Bitmap result = source;
        if (rotationDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegree);
            // Rotating by 90 or 270 swaps width and height: 4000×3000 becomes 3000×4000, and that
            // size then flows into the reported resolution.
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        // The filter runs on the already rotated image.
        result = applyFilter(result, currentFilter);
        if (cbWatermark.isChecked()) {
            String text = etWatermark.getText().toString().trim();
            // Watermarks are added only when the box is ticked and the trimmed text is non-empty,
            // so text of only spaces adds nothing.
            if (!text.isEmpty()) result = addWatermark(result, text);
        }
        return result;
    }

    /**
     * Renders the current transforms onto the source in the background as a live preview. It only
     * runs while a source exists and no compression result is shown, so edits made after a
     * compression appear only in the next compress.
     */
    private void previewEffects() {
        if (originalBitmap == null || compressedBitmap != null) return;
        new Thread(() -> {
            try {
                Bitmap preview = applyTransforms(originalBitmap);
                runOnUiThread(() -> {
                    // Rechecked on the UI thread because a compression may have finished while
                    // this transform ran; the outdated preview is then dropped.
                    if (compressedBitmap != null) return;
                    // The old preview is recycled unless it is the source itself, which
                    // applyTransforms returns when no effect is active.
                    if (previewBitmap != null && !previewBitmap.isRecycled()
                            && previewBitmap != originalBitmap) {
                        previewBitmap.recycle();
                    }
                    previewBitmap = preview;
                    ivOriginal.setImageBitmap(previewBitmap);
                    ivOriginal.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivOriginal.setPadding(0, 0, 0, 0);
                    ivOriginal.setImageTintList(null);
                });
            } catch (Exception e) { e.printStackTrace(); }
        }).start();
    }

    private Bitmap applyFilter(Bitmap source, int type) {
        // FILTER_NONE returns the same object and makes no copy.
        if (type == FILTER_NONE) return source;
        // Every other filter draws the source, through a color-filtered Paint, into a fresh
        // ARGB_8888 bitmap of the same size.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        switch (type) {
            // Saturation 0 maps each pixel to a single luminance value, giving gray.
            case FILTER_GRAY: {
                android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
                cm.setSaturation(0);
                paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                break;
            }
            // Sepia first desaturates; postConcat then applies the second matrix to the gray
            // output.
            case FILTER_SEPIA: {
                android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
                cm.setSaturation(0);
                android.graphics.ColorMatrix sepia = new android.graphics.ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0
                });
                cm.postConcat(sepia);
                paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                break;
            }
            // Blur draws the source unfiltered, then returns the bitmap produced by blur() instead
            // of result.
            case FILTER_BLUR:
                paint.setColorFilter(null);
                canvas.drawBitmap(source, 0, 0, paint);
                return blur(result, 3);
            // Each RGB channel becomes 255 minus itself while alpha is kept: red 200 becomes 55.
            case FILTER_INVERT: {
                android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0
                });
                paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                break;
            }
        }
        // Shared draw for gray, sepia and invert; a type outside the known ids draws an unfiltered
        // copy.
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * Approximates a blur by downscaling by radius+1 and scaling back up with filtering: radius 3
     * turns 1000×800 into 250×200 and back, so fine detail is smoothed away.
     */
    private Bitmap blur(Bitmap bitmap, int radius) {
        if (radius <= 0) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // max(1, ...) keeps at least one pixel for images narrower or shorter than radius+1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, w / (radius + 1)), Math.max(1, h / (radius + 1)), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }

    /**
     * Draws the text in the bottom-right corner of a mutable copy, over a translucent black box.
     */
    private Bitmap addWatermark(Bitmap source, String text) {
        // copy() gives a mutable bitmap that a Canvas can draw into, and leaves the source
        // unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Text size follows the width, width/28, floored at 16px: a 1400px-wide image gives 50,
        // and a 300px-wide one gives 16.
        float textSize = Math.max(16, source.getWidth() / 28f);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextSize(textSize);
        // The shadow radius is a sixth of the text size with a 2px offset, which keeps white text
        // readable on light areas.
        paint.setShadowLayer(textSize / 6f, 2, 2, Color.BLACK);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));
        // The margin is 0.6 times the text size, so 30 for size 50.
        float margin = textSize * 0.6f;
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        float textWidth = paint.measureText(text);
        float textHeight = fm.descent - fm.ascent;
        // The box is anchored bottom-right: its left edge is the width minus the text width minus
        // two margins, and its top is the height minus the text height minus one margin.
        Rect textBounds = new Rect(
                (int)(source.getWidth() - textWidth - margin * 2),
                (int)(source.getHeight() - textHeight - margin),
                source.getWidth(), source.getHeight()
        );
        Paint bgPaint = new android.graphics.Paint();
        bgPaint.setColor(Color.BLACK);
        bgPaint.setAlpha(90);
        // The background extends half a margin to the left and a quarter margin above and below
        // the box.
        canvas.drawRect(textBounds.left - margin / 2, textBounds.top - margin / 4,
                textBounds.left + textWidth + margin, textBounds.bottom + margin / 4, bgPaint);
        // The baseline sits fm.descent above the bottom edge, so descenders stay inside the image.
        canvas.drawText(text, textBounds.left, textBounds.bottom - fm.descent, paint);
        return result;
    }

    /** 二分查找不超过目标字节数的最高 JPEG 质量 */
    private byte[] compressToTargetSize(Bitmap source, long targetBytes) {
        // The search range covers JPEG quality 1 to 95.
        int low = 1, high = 95;
        // Fallback when no tried quality fits: the quality-50 encoding is returned as it is,
        // whatever its size.
        byte[] bestResult = bitmapToBytes(source, Bitmap.CompressFormat.JPEG, 50);
        // The 95-value range halves on each round, so the low > high break ends the search within
        // 7 rounds; 10 is only an upper bound. Each round re-encodes the whole bitmap.
        for (int i = 0; i < 10; i++) {
            // The first mid is 48. If it fits, low becomes 49 and the next mid is 72; if not, high
            // becomes 47 and the next mid is 24.
            int mid = (low + high) / 2;
            byte[] result = bitmapToBytes(source, Bitmap.CompressFormat.JPEG, mid);
            // A fitting result raises the floor and becomes the best, so the last fitting one is
            // the highest fitting quality found.
            if (result.length <= targetBytes) { bestResult = result; low = mid + 1; }
            else high = mid - 1;
            if (low > high) break;
        }
        return bestResult;
    }

    /**
     * Encodes into memory; callers measure, decode, save or share the returned array.
     */
    private byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bos);
        return bos.toByteArray();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 对比视图
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * 展示对比视图
     * - 显示分割线、手柄、标签与拖拽提示
     * - 布局完成后生成缩放缓存并在 ivOriginal 中绘制左右合成图
     * - 拖拽提示 2.5 秒后淡出
     */
    private void showComparisonView() {
        splitX = 0.5f;   // 重置分割线到中间
        ivCompressed.setVisibility(View.VISIBLE);
        viewSplitDivider.setVisibility(View.VISIBLE);
        flSplitHandle.setVisibility(View.VISIBLE);
        tvLabelOriginal.setVisibility(View.VISIBLE);
        tvLabelCompressed.setVisibility(View.VISIBLE);
        tvDragHint.setVisibility(View.VISIBLE);

        // Posted so that it runs after pending layout; before that the container can report 0, and
        // both buildScaledCache and updateSplitView would return without drawing.
        framePreviewContainer.post(() -> {
            buildScaledCache();
            updateSplitView();
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> tvDragHint.animate().alpha(0f).setDuration(400)
                            .withEndAction(() -> tvDragHint.setVisibility(View.GONE)).start(), 2500);
        });
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 结果卡片更新（带数字动画）
    // ═══════════════════════════════════════════════════════════════════════

    private void updateResultCard(long compressedSize, int resultW, int resultH) {
        // Savings cannot go negative: a result larger than the source shows 0 saved.
        long diff = Math.max(0, originalSizeBytes - compressedSize);
        // Percentage saved: a source of 1,000,000 bytes and a result of 250,000 give 100 - 25 =
        // 75. A source size of 0 selects 100 and gives 0, and a result of 1,200,000 against
        // 1,000,000 gives -20.
        int ratio = (int)(100 - ((originalSizeBytes > 0)
                ? (compressedSize / (float) originalSizeBytes) * 100 : 100));

        // 基础信息（静态）
        tvOriginalSize.setText(formatSize(originalSizeBytes));
        // Uses the dimensions of the decoded source, which calcSampleSize may already have
        // downsampled, not the file's full size.
        tvResolutionBefore.setText(originalBitmap.getWidth() + "×" + originalBitmap.getHeight());
        tvResolutionAfter.setText(resultW + "×" + resultH);

        // 数字动画
        animateTextCounter(tvCompressedSize, 0, compressedSize);
        // Both counters start from 0 on every result, even when recompressing.
        animateTextCounter(tvSavings, 0, diff);
        animateRatioCircle(ratio);
    }

    /** 数字从0滚动到目标值 (0~800ms) */
    private void animateTextCounter(TextView tv, long startValue, long endValue) {
        ValueAnimator anim = ValueAnimator.ofFloat(startValue, endValue);
        anim.setDuration(800);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> {
            // Each frame re-runs formatSize, so the unit changes as the value climbs, for example
            // from B to KB to MB for a large result.
            long v = ((Float) a.getAnimatedValue()).longValue();
            tv.setText(formatSize(v));
        });
        anim.start();
    }

    /** 压缩率圆环进度 (0~1000ms) */
    private void animateRatioCircle(int targetRatio) {
        // 动画显示百分比数字
        ValueAnimator ratioAnim = ValueAnimator.ofInt(0, targetRatio);
        // Both animators share duration and interpolator, so the percentage text and the ring move
        // in step.
        ratioAnim.setDuration(1000);
        ratioAnim.setInterpolator(new DecelerateInterpolator());
        ratioAnim.addUpdateListener(a -> tvRatio.setText(a.getAnimatedValue() + "%"));
        ratioAnim.start();

        // 动画驱动圆环进度 (CircularProgressIndicator)
        ValueAnimator pLoop = ValueAnimator.ofInt(0, targetRatio);
        pLoop.setDuration(1000);
        pLoop.setInterpolator(new DecelerateInterpolator());
        // The ring receives the saved percentage directly as its progress value.
        pLoop.addUpdateListener(a -> progressCompression.setProgress((int) a.getAnimatedValue()));
        pLoop.start();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // UI 状态更新
    // ═══════════════════════════════════════════════════════════════════════

    private void updateTabState(int mode) {
        // The mode is stored before the panels switch; compress reads currentMode only when the
        // button is tapped.
        currentMode = mode;
        panelQuality.setVisibility(mode == MODE_QUALITY ? View.VISIBLE : View.GONE);
        panelTarget.setVisibility(mode == MODE_TARGET ? View.VISIBLE : View.GONE);
        panelResolution.setVisibility(mode == MODE_RESOLUTION ? View.VISIBLE : View.GONE);
        updateTabVisual(tabQuality, mode == MODE_QUALITY);
        updateTabVisual(tabTarget, mode == MODE_TARGET);
        updateTabVisual(tabResolution, mode == MODE_RESOLUTION);
    }

    /**
     * The selected tab gets white text and the selected background; the others get gray text and
     * no background.
     */
    private void updateTabVisual(TextView tab, boolean selected) {
        tab.setTextColor(getResources().getColor(selected ? android.R.color.white : R.color.gray_light, null));
        tab.setBackground(selected ? getDrawable(R.drawable.bg_tab_selected) : null);
    }

    private void setQualityPreset(int val, TextView selected) {
        qualityValue = val;
        // setProgress fires onProgressChanged with fromUser false, which sets qualityValue again
        // but leaves the preset chips alone, so the highlight below survives.
        seekQuality.setProgress(val);
        tvQualityValue.setText(String.valueOf(val));
        // The chip array is rebuilt on each call; only the passed chip is highlighted.
        highlightPreset(new TextView[]{presetLow, presetMid, presetHigh, presetMax}, selected, false);
    }

    private void setTargetPreset(int kb, TextView selected) {
        targetKb = kb;
        seekTarget.setProgress(kb);
        tvTargetValue.setText(String.valueOf(kb));
        highlightPreset(new TextView[]{target50, target100, target300, target500}, selected, false);
    }

    private void setScalePreset(int pct, TextView selected) {
        scalePercent = pct;
        seekScale.setProgress(pct);
        tvScaleValue.setText(String.valueOf(pct));
        // Only the scale chips use the green selected background.
        highlightPreset(new TextView[]{scale25, scale50, scale75, scale90}, selected, true);
    }

    private void highlightPreset(TextView[] views, TextView selected, boolean green) {
        for (TextView v : views) {
            boolean isSelected = v == selected;
            v.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.gray_light, null));
            v.setBackground(isSelected
                    ? getDrawable(green ? R.drawable.bg_preset_chip_green : R.drawable.bg_preset_chip_selected)
                    : getDrawable(R.drawable.bg_preset_chip));
        }
    }

    /**
     * Each entry is cast to TextView; the callers pass TextView arrays, so the cast holds.
     */
    private void highlightToolChip(View[] views, int selectedIndex) {
        for (int i = 0; i < views.length; i++) {
            boolean isSelected = i == selectedIndex;
            // The selected index gets white text and the selected tool background; every other
            // chip is reset.
            TextView tv = (TextView) views[i];
            tv.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.gray_light, null));
            tv.setBackground(isSelected ? getDrawable(R.drawable.bg_tool_btn_selected) : getDrawable(R.drawable.bg_tool_btn));
        }
    }

    /**
     * Called on real drags of the quality bar, to show that no preset matches the custom value.
     */
    private void clearPresetSelection() {
        for (TextView v : new TextView[]{presetLow, presetMid, presetHigh, presetMax}) {
            v.setTextColor(getResources().getColor(R.color.gray_light, null));
            v.setBackground(getDrawable(R.drawable.bg_preset_chip));
        }
    }

    private void clearTargetPresetSelection() {
        for (TextView v : new TextView[]{target50, target100, target300, target500}) {
            v.setTextColor(getResources().getColor(R.color.gray_light, null));
            v.setBackground(getDrawable(R.drawable.bg_preset_chip));
        }
    }

    private void clearScalePresetSelection() {
        for (TextView v : new TextView[]{scale25, scale50, scale75, scale90}) {
            v.setTextColor(getResources().getColor(R.color.gray_light, null));
            v.setBackground(getDrawable(R.drawable.bg_preset_chip));
        }
    }

    /**
     * Stores the encoder for the next compress; a finished result keeps its own compressedFormat
     * until it is recompressed.
     */
    private void setFormat(Bitmap.CompressFormat format, TextView selected) {
        outputFormat = format;
        for (TextView v : new TextView[]{fmtJpeg, fmtPng, fmtWebp}) {
            boolean isSelected = v == selected;
            v.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.gray_light, null));
            v.setBackground(isSelected ? getDrawable(R.drawable.bg_tab_selected) : null);
        }
    }

    /**
     * 场景推荐：一键切换 Tab 并套用质量 / 目标体积 / 缩放参数
     * @param mode         MODE_QUALITY / MODE_TARGET / MODE_RESOLUTION
     * @param tKb          目标 KB（target 模式用）
     * @param quality      质量（质量模式用）
     * @param scale        缩放百分比（resolution 模式用，100=原尺寸）
     */
    private void applyScenario(int mode, int tKb, int quality, int scale) {
        // Switching the tab first shows the panel whose values are about to be set.
        updateTabState(mode);
        // 同步参数与 UI 滑块
        qualityValue = quality;
        // All three panels are written whatever the mode. Since these setProgress calls do not
        // come from the user, the preset chips keep their previous highlight.
        seekQuality.setProgress(quality);
        tvQualityValue.setText(String.valueOf(quality));
        targetKb = tKb;
        seekTarget.setProgress(tKb);
        tvTargetValue.setText(String.valueOf(tKb));
        scalePercent = scale;
        seekScale.setProgress(scale);
        tvScaleValue.setText(String.valueOf(scale));
        // 压缩按钮缩放动画提示
        btnCompress.animate().scaleX(1.05f).scaleY(1.05f).setDuration(120)
                .withEndAction(() -> btnCompress.animate().scaleX(1f).scaleY(1f).setDuration(120).start())
                .start();
        // Only parameters change here; nothing is compressed until the user taps the button.
        Toasty.info(this, "参数已套用，点击「开始压缩」", Toast.LENGTH_SHORT, true).show();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 保存与分享（使用 MediaStore，兼容 Android 10+）
    // ═══════════════════════════════════════════════════════════════════════

    /** 保存压缩结果到系统相册（MediaStore） */
    private void saveImage() {
        // Nothing is saved before a compression; compressedBytes and compressedFormat are set
        // together on the UI thread.
        if (compressedBytes == null || compressedFormat == null) return;
        try {
            String ext     = formatExt(compressedFormat);
            String mime    = formatMime(compressedFormat);
            // The timestamp has one-second resolution, so two saves within the same second produce
            // the same file name.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName  = "压缩_" + timestamp + "." + ext;

            // From API 29 the image goes through MediaStore into a subfolder of Pictures, without
            // a raw file path; older versions write the file directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 使用 MediaStore
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                cv.put(MediaStore.Images.Media.MIME_TYPE, mime);
                // RELATIVE_PATH places the entry in the 图片压缩工坊 subfolder of Pictures.
                cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/图片压缩工坊");
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                if (uri != null) {
                    OutputStream os = getContentResolver().openOutputStream(uri);
                    if (os != null) { os.write(compressedBytes); os.close(); }
                }
            } else {
                // Android 9 及以下：写入公共 Pictures 目录
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "图片压缩工坊");
                // The folder is created on first save; mkdirs also creates missing parents.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(compressedBytes); fos.close();
            }
            // Reached after either write branch completes without an exception.
            Toasty.success(this, "✅ 已保存到相册「图片压缩工坊」", Toast.LENGTH_SHORT, true).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * 分享压缩后的图片
     * - 写入缓存目录后通过 FileProvider URI 分享
     * - 设置 FLAG_GRANT_READ_URI_PERMISSION，授予接收方读权限
     */
    private void shareImage() {
        // Like save, share needs a finished compression and does nothing before one.
        if (compressedBytes == null || compressedFormat == null) return;
        try {
            String ext = formatExt(compressedFormat);
            // 写入 app 内部 cache 目录
            File dir = new File(getCacheDir(), "compress_share");
            if (!dir.exists()) dir.mkdirs();
            // A fixed name per extension, so each share overwrites the previous shared file of
            // that type.
            File file = new File(dir, "compressed_share." + ext);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(compressedBytes);
            fos.close();

            // The authority is the package name plus .fileprovider. getUriForFile needs a
            // FileProvider with that authority whose paths cover this cache folder; otherwise it
            // throws, and the catch toasts.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(formatMime(compressedFormat));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // 授予接收方读取该 URI 的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser lets the user pick a target app; the MIME type follows the encoded
            // format.
            startActivity(Intent.createChooser(intent, "分享压缩图片"));

        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT, true).show();
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 工具方法
    // ═══════════════════════════════════════════════════════════════════════

    private int calcSampleSize(BitmapFactory.Options opts, int reqW, int reqH) {
        // Starts at 1 and doubles only while both halved dimensions, divided by the sample, still
        // reach the requested size.
        int h = opts.outHeight, w = opts.outWidth, sample = 1;
        // Images within 2048×2048 keep sample 1.
        if (h > reqH || w > reqW) {
            // Halving first means the decoded size never drops below the request. For 8000×6000
            // the halves are 4000 and 3000: sample 2 still fits and 1500 does not, so the result
            // is 2. For 6000×4000 the result is 1, because the half 2000 is under 2048.
            int hh = h / 2, hw = w / 2;
            while ((hh / sample) >= reqH && (hw / sample) >= reqW) sample *= 2;
        }
        return sample;
    }

    /**
     * 1023 gives 1023 B, 1536 gives 1.5 KB and 2621440 gives 2.50 MB; the fixed Locale.CHINA
     * yields a dot as the decimal separator.
     */
    private String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        else if (bytes < 1024 * 1024) return String.format(Locale.CHINA, "%.1f KB", bytes / 1024f);
        else return String.format(Locale.CHINA, "%.2f MB", bytes / (1024f * 1024f));
    }

    private String formatExt(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) return "png";
        // The WEBP_LOSSY and WEBP_LOSSLESS constants are referenced only on API 30+, where they
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (format == Bitmap.CompressFormat.WEBP_LOSSY || format == Bitmap.CompressFormat.WEBP_LOSSLESS) return "webp";
        }
        // The older WEBP constant is checked on all versions; anything else, including JPEG, maps
        // to jpg.
        if (format == Bitmap.CompressFormat.WEBP) return "webp";
        return "jpg";
    }

    /**
     * Mirrors formatExt, returning the MIME type for the same format choices.
     */
    private String formatMime(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) return "image/png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (format == Bitmap.CompressFormat.WEBP_LOSSY || format == Bitmap.CompressFormat.WEBP_LOSSLESS) return "image/webp";
        }
        if (format == Bitmap.CompressFormat.WEBP) return "image/webp";
        return "image/jpeg";
    }

    // ═══════════════════════════════════════════════════════════════════════
    // 生命周期清理
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled at most once, guarded by isRecycled.
        if (originalBitmap != null && !originalBitmap.isRecycled()) originalBitmap.recycle();
        if (compressedBitmap != null && !compressedBitmap.isRecycled()) compressedBitmap.recycle();
        if (cachedScaledOriginal != null && !cachedScaledOriginal.isRecycled()) cachedScaledOriginal.recycle();
        if (cachedScaledCompressed != null && !cachedScaledCompressed.isRecycled()) cachedScaledCompressed.recycle();
        if (lastCompositeBitmap != null && !lastCompositeBitmap.isRecycled()) lastCompositeBitmap.recycle();
        // The preview can be the source object itself; the identity check skips that case.
        if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != originalBitmap) previewBitmap.recycle();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SeekBar 监听器简化抽象
    // ═══════════════════════════════════════════════════════════════════════

    private static abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * onProgressChanged stays abstract, so each anonymous bar listener supplies only that
         * method.
         */
        @Override public void onStartTrackingTouch(SeekBar s) {}
        @Override public void onStopTrackingTouch(SeekBar s) {}
    }
}

/*
 * Hosts the Fourier drawing screen: a FourierDrawView animates a chain of rotating circles that
 * redraws either a user-drawn closed shape or a preset from PresetShapes, and a SpectrumView shows
 * the harmonic magnitudes. onCreate finds the views and calls each setup method. After that, every
 * preset click, seek change and path-finished callback goes through refreshVipUI, updateSpectrum
 * and refreshCircleCountText, which keep the labels in step with the view. Locked presets, more
 * than 50 circles, speed above 1.5x, screenshots, GIF recording and sharing all check
 * isFeatureUnlocked, which is true for members or after a rewarded ad in this activity instance.
 * Image and GIF files are written on one background executor, copied into the media store and
 * remembered in lastShareFile for shareResult.
 */
package com.zenviria.workshop.newui.laboratory.fourier;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.newui.laboratory.particle.GifEncoder;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 傅里叶画家 Activity
 * <p>
 * 设置面板分为：常用形状 + 有趣形状 + 圆数/速度等设置（可收起）
 * 免费：常用分组前 3 个形状，最多 50 个圆，速度最高 1.5x
 * 会员或观看广告：全部形状 + 截图、GIF 录制与分享
 */
public class FourierDrawActivity extends BaseActivity {

    /**
     * Number of leading entries in the classic preset group that stay usable without unlocking;
     * the fun group has no free entries.
     */
    private static final int FREE_PRESET_COUNT = 3;
    /**
     * Upper bound on the speed multiplier for locked users; the full seek range reaches 3.0x.
     */
    private static final float MAX_FREE_SPEED = 1.5f;
    /**
     * Cap on drawn circles for locked users; shapes with fewer harmonics are unaffected because
     * the cap is min(total, 50).
     */
    private static final int MAX_FREE_CIRCLES = 50;

    // ── 视图 ──────────────────────────────────────────────────────────────
    private FourierDrawView fourierView;
    private SpectrumView spectrumView;
    private TextView tvHint;
    private TextView tvCircleCount;

    /**
     * Shows how many harmonics are currently drawn, while tvCircleCount shows the shape's total
     * harmonic count.
     */
    private TextView tvCirclesVal;
    private TextView tvSpeedVal;
    private TextView btnToggleCircles;
    private TextView btnToggleGhost;
    private TextView btnRedraw;
    private TextView btnToggleSettings;
    private TextView btnRecordGif;
    private LinearLayout settingsPanel;

    // 全部预设按钮（用于切换高亮）
    private final List<TextView> presetButtons = new ArrayList<>();

    // ── 状态 ──────────────────────────────────────────────────────────────
    private boolean showCircles = true;
    private boolean showGhost = true;
    /**
     * Set by the reward dialog's success callback and held only in this activity instance, so a
     * new launch starts locked again unless the user is a member.
     */
    private boolean adUnlocked = false;
    /**
     * Matches the panel's initial visible state and is flipped by the settings toggle.
     */
    private boolean settingsExpanded = true;

    // ── Handler ───────────────────────────────────────────────────────────
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker, so screenshot writes and GIF encoding run one at a time, in submission
     * order, off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // ── 截图分享 ───────────────────────────────────────────────────────────
    private File lastShareFile;
    /**
     * lastShareFile points at the latest screenshot PNG or GIF and gates sharing; lastShareUri
     * holds the content URI made the last time that file was shared.
     */
    private Uri lastShareUri;

    // ── GIF 录制 ──────────────────────────────────────────────────────────
    private boolean isRecording = false;
    /**
     * Frames captured while recording; accessed under its own lock because the stop path and
     * onDestroy also read and clear it.
     */
    private final List<Bitmap> recordedFrames = new ArrayList<>();
    /**
     * 100 ms per frame gives 10 frames per second, and the same value is written as the GIF frame
     * delay, so playback runs at capture speed.
     */
    private static final int GIF_FRAME_INTERVAL_MS = 100;
    /**
     * Frames are downscaled to this width to keep memory and file size bounded.
     */
    private static final int GIF_SCALE_WIDTH = 360;
    /**
     * Divided by the frame interval, this gives a hard limit of 100 frames per recording.
     */
    private static final int GIF_MAX_DURATION_MS = 10_000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the animation runs, since a drawing can take a while to
        // finish.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fourier_draw);

        fourierView = findViewById(R.id.fourier_view);
        spectrumView = findViewById(R.id.spectrum_view);
        tvHint = findViewById(R.id.tv_hint);
        tvCircleCount = findViewById(R.id.tv_circle_count);

        tvCirclesVal = findViewById(R.id.tv_circles_val);
        tvSpeedVal = findViewById(R.id.tv_speed_val);
        btnToggleCircles = findViewById(R.id.btn_toggle_circles);
        btnToggleGhost = findViewById(R.id.btn_toggle_ghost);
        btnRedraw = findViewById(R.id.btn_redraw);
        btnToggleSettings = findViewById(R.id.btn_toggle_settings);
        btnRecordGif = findViewById(R.id.btn_record_gif);
        settingsPanel = findViewById(R.id.layout_settings_panel);

        // Preset buttons must exist before refreshVipUI runs below, because it walks presetButtons
        // to adjust their lock labels.
        setupToolbarButtons();
        setupPresetButtons();
        setupSeekBars();
        setupToggleButtons();
        setupSettingsToggle();
        setupGifRecording();
        setupBottomInset();

        refreshVipUI();

        // Runs once the view has fitted circles to a path. The work is posted to the main looper
        // so the view updates happen on the UI thread whichever thread raises the callback, and
        // refreshVipUI applies the free circle cap to the new shape.
        fourierView.setOnPathFinishedListener(totalCircles -> handler.post(() -> {
            refreshVipUI();
            updateSpectrum();
            tvHint.setText("🌀 " + fourierView.getTotalCircles() + " 个圆正在重绘你的图形");
            refreshCircleCountText();
        }));
    }

    // ── 工具栏按钮 ─────────────────────────────────────────────────────────

    private void setupToolbarButtons() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog());
        // Clearing resets both views and the harmonic label but leaves the preset highlight and
        // the last share file untouched.
        findViewById(R.id.iv_clear).setOnClickListener(v -> {
            fourierView.clearDrawing();
            spectrumView.clear();
            tvCircleCount.setText("");
            tvHint.setText("☝ 画个图形试试，或选一个预设看圆规作画");
            Toasty.info(this, "已清空，重新画吧").show();
        });
        findViewById(R.id.iv_screenshot).setOnClickListener(v -> takeScreenshot());
        findViewById(R.id.iv_share).setOnClickListener(v -> shareResult());
    }

    // ── 预设按钮（分组）──────────────────────────────────────────────────────

    // 12 个常用形状（免费可用前 3 个）
    private static final int[] CLASSIC_PRESETS = {
            0, 1, 2,
            3, 4, 5,
            7, 8,
            15, 16, 17, 20
    };

    // 11 个有趣形状（全部锁定需会员）
    private static final int[] FUN_PRESETS = {
            6, 11, 9,
            10, 12, 13,
            14, 18, 19,
            21, 22
    };

    /**
     * Builds both preset rows at runtime from the index arrays into PresetShapes.NAMES; the
     * classic row passes true so that its first three positions are free.
     */
    private void setupPresetButtons() {
        LinearLayout layoutClassic = findViewById(R.id.layout_presets_classic);
        LinearLayout layoutFun = findViewById(R.id.layout_presets_fun);

        // 常用形状（12 个，免费 3 个）
        addPresetGroup(layoutClassic, CLASSIC_PRESETS, true);

        // 有趣形状（11 个，全部锁定）
        addPresetGroup(layoutFun, FUN_PRESETS, false);
    }

    /**
     * 向指定容器添加一组预设按钮
     *
     * @param container     目标 LinearLayout 容器
     * @param presetIndices 预设索引数组
     * @param isClassic     是否为常用分组（前 3 个免费）
     */
    private void addPresetGroup(LinearLayout container, int[] presetIndices, boolean isClassic) {
        // Density converts the dp paddings and margins below into pixels; for example, 14 dp at
        // density 3.0 becomes 42 px.
        final float density = getResources().getDisplayMetrics().density;
        int freeCount = 0;
        for (int idx : presetIndices) {
            // Copied into a final local so each click lambda keeps its own preset index.
            final int presetIndex = idx;
            // 常用分组：前 3 个免费，其余锁定
            // 有趣分组：全部锁定
            final boolean isLocked = isClassic ? (freeCount >= FREE_PRESET_COUNT) : true;
            // The counter advances for every button, so in the classic group only positions 0, 1
            // and 2 (preset indices 0, 1, 2) are free and the rest are locked.
            freeCount++;

            TextView btn = new TextView(this);
            String label = PresetShapes.NAMES[presetIndex];
            // Locked labels get a lock prefix, and the regex keeps only characters in the CJK
            // ideograph range, dropping emoji, spaces and Latin text from the name.
            if (isLocked && !isFeatureUnlocked()) {
                label = "🔒 " + label.replaceAll("[^\\u4e00-\\u9fa5]+", "");
            }
            btn.setText(label);
            // Locked labels are one size smaller; refreshVipUI switches between 12 and 13 when the
            // unlock state changes.
            btn.setTextSize(isLocked && !isFeatureUnlocked() ? 12f : 13f);
            btn.setGravity(Gravity.CENTER);

            int hPad = (int) (14 * density);
            int vPad = (int) (8 * density);
            btn.setPadding(hPad, vPad, hPad, vPad);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd((int) (6 * density));
            btn.setLayoutParams(lp);

            btn.setOnClickListener(v -> {
                // The lock is checked at click time, so an unlock later in the session makes the
                // same button usable without rebuilding the row.
                if (isLocked && !isFeatureUnlocked()) {
                    showVipOrAdDialog();
                    return;
                }
                selectPresetButton(btn);
                // Loading a preset replaces the circle set, so the cap, spectrum, hint and total
                // count are all refreshed after it.
                fourierView.loadPreset(presetIndex);
                // A new shape starts with every circle; the free cap applies to it too.
                refreshVipUI();
                updateSpectrum();
                tvHint.setText("🌀 " + fourierView.getTotalCircles()
                        + " 个圆正在绘制「" + PresetShapes.NAMES[presetIndex] + "」");
                refreshCircleCountText();
            });

            // Every button starts unselected; highlighting happens only through
            // selectPresetButton.
            setPresetButtonStyle(btn, false);
            container.addView(btn);
            // The list keeps creation order across both groups, classic first, and is what
            // selection and refreshVipUI iterate over.
            presetButtons.add(btn);
        }
    }

    /**
     * Restyles every preset button so that only the chosen one is highlighted; passing null clears
     * all highlights.
     */
    private void selectPresetButton(TextView selected) {
        for (TextView btn : presetButtons) {
            setPresetButtonStyle(btn, btn == selected);
        }
    }

    private void setPresetButtonStyle(TextView btn, boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(20 * density);
        if (selected) {
            // A selected button gets a left-to-right blue gradient with white text; an unselected
            // one gets a translucent white fill with dimmer text.
            gd.setColors(new int[]{0xFF00B0FF, 0xFF0091EA});
            gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            btn.setTextColor(0xFFFFFFFF);
        } else {
            gd.setColor(0x33FFFFFF);
            btn.setTextColor(0x99FFFFFF);
        }
        btn.setBackground(gd);
    }

    // ── SeekBar ────────────────────────────────────────────────────────────

    private void setupSeekBars() {
        SeekBar seekCircles = findViewById(R.id.seek_circles);
        SeekBar seekSpeed   = findViewById(R.id.seek_speed);

        seekCircles.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Nothing is drawn until a shape exists, so moves on an empty canvas are ignored.
                int total = fourierView.getTotalCircles();
                if (total == 0) return;
                // 非会员最多使用 MAX_FREE_CIRCLES 个圆
                int maxCircles = isFeatureUnlocked() ? total : Math.min(total, MAX_FREE_CIRCLES);
                // Progress is scaled against 255 onto the range 1..maxCircles. For example, with
                // 120 harmonics and progress 128, a locked user gets round(128/255*50) = 25
                // circles and an unlocked one gets round(128/255*120) = 60. Progress 0 still
                // yields 1.
                int n = Math.min(
                        Math.max(1, (int) Math.round((double) progress / 255 * maxCircles)),
                        maxCircles);
                fourierView.setMaxCircles(n);
                // The word for "all" appears only when every harmonic is in use, which a locked
                // user reaches only for shapes with at most 50 harmonics.
                tvCirclesVal.setText(n >= total ? "全部" : String.valueOf(n));
                refreshCircleCountText();
            }
            // Locked users see the unlock dialog as soon as they grab the thumb, while the capped
            // value keeps being applied.
            @Override public void onStartTrackingTouch(SeekBar sb) {
                if (!isFeatureUnlocked()) {
                    showVipOrAdDialog();
                }
            }
        });

        seekSpeed.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Maps progress linearly from 0.2x at 0 to 3.0x at 200; for example, progress 100
                // gives 0.2 + 0.5*2.8 = 1.6x, which is clamped to 1.5x for a locked user.
                float speed = 0.2f + (progress / 200f) * 2.8f;
                if (!isFeatureUnlocked()) {
                    speed = Math.min(speed, MAX_FREE_SPEED);
                }
                fourierView.setSpeed(speed);
                tvSpeedVal.setText(String.format("%.1fx", speed));
            }
            @Override public void onStartTrackingTouch(SeekBar sb) {
                if (!isFeatureUnlocked()) {
                    Toasty.info(FourierDrawActivity.this, "开通会员可解锁 0.2x~3.0x 全速范围").show();
                }
            }
        });
    }

    // 刷新谐波总数文本
    private void refreshCircleCountText() {
        // Leaves the previous text in place when no shape is loaded; the clear and redraw handlers
        // empty the label themselves.
        int total = fourierView.getTotalCircles();
        if (total > 0) {
            tvCircleCount.setText(total + " 个谐波");
        }
    }

    // ── 切换按钮 ───────────────────────────────────────────────────────────

    private void setupToggleButtons() {
        // The redraw button gets a solid blue fill so it stands out from the translucent toggles.
        setPillStyle(btnToggleCircles, 0x33FFFFFF);
        setPillStyle(btnToggleGhost,   0x33FFFFFF);
        setPillStyle(btnRedraw,        0xFF0091EA);

        // The toggles affect only rendering; the circle set and seek positions stay as they are.
        btnToggleCircles.setOnClickListener(v -> {
            showCircles = !showCircles;
            fourierView.setShowCircles(showCircles);
            btnToggleCircles.setText(showCircles ? "⭕ 隐藏圆链" : "⭕ 显示圆链");
        });

        btnToggleGhost.setOnClickListener(v -> {
            showGhost = !showGhost;
            fourierView.setShowGhost(showGhost);
            btnToggleGhost.setText(showGhost ? "👻 隐藏轮廓" : "👻 显示轮廓");
        });

        // Unlike the clear icon, redraw also removes the preset highlight and prompts the user to
        // draw a closed shape.
        btnRedraw.setOnClickListener(v -> {
            fourierView.clearDrawing();
            spectrumView.clear();
            tvCircleCount.setText("");
            selectPresetButton(null);
            tvHint.setText("☝ 在画布上画一个闭合图形，松手后圆规帮你重画");
        });
    }

    // ── 设置面板收起/展开 ───────────────────────────────────────────────────

    private void setupSettingsToggle() {
        setPillStyle(btnToggleSettings, 0x33FFFFFF);
        updateSettingsToggleText();

        btnToggleSettings.setOnClickListener(v -> {
            settingsExpanded = !settingsExpanded;
            // GONE rather than INVISIBLE, so the panel frees its space when collapsed.
            settingsPanel.setVisibility(settingsExpanded ? View.VISIBLE : View.GONE);
            updateSettingsToggleText();
        });
    }

    private void updateSettingsToggleText() {
        btnToggleSettings.setText(settingsExpanded ? "🔼 收起设置" : "🔽 展开设置");
    }

    // 把底部操作栏的高度告诉 FourierDrawView，让画布避开该区域
    private void setupBottomInset() {
        final View layoutBottom = findViewById(R.id.layout_bottom);
        // The listener stays registered, so every later layout pass re-sends the current height
        // and the canvas follows changes in the bar's size; zero heights before the first measure
        // are skipped.
        layoutBottom.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int h = layoutBottom.getHeight();
            if (h > 0) {
                fourierView.setBottomInset(h);
            }
        });
    }

    // ── GIF 录制 ──────────────────────────────────────────────────────────

    private void setupGifRecording() {
        setPillStyle(btnRecordGif, 0x33FFFFFF);
        refreshGifButtonText();

        // Recording needs both an unlock and a loaded shape, and the same button both starts and
        // stops it.
        btnRecordGif.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            if (fourierView.getTotalCircles() == 0) {
                Toasty.warning(this, "请先绘制或选择一个图形").show();
                return;
            }
            toggleRecording();
        });
    }

    private void refreshGifButtonText() {
        // The locked state takes precedence over the recording state when the label is chosen.
        if (!isFeatureUnlocked()) {
            btnRecordGif.setText("🔒 录制 GIF");
            return;
        }
        btnRecordGif.setText(isRecording ? "⏹ 停止录制" : "⏺ 录制 GIF");
    }

    private void toggleRecording() {
        if (!isRecording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // The flag is set before the first post so that the runnable's guard lets capture proceed.
        isRecording = true;
        // Stale frames are discarded at start; a previous stopRecording has already handed its
        // frames to the encoder.
        recordedFrames.clear();
        refreshGifButtonText();
        setPillStyle(btnRecordGif, 0xFFD32F2F); // 红色提示正在录制
        Toasty.info(this, "开始录制 GIF，最多 10 秒...").show();
        // 启动帧捕获 Runnable
        handler.post(gifCaptureRunnable);
    }

    /**
     * Runs on the main looper. It captures a frame, then either reposts itself after 100 ms or
     * stops once 100 frames are held, so a recording ends on its own after about ten seconds of
     * ticks.
     */
    private final Runnable gifCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns early if stopRecording or onDestroy cleared the flag after this run was
            // already queued.
            if (!isRecording) return;
            captureOneGifFrame();
            if (recordedFrames.size() >= GIF_MAX_DURATION_MS / GIF_FRAME_INTERVAL_MS) {
                // 自动停止
                stopRecording();
                Toasty.info(FourierDrawActivity.this, "已达到最大录制时长").show();
            } else {
                handler.postDelayed(this, GIF_FRAME_INTERVAL_MS);
            }
        }
    };

    private void captureOneGifFrame() {
        // Returns a bitmap scaled to 360 px wide, or null, in which case this tick adds nothing.
        Bitmap frame = fourierView.captureScaled(GIF_SCALE_WIDTH);
        if (frame == null) return;
        synchronized (recordedFrames) {
            // Rechecks the flag and the 100-frame limit under the lock; a frame that is not kept
            // is recycled at once to release its pixel memory.
            if (isRecording && recordedFrames.size() < GIF_MAX_DURATION_MS / GIF_FRAME_INTERVAL_MS) {
                recordedFrames.add(frame);
            } else {
                frame.recycle();
            }
        }
    }

    private void stopRecording() {
        // Clearing the flag and removing pending callbacks first means no more frames are added
        // while the list is handed off.
        isRecording = false;
        handler.removeCallbacks(gifCaptureRunnable);
        refreshGifButtonText();
        setPillStyle(btnRecordGif, 0x33FFFFFF);

        List<Bitmap> frames;
        synchronized (recordedFrames) {
            if (recordedFrames.isEmpty()) {
                Toasty.warning(this, "没有捕获到画面").show();
                return;
            }
            // The frames are copied out and the shared list is cleared under the lock, so the
            // encoder job owns them alone and onDestroy will not recycle bitmaps still being
            // encoded.
            frames = new ArrayList<>(recordedFrames);
            recordedFrames.clear();
        }

        Toasty.info(this, "正在生成 GIF (" + frames.size() + " 帧)...").show();
        // Disabled during encoding so that a second recording cannot start until the job reports
        // back.
        btnRecordGif.setEnabled(false);

        final List<Bitmap> finalFrames = frames;
        executor.execute(() -> {
            try {
                File cacheDir = new File(getCacheDir(), "fourier_gif");
                if (!cacheDir.exists()) cacheDir.mkdirs();
                File out = new File(cacheDir, "fourier_" + System.currentTimeMillis() + ".gif");

                // The first frame's size sets the GIF canvas, since every frame comes from the
                // same scaled capture width.
                int w = finalFrames.get(0).getWidth();
                int h = finalFrames.get(0).getHeight();

                FileOutputStream fos = new FileOutputStream(out);
                GifEncoder encoder = new GifEncoder();
                encoder.setDelay(GIF_FRAME_INTERVAL_MS);
                encoder.start(fos, w, h);
                for (Bitmap frame : finalFrames) {
                    encoder.addFrame(frame);
                    // Each frame is recycled right after it is encoded, which releases memory as
                    // encoding progresses.
                    frame.recycle();
                }
                encoder.finish();
                fos.close();

                // The cached file is kept after the gallery copy so that it can be shared later.
                saveGifToGallery(out);

                handler.post(() -> {
                    btnRecordGif.setEnabled(true);
                    // Assigned on the main thread after success, so shareResult sends this GIF
                    // directly.
                    lastShareFile = out;
                    lastShareUri = null;
                    Toasty.success(this, "GIF 已保存到相册").show();
                });
            } catch (Exception e) {
                handler.post(() -> {
                    btnRecordGif.setEnabled(true);
                    Toasty.error(this, "生成失败: " + e.getMessage()).show();
                });
                // 清理未处理的帧
                for (Bitmap f : finalFrames) {
                    // On failure, frames not yet encoded are recycled here; those already passed
                    // to the encoder were recycled in the loop.
                    if (f != null && !f.isRecycled()) f.recycle();
                }
            }
        });
    }

    private void saveGifToGallery(File gifFile) {
        try {
            // From Android 10 the media store accepts a relative path, placing the file under
            // Pictures/FourierDraw; older versions insert with only a name and a MIME type.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, gifFile.getName());
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/gif");
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/FourierDraw");
                // insert can return null, in which case nothing is copied.
                Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    java.io.OutputStream os = getContentResolver().openOutputStream(uri);
                    java.io.FileInputStream fis = new java.io.FileInputStream(gifFile);
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies the cached file into the media store entry in 8 KB chunks until read
                    // reports end of stream.
                    while ((len = fis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    fis.close();
                    os.close();
                }
            } else {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, gifFile.getName());
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/gif");
                Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    java.io.OutputStream os = getContentResolver().openOutputStream(uri);
                    java.io.FileInputStream fis = new java.io.FileInputStream(gifFile);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    fis.close();
                    os.close();
                }
            }
        } catch (Exception ignored) {}
    }

    // ── 通用 ──────────────────────────────────────────────────────────────

    private void setPillStyle(TextView tv, int bgColor) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable gd = new GradientDrawable();
        // A 19 dp corner radius gives the rounded pill shape shared by the toggle, settings and
        // GIF buttons.
        gd.setCornerRadius(19 * density);
        gd.setColor(bgColor);
        tv.setBackground(gd);
    }

    private void updateSpectrum() {
        // Asks the view for 32 spectrum values. activeN marks how many harmonics are highlighted,
        // computed from the circle seek bar over the full harmonic total; for example, progress
        // 255 marks all of them.
        float[] spectrum = fourierView.getSpectrum(32);
        SeekBar seekCircles = findViewById(R.id.seek_circles);
        int progress = seekCircles.getProgress();
        int total = fourierView.getTotalCircles();
        int activeN = Math.max(1, (int) Math.round((double) progress / 255 * total));
        spectrumView.setSpectrum(spectrum, activeN);
    }

    private void takeScreenshot() {
        if (!isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        // The frame is grabbed on the main thread; only PNG encoding and file copying move to the
        // executor.
        Bitmap bitmap = fourierView.captureFrame();
        executor.execute(() -> {
            try {
                File dir = new File(getCacheDir(), "fourier_shots");
                if (!dir.exists()) dir.mkdirs();
                File out = new File(dir, "fourier_" + System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(out);
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bitmap.recycle();

                // 自动保存到相册
                savePngToGallery(out);
                // A non-GIF share file is normally not sent as-is: shareResult sees the name and
                // captures a fresh JPEG instead, so this assignment mainly enables sharing.
                lastShareFile = out;
                lastShareUri = null;
                handler.post(() -> Toasty.success(this, "截图已保存到相册").show());
            } catch (Exception e) {
                handler.post(() -> Toasty.error(this, "保存失败: " + e.getMessage()).show());
            }
        });
    }

    /**
     * Performs the same media-store copy as saveGifToGallery, with a PNG MIME type.
     */
    private void savePngToGallery(File pngFile) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, pngFile.getName());
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/FourierDraw");
                Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    java.io.OutputStream os = getContentResolver().openOutputStream(uri);
                    java.io.FileInputStream fis = new java.io.FileInputStream(pngFile);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    fis.close();
                    os.close();
                }
            } else {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, pngFile.getName());
                values.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
                Uri uri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    java.io.OutputStream os = getContentResolver().openOutputStream(uri);
                    java.io.FileInputStream fis = new java.io.FileInputStream(pngFile);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    fis.close();
                    os.close();
                }
            }
        } catch (Exception ignored) {}
    }

    // 分享：需先截图或录制 GIF；非 GIF 时分享当前画面的 JPEG
    private void shareResult() {
        if (!isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }

        // Sharing needs an earlier screenshot or GIF whose cached file still exists; otherwise the
        // user is asked to make one first.
        if (lastShareFile != null && lastShareFile.exists()) {
            executor.execute(() -> {
                try {
                    File shareFile = lastShareFile;
                    // For a non-GIF file, the current canvas is captured at 1280 px wide and
                    // written as JPEG at quality 85; if the capture returns null, the earlier file
                    // is used.
                    if (!shareFile.getName().endsWith(".gif")) {
                        // 当前不在 GIF 模式，截取当前画面
                        Bitmap bmp = fourierView.captureScaled(1280);
                        if (bmp != null) {
                            File dir = new File(getCacheDir(), "fourier_share");
                            if (!dir.exists()) dir.mkdirs();
                            shareFile = new File(dir, "fourier_share_" + System.currentTimeMillis() + ".jpg");
                            FileOutputStream fos = new FileOutputStream(shareFile);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.close();
                            bmp.recycle();
                        }
                    }

                    // 生成 URI
                    Uri uri = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider",
                            shareFile);
                    // getUriForFile needs a FileProvider declared with the package name plus
                    // ".fileprovider" as its authority; otherwise it throws and the catch shows
                    // the error.
                    lastShareUri = uri;
                    final String mime = shareFile.getName().endsWith(".gif") ? "image/gif" : "image/jpeg";

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(mime);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser is started back on the main thread.
                    handler.post(() -> startActivity(Intent.createChooser(shareIntent, "分享傅里叶动画")));
                } catch (Exception e) {
                    handler.post(() -> Toasty.error(this, "分享失败: " + e.getMessage()).show());
                }
            });
            return;
        }

        Toasty.info(this, "请先截图或录制 GIF").show();
    }

    private void showHelpDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_fourier_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        dialog.show();

        dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(v -> dialog.dismiss());

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            // Widens the dialog to 88% of the screen width, for example 950 px on a 1080 px
            // display; the transparent background lets the layout's own shape show.
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消 GIF 帧捕获 Runnable 并回收已录制的帧
        isRecording = false;
        // Pending capture ticks are removed and the flag is cleared, so no frame is captured after
        // teardown; frames left in the list are then recycled under the lock.
        handler.removeCallbacks(gifCaptureRunnable);
        fourierView.stopAnimation();
        synchronized (recordedFrames) {
            for (Bitmap f : recordedFrames) {
                if (f != null && !f.isRecycled()) f.recycle();
            }
        }
    }

    /**
     * Re-evaluates locks on return, for example after the membership or reward screens opened from
     * the unlock dialog.
     */
    @Override protected void onResume() { super.onResume(); refreshVipUI(); }

    /**
     * The single gate for every premium check; membership is read fresh on each call.
     */
    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // The three callbacks open the reward ad screen, mark this session unlocked and refresh,
        // or open the membership page.
        DialogUtils.showRewardVideoDialog(this,
                "傅里叶画家高级功能",
                "更多预设图形、全部谐波数、全速范围和截图保存为会员专属\n观看广告可临时解锁使用",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> { adUnlocked = true; refreshVipUI(); Toasty.success(this, "已解锁，尽情体验").show(); },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    private void refreshVipUI() {
        boolean vip = isFeatureUnlocked();
        TextView tipTv = findViewById(R.id.tv_vip_tip);
        // Guarded because findViewById returns null if the layout lacks this id.
        if (tipTv != null) tipTv.setVisibility(vip ? View.GONE : View.VISIBLE);

        for (int i = 0; i < presetButtons.size(); i++) {
            TextView btn = presetButtons.get(i);
            CharSequence current = btn.getText();
            if (current == null) continue;
            String text = current.toString();
            // Only labels still carrying the lock prefix are touched: when unlocked, the prefix is
            // stripped and the size restored; when locked, it is kept. The restored name is the
            // CJK-only form produced in addPresetGroup.
            if (text.startsWith("🔒 ")) {
                String name = text.replace("🔒 ", "");
                if (!vip) {
                    name = "🔒 " + name;
                }
                btn.setText(name);
                btn.setTextSize(vip ? 13f : 12f);
                setPresetButtonStyle(btn, false);
            }
        }

        // 更新设置面板切换文本
        if (btnToggleSettings != null) updateSettingsToggleText();

        // refresh gif button
        refreshGifButtonText();

        // 非 VIP 时，按免费上限重新计算当前圆数
        if (!vip && fourierView.getTotalCircles() > 0) {
            // Reapplies the free cap to the current circle count with the same formula as the
            // circle seek bar, so a shape loaded while locked never draws more than 50 circles.
            int total = fourierView.getTotalCircles();
            int freeCap = Math.min(total, MAX_FREE_CIRCLES);
            SeekBar seekCircles = findViewById(R.id.seek_circles);
            int progress = seekCircles.getProgress();
            int currentN = Math.min(Math.max(1,
                    (int) Math.round((double) progress / 255 * freeCap)), freeCap);
            fourierView.setMaxCircles(currentN);
            tvCirclesVal.setText(currentN >= total ? "全部" : String.valueOf(currentN));
        }
    }

    /**
     * 简化版 SeekBar 监听器，只需实现 onProgressChanged 及感兴趣的方法。
     */
    private static abstract class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Empty defaults let subclasses override only the callbacks they need; neither listener
         * here overrides onStopTrackingTouch.
         */
        @Override public void onStartTrackingTouch(SeekBar sb) {}
        @Override public void onStopTrackingTouch(SeekBar sb) {}
    }
}

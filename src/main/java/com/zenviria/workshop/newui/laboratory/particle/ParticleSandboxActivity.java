/*
 * Runs a full-screen particle playground on top of ParticleSandboxView: users pick one of nine
 * effect modes, adjust size, speed, density and background, and can save the canvas as a PNG
 * screenshot or as an animated GIF. Button taps change the view's settings directly. Captured
 * bitmaps go to one background executor, which writes them to the cache, copies them to the
 * gallery and then posts UI updates back through the main-thread handler. The last saved file is
 * kept so the share button can send it. Modes beyond the first three, recording and sharing are
 * gated by isFeatureUnlocked, which is VIP status or a per-instance ad unlock, and refreshVipUI
 * relabels the buttons whenever that may have changed.
 */
package com.zenviria.workshop.newui.laboratory.particle;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ParticleSandboxActivity extends BaseActivity {

    /**
     * Modes with index below this value (0, 1 and 2) are always selectable. Higher indices, and
     * the record and share buttons, need isFeatureUnlocked.
     */
    private static final int FREE_MODE_COUNT = 3;

    private ParticleSandboxView particleView;
    private TextView tvHint, tvParticleCount;
    private TextView btnRecord, btnShare;
    private LinearLayout settingsPanel;
    /**
     * Filled in MODES order by setupModeButtons, so list index equals mode index for selectMode
     * and refreshVipUI.
     */
    private final List<TextView> modeButtons = new ArrayList<>();
    private final List<View> bgColorViews = new ArrayList<>();

    /**
     * Both start at 0, matching the initial selectMode(0) call and the highlighted first
     * background dot drawn in setupSettingsPanel.
     */
    private int selectedMode = 0;
    private int selectedBgIdx = 0;

    // 录制 — 帧内存累积
    private boolean isRecording = false;
    /**
     * Holds only the frames kept while recording. stopRecording moves them to the encoder and
     * clears the list. onDestroy recycles whatever is still here.
     */
    private final List<Bitmap> recordedFrames = new ArrayList<>();
    /**
     * Counts every delivered frame since recording started. RECORD_FRAME_SKIP is applied to it to
     * decide which frames to keep.
     */
    private int frameSkip = 0;

    // 录制完成后的分享文件
    private File lastGifFile;
    private Uri lastShareUri;

    /**
     * Background work posts its toasts and view changes through this handler, because views may
     * only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs screenshot and GIF jobs one at a time, in submission order, so two
     * saves never write concurrently.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Emoji and name per mode. MODES, HINTS and MODE_COLORS each have nine entries and are indexed
     * by the same mode number.
     */
    private static final String[][] MODES = {
            {"🔥", "火焰"}, {"🎆", "烟花"}, {"✨", "星尘"},
            {"❄", "雪花"}, {"🌧", "雨滴"}, {"🫧", "泡泡"},
            {"⚡", "闪电"}, {"🌈", "彩虹"}, {"🌌", "极光"}
    };

    private static final String[] HINTS = {
            "☝ 滑动喷射火焰", "☝ 点击引爆烟花", "☝ 滑动留下星尘",
            "☝ 滑动飘洒雪花", "☝ 滑动降下雨滴", "☝ 滑动吹出泡泡",
            "☝ 点击释放闪电", "☝ 滑动喷射彩虹", "☝ 滑动绘制极光"
    };

    /**
     * Start and end colors of the left-to-right gradient shown on the selected mode button.
     */
    private static final int[][] MODE_COLORS = {
            {0xFFFF6B35, 0xFFFF4500}, {0xFF7C4DFF, 0xFF5E35B1},
            {0xFF00BCD4, 0xFF0097A7}, {0xFF90CAF9, 0xFF42A5F5},
            {0xFF5C6BC0, 0xFF3949AB}, {0xFF26C6DA, 0xFF00ACC1},
            {0xFFFFD54F, 0xFFFFC107}, {0xFFEF5350, 0xFFE53935},
            {0xFF66BB6A, 0xFF43A047}
    };

    /**
     * Eight selectable canvas backgrounds, one round swatch each in the settings panel.
     */
    private static final int[] BG_COLORS = {
            0xFF0D0D1A, 0xFF000000, 0xFF1A1A2E, 0xFF0D1B2A,
            0xFF1B0A2E, 0xFF0A1F0A, 0xFF2D1B00, 0xFFFFFFFF
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown, so the screen does not dim during
        // drawing or recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_particle_sandbox);

        particleView = findViewById(R.id.particle_view);
        tvHint = findViewById(R.id.tv_hint);
        tvParticleCount = findViewById(R.id.tv_particle_count);
        btnRecord = findViewById(R.id.btn_record);
        btnShare = findViewById(R.id.btn_share);

        // Must be assigned before setupActionButtons, which styles it and attaches its click
        // listener.
        btnScreenshot = findViewById(R.id.btn_screenshot);
        settingsPanel = findViewById(R.id.layout_settings_panel);

        setupModeButtons();
        setupToolbarButtons();
        setupSettingsPanel();
        setupActionButtons();
        // Setup must finish before this call, because selectMode restyles every entry of
        // modeButtons and needs them to exist.
        selectMode(0);
        // Starts the self-reposting counter loop. onDestroy removes it.
        handler.post(countUpdater);
    }

    // ===== 模式按钮 =====

    private void setupModeButtons() {
        LinearLayout layout = findViewById(R.id.layout_modes);
        float d = getResources().getDisplayMetrics().density;

        for (int i = 0; i < MODES.length; i++) {
            TextView btn = new TextView(this);
            // A locked button shows a different label prefix and 12sp text instead of the emoji
            // and 13sp, until refreshVipUI relabels it.
            boolean locked = i >= FREE_MODE_COUNT;
            String label = MODES[i][0] + " " + MODES[i][1];
            if (locked && !isFeatureUnlocked()) {
                label = "\uD83D\uDD12 " + MODES[i][1];
            }
            btn.setText(label);
            btn.setTextSize(locked && !isFeatureUnlocked() ? 12f : 13f);
            btn.setGravity(Gravity.CENTER);
            int px = (int) (14 * d), py = (int) (8 * d);
            btn.setPadding(px, py, px, py);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd((int) (6 * d));
            btn.setLayoutParams(lp);
            final int idx = i;
            // The unlock check runs at tap time, not build time, so a later ad unlock works
            // without rebuilding the buttons.
            btn.setOnClickListener(v -> { if (idx >= FREE_MODE_COUNT && !isFeatureUnlocked()) { showVipOrAdDialog(); } else { selectMode(idx); } });
            layout.addView(btn);
            modeButtons.add(btn);
        }
    }

    /**
     * Pushes the mode to the view and the hint text, then rebuilds every button background so that
     * exactly one button shows its gradient and white text.
     */
    private void selectMode(int idx) {
        selectedMode = idx;
        particleView.setMode(idx);
        tvHint.setText(HINTS[idx]);
        float d = getResources().getDisplayMetrics().density;

        for (int i = 0; i < modeButtons.size(); i++) {
            TextView btn = modeButtons.get(i);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(20 * d);
            if (i == idx) {
                bg.setColors(new int[]{MODE_COLORS[i][0], MODE_COLORS[i][1]});
                bg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                btn.setTextColor(0xFFFFFFFF);
            } else {
                bg.setColor(0x33FFFFFF);
                btn.setTextColor(0x99FFFFFF);
            }
            btn.setBackground(bg);
        }
    }

    // ===== 工具栏 =====

    private void setupToolbarButtons() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog());
        findViewById(R.id.iv_clear).setOnClickListener(v -> {
            particleView.clearParticles();
            Toasty.info(this, "粒子已清空").show();
        });
        findViewById(R.id.iv_settings).setOnClickListener(v -> {
            // Toggles the panel between VISIBLE and GONE. GONE also frees the layout space it
            // took.
            boolean visible = settingsPanel.getVisibility() == View.VISIBLE;
            settingsPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
        });
        findViewById(R.id.iv_screenshot).setOnClickListener(v -> takeScreenshot());
    }

    // ===== 设置面板 =====

    private void setupSettingsPanel() {
        SeekBar seekSize = findViewById(R.id.seek_size);
        SeekBar seekSpeed = findViewById(R.id.seek_speed);
        SeekBar seekDensity = findViewById(R.id.seek_density);
        TextView tvSize = findViewById(R.id.tv_size_val);
        TextView tvSpeed = findViewById(R.id.tv_speed_val);
        TextView tvDensity = findViewById(R.id.tv_density_val);

        seekSize.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean f) {
                // Maps progress linearly to a multiplier with a floor of 0.1. Progress 100 gives
                // 1.50, shown as "1.5x". Progress 0 gives 0.1 instead of 0, so particles never
                // vanish or freeze.
                float val = Math.max(0.1f, p / 66.6f);
                particleView.setSizeMultiplier(val);
                tvSize.setText(String.format("%.1fx", val));
            }
        });
        seekSpeed.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean f) {
                float val = Math.max(0.1f, p / 66.6f);
                particleView.setSpeedMultiplier(val);
                tvSpeed.setText(String.format("%.1fx", val));
            }
        });
        seekDensity.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean f) {
                // Progress 0 is raised to 1, so the spawn rate is always at least one.
                int val = Math.max(1, p);
                particleView.setSpawnRate(val);
                tvDensity.setText(String.valueOf(val));
            }
        });

        // 背景色
        LinearLayout bgLayout = findViewById(R.id.layout_bg_colors);
        float d = getResources().getDisplayMetrics().density;

        for (int i = 0; i < BG_COLORS.length; i++) {
            View dot = new View(this);
            int sz = (int) (28 * d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sz, sz);
            lp.setMarginEnd((int) (6 * d));
            dot.setLayoutParams(lp);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(BG_COLORS[i]);
            // Only the first swatch gets the highlight stroke at first, matching selectedBgIdx =
            // 0.
            gd.setStroke((int) (2 * d), i == 0 ? 0xFF7C4DFF : 0x40FFFFFF);
            dot.setBackground(gd);

            final int idx = i;
            dot.setOnClickListener(v -> selectBgColor(idx));
            bgLayout.addView(dot);
            bgColorViews.add(dot);
        }
    }

    /**
     * Recreates every swatch's drawable so the highlight stroke moves to idx and is removed from
     * all others.
     */
    private void selectBgColor(int idx) {
        selectedBgIdx = idx;
        particleView.setBgColor(BG_COLORS[idx]);
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < bgColorViews.size(); i++) {
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(BG_COLORS[i]);
            gd.setStroke((int) (2 * d), i == idx ? 0xFF7C4DFF : 0x40FFFFFF);
            bgColorViews.get(i).setBackground(gd);
        }
    }

    // ===== 操作按钮 =====

    private TextView btnScreenshot;

    private void setupActionButtons() {
        float d = getResources().getDisplayMetrics().density;
        setButtonStyle(btnRecord, 0x33FFFFFF);
        setButtonStyle(btnScreenshot, 0x33FFFFFF);
        setButtonStyle(btnShare, 0x22FFFFFF);

        // When locked, the tap only opens the unlock dialog and does not change recording state.
        btnRecord.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) { showVipOrAdDialog(); return; }
            toggleRecording();
        });
        btnScreenshot.setOnClickListener(v -> takeScreenshot());
        btnShare.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) { showVipOrAdDialog(); return; }
            shareResult();
        });
        refreshActionButtons();
    }

    /**
     * Only the label text depends on the unlock state. Button backgrounds are set elsewhere.
     */
    private void refreshActionButtons() {
        boolean unlocked = isFeatureUnlocked();
        btnRecord.setText(unlocked ? "⏺ 录制 GIF" : "\uD83D\uDD12 录制 GIF");
        btnShare.setText(unlocked ? "📄 分享" : "\uD83D\uDD12 分享");
    }

    private void setButtonStyle(TextView btn, int bgColor) {
        float d = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(22 * d);
        bg.setColor(bgColor);
        btn.setBackground(bg);
    }

    // ===== 截图（PNG 单帧） =====

    private void takeScreenshot() {
        // The frame is taken on the main thread. Only compression and file I/O run on the
        // executor.
        Bitmap bmp = particleView.captureFrame();
        executor.execute(() -> {
            try {
                File dir = new File(getCacheDir(), "particle_shots");
                if (!dir.exists()) dir.mkdirs();
                File pngFile = new File(dir, "particle_" + System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(pngFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The bitmap is used only by this job, so it is released right after compression
                // to free memory early.
                bmp.recycle();

                // 保存到相册
                savePngToGallery(pngFile);

                lastShareUri = null;

                // lastGifFile is assigned on the main thread, where shareResult reads it. A PNG
                // here replaces any earlier GIF as the file to share.
                handler.post(() -> {
                    lastGifFile = pngFile; // 也复用 lastGifFile 存放分享文件
                    btnShare.setTextColor(0xFFFFFFFF);
                    Toasty.success(this, "截图已保存到相册").show();
                });
            } catch (Exception e) {
                handler.post(() -> Toasty.error(this, "保存失败: " + e.getMessage()).show());
            }
        });
    }

    /**
     * On Android Q and later, inserts a MediaStore image entry under Pictures/ParticleSandbox and
     * streams the cached file into it. On older versions nothing is written beyond the cache file.
     * Any exception is swallowed, so the caller still reports success.
     */
    private void savePngToGallery(File pngFile) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, pngFile.getName());
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/ParticleSandbox");
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                if (uri != null) {
                    OutputStream os = getContentResolver().openOutputStream(uri);
                    FileInputStream fis = new FileInputStream(pngFile);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) os.write(buf, 0, len);
                    fis.close();
                    os.close();
                }
            }
        } catch (Exception e) { /* ignore */ }
    }

    // ===== 录制 GIF =====

    private static final int RECORD_FRAME_SKIP = 3; // 每3帧取1帧
    /**
     * At most 150 frames are kept. Because only every third frame is kept, 450 delivered frames
     * fill the limit. Later frames are recycled until stopRecording.
     */
    private static final int MAX_RECORD_FRAMES = 150;

    private void toggleRecording() {
        if (!isRecording) startRecording();
        else stopRecording();
    }

    /**
     * Resets the frame list and counter, then attaches a listener that decides per frame whether
     * to keep or recycle it.
     */
    private void startRecording() {
        isRecording = true;
        recordedFrames.clear();
        frameSkip = 0;

        btnRecord.setText("⏹ 停止录制");
        setButtonStyle(btnRecord, 0xFFD32F2F);

        particleView.setRecording(true);
        particleView.setOnFrameListener(frame -> {
            // frameSkip is pre-incremented, so frames 3, 6, 9 and so on are kept. Frames 1, 2, 4
            // and 5 are recycled at once, as is every frame once 150 are stored.
            if (++frameSkip % RECORD_FRAME_SKIP == 0 && recordedFrames.size() < MAX_RECORD_FRAMES) {
                recordedFrames.add(frame);
            } else {
                frame.recycle();
            }
        });

        Toasty.info(this, "开始录制 GIF...").show();
    }

    /**
     * Detaches the listener before handing frames off, so no new frame is added while the list is
     * being copied and cleared.
     */
    private void stopRecording() {
        isRecording = false;
        particleView.setRecording(false);
        particleView.setOnFrameListener(null);

        btnRecord.setText("⏺ 录制 GIF");
        setButtonStyle(btnRecord, 0x33FFFFFF);

        // This happens when fewer than three frames arrived before stopping.
        if (recordedFrames.isEmpty()) {
            Toasty.warning(this, "没有捕获到画面").show();
            return;
        }

        int frameCount = recordedFrames.size();
        Toasty.info(this, "正在生成 GIF (" + frameCount + " 帧)...").show();
        // Stays disabled until the encoder job posts back on either its success or failure path,
        // so a new recording cannot start during encoding.
        btnRecord.setEnabled(false);

        // 复制帧列表后在后台编码，编码时缩放到 1/2 尺寸
        List<Bitmap> framesToEncode = new ArrayList<>(recordedFrames);
        // The copy now belongs to the encoder job. Clearing here keeps onDestroy from recycling
        // frames the executor is still using.
        recordedFrames.clear();

        executor.execute(() -> {
            try {
                File gifDir = new File(getCacheDir(), "gif");
                if (!gifDir.exists()) gifDir.mkdirs();
                File gifFile = new File(gifDir, "particle_" + System.currentTimeMillis() + ".gif");

                // The first frame's size sets the GIF size. Integer division rounds odd sizes
                // down, for example 1081x2341 becomes 540x1170. Every frame is scaled to that
                // size.
                int halfW = framesToEncode.get(0).getWidth() / 2;
                int halfH = framesToEncode.get(0).getHeight() / 2;

                FileOutputStream fos = new FileOutputStream(gifFile);
                GifEncoder encoder = new GifEncoder();
                encoder.setDelay(100); // 100ms ≈ 10fps
                // With a 100 ms delay per frame, a full 150-frame recording plays for 15 seconds.
                encoder.start(fos, halfW, halfH);

                for (Bitmap frame : framesToEncode) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, halfW, halfH, true);
                    encoder.addFrame(scaled);
                    // createScaledBitmap may return its input unchanged, so this check avoids
                    // recycling the same bitmap twice. Each source frame is freed as soon as it is
                    // encoded.
                    if (scaled != frame) scaled.recycle();
                    frame.recycle();
                }

                encoder.finish();
                fos.close();

                // 保存到相册
                saveGifToGallery(gifFile);

                handler.post(() -> {
                    lastGifFile = gifFile;
                    btnRecord.setEnabled(true);
                    btnShare.setTextColor(0xFFFFFFFF);
                    Toasty.success(this, "GIF 已保存到相册").show();
                });
            } catch (Exception e) {
                // On failure the button is re-enabled on the main thread, and any frames the loop
                // did not reach are recycled. The isRecycled check skips frames already freed.
                handler.post(() -> {
                    btnRecord.setEnabled(true);
                    Toasty.error(this, "生成失败: " + e.getMessage()).show();
                });
                // 回收未编码的帧
                for (Bitmap f : framesToEncode) { if (!f.isRecycled()) f.recycle(); }
            }
        });
    }

    /**
     * Same MediaStore copy as savePngToGallery but with the GIF MIME type. Errors are ignored, so
     * the success toast still follows.
     */
    private void saveGifToGallery(File gifFile) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, gifFile.getName());
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/ParticleSandbox");
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                if (uri != null) {
                    OutputStream os = getContentResolver().openOutputStream(uri);
                    FileInputStream fis = new FileInputStream(gifFile);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = fis.read(buf)) > 0) os.write(buf, 0, len);
                    fis.close();
                    os.close();
                }
            }
        } catch (Exception e) { /* ignore */ }
    }

    // ===== 分享 =====

    private void shareResult() {
        // lastGifFile holds the most recent PNG screenshot or GIF, whichever was saved last. The
        // exists check covers cache files removed since they were saved.
        if (lastGifFile == null || !lastGifFile.exists()) {
            Toasty.info(this, "请先录制GIF或截图").show();
            return;
        }
        try {
            // The authority string must match a FileProvider declared for this package. Otherwise
            // getUriForFile throws and the catch shows the error toast.
            Uri uri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", lastGifFile);
            // The MIME type is chosen by file extension, because either a .gif or a .png may be
            // stored in lastGifFile.
            String mime = lastGifFile.getName().endsWith(".gif") ? "image/gif" : "image/png";

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(mime);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app temporary read access to the content URI. Without it, the
            // app could not open the private cache file.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "分享粒子动画"));
        } catch (Exception e) {
            Toasty.error(this, "分享失败: " + e.getMessage()).show();
        }
    }

    // ===== 帮助 =====

    private void showHelpDialog() {
        View dv = getLayoutInflater().inflate(R.layout.dialog_particle_help, null);
        AlertDialog d = new AlertDialog.Builder(this).setView(dv).create();
        d.show();
        dv.findViewById(R.id.iv_dialog_close).setOnClickListener(x -> d.dismiss());
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            // Sets the dialog to 88% of the screen width. On a 1080 px wide screen that is 950 px,
            // since 950.4 is truncated.
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            d.getWindow().setAttributes(lp);
        }
    }

    // ===== 粒子计数更新 =====

    private final Runnable countUpdater = new Runnable() {
        // Reposts itself every 200 ms, refreshing the count five times a second, until onDestroy
        // removes it.
        @Override public void run() {
            tvParticleCount.setText(particleView.getParticleCount() + " 粒子");
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countUpdater);
        // Frees frames still held when the screen closes during a recording. Frames already handed
        // to the executor are not in this list.
        for (Bitmap f : recordedFrames) { if (!f.isRecycled()) f.recycle(); }
    }

    // ===== 会员/看广告 =====

    private boolean adUnlocked = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and each time the screen comes back to the front, so labels reflect
        // any VIP change made elsewhere.
        refreshVipUI();
    }

    /**
     * adUnlocked is an instance field starting at false, so an ad unlock lasts only for this
     * activity instance.
     */
    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // Passes three actions: one starts MediationRewardActivity, one sets adUnlocked and
        // refreshes the labels, and one opens MembershipBenefitsActivity. When each action runs is
        // up to DialogUtils.
        DialogUtils.showRewardVideoDialog(this,
                "高级功能为会员专属",
                "录制 GIF、分享、更多粒子特效为会员专属功能\n观看广告可临时解锁使用",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> { adUnlocked = true; Toasty.success(this, "已解锁，请重新操作").show(); refreshVipUI(); },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * Recomputes each mode button's label and text size from the unlock state. Selection
     * backgrounds are left as selectMode set them.
     */
    private void refreshVipUI() {
        // 模式按钮文字
        LinearLayout layout = findViewById(R.id.layout_modes);
        for (int i = 0; i < modeButtons.size(); i++) {
            TextView btn = modeButtons.get(i);
            boolean locked = i >= FREE_MODE_COUNT;
            String label = MODES[i][0] + " " + MODES[i][1];
            if (locked && !isFeatureUnlocked()) {
                label = "\uD83D\uDD12 " + MODES[i][1];
                btn.setTextSize(12f);
            } else {
                btn.setTextSize(13f);
            }
            btn.setText(label);
        }
        // 操作按钮文字
        refreshActionButtons();
    }

    /**
     * Empty start and stop handlers, so each listener above only needs to implement
     * onProgressChanged.
     */
    private static abstract class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar sb) {}
        @Override public void onStopTrackingTouch(SeekBar sb) {}
    }
}

/*
 * Turns a picked gallery image into an editable pixel-art grid. onActivityResult decodes a
 * downsampled bitmap on a single background executor, and startConvert runs PixelArtConverter on
 * that same executor, posting the PixelArtModel back to the main thread, where applyModel installs
 * it in PixelCanvasView and rebuilds the palette bar. Grid width, palette mode, adaptive color
 * count, tool and FX live in fields, and most changes pass through a 280 ms debounce before
 * reconverting. Paid options are gated by isUnlocked, which combines VIP status with a
 * per-activity ad unlock, and clampFreeLimits reverts them before each conversion when neither
 * holds. Edits are kept as index-grid snapshots in bounded undo and redo deques, which are cleared
 * whenever a new model arrives.
 */
package com.zenviria.workshop.newui.laboratory.pixelart;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片转像素画：从相册选图 → 选网格/调色板 → 可选 CRT/高对比 FX → 涂色 → 保存到相册或设为壁纸。
 */
public class PixelArtActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the result of the image picker started
     * by pickImage.
     */
    private static final int REQUEST_PICK = 4101;
    /** 免费用户可撤销步数（VIP 为 50）。 */
    private static final int FREE_UNDO_LIMIT = 5;
    /**
     * Snapshot cap used by undoLimit while unlocked; the stack is trimmed to the current limit
     * only when pushUndoSnapshot runs.
     */
    private static final int VIP_UNDO_LIMIT = 50;

    /**
     * The canvas holds the active tool, the selected palette index and the CRT drawing mode; the
     * activity reads the tool and the selection back from it rather than keeping its own copies.
     */
    private PixelCanvasView canvasView;
    private View layoutEmpty;
    private TextView btnPickImage;
    private ProgressBar progress;
    private HorizontalScrollView scrollPalette;
    private LinearLayout layoutPalette;
    /**
     * Container of the grid seek bar; when locked it is only dimmed, so the seek listener itself
     * must reject widths above 32.
     */
    private View layoutGridSeek;

    /**
     * Progress is the grid width minus 16, so progress 0 means 16 columns and progress 16 means
     * 32.
     */
    private SeekBar seekGrid;
    private TextView tvGridVal;
    private TextView tvHint;
    private TextView tvVipBadge;

    private TextView chip16;
    private TextView chip32;
    private TextView chip48;
    private TextView chip64;
    private TextView chipAdaptive;
    private TextView chipGb;
    private TextView chipNes;
    private LinearLayout layoutColorCount;
    private TextView chipC8;
    private TextView chipC16;
    private TextView chipC32;

    private TextView chipBrush;
    private TextView chipDropper;
    private TextView chipEraser;

    private TextView chipFxNone;
    private TextView chipFxCrt;
    private TextView chipFxContrast;

    private TextView btnUndo;
    private TextView btnRedo;
    private TextView btnShuffle;
    private TextView btnSave;
    private TextView btnWallpaper;

    /** 免费档：网格最大 32、自适应、8 色、笔刷、无 FX。 */
    private int gridWidth = 32;
    /** 0 自适应，1 Game Boy，2 NES。 */
    private int paletteMode = 0;
    /**
     * Size of the adaptive palette (8, 16 or 32); it only affects conversion while paletteMode is
     * 0.
     */
    private int adaptiveCount = 8;
    /** 0 无，1 CRT，2 高对比。 */
    private int fxMode = 0;
    /** 看完激励视频后解锁 VIP 档选项（仅对当前页面有效）。 */
    private boolean adUnlocked = false;

    /**
     * Decoded source image, at most 1600 px on each side after sampling; the activity recycles it
     * when a new image replaces it and in onDestroy.
     */
    private Bitmap sourceBitmap;
    /**
     * Current editable model, null until the first conversion finishes; applyModel replaces it as
     * a whole rather than mutating it.
     */
    private PixelArtModel model;
    /**
     * Undo snapshots of the model's index grid, with the newest at the tail and the oldest dropped
     * from the head when the limit is exceeded.
     */
    private final ArrayDeque<int[][]> undoStack = new ArrayDeque<>();
    /**
     * Redo snapshots filled by undo(), emptied by any new edit through pushUndoSnapshot and by
     * clearHistory.
     */
    private final ArrayDeque<int[][]> redoStack = new ArrayDeque<>();

    private final Random random = new Random();
    /**
     * A single worker thread, so decoding, conversion, requantizing and saving run one at a time
     * in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Generation counter: each startConvert takes a new value, and its posted result is applied
     * only if the value is still the latest; onDestroy bumps it so any pending results are
     * discarded.
     */
    private final AtomicInteger convertToken = new AtomicInteger(0);
    /**
     * Kept as one Runnable instance so that removeCallbacks in scheduleConvert and onDestroy can
     * cancel the exact post that is pending.
     */
    private final Runnable debounceConvert = this::startConvert;

    private Uri lastSavedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the translucent flag and enabling system-bar background drawing are both needed
        // for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_pixel_art);
        // bindViews must run before setupClicks and the update calls, because they all dereference
        // the view fields it assigns.
        bindViews();
        setupClicks();
        refreshVipUi();
        updateGridChips();
        updatePaletteChips();
        updateColorCountChips();
        updateToolChips();
        updateFxChips();
        updateUndoRedoButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads VIP status from UserManager when the user returns, for example from the
        // membership screen, so that lock labels and the badge are current.
        refreshVipUi();
    }

    private void bindViews() {
        canvasView = findViewById(R.id.pixel_canvas);
        layoutEmpty = findViewById(R.id.layout_empty);
        btnPickImage = findViewById(R.id.btn_pick_image);
        progress = findViewById(R.id.progress_converting);
        scrollPalette = findViewById(R.id.scroll_palette);
        layoutPalette = findViewById(R.id.layout_palette);
        layoutGridSeek = findViewById(R.id.layout_grid_seek);
        tvGridVal = findViewById(R.id.tv_grid_val);
        tvHint = findViewById(R.id.tv_hint);
        tvVipBadge = findViewById(R.id.tv_vip_badge);
        seekGrid = findViewById(R.id.seek_grid);

        chip16 = findViewById(R.id.chip_grid_16);
        chip32 = findViewById(R.id.chip_grid_32);
        chip48 = findViewById(R.id.chip_grid_48);
        chip64 = findViewById(R.id.chip_grid_64);
        chipAdaptive = findViewById(R.id.chip_palette_adaptive);
        chipGb = findViewById(R.id.chip_palette_gb);
        chipNes = findViewById(R.id.chip_palette_nes);
        chipC8 = findViewById(R.id.chip_colors_8);
        chipC16 = findViewById(R.id.chip_colors_16);
        chipC32 = findViewById(R.id.chip_colors_32);
        chipBrush = findViewById(R.id.chip_tool_brush);
        chipDropper = findViewById(R.id.chip_tool_eyedropper);
        chipEraser = findViewById(R.id.chip_tool_eraser);

        chipFxNone = findViewById(R.id.chip_fx_none);
        chipFxCrt = findViewById(R.id.chip_fx_crt);
        chipFxContrast = findViewById(R.id.chip_fx_contrast);

        btnUndo = findViewById(R.id.btn_undo);
        btnRedo = findViewById(R.id.btn_redo);
        btnShuffle = findViewById(R.id.btn_shuffle);
        btnSave = findViewById(R.id.btn_save_gallery);
        btnWallpaper = findViewById(R.id.btn_set_wallpaper);
        layoutColorCount = findViewById(R.id.layout_color_count);

        // Puts the seek bar in line with the default width: 32 columns is progress 16.
        seekGrid.setProgress(gridWidth - 16);
        tvGridVal.setText(String.valueOf(gridWidth));
    }

    private void setupClicks() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_help).setOnClickListener(v -> showHelp());
        // The badge is the only view that is null-checked, here and in refreshVipUi.
        if (tvVipBadge != null) tvVipBadge.setOnClickListener(v -> showVipGate());

        btnPickImage.setOnClickListener(v -> pickImage());

        chip16.setOnClickListener(v -> setGridWidth(16, true));
        chip32.setOnClickListener(v -> setGridWidth(32, true));
        // The 48 and 64 chips are checked here and again in setGridWidth; a locked user sees the
        // gate only once because this check returns first.
        chip48.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setGridWidth(48, true);
        });
        chip64.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setGridWidth(64, true);
        });

        seekGrid.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to columns, for example progress 20 gives 36.
                int w = progress + 16;
                tvGridVal.setText(String.valueOf(w));
                // The label follows every change, including programmatic ones, but only user drags
                // update gridWidth and trigger a conversion.
                if (!fromUser) return;
                // A locked user dragging past 32 snaps back to the current width; for example,
                // dragging to 36 while gridWidth is 32 resets progress to 16 and opens the gate.
                if (!isUnlocked() && w > 32) {
                    // This programmatic setProgress calls back into onProgressChanged with
                    // fromUser false, which only relabels, so it does not recurse into the gate.
                    seekBar.setProgress(gridWidth - 16);
                    tvGridVal.setText(String.valueOf(gridWidth));
                    showVipGate();
                    return;
                }
                gridWidth = w;
                updateGridChips();
                // Every drag step re-posts the debounced conversion, so it runs once, 280 ms after
                // the thumb stops moving.
                scheduleConvert();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Checks the final thumb position on release; a width above 32 while locked falls
                // back to gridWidth capped at 32.
                int w = seekBar.getProgress() + 16;
                if (!isUnlocked() && w > 32) {
                    seekBar.setProgress(Math.min(gridWidth, 32) - 16);
                    tvGridVal.setText(String.valueOf(Math.min(gridWidth, 32)));
                    showVipGate();
                    return;
                }
                gridWidth = w;
                updateGridChips();
                // This second schedule cancels the one posted during the drag, so the drag and the
                // release together still produce a single conversion.
                scheduleConvert();
            }
        });

        // Palette modes: 0 is adaptive and free, while 1 and 2 need an unlock.
        chipAdaptive.setOnClickListener(v -> setPaletteMode(0));
        chipGb.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setPaletteMode(1);
        });
        chipNes.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setPaletteMode(2);
        });

        // Only the 8-color adaptive palette is free.
        chipC8.setOnClickListener(v -> setAdaptiveCount(8));
        chipC16.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setAdaptiveCount(16);
        });
        chipC32.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setAdaptiveCount(32);
        });

        // Tool codes are shared with PixelCanvasView: 0 brush, 1 eyedropper, 2 eraser.
        chipBrush.setOnClickListener(v -> setTool(0));
        chipDropper.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setTool(1);
        });
        chipEraser.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setTool(2);
        });

        chipFxNone.setOnClickListener(v -> setFxMode(0));
        chipFxCrt.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setFxMode(1);
        });
        chipFxContrast.setOnClickListener(v -> {
            if (!ensureVip()) return;
            setFxMode(2);
        });

        btnUndo.setOnClickListener(v -> undo());
        btnRedo.setOnClickListener(v -> redo());
        btnShuffle.setOnClickListener(v -> {
            if (!ensureVip()) return;
            shufflePalette();
        });
        // With no source image this button opens the picker; otherwise it converts immediately,
        // without the debounce delay.
        findViewById(R.id.btn_reconvert).setOnClickListener(v -> {
            if (sourceBitmap == null) {
                pickImage();
                return;
            }
            startConvert();
        });

        // Saving and wallpaper share saveToGallery, and the flag decides whether the saved URI is
        // handed on to setAsWallpaper.
        btnSave.setOnClickListener(v -> {
            if (!ensureVip()) return;
            saveToGallery(false);
        });
        btnWallpaper.setOnClickListener(v -> {
            if (!ensureVip()) return;
            saveToGallery(true);
        });

        // The canvas calls this before it applies an edit, so each snapshot holds the grid as it
        // was before the change, and the redo stack is cleared.
        canvasView.setOnBeforeEditListener(this::pushUndoSnapshot);
        // After an eyedropper tap the tool reverts to the brush, and the palette bar is rebuilt to
        // highlight whatever index the canvas now reports as selected; other taps may have pushed
        // a snapshot, so the undo and redo buttons are refreshed.
        canvasView.setOnCellClickListener((col, row) -> {
            if (canvasView.getTool() == 1) {
                setTool(0);
                refreshPaletteBar();
                tvHint.setText(getString(R.string.pixel_art_hint_picked));
            } else {
                updateUndoRedoButtons();
            }
        });
    }

    /**
     * The convert flag lets callers set the width without scheduling a conversion; locked users
     * asking for more than 32 columns get the gate and no change.
     */
    private void setGridWidth(int w, boolean convert) {
        if (!isUnlocked() && w > 32) {
            showVipGate();
            return;
        }
        gridWidth = w;
        // The programmatic setProgress reaches the listener with fromUser false, so it only
        // relabels and does not schedule a second conversion.
        seekGrid.setProgress(w - 16);
        tvGridVal.setText(String.valueOf(w));
        updateGridChips();
        if (convert) scheduleConvert();
    }

    private void setPaletteMode(int mode) {
        if (!isUnlocked() && mode != 0) {
            showVipGate();
            return;
        }
        paletteMode = mode;
        updatePaletteChips();
        layoutColorCount.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        // With a source bitmap the image is reconverted after the debounce; with only a model, the
        // existing grid is requantized to the new palette on the worker.
        if (sourceBitmap != null) {
            scheduleConvert();
        } else if (model != null) {
            // The worker reads paletteMode and adaptiveCount when the task runs, and applyModel
            // then clears the undo history because the grid is replaced.
            executor.execute(() -> {
                PixelArtModel re = PixelArtConverter.requantize(model, paletteMode, adaptiveCount);
                mainHandler.post(() -> applyModel(re));
            });
        }
    }

    private void setAdaptiveCount(int count) {
        if (!isUnlocked() && count > 8) {
            showVipGate();
            return;
        }
        adaptiveCount = count;
        updateColorCountChips();
        // The count only matters for the adaptive palette, so in other modes the value is stored
        // for later and no conversion is scheduled.
        if (paletteMode == 0) scheduleConvert();
    }

    /** 0 笔刷，1 吸管，2 橡皮。 */
    private void setTool(int tool) {
        // Only the brush is free; the eyedropper and eraser hit the gate when locked.
        if (!isUnlocked() && tool != 0) {
            showVipGate();
            return;
        }
        canvasView.setTool(tool);
        updateToolChips();
        if (tool == 0) {
            tvHint.setText(R.string.pixel_art_hint_brush);
        } else if (tool == 1) {
            tvHint.setText(R.string.pixel_art_hint_eyedropper);
        } else {
            tvHint.setText(R.string.pixel_art_hint_eraser);
        }
    }

    private void setFxMode(int mode) {
        if (!isUnlocked() && mode != 0) {
            showVipGate();
            return;
        }
        fxMode = mode;
        // 高对比作用于调色板，CRT 由画布绘制
        if (model != null) {
            // The model only ever receives 2 (high contrast) or 0, and the canvas only receives 1
            // (CRT) or 0, so each effect is applied on one side and reset on the other.
            model.applyFx(mode == 2 ? 2 : 0);
            refreshPaletteBar();
        }
        canvasView.setFxMode(mode == 1 ? 1 : 0);
        canvasView.invalidate();
        updateFxChips();
        // Choosing no FX leaves the previous hint text unchanged.
        if (mode == 1) {
            tvHint.setText(R.string.pixel_art_hint_fx_crt);
        } else if (mode == 2) {
            tvHint.setText(R.string.pixel_art_hint_fx_contrast);
        }
    }

    /**
     * No-op without a source image; each call cancels the pending post and re-posts it, so three
     * changes within 200 ms lead to one conversion 280 ms after the last.
     */
    private void scheduleConvert() {
        if (sourceBitmap == null) return;
        mainHandler.removeCallbacks(debounceConvert);
        mainHandler.postDelayed(debounceConvert, 280);
    }

    private void startConvert() {
        Bitmap src = sourceBitmap;
        // Also guards against a source bitmap that onDestroy has already recycled.
        if (src == null || src.isRecycled()) return;
        // Clamping runs before the options are captured, so a locked user's conversion only sees
        // free settings; it must run here on the main thread because it updates views.
        clampFreeLimits();
        final int token = convertToken.incrementAndGet();
        // The options are copied into finals so the worker uses the values from this moment even
        // if the user changes them while it runs.
        final int w = gridWidth;
        final int mode = paletteMode;
        final int colors = adaptiveCount;
        final Bitmap input = sourceBitmap;
        final int fx = fxMode;

        progress.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        executor.execute(() -> {
            try {
                PixelArtModel out = PixelArtConverter.convert(input, w, mode, colors);
                // High contrast is baked into the new palette here; CRT is left to the canvas and
                // is applied in applyModel.
                out.applyFx(fx == 2 ? 2 : 0);
                mainHandler.post(() -> {
                    // 只应用最新一次转换的结果
                    if (token != convertToken.get() || isFinishing()) return;
                    // Only the current conversion hides the spinner, so a superseded result leaves
                    // it visible for the newer run to clear.
                    progress.setVisibility(View.GONE);
                    applyModel(out);
                });
            } catch (Exception e) {
                // On failure the empty state returns only if no model exists yet, so a previously
                // converted picture stays on screen.
                mainHandler.post(() -> {
                    progress.setVisibility(View.GONE);
                    if (model == null) layoutEmpty.setVisibility(View.VISIBLE);
                    Toasty.error(this, getString(R.string.pixel_art_convert_fail)).show();
                });
            }
        });
    }

    /**
     * Installs a freshly converted or requantized model; history is cleared because the old
     * snapshots describe a different grid, and the selection resets to palette index 0.
     */
    private void applyModel(PixelArtModel newModel) {
        model = newModel;
        clearHistory();
        canvasView.setModel(model);
        canvasView.setSelectedPaletteIndex(0);
        canvasView.setFxMode(fxMode == 1 ? 1 : 0);
        refreshPaletteBar();
        scrollPalette.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);
        updateUndoRedoButtons();
        // The hint is filled with the column count, the row count and the palette size of the new
        // model.
        tvHint.setText(getString(R.string.pixel_art_hint_ready,
                model.cols, model.rows, model.palette.length));
    }

    /**
     * Rebuilds every swatch from scratch; it is called after any change to the palette, its colors
     * or the selection, so the highlighted swatch always matches the canvas.
     */
    private void refreshPaletteBar() {
        layoutPalette.removeAllViews();
        if (model == null || model.palette == null) return;
        float d = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density; at density 2.0 a swatch is 68 px with a 12
        // px gap.
        int size = (int) (34 * d);
        int gap = (int) (6 * d);
        int selected = canvasView.getSelectedPaletteIndex();
        for (int i = 0; i < model.palette.length; i++) {
            View swatch = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(gap);
            swatch.setLayoutParams(lp);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(8 * d);
            gd.setColor(model.palette[i]);
            // The selected swatch gets a thicker, opaque stroke; the others get a thin,
            // translucent one.
            if (i == selected) {
                gd.setStroke((int) (2.5f * d), 0xFFFFD76A);
            } else {
                gd.setStroke((int) (1 * d), 0x33FFFFFF);
            }
            swatch.setBackground(gd);
            final int index = i;
            // Tapping a swatch selects its index and switches back to the brush, which is always
            // free, then redraws the bar to move the highlight.
            swatch.setOnClickListener(v -> {
                canvasView.setSelectedPaletteIndex(index);
                setTool(0);
                refreshPaletteBar();
            });
            layoutPalette.addView(swatch);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request with a non-null URI is handled; a cancelled
        // pick changes nothing.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            // Decoding is queued on the executor, behind any conversion or save that is already
            // running.
            executor.execute(() -> {
                Bitmap bmp = decodeSampled(uri, 1600);
                mainHandler.post(() -> {
                    // Once onDestroy has shut down the executor, the decoded result is ignored.
                    if (executor.isShutdown()) return;
                    if (bmp == null) {
                        Toasty.error(this, getString(R.string.pixel_art_decode_fail)).show();
                        return;
                    }
                    // The previous source is recycled before it is replaced, unless the decoder
                    // returned the same object.
                    if (sourceBitmap != null && sourceBitmap != bmp && !sourceBitmap.isRecycled()) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = bmp;
                    // A new image converts at once, with no debounce delay.
                    startConvert();
                });
            });
        }
    }

    @Nullable
    private Bitmap decodeSampled(Uri uri, int maxDim) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
            // allocates no pixels.
            bounds.inJustDecodeBounds = true;
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, bounds);
            if (is != null) is.close();

            // The sample doubles until both sides fit, using integer division: 4000x3000 with
            // maxDim 1600 tries 1 and 2, then stops at 4 and decodes 1000x750. If the bounds pass
            // leaves the sizes non-positive, the sample stays at 1.
            int sample = 1;
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            while (w / sample > maxDim || h / sample > maxDim) sample *= 2;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = getContentResolver().openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
            if (is != null) is.close();
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Renders the model on the worker, inserts it into MediaStore as a PNG and, on success,
     * reports it on the main thread; the wallpaper step starts only after a save succeeds.
     */
    private void saveToGallery(boolean setAsWallpaper) {
        if (model == null) {
            Toasty.info(this, getString(R.string.pixel_art_need_image)).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The FX mode is read on the main thread at tap time and passed into the render.
        final int fx = fxMode;
        executor.execute(() -> {
            Uri saved = null;
            try {
                Bitmap png = model.toBitmap(1080, fx);
                // The millisecond timestamp keeps the names of successive saves distinct.
                String name = "pixel_art_" + System.currentTimeMillis() + ".png";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // On Android Q and later the image goes under Pictures with IS_PENDING set to 1,
                // which hides it from other apps until the write finishes and the flag is set back
                // to 0 below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH,
                            Environment.DIRECTORY_PICTURES + "/像素画工坊");
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                }
                saved = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null insert or a null stream is turned into an exception, so every failure
                // ends in the single catch that sets the result to null.
                if (saved == null) throw new IllegalStateException("insert failed");
                OutputStream os = getContentResolver().openOutputStream(saved);
                if (os == null) throw new IllegalStateException("stream null");
                png.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    getContentResolver().update(saved, values, null, null);
                }
                png.recycle();
            } catch (Exception e) {
                saved = null;
            }
            final Uri result = saved;
            final boolean wallpaper = setAsWallpaper;
            mainHandler.post(() -> {
                progress.setVisibility(View.GONE);
                if (result == null) {
                    Toasty.error(this, getString(R.string.pixel_art_save_fail)).show();
                    return;
                }
                lastSavedUri = result;
                Toasty.success(this, getString(R.string.pixel_art_save_ok)).show();
                // The wallpaper flow receives the saved content URI rather than the bitmap.
                if (wallpaper) setAsWallpaper(result);
            });
        });
    }

    /**
     * First tries the system crop-and-set intent; if that throws, it offers an ACTION_ATTACH_DATA
     * chooser that grants read access to the URI, and only if that also fails does it show an
     * error toast.
     */
    private void setAsWallpaper(Uri uri) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(this);
            Intent wallpaper = wm.getCropAndSetWallpaperIntent(uri);
            startActivity(wallpaper);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/png");
                intent.putExtra("mimeType", "image/png");
                startActivity(Intent.createChooser(intent, getString(R.string.pixel_art_set_wallpaper)));
            } catch (Exception ex) {
                Toasty.error(this, getString(R.string.pixel_art_wallpaper_fail)).show();
            }
        }
    }

    /**
     * Stores a copy of the current index grid, then drops the oldest snapshots down to the limit;
     * with the free limit of 5, the sixth push drops the first. Any new edit empties the redo
     * stack.
     */
    private void pushUndoSnapshot() {
        if (model == null) return;
        undoStack.addLast(model.copyIndices());
        while (undoStack.size() > undoLimit()) {
            undoStack.removeFirst();
        }
        redoStack.clear();
        updateUndoRedoButtons();
    }

    private int undoLimit() {
        return isUnlocked() ? VIP_UNDO_LIMIT : FREE_UNDO_LIMIT;
    }

    /**
     * The current grid moves to redo before the newest undo snapshot is restored, so a redo
     * returns to exactly this state.
     */
    private void undo() {
        if (model == null || undoStack.isEmpty()) {
            Toasty.info(this, getString(R.string.pixel_art_nothing_undo), Toast.LENGTH_SHORT, true).show();
            return;
        }
        redoStack.addLast(model.copyIndices());
        model.restoreIndices(undoStack.removeLast());
        canvasView.invalidate();
        updateUndoRedoButtons();
    }

    /**
     * Mirrors undo(): the current grid goes back onto the undo stack before the newest redo
     * snapshot is restored.
     */
    private void redo() {
        if (model == null || redoStack.isEmpty()) {
            Toasty.info(this, getString(R.string.pixel_art_nothing_redo), Toast.LENGTH_SHORT, true).show();
            return;
        }
        undoStack.addLast(model.copyIndices());
        model.restoreIndices(redoStack.removeLast());
        canvasView.invalidate();
        updateUndoRedoButtons();
    }

    private void shufflePalette() {
        if (model == null) {
            Toasty.info(this, getString(R.string.pixel_art_need_image)).show();
            return;
        }
        // The snapshot is taken before shuffling so the step can be undone, and applyFx runs again
        // so high contrast stays on the shuffled colors.
        pushUndoSnapshot();
        model.shufflePalette(random);
        model.applyFx(fxMode == 2 ? 2 : 0);
        refreshPaletteBar();
        canvasView.invalidate();
        tvHint.setText(R.string.pixel_art_hint_shuffled);
        updateUndoRedoButtons();
    }

    private void clearHistory() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Empty stacks only dim their button; the buttons stay clickable, and undo() and redo() show
     * an info toast when there is nothing to do.
     */
    private void updateUndoRedoButtons() {
        float undoAlpha = undoStack.isEmpty() ? 0.35f : 1f;
        float redoAlpha = redoStack.isEmpty() ? 0.35f : 1f;
        btnUndo.setAlpha(undoAlpha);
        btnRedo.setAlpha(redoAlpha);
    }

    /**
     * The 48 and 64 chips show a lock symbol while locked, and the seek row is dimmed to match.
     */
    private void updateGridChips() {
        styleChip(chip16, gridWidth == 16);
        styleChip(chip32, gridWidth == 32);
        styleChip(chip48, gridWidth == 48);
        styleChip(chip64, gridWidth == 64);
        boolean unlocked = isUnlocked();
        chip48.setText(unlocked ? "48" : "48 🔒");
        chip64.setText(unlocked ? "64" : "64 🔒");
        layoutGridSeek.setAlpha(unlocked ? 1f : 0.45f);
    }

    private void updatePaletteChips() {
        styleChip(chipAdaptive, paletteMode == 0);
        styleChip(chipGb, paletteMode == 1);
        styleChip(chipNes, paletteMode == 2);
        boolean unlocked = isUnlocked();
        chipGb.setText(unlocked ? R.string.pixel_art_palette_gb : R.string.pixel_art_palette_gb_locked);
        chipNes.setText(unlocked ? R.string.pixel_art_palette_nes : R.string.pixel_art_palette_nes_locked);
        // The color-count row is shown only for the adaptive palette, because the count has no
        // effect in other modes.
        layoutColorCount.setVisibility(paletteMode == 0
                ? View.VISIBLE : View.GONE);
    }

    private void updateColorCountChips() {
        styleChip(chipC8, adaptiveCount == 8);
        styleChip(chipC16, adaptiveCount == 16);
        styleChip(chipC32, adaptiveCount == 32);
        boolean unlocked = isUnlocked();
        chipC16.setText(unlocked ? "16色" : "16色 🔒");
        chipC32.setText(unlocked ? "32色" : "32色 🔒");
    }

    private void updateToolChips() {
        int tool = canvasView.getTool();
        styleChip(chipBrush, tool == 0);
        styleChip(chipDropper, tool == 1);
        styleChip(chipEraser, tool == 2);
        boolean unlocked = isUnlocked();
        chipDropper.setText(unlocked ? R.string.pixel_art_tool_eyedropper : R.string.pixel_art_tool_eyedropper_locked);
        chipEraser.setText(unlocked ? R.string.pixel_art_tool_eraser : R.string.pixel_art_tool_eraser_locked);
    }

    private void updateFxChips() {
        styleChip(chipFxNone, fxMode == 0);
        styleChip(chipFxCrt, fxMode == 1);
        styleChip(chipFxContrast, fxMode == 2);
        boolean unlocked = isUnlocked();
        chipFxCrt.setText(unlocked ? R.string.pixel_art_fx_crt : R.string.pixel_art_fx_crt_locked);
        chipFxContrast.setText(unlocked ? R.string.pixel_art_fx_contrast : R.string.pixel_art_fx_contrast_locked);
    }

    /**
     * Sets the background, text color and weight for the state; a selected chip also pulses 3%
     * larger over 100 ms and back, which repeats on every refresh call.
     */
    private void styleChip(TextView chip, boolean selected) {
        chip.setBackgroundResource(selected
                ? R.drawable.bg_pixel_art_chip_selected : R.drawable.bg_pixel_art_chip);
        chip.setTextColor(selected ? Color.WHITE : 0x80FFFFFF);
        chip.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        if (selected) {
            chip.animate().scaleX(1.03f).scaleY(1.03f).setDuration(100)
                    .withEndAction(() -> chip.animate().scaleX(1f).scaleY(1f).setDuration(100).start())
                    .start();
        }
    }

    /**
     * True for VIP users or after an ad unlock in this activity instance; adUnlocked is never
     * reset while the activity lives.
     */
    private boolean isUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Returns whether the gated action may proceed, opening the unlock dialog when it may not.
     */
    private boolean ensureVip() {
        if (isUnlocked()) return true;
        showVipGate();
        return false;
    }

    /** 未解锁时把所有选项夹紧到免费档。 */
    private void clampFreeLimits() {
        // Runs before every conversion; when locked, each option is forced back to its free value
        // and every chip group is restyled, even if nothing changed.
        if (isUnlocked()) return;
        // Progress 16 corresponds to 32 columns.
        if (gridWidth > 32) { gridWidth = 32; seekGrid.setProgress(16); tvGridVal.setText("32"); }
        if (adaptiveCount > 8) adaptiveCount = 8;
        if (paletteMode != 0) paletteMode = 0;
        // Only the canvas is reset here; the model's high-contrast palette is replaced by the
        // conversion that follows.
        if (fxMode != 0) { fxMode = 0; canvasView.setFxMode(0); }
        if (canvasView.getTool() != 0) canvasView.setTool(0);
        updateGridChips();
        updatePaletteChips();
        updateColorCountChips();
        updateToolChips();
        updateFxChips();
    }

    /**
     * Passes three actions to the dialog helper: open the reward ad screen, mark this screen as
     * ad-unlocked and refresh the lock labels, or open the membership screen.
     */
    private void showVipGate() {
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.pixel_art_vip_title),
                getString(R.string.pixel_art_vip_msg),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshVipUi();
                    Toasty.success(this, getString(R.string.pixel_art_unlocked)).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * Recomputes the lock state once and updates the badge, the labels of the gated action buttons
     * and every chip group.
     */
    private void refreshVipUi() {
        boolean unlocked = isUnlocked();
        if (tvVipBadge != null) {
            tvVipBadge.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        btnShuffle.setText(unlocked
                ? R.string.pixel_art_shuffle : R.string.pixel_art_shuffle_locked);
        btnSave.setText(unlocked
                ? R.string.pixel_art_save_gallery : R.string.pixel_art_save_locked);
        btnWallpaper.setText(unlocked
                ? R.string.pixel_art_set_wallpaper : R.string.pixel_art_wallpaper_locked);
        updateGridChips();
        updatePaletteChips();
        updateColorCountChips();
        updateToolChips();
        updateFxChips();
    }

    private void showHelp() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.pixel_art_help_title)
                .setMessage(R.string.pixel_art_help_content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: cancel any pending debounced conversion, bump the token so posted
        // results are dropped, interrupt the worker, then recycle the source bitmap.
        mainHandler.removeCallbacks(debounceConvert);
        convertToken.incrementAndGet();
        executor.shutdownNow();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }
}

/*
 * Hosts a photo editing screen: the user picks an image, which is decoded off the main thread with
 * downsampling and EXIF orientation, then set as the source of a PhotoEditor view. On that view
 * the user can add text, emoji, brush strokes and filters, rotate, flip and frame the image, then
 * save or share it. Most tool buttons first call resetToolModes, which clears brush and eraser
 * state, hides the option panels and re-enables zoom, so at most one panel is open at a time.
 * Importing, rotating, flipping and framing all replace the source bitmap through
 * applyBitmapToEditor, which also drops overlays and the filter. Opacity, frames, non-free filters
 * and extra emoji are gated by isFeatureUnlocked, which combines VIP status with a per-instance ad
 * unlock flag, and refreshVipUI restyles the locked controls.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.PhotoFilter;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as its own listener for the filter strip and for PhotoEditor events; only the filter
 * callback does any work.
 */
public class PhotoEditorActivity extends BaseChooseImageActivity implements FilterViewAdapter.FilterListener, OnPhotoEditorListener {

    private PhotoEditorView mPhotoEditorView;
    private PhotoEditor mPhotoEditor;
    private RecyclerView mRvFilters;
    /**
     * Every use is null-checked, so the zoom features are skipped if the layout has no such view.
     */
    private PhotoZoomLayout mZoomLayout;
    /**
     * Shows the current scale, e.g. a factor of 1.5 renders as "1.5x", and also acts as the zoom
     * reset button.
     */
    private TextView mZoomResetLabel;
    private FilterViewAdapter mFilterViewAdapter;

    /**
     * Three option panels (colors, filters, frames) that resetToolModes hides together; a panel is
     * shown only after that reset, so at most one is open at a time.
     */
    private View layoutColorPalette;
    private View layoutFilters;
    private LinearLayout containerColors;
    private View btnBrush, btnEraser, btnFilterToggle, btnFrame;
    private View layoutFrames;
    private SeekBar seekBrushOpacity;
    private TextView tvOpacityValue;
    private TextView tvVipTip;
    private TextView chipBrushS, chipBrushM, chipBrushL;
    /**
     * Track which drawing tool is active; resetToolModes clears both, and the brush and eraser
     * buttons read them to toggle.
     */
    private boolean isBrushMode = false;
    private boolean isEraserMode = false;
    /**
     * Set by the reward callback in showVipOrAdDialog and held only in this field, so the unlock
     * lasts for this activity instance only.
     */
    private boolean adUnlocked = false;
    /**
     * Shared by brush strokes and new text; set in onCreate and changed by the palette row and by
     * confirming the text dialog.
     */
    private int selectedColor;
    /**
     * Brush width passed to PhotoEditor; the chips set 12, 25 or 42, and updateBrushSizeChips
     * picks the highlighted chip by ranges around those values.
     */
    private float brushSize = 25f;
    /**
     * Brush opacity in percent, kept within 10..100 by the seek bar handlers; applyBrushStyle uses
     * it only while the feature is unlocked.
     */
    private int brushOpacity = 100;

    /** 这些滤镜免费 */
    private static final Set<PhotoFilter> FREE_FILTERS = new HashSet<>(Arrays.asList(
            PhotoFilter.NONE,
            PhotoFilter.AUTO_FIX,
            PhotoFilter.BRIGHTNESS,
            PhotoFilter.CONTRAST,
            PhotoFilter.GRAY_SCALE,
            PhotoFilter.SEPIA));

    /**
     * Offered to everyone; EMOJI_VIP items are shown with a lock and check isFeatureUnlocked when
     * tapped.
     */
    private static final String[] EMOJI_FREE = {
            "😀", "😎", "😍", "🥳", "🔥", "✨", "🎉", "❤️", "👍", "🚀", "🌟", "🍀"
    };
    private static final String[] EMOJI_VIP = {
            "👑", "💯", "🎯", "⚡", "💎", "🦄", "🌈", "🦋", "🐱", "🐶", "🌸", "🎵"
    };
    /**
     * Used by both the brush palette row and the text dialog row, so a color added here appears in
     * both.
     */
    private static final int[] PALETTE_COLORS = {
            0xFF2F80ED, 0xFF56CCF2, 0xFFFF6B6B, 0xFFFFB020,
            0xFF10B981, 0xFF8B5CF6, 0xFFEC4899, 0xFF1E293B
    };
    /**
     * Passed as both the width and height limit to calculateInSampleSize when importing.
     */
    private static final int MAX_BITMAP_SIDE = 2048;

    /**
     * Created during field initialisation because registerForActivityResult must be called before
     * the activity is started; GetContent delivers a null Uri on cancel, which onImagePicked
     * ignores.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    /**
     * Used only when launching the GetContent picker throws; it starts an ACTION_PICK intent and
     * forwards the Uri from the returned data.
     */
    private final ActivityResultLauncher<Intent> pickImageFallbackLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    onImagePicked(result.getData().getData());
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tupianbianji_layout);

        setupToolbar();
        setToolbarTitle(getString(R.string.tupianbianji));

        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mZoomLayout = findViewById(R.id.photoZoomLayout);
        mZoomResetLabel = findViewById(R.id.btn_zoom_reset);
        mRvFilters = findViewById(R.id.rvFilterView);
        layoutColorPalette = findViewById(R.id.layout_color_palette);
        layoutFilters = findViewById(R.id.layout_filters);
        layoutFrames = findViewById(R.id.layout_frames);
        containerColors = findViewById(R.id.container_colors);
        btnBrush = findViewById(R.id.btn_brush);
        btnEraser = findViewById(R.id.btn_eraser);
        btnFilterToggle = findViewById(R.id.btn_filter_toggle);
        btnFrame = findViewById(R.id.btn_frame);
        seekBrushOpacity = findViewById(R.id.seek_brush_opacity);
        tvOpacityValue = findViewById(R.id.tv_opacity_value);
        tvVipTip = findViewById(R.id.tv_vip_tip);
        chipBrushS = findViewById(R.id.chip_brush_s);
        chipBrushM = findViewById(R.id.chip_brush_m);
        chipBrushL = findViewById(R.id.chip_brush_l);
        // Same value as the first PALETTE_COLORS entry.
        selectedColor = Color.parseColor("#2F80ED");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(linearLayoutManager);

        loadDefaultImage();

        // The adapter reports taps to onFilterSelected; it has to exist before refreshVipUI below
        // so it receives the lock state.
        mFilterViewAdapter = new FilterViewAdapter(this, this);
        mRvFilters.setAdapter(mFilterViewAdapter);

        // Pinch scaling of added text is enabled; the editor is built before the setup calls
        // because their handlers and applyBrushStyle use it.
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView)
                .setPinchTextScalable(true)
                .build();
        mPhotoEditor.setOnPhotoEditorListener(this);

        setupColorPalette();
        setupBrushOptions();
        setupActionButtons();
        setupZoomControls();
        // Applies the initial lock styling; onResume repeats it later.
        refreshVipUI();

        // Keeps the label in step with pinch gestures as well as with the zoom buttons.
        if (mZoomLayout != null) {
            mZoomLayout.setOnZoomChangedListener(scale -> updateZoomLabel());
        }
    }

    /**
     * Each zoom button changes the scale and then refreshes the label directly.
     */
    private void setupZoomControls() {
        findViewById(R.id.btn_zoom_in).setOnClickListener(v -> {
            if (mZoomLayout != null) {
                mZoomLayout.zoomIn();
                updateZoomLabel();
            }
        });
        findViewById(R.id.btn_zoom_out).setOnClickListener(v -> {
            if (mZoomLayout != null) {
                mZoomLayout.zoomOut();
                updateZoomLabel();
            }
        });
        findViewById(R.id.btn_zoom_reset).setOnClickListener(v -> {
            if (mZoomLayout != null) {
                mZoomLayout.resetZoom();
                updateZoomLabel();
            }
        });
    }

    private void updateZoomLabel() {
        if (mZoomResetLabel != null && mZoomLayout != null) {
            mZoomResetLabel.setText(String.format("%.1fx", mZoomLayout.getScaleFactor()));
        }
    }

    /**
     * Builds one circular swatch per PALETTE_COLORS entry; at density 2.0 each is 64 px wide with
     * 12 px side margins. removeAllViews first makes a repeat call rebuild the row rather than
     * append to it. Tapping a swatch sets selectedColor and pushes it to the brush at once.
     */
    private void setupColorPalette() {
        containerColors.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (32f * density);
        int margin = (int) (6f * density);
        for (int color : PALETTE_COLORS) {
            final View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke((int) (2f * density), Color.parseColor("#E2E8F0"));
            dot.setBackground(circle);
            dot.setOnClickListener(v -> {
                selectedColor = color;
                if (mPhotoEditor != null) {
                    mPhotoEditor.setBrushColor(selectedColor);
                }
                Toasty.normal(this, getString(R.string.photo_editor_color_selected)).show();
            });
            containerColors.addView(dot);
        }
    }

    /**
     * Returns the screen to the neutral state a tool starts from: no brush or eraser, no
     * highlighted tool button, all option panels hidden and zoom allowed again. Toggling handlers
     * must read their previous state before calling it, because it clears that state.
     */
    private void resetToolModes() {
        isBrushMode = false;
        isEraserMode = false;
        if (mPhotoEditor != null) {
            mPhotoEditor.setBrushDrawingMode(false);
        }
        if (btnBrush != null) btnBrush.setSelected(false);
        if (btnEraser != null) btnEraser.setSelected(false);
        if (btnFilterToggle != null) btnFilterToggle.setSelected(false);
        if (btnFrame != null) btnFrame.setSelected(false);
        if (layoutColorPalette != null) layoutColorPalette.setVisibility(View.GONE);
        if (layoutFilters != null) layoutFilters.setVisibility(View.GONE);
        if (layoutFrames != null) layoutFrames.setVisibility(View.GONE);
        if (mZoomLayout != null) mZoomLayout.setZoomEnabled(true);
    }

    /**
     * Wires the three size chips to one listener that picks the size by view id, where any id
     * other than small or large means medium, then sets up the opacity seek bar.
     */
    private void setupBrushOptions() {
        View.OnClickListener brushSizeListener = v -> {
            if (v.getId() == R.id.chip_brush_s) {
                brushSize = 12f;
            } else if (v.getId() == R.id.chip_brush_l) {
                brushSize = 42f;
            } else {
                brushSize = 25f;
            }
            applyBrushStyle();
            updateBrushSizeChips();
            Toasty.info(this, getString(R.string.photo_editor_brush_size_set)).show();
        };
        chipBrushS.setOnClickListener(brushSizeListener);
        chipBrushM.setOnClickListener(brushSizeListener);
        chipBrushL.setOnClickListener(brushSizeListener);
        updateBrushSizeChips();

        seekBrushOpacity.setProgress(brushOpacity);
        tvOpacityValue.setText(brushOpacity + "%");
        seekBrushOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label changes while dragging; the value is committed in
                // onStopTrackingTouch. Progress below 10 shows as 10, e.g. 4 displays "10%".
                int value = Math.max(10, progress);
                tvOpacityValue.setText(value + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // When locked, the bar snaps back to the stored value as soon as a drag begins and
                // the unlock dialog opens.
                if (!isFeatureUnlocked()) {
                    seekBar.setProgress(brushOpacity);
                    showVipOrAdDialog();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Checked again on release, so a locked drag is discarded; when unlocked, the
                // floor of 10 keeps the stored value within 10..100.
                if (!isFeatureUnlocked()) {
                    seekBar.setProgress(brushOpacity);
                    showVipOrAdDialog();
                    return;
                }
                brushOpacity = Math.max(10, seekBar.getProgress());
                applyBrushStyle();
                Toasty.info(PhotoEditorActivity.this,
                        getString(R.string.photo_editor_opacity_set, brushOpacity)).show();
            }
        });
    }

    /**
     * Pushes size, opacity and color to PhotoEditor together; a locked user always draws at
     * opacity 100 whatever brushOpacity holds. Does nothing before the editor exists.
     */
    private void applyBrushStyle() {
        if (mPhotoEditor == null) {
            return;
        }
        mPhotoEditor.setBrushSize(brushSize);
        mPhotoEditor.setOpacity(isFeatureUnlocked() ? brushOpacity : 100);
        mPhotoEditor.setBrushColor(selectedColor);
    }

    /**
     * Highlights one chip, using the same ranges for background and text: up to 15 is small, above
     * 15 and below 35 is medium, 35 or more is large, so 12, 25 and 42 each light their own chip.
     */
    private void updateBrushSizeChips() {
        chipBrushS.setBackgroundResource(brushSize <= 15f ? R.drawable.bg_photo_save_chip : R.drawable.bg_photo_share_chip);
        chipBrushM.setBackgroundResource(brushSize > 15f && brushSize < 35f ? R.drawable.bg_photo_save_chip : R.drawable.bg_photo_share_chip);
        chipBrushL.setBackgroundResource(brushSize >= 35f ? R.drawable.bg_photo_save_chip : R.drawable.bg_photo_share_chip);
        chipBrushS.setTextColor(brushSize <= 15f ? 0xFFFFFFFF : Color.parseColor("#2F80ED"));
        chipBrushM.setTextColor(brushSize > 15f && brushSize < 35f ? 0xFFFFFFFF : Color.parseColor("#2F80ED"));
        chipBrushL.setTextColor(brushSize >= 35f ? 0xFFFFFFFF : Color.parseColor("#2F80ED"));
    }

    private void setupActionButtons() {
        // Opens the system picker; the chosen image arrives in onImagePicked.
        findViewById(R.id.xuanzetupian).setOnClickListener(v -> openSystemImagePicker());

        if (tvVipTip != null) {
            tvVipTip.setOnClickListener(v -> showVipOrAdDialog());
        }

        findViewById(R.id.btn_add_text).setOnClickListener(v -> {
            resetToolModes();
            showAddTextDialog();
        });

        findViewById(R.id.btn_add_emoji).setOnClickListener(v -> {
            resetToolModes();
            showAddEmojiDialog();
        });

        // Reads the panel visibility before resetToolModes hides it, so a second tap closes the
        // panel and leaves no tool selected.
        btnFilterToggle.setOnClickListener(v -> {
            boolean wasVisible = layoutFilters.getVisibility() == View.VISIBLE;
            resetToolModes();
            if (!wasVisible) {
                layoutFilters.setVisibility(View.VISIBLE);
                btnFilterToggle.setSelected(true);
            }
        });

        // enable is read before the reset clears isBrushMode, so tapping while drawing turns the
        // brush off. Turning it on resets and locks zoom and applies the stored style before
        // drawing mode starts, so the first stroke uses the current size, opacity and color.
        btnBrush.setOnClickListener(v -> {
            boolean enable = !isBrushMode;
            resetToolModes();
            if (enable) {
                isBrushMode = true;
                if (mZoomLayout != null) {
                    mZoomLayout.resetZoom();
                    mZoomLayout.setZoomEnabled(false);
                    updateZoomLabel();
                }
                applyBrushStyle();
                mPhotoEditor.setBrushDrawingMode(true);
                layoutColorPalette.setVisibility(View.VISIBLE);
                btnBrush.setSelected(true);
                Toasty.info(this, getString(R.string.photo_editor_brush_on)).show();
            }
        });

        // Same toggle as the brush, but brushEraser switches the editor to erasing and no palette
        // is shown.
        btnEraser.setOnClickListener(v -> {
            boolean enable = !isEraserMode;
            resetToolModes();
            if (enable) {
                isEraserMode = true;
                if (mZoomLayout != null) {
                    mZoomLayout.resetZoom();
                    mZoomLayout.setZoomEnabled(false);
                    updateZoomLabel();
                }
                mPhotoEditor.brushEraser();
                btnEraser.setSelected(true);
                Toasty.info(this, getString(R.string.photo_editor_eraser_on)).show();
            }
        });

        // Rotating and flipping rebuild the source bitmap, and through applyBitmapToEditor this
        // also removes added text, emoji, strokes and the filter.
        findViewById(R.id.btn_rotate).setOnClickListener(v -> {
            resetToolModes();
            transformSourceBitmap(true, false);
        });

        findViewById(R.id.btn_flip).setOnClickListener(v -> {
            resetToolModes();
            transformSourceBitmap(false, true);
        });

        // The lock check comes before the toggle, so a locked user never opens the frame panel.
        btnFrame.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            boolean wasVisible = layoutFrames.getVisibility() == View.VISIBLE;
            resetToolModes();
            if (!wasVisible) {
                layoutFrames.setVisibility(View.VISIBLE);
                btnFrame.setSelected(true);
            }
        });

        // Frame widths are in dp and converted in applyPhotoFrame; gold uses 32, the others 28.
        findViewById(R.id.chip_frame_white).setOnClickListener(v -> applyPhotoFrame(Color.WHITE, 28));
        findViewById(R.id.chip_frame_gold).setOnClickListener(v -> applyPhotoFrame(Color.parseColor("#F5C542"), 32));
        findViewById(R.id.chip_frame_blue).setOnClickListener(v -> applyPhotoFrame(Color.parseColor("#2F80ED"), 28));

        // Toasts only when the editor reports that a step was actually undone or redone.
        findViewById(R.id.btn_undo).setOnClickListener(v -> {
            if (mPhotoEditor.undo()) {
                Toasty.info(this, getString(R.string.photo_editor_undone)).show();
            }
        });

        findViewById(R.id.btn_redo).setOnClickListener(v -> {
            if (mPhotoEditor.redo()) {
                Toasty.info(this, getString(R.string.photo_editor_redone)).show();
            }
        });

        // Removes the added views but leaves the source bitmap as it is.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            resetToolModes();
            mPhotoEditor.clearAllViews();
            Toasty.warning(this, getString(R.string.photo_editor_cleared)).show();
        });

        // Both actions have PhotoEditor render the source and its overlays into one bitmap, which
        // is handed to helpers inherited from the base activity.
        findViewById(R.id.fenxiang).setOnClickListener(v ->
                mPhotoEditor.saveAsBitmap(new OnSaveBitmap() {
                    @Override
                    public void onBitmapReady(Bitmap saveBitmap) {
                        shareBitmap(saveBitmap, "", false);
                    }
                }));

        findViewById(R.id.baocun).setOnClickListener(v ->
                mPhotoEditor.saveAsBitmap(new OnSaveBitmap() {
                    @Override
                    public void onBitmapReady(Bitmap saveBitmap) {
                        savedDCIM(saveBitmap, "", false);
                    }
                }));
    }

    /**
     * Builds a new bitmap from the current source through a matrix: postRotate(90) turns it
     * clockwise and swaps its sides, e.g. 1200x800 becomes 800x1200, while postScale(-1, 1)
     * mirrors it left to right; with both flags the rotation comes first. Running out of memory
     * shows an error and leaves the editor unchanged.
     */
    private void transformSourceBitmap(boolean rotate, boolean flip) {
        Bitmap source = getCurrentSourceBitmap();
        if (source == null) {
            Toasty.warning(this, getString(R.string.photo_editor_select_fail)).show();
            return;
        }
        Matrix matrix = new Matrix();
        if (rotate) {
            matrix.postRotate(90);
        }
        if (flip) {
            matrix.postScale(-1, 1);
        }
        try {
            Bitmap transformed = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), matrix, true);
            applyBitmapToEditor(transformed, false);
            // The message depends only on the rotate flag.
            Toasty.success(this, getString(rotate
                    ? R.string.photo_editor_rotated : R.string.photo_editor_flipped)).show();
        } catch (OutOfMemoryError e) {
            Toasty.error(this, getString(R.string.photo_editor_select_fail)).show();
        }
    }

    /**
     * Returns the bitmap shown as the editor source, or null when the source drawable is not a
     * BitmapDrawable or its bitmap is missing or recycled; rotate, flip and frame all start from
     * it.
     */
    private Bitmap getCurrentSourceBitmap() {
        Drawable drawable = mPhotoEditorView.getSource().getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Bakes the frame into the source pixels: the canvas is the source size plus frameWidth on
     * each side, filled with the frame color, with the source drawn at that inset and a faint dark
     * line just inside its edge. For frameDp 28 at density 3.0, frameWidth is 84 px and a 1000x800
     * source becomes 1168x968. Framing again wraps the already framed image, so each tap grows the
     * bitmap.
     */
    private void applyPhotoFrame(int frameColor, int frameDp) {
        // The frame chips repeat the lock check made by the frame button.
        if (!isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        Bitmap source = getCurrentSourceBitmap();
        if (source == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The frame is never thinner than 8 px, whatever the density.
        int frameWidth = Math.max(8, (int) (frameDp * density));
        int outWidth = source.getWidth() + frameWidth * 2;
        int outHeight = source.getHeight() + frameWidth * 2;
        Bitmap framed = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawColor(frameColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, frameWidth, frameWidth, paint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        // The stroke is at least 2 px, e.g. 3 px at density 3.0, and alpha 60 of 255 keeps the
        // line faint.
        border.setStrokeWidth(Math.max(2f, density));
        border.setColor(Color.argb(60, 0, 0, 0));
        canvas.drawRect(frameWidth + 2, frameWidth + 2,
                outWidth - frameWidth - 2, outHeight - frameWidth - 2, border);
        applyBitmapToEditor(framed, false);
        Toasty.success(this, getString(R.string.photo_editor_frame_applied)).show();
    }

    /**
     * True for VIP users, or after an ad unlock in this activity instance.
     */
    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Offers three routes as callbacks: the first opens the reward-ad screen, the second marks the
     * features unlocked, the third opens the membership page. The unlock callback always sets the
     * flag, but skips UI work when the activity is finishing or destroyed.
     */
    private void showVipOrAdDialog() {
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.photo_editor_vip_dialog_title),
                getString(R.string.photo_editor_vip_dialog_msg),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    if (!isFinishing() && !isDestroyed()) {
                        refreshVipUI();
                        Toasty.success(this, getString(R.string.photo_editor_vip_unlocked)).show();
                    }
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    /**
     * Restyles every locked control from one isFeatureUnlocked result: shows or hides the VIP tip
     * and opacity tag, adds a lock to the frame label, dims the opacity bar to 45% and tells the
     * filter adapter. Each view is null-checked, so calling it before those views exist does no
     * harm.
     */
    private void refreshVipUI() {
        boolean unlocked = isFeatureUnlocked();
        if (tvVipTip != null) {
            tvVipTip.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        TextView tvFrameLabel = findViewById(R.id.tv_frame_label);
        if (tvFrameLabel != null) {
            tvFrameLabel.setText(unlocked
                    ? getString(R.string.photo_editor_frame)
                    : getString(R.string.photo_editor_frame) + "🔒");
        }
        View vipTag = findViewById(R.id.tv_opacity_vip_tag);
        if (vipTag != null) {
            vipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        if (seekBrushOpacity != null) {
            seekBrushOpacity.setAlpha(unlocked ? 1f : 0.45f);
        }
        if (mFilterViewAdapter != null) {
            mFilterViewAdapter.setVipUnlocked(unlocked);
        }
    }

    /**
     * If launching the GetContent picker throws, an ACTION_PICK intent is tried; if that also
     * throws, only an error toast is shown.
     */
    private void openSystemImagePicker() {
        try {
            pickImageLauncher.launch("image/*");
        } catch (Exception e) {
            LogUtils.Sming("openSystemImagePicker fallback: " + e);
            try {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                pickImageFallbackLauncher.launch(intent);
            } catch (Exception ex) {
                Toasty.error(this, getString(R.string.photo_editor_select_fail)).show();
            }
        }
    }

    /**
     * Decoding runs on a worker thread named photo-import so large images do not block the UI. The
     * result is posted back with runOnUiThread, and a null or recycled bitmap shows an error
     * instead of changing the editor.
     */
    private void onImagePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        LogUtils.Sming("onImagePicked uri=" + uri);
        new Thread(() -> {
            Bitmap bitmap = decodeBitmapFromUri(uri, MAX_BITMAP_SIDE);
            runOnUiThread(() -> {
                if (bitmap == null || bitmap.isRecycled()) {
                    Toasty.error(this, getString(R.string.photo_editor_select_fail)).show();
                    return;
                }
                applyBitmapToEditor(bitmap, true);
            });
        }, "photo-import").start();
    }

    /**
     * Opens the Uri three times, because each BitmapFactory or ExifInterface read consumes its
     * stream: first for the bounds only, then for a decode at the computed sample size, then for
     * the EXIF orientation tag. Returns null if the resolver gives no stream, the decode fails or
     * any exception occurs. Each stream variable is nulled after a normal close, so the finally
     * block closes only streams left open by an early return or exception.
     */
    private Bitmap decodeBitmapFromUri(Uri uri, int maxSide) {
        InputStream boundsStream = null;
        InputStream decodeStream = null;
        InputStream exifStream = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            bounds.inJustDecodeBounds = true;
            boundsStream = getContentResolver().openInputStream(uri);
            if (boundsStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsStream, null, bounds);
            boundsStream.close();
            boundsStream = null;

            int inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxSide, maxSide);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeStream = getContentResolver().openInputStream(uri);
            if (decodeStream == null) {
                return null;
            }
            Bitmap decoded = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            decodeStream.close();
            decodeStream = null;
            if (decoded == null) {
                return null;
            }

            // A missing or unreadable EXIF block is not an error: the orientation stays NORMAL and
            // the image is used as decoded.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                exifStream = getContentResolver().openInputStream(uri);
                if (exifStream != null) {
                    orientation = new ExifInterface(exifStream).getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (Exception ignored) {
            } finally {
                if (exifStream != null) {
                    try {
                        exifStream.close();
                    } catch (IOException ignored) {
                    }
                    exifStream = null;
                }
            }
            // applyExifOrientation returns its input when nothing changes or memory runs out, so
            // the intermediate bitmap is recycled only when a different bitmap came back.
            Bitmap oriented = applyExifOrientation(decoded, orientation);
            if (oriented != decoded && !decoded.isRecycled()) {
                decoded.recycle();
            }
            return oriented;
        } catch (Exception e) {
            LogUtils.Sming("decodeBitmapFromUri error: " + e);
            return null;
        } finally {
            if (boundsStream != null) {
                try {
                    boundsStream.close();
                } catch (IOException ignored) {
                }
            }
            if (decodeStream != null) {
                try {
                    decodeStream.close();
                } catch (IOException ignored) {
                }
            }
            if (exifStream != null) {
                try {
                    exifStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Doubles the sample size while both halved sides, divided by the current size, still meet the
     * limits. For 8000x6000 with a 2048 limit the halves are 4000 and 3000; size 2 is reached
     * since 3000/1 >= 2048, then 3000/2 = 1500 fails, so 2 is returned and the image decodes at
     * 4000x3000. For 4000x3000 the first test fails and 1 is returned, so a side can still exceed
     * the limit. Sizes within the limit, including negative sizes from a failed bounds read, give
     * 1.
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * Maps the EXIF orientation to a matrix that makes the pixels upright: the pure rotations use
     * 90, 180 and -90 degrees, and the mirrored cases combine a rotation with a left-right scale
     * of -1. Normal, undefined and unknown values return the same bitmap object, which the caller
     * relies on to skip recycling. On out-of-memory the input is returned unrotated.
     */
    private static Bitmap applyExifOrientation(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating by 180 degrees and then mirroring left to right gives a vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        try {
            Bitmap real = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return real != null ? real : bitmap;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * The one path for replacing the source image, used by import, rotate, flip and frame. It
     * resets the tools, removes every added view and clears the filter, then resets and re-enables
     * zoom, so nothing drawn over the old image survives. CENTER_CROP fills the view, so on screen
     * an image whose aspect ratio differs from the view's has its edges hidden.
     */
    private void applyBitmapToEditor(Bitmap bitmap, boolean showToast) {
        resetToolModes();
        if (mPhotoEditor != null) {
            mPhotoEditor.clearAllViews();
            mPhotoEditor.setFilterEffect(PhotoFilter.NONE);
        }
        if (mZoomLayout != null) {
            mZoomLayout.resetZoom();
            mZoomLayout.setZoomEnabled(true);
            updateZoomLabel();
        }
        mPhotoEditorView.getSource().setImageBitmap(bitmap);
        mPhotoEditorView.getSource().setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPhotoEditorView.setBackgroundColor(Color.WHITE);
        if (showToast) {
            Toasty.success(this, getString(R.string.photo_editor_loaded_msg)).show();
        }
    }

    @Override
    protected void chooseImagePath(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            Toasty.warning(this, getString(R.string.photo_editor_select_fail)).show();
            return;
        }
        Uri uri;
        if (imagePath.startsWith("content://") || imagePath.startsWith("file://")) {
            uri = Uri.parse(imagePath);
        } else {
            uri = Uri.parse("file://" + imagePath);
        }
        onImagePicked(uri);
    }

    /**
     * The dialog is shown before its views are looked up, since they are read from its container
     * view. The chosen color lives in a one-element array so the palette's click handlers can
     * change it. It starts from selectedColor and replaces selectedColor and the brush color only
     * on confirm, so cancelling leaves them unchanged.
     */
    private void showAddTextDialog() {
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_photo_add_text);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        View root = dialog.getContainerView();
        EditText et = root.findViewById(R.id.et_input_text);
        LinearLayout containerTextColors = root.findViewById(R.id.container_text_colors);
        View btnClose = root.findViewById(R.id.btn_close_text_dialog);
        View btnCancel = root.findViewById(R.id.btn_cancel_text);
        View btnConfirm = root.findViewById(R.id.btn_confirm_text);
        final int[] selectedTextColor = {selectedColor};

        setupDialogColorPalette(containerTextColors, selectedTextColor);

        View.OnClickListener dismissListener = v -> dialog.dismiss();
        btnClose.setOnClickListener(dismissListener);
        btnCancel.setOnClickListener(dismissListener);
        btnConfirm.setOnClickListener(v -> {
            // Whitespace-only input trims to empty and is rejected, and the dialog stays open.
            String text = et.getText() != null ? et.getText().toString().trim() : "";
            if (TextUtils.isEmpty(text)) {
                Toasty.warning(this, getString(R.string.photo_editor_text_empty)).show();
                return;
            }
            selectedColor = selectedTextColor[0];
            if (mPhotoEditor != null) {
                mPhotoEditor.setBrushColor(selectedColor);
            }
            mPhotoEditor.addText(text, selectedColor);
            dialog.dismiss();
            Toasty.success(this, getString(R.string.photo_editor_text_added)).show();
        });
        et.requestFocus();
    }

    /**
     * Rebuilds the whole row on every tap so the selection ring moves: the swatch equal to the
     * chosen color gets a 3 dp accent stroke and the others a 2 dp light one. A color not in
     * PALETTE_COLORS leaves no swatch marked. The rebuild is called from a click handler, not
     * recursively within this call.
     */
    private void setupDialogColorPalette(LinearLayout container, final int[] selectedTextColor) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (34f * density);
        int margin = (int) (6f * density);
        for (final int color : PALETTE_COLORS) {
            View dot = new View(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
            p.setMargins(0, 0, margin, 0);
            dot.setLayoutParams(p);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            gd.setColor(color);
            boolean selected = color == selectedTextColor[0];
            gd.setStroke((int) ((selected ? 3 : 2) * density), Color.parseColor(selected ? "#2F80ED" : "#E2E8F0"));
            dot.setBackground(gd);
            dot.setOnClickListener(v -> {
                selectedTextColor[0] = color;
                setupDialogColorPalette(container, selectedTextColor);
            });
            container.addView(dot);
        }
    }

    /**
     * Fills one grid with the free emoji and then the VIP ones, so the VIP items come after the
     * free ones.
     */
    private void showAddEmojiDialog() {
        BaseDialog dialog = new BaseDialog(this).setCustomerContent(R.layout.dialog_photo_add_emoji);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        View root = dialog.getContainerView();
        GridLayout grid = root.findViewById(R.id.grid_emoji);
        View btnClose = root.findViewById(R.id.btn_close_emoji_dialog);
        View btnCancel = root.findViewById(R.id.btn_cancel_emoji);
        View.OnClickListener dismissListener = v -> dialog.dismiss();
        btnClose.setOnClickListener(dismissListener);
        btnCancel.setOnClickListener(dismissListener);

        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (8f * density);
        grid.removeAllViews();
        addEmojiItems(grid, EMOJI_FREE, false, margin, density, dialog);
        addEmojiItems(grid, EMOJI_VIP, true, margin, density, dialog);
    }

    /**
     * A width of 0 with a column weight of 1 makes the cells in a row share its width equally. The
     * lock styling (padlock suffix, smaller text, 55% alpha) is decided when the grid is built.
     * The click handler checks isFeatureUnlocked again and, when locked, closes the emoji dialog
     * before opening the unlock dialog.
     */
    private void addEmojiItems(GridLayout grid, String[] emojis, boolean isVip, int margin, float density, BaseDialog dialog) {
        for (String emoji : emojis) {
            TextView item = new TextView(this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = 0;
            lp.height = (int) (56f * density);
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            lp.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
            item.setLayoutParams(lp);
            item.setBackgroundResource(R.drawable.bg_photo_emoji_item);
            item.setGravity(Gravity.CENTER);
            if (isVip && !isFeatureUnlocked()) {
                item.setText(emoji + "🔒");
                item.setTextSize(18);
                item.setAlpha(0.55f);
            } else {
                item.setText(emoji);
                item.setTextSize(26);
                item.setAlpha(1f);
            }
            item.setClickable(true);
            item.setFocusable(true);
            item.setOnClickListener(v -> {
                if (isVip && !isFeatureUnlocked()) {
                    dialog.dismiss();
                    showVipOrAdDialog();
                    return;
                }
                mPhotoEditor.addEmoji(emoji);
                dialog.dismiss();
                Toasty.success(this, getString(R.string.photo_editor_sticker_added, emoji)).show();
            });
            grid.addView(item);
        }
    }

    /**
     * Free filters apply for anyone; any other filter requires isFeatureUnlocked, otherwise the
     * filter is not applied and the unlock dialog opens instead.
     */
    @Override
    public void onFilterSelected(PhotoFilter photoFilter) {
        if (!FREE_FILTERS.contains(photoFilter) && !isFeatureUnlocked()) {
            showVipOrAdDialog();
            return;
        }
        mPhotoEditor.setFilterEffect(photoFilter);
    }

    /**
     * Re-evaluates the locks each time the screen returns, e.g. after coming back from another
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshVipUI();
    }

    private void loadDefaultImage() {
        // 启动时不加载默认图片
    }

    /**
     * PhotoEditor callbacks required by the interface; none of them does any work here.
     */
    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {
    }
}

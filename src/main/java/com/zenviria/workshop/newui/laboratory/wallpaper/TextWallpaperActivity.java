/*
 * Lets the user type up to 100 characters and turns them into a 9:16 wallpaper image through
 * WallpaperRenderer, with controls for style, text color, size, spacing, alignment and font face.
 * Each control writes into a field of the activity and then calls schedulePreview. That waits 200
 * ms, after which doRenderPreview snapshots all those fields with buildOptions, renders a 540x960
 * bitmap on a worker thread and posts it back to the main thread, where a version counter drops
 * stale results. Saving and sharing reuse buildOptions at 1080x1920 on their own threads. The vip
 * styles and the color chips are gated by isUnlocked, which is true for a VIP user or after the
 * dialog's second callback sets adUnlocked.
 */
package com.zenviria.workshop.newui.laboratory.wallpaper;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TextWallpaperActivity extends BaseActivity {

    /**
     * Pairs a renderer style with its chip label, a color value and a flag that keeps the style
     * locked until isUnlocked returns true; all fields are final.
     */
    private static final class StyleDef {
        final WallpaperRenderer.Style style;
        final String name;
        final int color;
        final boolean vip;
        StyleDef(WallpaperRenderer.Style s, String n, int c, boolean v) {
            style = s; name = n; color = c; vip = v;
        }
    }

    /**
     * Order here is the order of chips on screen and the index passed to onStyleChipClick; fifteen
     * entries are free and six are flagged vip. Selection is matched by style value, so if a style
     * appeared twice both of its chips would highlight.
     */
    private static final StyleDef[] STYLE_DEFS = new StyleDef[]{
            new StyleDef(WallpaperRenderer.Style.MINIMAL,    "极简", 0xFF0F172A, false),
            new StyleDef(WallpaperRenderer.Style.GRADIENT,   "渐变", 0xFF6366F1, false),
            new StyleDef(WallpaperRenderer.Style.SUNSET,     "日落", 0xFFFF6B6B, false),
            new StyleDef(WallpaperRenderer.Style.PAPER,      "奶油纸", 0xFFF5F0E1, false),
            new StyleDef(WallpaperRenderer.Style.OCEAN,      "海洋", 0xFFB5C9D7, false),
            new StyleDef(WallpaperRenderer.Style.FOREST,     "森系", 0xFFB7C9B1, false),
            new StyleDef(WallpaperRenderer.Style.BLOOM,      "花语", 0xFFE8C7C2, false),
            new StyleDef(WallpaperRenderer.Style.DAWN,       "晨曦", 0xFFF2C4A7, false),
            new StyleDef(WallpaperRenderer.Style.INK,        "水墨", 0xFF2C2C2C, false),
            new StyleDef(WallpaperRenderer.Style.TYPEWRITER, "打字机", 0xFFF5F0E6, false),
            new StyleDef(WallpaperRenderer.Style.MONO,       "杂志", 0xFF1A1A1A, false),
            new StyleDef(WallpaperRenderer.Style.RAIN,       "雨窗", 0xFFA8BECB, false),
            new StyleDef(WallpaperRenderer.Style.SAND,       "沙丘", 0xFFE8D5B5, false),
            new StyleDef(WallpaperRenderer.Style.LAVENDER,   "薰衣草", 0xFFB8A8D0, false),
            new StyleDef(WallpaperRenderer.Style.CLOUD,      "云雾", 0xFFC9CED6, false),
            new StyleDef(WallpaperRenderer.Style.NEON,       "霓虹灯", 0xFF00F0FF, true),
            new StyleDef(WallpaperRenderer.Style.FROSTED,    "毛玻璃", 0xFF3B82F6, true),
            new StyleDef(WallpaperRenderer.Style.STARRY,     "星空", 0xFF302B63, true),
            new StyleDef(WallpaperRenderer.Style.LAVA,       "熔岩", 0xFFFF4500, true),
            new StyleDef(WallpaperRenderer.Style.CYBER,      "赛博", 0xFFFF00AA, true),
            new StyleDef(WallpaperRenderer.Style.AURORA,     "极光", 0xFF78E0C0, true)
    };

    /**
     * Eight preset text colors; a chip's position in this array is the value stored in
     * selectedColorIndex.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFFFFFF, 0xFF00F0FF, 0xFFFF00AA, 0xFFFFD700,
            0xFF4ADE80, 0xFFF78166, 0xFFA78BFA, 0xFFEF4444,
    };

    /**
     * The preview renders at half the saved size in each dimension, and both sizes keep the 9:16
     * ratio that setupPreviewAspect also gives the ImageView, so the preview is a scaled-down copy
     * of the saved image.
     */
    private static final int PREVIEW_W = 540;
    private static final int PREVIEW_H = 960;
    private static final int SAVE_W = 1080;
    private static final int SAVE_H = 1920;

    /**
     * Picked at random by onInspire; every entry is well under the 100-character cap that the text
     * watcher enforces.
     */
    private static final String[] INSPIRATIONS = new String[]{
            "Stay hungry,\nstay foolish.", "念念不忘，\n必有回响。", "愿你遍历山河，\n觉得人间值得。",
            "心之所向，\n素層以往。", "凡是过去，\n皆为序章。", "生活明朗，\n万物可爱。",
            "不啻微茫，\n造炬成阳。", "愿你以渺小启程，\n以伟大结束。", "岁月不饶人，\n我亦未曾饶过岁月。",
            "所有的美好，\n都值得等待。", "一半烟火以谋生，\n一半诗意以谋爱。", "温柔半两，\n从容一生。",
            "来如风雨，\n去似微尘。", "且将新火试新茶，\n诗酒趁年华。", "前途似海，\n来日方长。"
    };
    private final Random inspirationRandom = new Random();

    // ── Views ──
    private ImageView ivPreview;
    private EditText etText;
    private TextView tvCharCount, tvFontSizeValue;
    private TextView tvLineSpacingValue, tvLetterSpacingValue;
    private LinearLayout layoutStyleChips, layoutColors;
    private SeekBar sbFontSize, sbLineSpacing, sbLetterSpacing;
    private View maskAdvanced, tvAdvancedVipTag;
    private TextView btnSave, btnShare, btnInspire;
    private TextView btnAlignCenter, btnAlignLeft, btnAlignRight;
    private TextView btnVposTop, btnVposCenter, btnVposBottom;
    private TextView btnFontAuto, btnFontLight, btnFontRegular, btnFontBold, btnFontSerif, btnFontMono;

    // ── State ──
    private WallpaperRenderer.Style currentStyle = WallpaperRenderer.Style.MINIMAL;
    /**
     * Defaults for the controls. Under the seek bar mappings in setupListeners, fontScale 1.0
     * corresponds to progress 40, lineSpacing 1.3 to progress 30 and letterSpacing 0 to progress
     * 0.
     */
    private float fontScale = 1.0f;
    private int textColor = 0xFFFFFFFF;
    private int selectedColorIndex = 0;
    /**
     * currentAlign uses 0 center, 1 left, 2 right, and currentVertical uses 0 top, 1 center, 2
     * bottom, matching the buttons wired in setupListeners. These ints go unchanged into the
     * renderer options.
     */
    private int currentAlign = 0;
    private int currentVertical = 1;
    /**
     * -1 belongs to the auto chip and 0 to 4 to the light, regular, bold, serif and mono chips, as
     * bound in setupListeners.
     */
    private int currentFontFace = -1;
    private float lineSpacing = 1.3f;
    private float letterSpacing = 0f;

    private View[] styleChipViews;
    private View[] colorChipViews;
    private final StyleDef[] styleDefs = STYLE_DEFS;

    /**
     * Bound to the main looper so that renders finishing on worker threads touch views only on the
     * UI thread; schedulePreview's delayed runnables also run here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingRender;
    /**
     * Read and written only on the main thread, in doRenderPreview and in the callback it posts,
     * so it needs no locking.
     */
    private int renderVersion = 0;
    private boolean adUnlocked = false;
    /**
     * Owned by this activity: replaced and recycled in doRenderPreview's callback, and recycled
     * once more in onDestroy.
     */
    private Bitmap currentPreviewBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_wallpaper);

        needToolbar("文字壁纸工厂");
        styleToolbar();
        // initViews must run first because every later step dereferences the views it looks up.
        // setupStyleChips must come before refreshVipUI, since updateStyleChipLocks loops over
        // styleChipViews, which stays null until the chips are built.
        initViews();
        setupStyleChips();
        setupColorChips();
        setupListeners();
        setupPreviewAspect();
        refreshVipUI();
        updateAlignSelection();
        updateVerticalSelection();
        updateFontFaceSelection();
        // The first preview fires 200 ms after creation and uses the default values of the state
        // fields.
        schedulePreview();
    }

    private void styleToolbar() {
        Toolbar tb = findViewById(R.id.toolbar);
        // Returns early when the layout has no toolbar view. The light-status-bar flag set below
        // makes the system icons dark so they stay visible on the light bar color.
        if (tb == null) return;
        tb.setBackgroundColor(Color.parseColor("#FDFBF7"));
        tb.setTitleTextColor(Color.parseColor("#4A4A4A"));
        if (tb.getNavigationIcon() != null) tb.getNavigationIcon().setTint(Color.parseColor("#4A4A4A"));
        getWindow().setStatusBarColor(Color.parseColor("#FDFBF7"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initViews() {
        ivPreview = findViewById(R.id.iv_preview);
        etText = findViewById(R.id.et_text);
        tvCharCount = findViewById(R.id.tv_char_count);
        layoutStyleChips = findViewById(R.id.layout_style_chips);
        layoutColors = findViewById(R.id.layout_colors);
        sbFontSize = findViewById(R.id.sb_font_size);
        tvFontSizeValue = findViewById(R.id.tv_font_size_value);
        maskAdvanced = findViewById(R.id.mask_advanced);
        tvAdvancedVipTag = findViewById(R.id.tv_advanced_vip_tag);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        btnInspire = findViewById(R.id.btn_inspire);

        btnAlignCenter = findViewById(R.id.btn_align_center);
        btnAlignLeft = findViewById(R.id.btn_align_left);
        btnAlignRight = findViewById(R.id.btn_align_right);
        btnVposTop = findViewById(R.id.btn_vpos_top);
        btnVposCenter = findViewById(R.id.btn_vpos_center);
        btnVposBottom = findViewById(R.id.btn_vpos_bottom);

        btnFontAuto = findViewById(R.id.btn_font_auto);
        btnFontLight = findViewById(R.id.btn_font_light);
        btnFontRegular = findViewById(R.id.btn_font_regular);
        btnFontBold = findViewById(R.id.btn_font_bold);
        btnFontSerif = findViewById(R.id.btn_font_serif);
        btnFontMono = findViewById(R.id.btn_font_mono);

        sbLineSpacing = findViewById(R.id.sb_line_spacing);
        sbLetterSpacing = findViewById(R.id.sb_letter_spacing);
        tvLineSpacingValue = findViewById(R.id.tv_line_spacing_value);
        tvLetterSpacingValue = findViewById(R.id.tv_letter_spacing_value);
    }

    // ─── VIP / 解锁 ───

    private boolean isUnlocked() {
        // adUnlocked lives only in this instance, so a temporary unlock lasts until the activity
        // is destroyed; VIP status is asked for fresh on each call.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void refreshVipUI() {
        boolean unlocked = isUnlocked();
        // The mask and the tag are shown only while locked; the mask's click listener opens the
        // unlock dialog.
        maskAdvanced.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        tvAdvancedVipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        updateStyleChipLocks();
    }

    private void showVipDialog(String feature, String benefit) {
        // Hands DialogUtils three actions: the first opens the reward ad screen, the second marks
        // every gated feature unlocked, and the third opens the membership page.
        DialogUtils.showRewardVideoDialog(
                this,
                "解锁「" + feature + "」",
                benefit + "\n开通会员即可无限次使用，或观看广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // The flag is set even if the activity is going away, but the UI refresh and
                    // toast are skipped in that case because a finishing or destroyed activity's
                    // views should not be touched.
                    adUnlocked = true;
                    if (!isFinishing() && !isDestroyed()) {
                        refreshVipUI();
                        Toasty.success(this, "已临时解锁全部功能",
                                Toast.LENGTH_SHORT, true).show();
                    }
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    // ─── 风格 Chip ───

    private void setupStyleChips() {
        // Builds one chip per style entry, each with a small rendered sample, and keeps them in
        // styleChipViews, so index i of the views, of styleDefs and of the click handler all refer
        // to the same style.
        styleChipViews = new View[styleDefs.length];
        for (int i = 0; i < styleDefs.length; i++) {
            final int index = i;
            final StyleDef def = styleDefs[i];

            // 生成迷你预览图
            WallpaperRenderer.Options miniOpts = new WallpaperRenderer.Options();
            miniOpts.text = "Aa";
            miniOpts.style = def.style;
            miniOpts.width = 80;
            miniOpts.height = 142;
            // Rendered synchronously on the main thread, once per style, so all 21 samples are
            // drawn during onCreate; 80x142 keeps roughly the 9:16 ratio of the full wallpaper.
            Bitmap miniBmp = WallpaperRenderer.render(miniOpts);

            // 创建 chip 视图：上方预览图，下方名称
            LinearLayout chip = new LinearLayout(this);
            chip.setOrientation(LinearLayout.VERTICAL);
            chip.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(dp(84), ViewGroup.LayoutParams.WRAP_CONTENT);
            chipLp.setMarginEnd(dp(10));
            chip.setLayoutParams(chipLp);
            chip.setPadding(dp(6), dp(8), dp(6), dp(8));
            chip.setBackground(getResources().getDrawable(R.drawable.bg_wallpaper_chip_normal));

            ImageView preview = new ImageView(this);
            preview.setImageBitmap(miniBmp);
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clipping needs both this flag and the outline provider below; the provider rounds
            // with the same dp(8) radius as the background, so the bitmap corners are cut to
            // match.
            preview.setClipToOutline(true);
            GradientDrawable roundDrawable = new GradientDrawable();
            roundDrawable.setCornerRadius(dp(8));
            preview.setBackground(roundDrawable);
            preview.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp(8));
                }
            });
            // FIT_XY stretches the 80x142 sample to the full chip width and a fixed 120 dp height.
            chip.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));

            LinearLayout labelRow = new LinearLayout(this);
            labelRow.setOrientation(LinearLayout.HORIZONTAL);
            labelRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams labelRowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelRowLp.gravity = Gravity.CENTER_HORIZONTAL;
            labelRow.setLayoutParams(labelRowLp);

            TextView tvName = new TextView(this);
            tvName.setText(def.name);
            tvName.setTextColor(Color.parseColor(def.vip ? "#E8C7C2" : "#4A4A4A"));
            tvName.setTextSize(12);
            labelRow.addView(tvName);

            // VIP 标记：🔒 图标
            if (def.vip) {
                TextView tvLock = new TextView(this);
                tvLock.setText(" \uD83D\uDD12");
                tvLock.setTextSize(10);
                labelRow.addView(tvLock);
            }
            // updateStyleChipLocks depends on this exact structure: the preview at child 0,
            // labelRow at child 1, and the name TextView as the first child of labelRow.
            chip.addView(labelRow);

            chip.setOnClickListener(v -> onStyleChipClick(index));
            styleChipViews[i] = chip;
            layoutStyleChips.addView(chip);
        }
        // Needs styleChipViews fully filled, which is why it is called after the loop.
        updateSelectedChip();
    }

    private void onStyleChipClick(int index) {
        // A locked style only opens the unlock dialog; currentStyle, the chip highlight and the
        // preview all stay as they were.
        StyleDef def = styleDefs[index];
        if (def.vip && !isUnlocked()) {
            showVipDialog(def.name, "「" + def.name + "」风格，质感壁纸随心生成");
            return;
        }
        currentStyle = def.style;
        updateSelectedChip();
        schedulePreview();
    }

    private void updateSelectedChip() {
        for (int i = 0; i < styleChipViews.length; i++) {
            // Compares styles rather than indices, so the highlight follows currentStyle wherever
            // it was set.
            boolean selected = styleDefs[i].style == currentStyle;
            View chip = styleChipViews[i];
            chip.setBackground(getResources().getDrawable(
                    selected ? R.drawable.bg_wallpaper_chip_selected : R.drawable.bg_wallpaper_chip_normal));
        }
    }

    private void updateStyleChipLocks() {
        boolean unlocked = isUnlocked();
        for (int i = 0; i < styleChipViews.length; i++) {
            // chip 是 vertical LinearLayout，第 2 个 child 是 labelRow（horizontal LinearLayout）
            LinearLayout chip = (LinearLayout) styleChipViews[i];
            // The child-count checks skip any chip that lacks the structure built in
            // setupStyleChips instead of throwing. Only the name color changes with the lock
            // state; the lock glyph added at creation stays in place.
            if (chip.getChildCount() < 2) continue;
            LinearLayout labelRow = (LinearLayout) chip.getChildAt(1);
            if (labelRow.getChildCount() == 0) continue;
            TextView tvName = (TextView) labelRow.getChildAt(0);
            StyleDef def = styleDefs[i];
            if (def.vip) {
                tvName.setTextColor(unlocked ? Color.parseColor("#4A4A4A") : Color.parseColor("#E8C7C2"));
            }
        }
    }

    // ─── 颜色 Chip ───

    private void setupColorChips() {
        // Each chip gets its own GradientDrawable, which updateColorSelection later casts back and
        // restyles in place.
        colorChipViews = new View[PRESET_COLORS.length];
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            final int index = i;
            final int color = PRESET_COLORS[i];

            View chip = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(36), dp(36));
            lp.setMarginEnd(dp(10));
            chip.setLayoutParams(lp);

            // 带描边的圆形
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(dp(2), Color.parseColor("#E0D8C8")); // warm border
            chip.setBackground(circle);

            chip.setOnClickListener(v -> {
                // Every color choice needs an unlock; while locked, textColor and the selection do
                // not change.
                if (!isUnlocked()) {
                    showVipDialog("文字颜色", "自定义文字颜色，搭配任意风格");
                    return;
                }
                textColor = color;
                selectedColorIndex = index;
                updateColorSelection();
                schedulePreview();
            });

            colorChipViews[i] = chip;
            layoutColors.addView(chip);
        }
        // 默认白色文字
        selectedColorIndex = 0;
        // As an int, -1 has all bits set, which is 0xFFFFFFFF. updateColorSelection treats this
        // value as no chip selected, so no ring is highlighted at start.
        textColor = -1;
        updateColorSelection();
    }

    private void updateColorSelection() {
        for (int i = 0; i < colorChipViews.length; i++) {
            // A chip counts as selected only when its index matches and textColor is not -1; the
            // selected chip gets a 3 dp stroke, the rest 2 dp.
            boolean selected = (i == selectedColorIndex) && (textColor != -1);
            GradientDrawable bg = (GradientDrawable) colorChipViews[i].getBackground();
            bg.setStroke(dp(selected ? 3 : 2),
                    Color.parseColor(selected ? "#B7C9B1" : "#E0D8C8")); // selected = sage
        }
    }

    // ─── Listeners ───

    private void setupListeners() {
        etText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                String txt = s.toString();
                tvCharCount.setText(txt.length() + "/100");
                // Deleting from the Editable re-enters afterTextChanged. Pasting up to 105
                // characters first shows 105/100; the nested call then shows 100/100 and schedules
                // a render, and the outer schedulePreview replaces that with one for the trimmed
                // text.
                if (txt.length() > 100) s.delete(100, txt.length());
                schedulePreview();
            }
        });

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Maps progress p to a scale of 0.6 + p/100: p 0 gives 60%, p 40 gives 100% and p
                // 90 gives 150%.
                fontScale = 0.6f + p / 100f;
                tvFontSizeValue.setText(Math.round(fontScale * 100) + "%");
                schedulePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The spacing seek bars and their labels are optional views; listeners are attached only
        // when the bars exist, and the labels are null-checked separately.
        if (sbLineSpacing != null) {
            sbLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                    // p 30 yields 1.3, shown as 1.3 with one decimal; Locale.CHINA formats with a
                    // dot as the decimal separator whatever the device locale.
                    lineSpacing = 1.0f + p / 100f;
                    if (tvLineSpacingValue != null) {
                        tvLineSpacingValue.setText(String.format(Locale.CHINA, "%.1f", lineSpacing));
                    }
                    schedulePreview();
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        if (sbLetterSpacing != null) {
            sbLetterSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                    // p 5 yields 0.05, shown with two decimals.
                    letterSpacing = p / 100f;
                    if (tvLetterSpacingValue != null) {
                        tvLetterSpacingValue.setText(String.format(Locale.CHINA, "%.2f", letterSpacing));
                    }
                    schedulePreview();
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        maskAdvanced.setOnClickListener(v -> {
            // The feature list here is only the dialog text; what the mask actually blocks depends
            // on the layout.
            showVipDialog("高级调节", "文字位置 / 风格 / 字号 / 行距字距 / 颜色自定义");
        });

        if (btnInspire != null) btnInspire.setOnClickListener(v -> onInspire());
        if (btnAlignCenter != null) btnAlignCenter.setOnClickListener(v -> onAlignClick(0));
        if (btnAlignLeft != null) btnAlignLeft.setOnClickListener(v -> onAlignClick(1));
        if (btnAlignRight != null) btnAlignRight.setOnClickListener(v -> onAlignClick(2));
        if (btnVposTop != null) btnVposTop.setOnClickListener(v -> onVerticalClick(0));
        if (btnVposCenter != null) btnVposCenter.setOnClickListener(v -> onVerticalClick(1));
        if (btnVposBottom != null) btnVposBottom.setOnClickListener(v -> onVerticalClick(2));

        // -1 binds the auto chip and 0 to 4 the explicit faces; bindFontFace ignores buttons that
        // are absent from the layout.
        bindFontFace(btnFontAuto, -1);
        bindFontFace(btnFontLight, 0);
        bindFontFace(btnFontRegular, 1);
        bindFontFace(btnFontBold, 2);
        bindFontFace(btnFontSerif, 3);
        bindFontFace(btnFontMono, 4);

        btnSave.setOnClickListener(v -> saveWallpaper());
        btnShare.setOnClickListener(v -> shareWallpaper());
    }

    private void bindFontFace(TextView chip, int fontFace) {
        if (chip == null) return;
        // Stores the face code, refreshes every font chip's highlight and queues a preview;
        // buildOptions passes the code to the renderer.
        chip.setOnClickListener(v -> {
            currentFontFace = fontFace;
            updateFontFaceSelection();
            schedulePreview();
        });
    }

    private void onInspire() {
        String text = INSPIRATIONS[inspirationRandom.nextInt(INSPIRATIONS.length)];
        // setText fires the text watcher, which updates the counter and schedules the preview;
        // setSelection then puts the cursor after the inserted quote.
        etText.setText(text);
        etText.setSelection(text.length());
    }

    private void onAlignClick(int align) {
        currentAlign = align;
        updateAlignSelection();
        schedulePreview();
    }

    private void onVerticalClick(int vertical) {
        currentVertical = vertical;
        updateVerticalSelection();
        schedulePreview();
    }

    private void updateAlignSelection() {
        applyAlignChipState(btnAlignCenter, currentAlign == 0);
        applyAlignChipState(btnAlignLeft, currentAlign == 1);
        applyAlignChipState(btnAlignRight, currentAlign == 2);
    }

    private void updateVerticalSelection() {
        applyAlignChipState(btnVposTop, currentVertical == 0);
        applyAlignChipState(btnVposCenter, currentVertical == 1);
        applyAlignChipState(btnVposBottom, currentVertical == 2);
    }

    private void updateFontFaceSelection() {
        applyAlignChipState(btnFontAuto, currentFontFace == -1);
        applyAlignChipState(btnFontLight, currentFontFace == 0);
        applyAlignChipState(btnFontRegular, currentFontFace == 1);
        applyAlignChipState(btnFontBold, currentFontFace == 2);
        applyAlignChipState(btnFontSerif, currentFontFace == 3);
        applyAlignChipState(btnFontMono, currentFontFace == 4);
    }

    /**
     * Shared by the alignment, vertical-position and font-face groups. Each update method calls it
     * once per button, so one chip per group shows selected, and null buttons are skipped.
     */
    private void applyAlignChipState(TextView chip, boolean selected) {
        if (chip == null) return;
        chip.setBackgroundResource(selected ? R.drawable.bg_wallpaper_align_chip_selected : R.drawable.bg_wallpaper_align_chip);
        chip.setTextColor(Color.parseColor(selected ? "#4A4A4A" : "#A09D98"));
    }

    // ─── 预览（延迟 200ms 渲染） ───

    private void schedulePreview() {
        // Batches rapid changes: dragging a seek bar through ten positions within 200 ms cancels
        // the nine earlier runnables and leaves a single render 200 ms after the last change.
        if (pendingRender != null) mainHandler.removeCallbacks(pendingRender);
        pendingRender = this::doRenderPreview;
        mainHandler.postDelayed(pendingRender, 200);
    }

    private void doRenderPreview() {
        // Runs on the main thread, so buildOptions can read the EditText here. The options object
        // is a snapshot of primitives, a string and an enum, so edits made while the worker
        // renders do not change it.
        final int version = ++renderVersion;
        final WallpaperRenderer.Options opts = buildOptions(PREVIEW_W, PREVIEW_H);

        new Thread(() -> {
            Bitmap bmp = WallpaperRenderer.render(opts);
            mainHandler.post(() -> {
                // A newer render started in the meantime, so this result is discarded and freed;
                // only the latest version reaches the ImageView.
                if (version != renderVersion) {
                    bmp.recycle();
                    return;
                }
                // The new bitmap is attached before the old one is recycled, so the ImageView
                // never draws a recycled bitmap.
                Bitmap old = currentPreviewBitmap;
                currentPreviewBitmap = bmp;
                ivPreview.setImageBitmap(bmp);
                if (old != null && !old.isRecycled()) old.recycle();
            });
        }).start();
    }

    private WallpaperRenderer.Options buildOptions(int w, int h) {
        WallpaperRenderer.Options opts = new WallpaperRenderer.Options();
        // Text is trimmed, so leading or trailing spaces and newlines never reach the renderer;
        // input made only of spaces renders as an empty string.
        opts.text = etText.getText().toString().trim();
        opts.style = currentStyle;
        opts.width = w;
        opts.height = h;
        opts.fontScale = fontScale;
        opts.textColor = textColor;
        opts.align = currentAlign;
        opts.verticalAlign = currentVertical;
        opts.fontFace = currentFontFace;
        opts.lineSpacing = lineSpacing;
        opts.letterSpacing = letterSpacing;
        return opts;
    }

    /** 预览区按 9:16 - 以当前宽度计算高度 */
    private void setupPreviewAspect() {
        // post defers the measurement until after layout, when getWidth has a value; a width of 0
        // leaves the height untouched. A 900 px wide preview becomes 1600 px tall. The cast
        // requires the ImageView's parent to be a FrameLayout.
        ivPreview.post(() -> {
            int w = ivPreview.getWidth();
            if (w <= 0) return;
            int h = Math.round(w * 16f / 9f);
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) ivPreview.getLayoutParams();
            lp.height = h;
            ivPreview.setLayoutParams(lp);
        });
    }

    // ─── 保存 / 分享（高清渲染） ───

    private void saveWallpaper() {
        // Disabled while rendering so repeated taps cannot start parallel saves; both the success
        // and failure paths enable it again.
        btnSave.setEnabled(false);
        btnSave.setText("⏳ 生成中…");
        final WallpaperRenderer.Options opts = buildOptions(SAVE_W, SAVE_H);

        new Thread(() -> {
            try {
                Bitmap bmp = WallpaperRenderer.render(opts);
                // Encoded to PNG in memory first so the same bytes can be written through either
                // storage path below; the full-size bitmap is freed right after.
                byte[] data = bitmapToPng(bmp);
                bmp.recycle();

                String fileName = "壁纸_" +
                        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".png";

                // From Android 10 the image is inserted through MediaStore into a subfolder of
                // Pictures. Older versions create that folder in the public Pictures directory and
                // write the file there directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/文字壁纸工厂");
                    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    if (uri != null) {
                        OutputStream os = getContentResolver().openOutputStream(uri);
                        if (os != null) { os.write(data); os.close(); }
                    }
                } else {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "文字壁纸工厂");
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(data); fos.close();
                }

                // UI work goes back to the main thread, because this code runs on the worker
                // thread.
                mainHandler.post(() -> {
                    btnSave.setEnabled(true);
                    btnSave.setText("💾 保存高清壁纸");
                    Toasty.success(this,
                            "✅ 已保存到相册「文字壁纸工厂」",
                            Toast.LENGTH_SHORT, true).show();
                });
            } catch (Exception e) {
                // Any exception from rendering, encoding or writing ends up here; its message
                // appears in the error toast and the button label is restored.
                e.printStackTrace();
                mainHandler.post(() -> {
                    btnSave.setEnabled(true);
                    btnSave.setText("💾 保存高清壁纸");
                    Toasty.error(this,
                            "保存失败: " + e.getMessage(),
                            Toast.LENGTH_SHORT, true).show();
                });
            }
        }).start();
    }

    private void shareWallpaper() {
        btnShare.setEnabled(false);
        // Uses the same full 1080x1920 options as saving, but writes into the app's cache instead
        // of the gallery.
        final WallpaperRenderer.Options opts = buildOptions(SAVE_W, SAVE_H);

        new Thread(() -> {
            try {
                Bitmap bmp = WallpaperRenderer.render(opts);
                File cacheDir = new File(getCacheDir(), "wallpaper_share");
                if (!cacheDir.exists()) cacheDir.mkdirs();
                // The fixed name means each share overwrites the previous cache file.
                File file = new File(cacheDir, "wallpaper_share.png");
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bmp.recycle();

                // FileProvider only serves files under paths configured for this authority and
                // throws otherwise, which the catch block reports as a share failure.
                Uri contentUri = FileProvider.getUriForFile(
                        this, getPackageName() + ".fileprovider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The read-permission flag lets the receiving app open the content Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                mainHandler.post(() -> {
                    btnShare.setEnabled(true);
                    // The chooser starts on the main thread, after the button has been enabled
                    // again.
                    startActivity(Intent.createChooser(shareIntent, "分享文字壁纸"));
                });
            } catch (Exception e) {
                e.printStackTrace();
                mainHandler.post(() -> {
                    btnShare.setEnabled(true);
                    Toasty.error(this,
                            "分享失败: " + e.getMessage(),
                            Toast.LENGTH_SHORT, true).show();
                });
            }
        }).start();
    }

    private byte[] bitmapToPng(Bitmap bmp) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole encoded image is held
        // in memory as one byte array.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: at density 2.75, dp(10) is 27.5 + 0.5 = 28.0, cast to 28
        // px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a queued preview so doRenderPreview does not start after destruction, then frees
        // the last preview bitmap and clears the reference.
        if (pendingRender != null) mainHandler.removeCallbacks(pendingRender);
        if (currentPreviewBitmap != null && !currentPreviewBitmap.isRecycled()) {
            currentPreviewBitmap.recycle();
            currentPreviewBitmap = null;
        }
    }
}

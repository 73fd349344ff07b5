/*
 * Builds a quote card from two text fields: every edit, button or slider change ends in
 * updatePreview, which re-applies font, size, layout mode, text effect, alignment, colors and
 * gradient shader to a live preview whose background is a two-color gradient, a scene painted by
 * QuoteScenePainter, or a picked photo. generateCardBitmap then redraws that same state onto a
 * 1080-pixel-wide canvas, using the preview's on-screen geometry, for saving to the media store or
 * sharing through a FileProvider. Gated features check isUnlocked, and clampFreeLimits pulls state
 * back into the free range. Scene and blur bitmaps are built on worker threads and kept only while
 * a generation counter still matches.
 */
package com.zenviria.workshop.newui.laboratory.quotecard;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 一句话卡片
 * <p>
 * 支持：36 套模板 / 字体切换 / 对齐方式 / 随机「一言」/ 拖动排版 / 字号 SeekBar / 背景模糊 SeekBar
 * 保存 / 分享。
 * <p>
 * 调度说明：
 * - styleIndex = 0 代表相册背景，1..36 代表 TEMPLATES[styleIndex-1] 内置模板
 * - 免费样式为前 8 个模板；相册背景、其余模板、拖动排版、自定义颜色、分享等需会员或观看广告临时解锁
 */
public class QuoteCardActivity extends BaseToolBarActivity {

    /** 相册样式名称。 */
    private static final String PHOTO_STYLE_NAME = "相册";

    // ==================== 控件 ====================
    private EditText etQuote;
    private EditText etAuthor;
    private TextView tvPreviewText;
    private TextView tvPreviewAuthor;
    private TextView tvQuoteMark;
    private TextView tvWatermark;
    private TextView btnLayoutMode;
    private TextView btnTextEffect;
    private TextView btnRatio;
    private View viewDeco1, viewDeco2;
    private View viewNoiseOverlay;
    private View viewGlow1, viewGlow2;
    /**
     * Shows the picked photo or its blurred copy while style 0 is active; applyTemplate clears its
     * drawable and hides it when another style is chosen.
     */
    private ImageView ivBgPhoto;
    private View viewBgOverlay;
    /**
     * Preview layer for the custom frame bitmap; it is visible only while selectedFrameBitmap is
     * set, and generateCardBitmap draws the same bitmap between the background and the quote text.
     */
    private ImageView ivFrameOverlay;
    private TextView btnClearFrame;
    /**
     * Reference frame for export: its on-screen size and position are scaled to the canvas in
     * generateCardBitmap. Its background holds the gradient, the painted scene bitmap, or plain
     * black for the photo style.
     */
    private FrameLayout previewRoot;
    /**
     * Parent of the draggable text block; its size minus its padding is the box that
     * clampTextBlock keeps the block inside.
     */
    private FrameLayout flTextDragLayer;
    /**
     * Draggable block holding the quote and author; dragging changes only its translation, so its
     * layout left and top stay the fixed origin used for clamping.
     */
    private LinearLayout layoutTextBlock;
    private View layoutAuthor;
    private RecyclerView rvStyles;
    private SeekBar seekbarFontSize;
    private android.widget.TextView tvFontSizeLabel;
    private View layoutBgBlurRow;
    private SeekBar seekbarBgBlur;
    private android.widget.TextView tvBgBlurValue;
    /**
     * Hidden by refreshVipUi once the user is unlocked, shown otherwise.
     */
    private TextView tvQuoteVipTag;
    /** 相册背景模糊进度 0–100，仅相册模板时生效。 */
    private int bgBlurProgress;

    // ==================== 当前状态 ====================
    private int currentStyle = 0;
    // 字体 (0=默认, 1=衬线, 2=粗体, 3=手写)
    private int currentFont = 0;
    // 对齐 (0=左, 1=居中, 2=右)
    private int currentAlign = 1;
    // 版式 (0=经典, 1=极简, 2=大字, 3=杂志)
    private int currentLayoutMode = 0;
    // 文字特效 (0=阴影, 1=描边, 2=发光)
    private int currentTextEffect = 0;
    // 导出比例 (0=1:1, 1=3:4, 2=9:16)
    private int currentExportRatio = 1;
    /** 字号 sp（非 VIP 限制在 12–28）*/
    private int currentFontSizeSp = 20;

    // ================= VIP =================
    private static final int FREE_TEMPLATE_COUNT = 8;
    /**
     * Upper size for locked users; the SeekBar listener and clampFreeLimits snap back to it.
     * Example: progress 30 means 38 sp, so it is reset to progress 20, which is 28 sp.
     */
    private static final int FREE_MAX_FONT_SP = 28;
    /** 免费用户最小字号 */
    private static final int FREE_MIN_FONT_SP = 12;
    /** 最小字号 */
    private static final int MIN_FONT_SIZE_SP = 8;
    /**
     * Together with MIN_FONT_SIZE_SP this sets the SeekBar range: max progress is 64 - 8 = 56 and
     * progress p means p + 8 sp. The fallback export layout also caps its logical size at this
     * value.
     */
    private static final int MAX_FONT_SIZE_SP = 64;
    /**
     * Private SharedPreferences file for the save streak; KEY_STREAK holds the count and
     * KEY_LAST_DAY the last counted day as yyyyMMdd text, so string equality compares days.
     */
    private static final String PREF_QUOTE = "quote_card_play";
    private static final String KEY_STREAK = "streak";
    private static final String KEY_LAST_DAY = "last_day";

    /**
     * Set by the second callback in showVipGate and never cleared; it lives only in this activity
     * instance, so a new instance starts locked unless UserManager reports VIP.
     */
    private boolean adUnlocked = false;

    // 拖动（会员专享）
    private float lastRawX, lastRawY;

    // 趣味玩法状态
    private boolean verticalText = false;
    /**
     * Like verticalText, this flag only takes effect while isUnlocked() is true; clampFreeLimits
     * clears both.
     */
    private boolean gradientText = false;
    private TextView btnVerticalText;
    private TextView btnGradientText;
    /**
     * Main-thread handler that runs the typewriter steps and the debounced blur task; onDestroy
     * removes only the blur runnable from it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by each typewriter run; every queued step compares its captured value, so an
     * older run stops writing as soon as a newer one starts.
     */
    private int typewriterGeneration;

    /**
     * Indexed by currentAlign, currentFont, currentLayoutMode, currentTextEffect and
     * currentExportRatio respectively; the cycle methods wrap with the array length, so these
     * arrays define how many options each control has.
     */
    private static final String[] ALIGN_LABELS = {"左对齐", "居中", "右对齐"};
    private static final String[] FONT_LABELS = {"默认", "衬线", "粗体", "手写"};
    private static final String[] LAYOUT_LABELS = {"经典", "极简", "大字", "杂志"};
    private static final String[] TEXT_EFFECT_LABELS = {"阴影", "描边", "发光"};
    private static final String[] RATIO_LABELS = {"1:1", "3:4", "9:16"};

    // ==================== 预设调色板（16 个常用颜色）====================
    private static final int[] TEXT_COLOR_PRESETS = {
            0xFFFFFFFF,
            0xFF000000,
            0xFFF5F5F5,
            0xFF212121,
            0xFFE53935,
            0xFFFB8C00,
            0xFFFDD835,
            0xFF43A047,
            0xFF1E88E5,
            0xFF5E35B1,
            0xFFEC407A,
            0xFF26C6DA,
            0xFFB0BEC5,
            0xFF8D6E63,
            0xFFFF6F00,
            0xFFE0F7FA,
    };

    // ==================== 内置模板 36 套 ====================
    // 每套: {背景起始色, 背景终止色, 文字色, 作者文字色, 装饰色, 边框色}
    private static final int[][] TEMPLATES = {
            {-15791063, -13620381, -1, -1711276033, 553648127, -10060054}, // 星空紫
            {-1551526, -38037, -1, -855638017, 637534207, -19533}, // 热情红
            {-15623794, -13045891, -1, -855638017, 553648127, -5708081}, // 薄荷绿
            {-657414, -1775381, -13814730, -10260878, 369060715, -1551526}, // 极简白
            {-13814730, -10260878, -1, -1711276033, 369098751, -144530}, // 暗夜金
            {-29696, -19641, -12703965, -868341981, 553648127, -8014}, // 暖阳
            {-15062656, -14233394, -1, -1711276033, 553648127, -8331542}, // 海洋蓝
            {-9685885, -5276987, -1, -855638017, 553648127, -2638366}, // 薰衣草
            {-13877680, -11755089, -1, -1711276033, 419430399, -6039085}, // 青石
            {-973039, -676071, -1, -570425345, 553648127, -3104}, // 落日橙
            {-15987683, -15066562, -1489568, -855638017, 417940832, -1489568}, // 霓虹
            {-14990542, -13800881, -2559012, -1713835044, 369098751, -6957646}, // 森林
            {-6672, -28751, -11922292, -961735593, 636784561, -720809}, // 薄雾粉
            {-15906911, -15064194, -1, -1275068417, 574670079, -12285185}, // 靛青夜
            {-15066598, -12434878, -1, -1275068417, 415088061, -6381922}, // 深墨
            {-11923954, -4246004, -8014, -13184, 687844160, -37312}, // 酒心
            {-2034959, -16743537, -1, -1291845633, 582151154, -14235942}, // 冰河
            {-13407970, -8604862, -919319, -1278877275, 581883265, -7617718}, // 竹青
            {-11922292, -6543440, -1823, -8062, 685883111, -5552196}, // 电光紫
            {-14273992, -12232092, -1249295, -5194043, 445686958, -8875876}, // 晨雾
            {-37023, -30080, -1, -419430401, 822083583, -44462}, // 珊瑚
            {-919319, -7617718, -14983648, -13730510, 583916601, -8604862}, // 青柠
            {-13558894, -10603087, -1982745, -3238952, 585793788, -4560696}, // 葡萄紫
            {-15918294, -14997957, -16718337, -1290207233, 436255956, -16728876}, // 赛博蓝
            {-527640, -1186604, -14010320, -1725286352, 574575176, -9534860}, // 山水画
            {-1037, -1516344, -11911371, -1723187403, 442255922, -3885926}, // 宣纸
            {-724760, -1515312, -13882326, -1725158358, 572399132, -9079435}, // 水墨
            {-16448232, -15069120, -1512714, -1276581130, 860581047, -8497214}, // 星河
            {-16379874, -16049646, -2033670, -1277102086, 570484136, -14244198}, // 极光
            {-15068664, -12703965, -8062, -855646078, 872404303, -19712}, // 金箔
            {-3851, -15914, -7860657, -1719136689, 586452913, -1023342}, // 樱花
            {-1509911, -3610935, -14983648, -1726259680, 860781134, -10044566}, // 竹影
            {-7876885, -15374912, -1, -855638017, 860865527, -14043402}, // 海边
            {-7288071, -1838339, -15906911, -1727182943, 872415231, -10177034}, // 云海
            {-13887916, -744863, -1823, -855639839, 870349407, -2065825}, // 暮光
            {-2758432, -7360352, -14992849, -1726268881, 859656776, -9728130}, // 江南雨
    };

    // 模板名称（与 TEMPLATES 同长度）
    private static final String[] TEMPLATE_NAMES = {
            "星空紫", "热情红", "薄荷绿", "极简白", "暗夜金",
            "暖阳", "海洋蓝", "薰衣草", "青石", "落日橙",
            "霓虹", "森林", "薄雾粉", "靛青夜", "深墨",
            "酒心", "冰河", "竹青", "电光紫", "晨雾",
            "珊瑚", "青柠", "葡萄紫", "赛博蓝", "山水画",
            "宣纸", "水墨", "星河", "极光", "金箔",
            "樱花", "竹影", "海边", "云海", "暮光",
            "江南雨"
    };

    /**
     * 模板氛围场景：0=纯渐变；非 0 = {@link QuoteScenePainter} 程序化插画（预览与导出共用）
     */
    private static final int[] TEMPLATE_FX = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,    // 星空紫 … 森林
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,    // 薄雾粉 … 赛博蓝
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12  // 山水画 … 江南雨
    };

    /**
     * One slot per template, filled lazily by getSceneThumb for templates whose TEMPLATE_FX entry
     * is non-zero and released only in onDestroy.
     */
    private final Bitmap[] sceneThumbCache = new Bitmap[TEMPLATE_FX.length];

    /** 列表缩略图（带缓存），与导出使用同一场景绘制。 */
    private Bitmap getSceneThumb(int templateIndex) {
        // Plain-gradient templates and out-of-range indices get null; onBindViewHolder asks only
        // for scene templates and draws the others with a GradientDrawable.
        if (templateIndex < 0 || templateIndex >= TEMPLATE_FX.length || TEMPLATE_FX[templateIndex] == 0) {
            return null;
        }
        Bitmap cached = sceneThumbCache[templateIndex];
        // A cached bitmap is reused unless it has been recycled, in which case a fresh square is
        // painted and stored in the same slot.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        // The painter works in pixels, so on a density of 3 an 88 dp thumbnail is 264 by 264.
        int sz = dp(88);
        Bitmap bitmap = QuoteScenePainter.create(
                sz, sz, TEMPLATE_FX[templateIndex], TEMPLATES[templateIndex]);
        sceneThumbCache[templateIndex] = bitmap;
        return bitmap;
    }

    /**
     * Scene bitmap currently set as previewRoot's background; owned here and recycled by
     * releaseScenePreview before replacement or when leaving scene templates.
     */
    private Bitmap scenePreviewBitmap;
    /** 自定义边框图（置顶叠加在预览上，导出时绘制在背景之上）。 */
    private Bitmap selectedFrameBitmap;
    /** 自增请求 ID；在主线程预览与工作线程之间递增，用于丢弃过期结果 */
    private int scenePreviewGeneration;

    /**
     * Recycles each cached thumbnail and empties its slot; called only from onDestroy.
     */
    private void releaseSceneThumbs() {
        for (int i = 0; i < sceneThumbCache.length; i++) {
            Bitmap b = sceneThumbCache[i];
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
            sceneThumbCache[i] = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the setup calls below because those attach listeners to them and
        // read their state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_card);
        needToolbar("一句话卡片");

        // 绑定控件
        etQuote = findViewById(R.id.etQuote);
        etAuthor = findViewById(R.id.etAuthor);
        tvPreviewText = findViewById(R.id.tvPreviewText);
        tvPreviewAuthor = findViewById(R.id.tvPreviewAuthor);
        tvQuoteMark = findViewById(R.id.tvQuoteMark);
        tvWatermark = findViewById(R.id.tvWatermark);
        btnLayoutMode = findViewById(R.id.btnLayoutMode);
        btnTextEffect = findViewById(R.id.btnTextEffect);
        btnRatio = findViewById(R.id.btnRatio);
        viewDeco1 = findViewById(R.id.viewDeco1);
        viewDeco2 = findViewById(R.id.viewDeco2);
        viewNoiseOverlay = findViewById(R.id.viewNoiseOverlay);
        viewGlow1 = findViewById(R.id.viewGlow1);
        viewGlow2 = findViewById(R.id.viewGlow2);
        ivBgPhoto = findViewById(R.id.ivBgPhoto);
        ivFrameOverlay = findViewById(R.id.ivFrameOverlay);
        btnClearFrame = findViewById(R.id.btnClearFrame);
        viewBgOverlay = findViewById(R.id.viewBgOverlay);
        previewRoot = findViewById(R.id.previewRoot);
        flTextDragLayer = findViewById(R.id.flTextDragLayer);
        layoutTextBlock = findViewById(R.id.layoutTextBlock);
        layoutAuthor = findViewById(R.id.layoutAuthor);
        rvStyles = findViewById(R.id.rvStyles);
        seekbarFontSize = findViewById(R.id.seekbarFontSize);
        tvFontSizeLabel = findViewById(R.id.tvFontSizeLabel);
        layoutBgBlurRow = findViewById(R.id.layoutBgBlurRow);
        seekbarBgBlur = findViewById(R.id.seekbarBgBlur);
        tvBgBlurValue = findViewById(R.id.tvBgBlurValue);
        btnVerticalText = findViewById(R.id.btn_vertical_text);
        btnGradientText = findViewById(R.id.btn_gradient_text);
        tvQuoteVipTag = findViewById(R.id.tv_quote_vip_tag);
        tvQuoteStreak = findViewById(R.id.tv_quote_streak);

        // 初始化监听
        setupTextWatchers();
        // Listeners are wired before the first applyStyle so its preview refresh sees every
        // control in place.
        setupStyleSelector();
        setupButtons();
        setupPlayFeatures();
        setupTextDrag();

        // 字号 SeekBar - 范围 0-56 映射到 8-64sp
        seekbarFontSize.setMax(MAX_FONT_SIZE_SP - MIN_FONT_SIZE_SP);
        // The default 20 sp maps to progress 12; because the listener is already attached, this
        // call runs it, which stores 20 and refreshes the preview.
        seekbarFontSize.setProgress(currentFontSizeSp - MIN_FONT_SIZE_SP);
        tvFontSizeLabel.setText(String.valueOf(currentFontSizeSp));

        // 默认选中渐变#1
        applyStyle(1);
        // refreshVipUi runs after the first style so clampFreeLimits can reset any locked option
        // and set the watermark and VIP tag; the streak label is then read from preferences.
        refreshVipUi();
        refreshStreakLabel();
    }

    // ==================== 文本输入监听 ====================
    private void setupTextWatchers() {
        // One watcher serves both fields and only afterTextChanged does work, so every edit
        // rebuilds the whole preview.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        };
        etQuote.addTextChangedListener(watcher);
        etAuthor.addTextChangedListener(watcher);
    }

    // ==================== 模板选择器 ====================
    private void setupStyleSelector() {
        // Horizontal strip of style tiles; position 0 is the photo tile and position p is template
        // p - 1.
        rvStyles.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false));
        rvStyles.setAdapter(new StyleAdapter());
        // 关闭过度滚动效果
        rvStyles.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    // ==================== 按钮事件 ====================
    private void setupButtons() {
        // 字体
        findViewById(R.id.btnFont).setOnClickListener(v -> cycleFont());
        // 对齐
        findViewById(R.id.btnAlign).setOnClickListener(v -> cycleAlign());
        // 版式
        btnLayoutMode.setOnClickListener(v -> cycleLayoutMode());
        // 特效（会员）
        btnTextEffect.setOnClickListener(v -> cycleTextEffect());
        // 颜色自定义（会员）
        findViewById(R.id.btnTextColor).setOnClickListener(v -> {
            // The color dialog opens only when unlocked; otherwise ensureVip shows the unlock
            // dialog and returns false.
            if (!ensureVip("自定义字色")) return;
            showTextColorDialog();
        });
        // 比例（会员）
        btnRatio.setOnClickListener(v -> cycleRatio());

        // 保存
        findViewById(R.id.btnSave).setOnClickListener(v -> saveCard());
        // 分享（会员）
        findViewById(R.id.btnShare).setOnClickListener(v -> {
            if (!ensureVip("分享无水印卡片")) return;
            shareCard();
        });
        // 自定义边框（会员）
        findViewById(R.id.btnPickFrame).setOnClickListener(v -> {
            if (!ensureVip("自定义边框")) return;
            // Opens the content picker for any image type; the result arrives in onFramePicked.
            framePickerLauncher.launch("image/*");
        });
        // 随机一言（不依赖会员）
        findViewById(R.id.btnRandomQuote).setOnClickListener(v -> applyRandomQuote());
        // 清除边框（边框存在时显示）
        btnClearFrame.setOnClickListener(v -> clearFrameImage());

        // 字号 SeekBar（免费档：12–28；会员档：8–64）
        seekbarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is an offset from MIN_FONT_SIZE_SP. For locked users a size outside
                // 12–28 is pushed back; setProgress re-enters this listener with fromUser false
                // and the clamped value, which then passes, and the gate dialog is shown only for
                // user drags.
                int sp = progress + MIN_FONT_SIZE_SP;
                if (!isUnlocked()) {
                    if (sp > FREE_MAX_FONT_SP) {
                        seekBar.setProgress(FREE_MAX_FONT_SP - MIN_FONT_SIZE_SP);
                        sp = FREE_MAX_FONT_SP;
                        if (fromUser) ensureVip("更大字号");
                    } else if (sp < FREE_MIN_FONT_SP) {
                        seekBar.setProgress(FREE_MIN_FONT_SP - MIN_FONT_SIZE_SP);
                        sp = FREE_MIN_FONT_SP;
                        if (fromUser) ensureVip("更小字号");
                    }
                }
                currentFontSizeSp = sp;
                tvFontSizeLabel.setText(String.valueOf(currentFontSizeSp));
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 背景模糊 SeekBar（会员）
        seekbarBgBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Locked users stay at 0: a user drag above 0 is reset and the gate shown, and
                // nothing is stored either way. When unlocked, the dim overlay updates at once
                // while the blurred bitmap is rebuilt after the debounce.
                if (!isUnlocked()) {
                    if (fromUser && progress > 0) {
                        seekBar.setProgress(0);
                        ensureVip("背景模糊");
                    }
                    return;
                }
                bgBlurProgress = progress;
                tvBgBlurValue.setText(String.valueOf(bgBlurProgress));
                applyPhotoDimmingForBlur();
                scheduleRefreshPhotoBackground();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Daily quote and the two text toggles check unlock here, while each mood button checks it
     * inside applyMood.
     */
    private void setupPlayFeatures() {
        findViewById(R.id.btn_daily_quote).setOnClickListener(v -> {
            if (!ensureVip("每日一句")) return;
            applyDailyQuote();
        });
        findViewById(R.id.btn_mood_happy).setOnClickListener(v -> applyMood(0));
        findViewById(R.id.btn_mood_calm).setOnClickListener(v -> applyMood(1));
        findViewById(R.id.btn_mood_fire).setOnClickListener(v -> applyMood(2));
        findViewById(R.id.btn_mood_blue).setOnClickListener(v -> applyMood(3));

        // Toggling needs unlock, and formatDisplayQuote, applyGradientTextEffect and
        // refreshPlayChipState still recheck isUnlocked before using the flags.
        btnVerticalText.setOnClickListener(v -> {
            if (!ensureVip("竖排文字")) return;
            verticalText = !verticalText;
            refreshPlayChipState();
            updatePreview();
        });
        btnGradientText.setOnClickListener(v -> {
            if (!ensureVip("渐变字")) return;
            gradientText = !gradientText;
            refreshPlayChipState();
            updatePreview();
        });
    }

    private void setupTextDrag() {
        // Locked users see the gate on the first touch only, and every event is still consumed so
        // no drag starts. Unlocked drags add the raw-coordinate change since the last event to the
        // translation and then clamp.
        layoutTextBlock.setOnTouchListener((v, event) -> {
            if (!isUnlocked()) {
                if (event.getActionMasked() ==
                        MotionEvent.ACTION_DOWN) {
                    ensureVip("拖动排版");
                }
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the view itself moves under the
                    // finger; view-local coordinates would shift with each translation applied.
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    v.setTranslationX(v.getTranslationX() + dx);
                    v.setTranslationY(v.getTranslationY() + dy);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    clampTextBlock();
                    return true;
            }
            return true;
        });
    }

    /** 拖动后限制文字块留在预览框内，不跑出边界 */
    private void clampTextBlock() {
        // Nothing can be clamped until both views exist and the drag layer has a measured width.
        if (flTextDragLayer == null || layoutTextBlock == null) return;
        if (flTextDragLayer.getWidth() == 0) return;
        int pl = flTextDragLayer.getPaddingLeft();
        int pt = flTextDragLayer.getPaddingTop();
        int pr = flTextDragLayer.getPaddingRight();
        int pb = flTextDragLayer.getPaddingBottom();
        FrameLayout parent = flTextDragLayer;
        float tw = layoutTextBlock.getWidth();
        float th = layoutTextBlock.getHeight();
        // An unmeasured block retries on the next pass via post instead of clamping against a zero
        // size.
        if (tw < 1 || th < 1) {
            flTextDragLayer.post(this::clampTextBlock);
            return;
        }
        // Limits are translations: layout left or top plus translation must stay inside the
        // parent's padded box. Example: parent width 300, padding 16 each side, block left 40 and
        // width 200 give minX -24 and maxX 44.
        float minX = pl - layoutTextBlock.getLeft();
        float maxX = parent.getWidth() - pr - layoutTextBlock.getLeft() - tw;
        float minY = pt - layoutTextBlock.getTop();
        float maxY = parent.getHeight() - pb - layoutTextBlock.getTop() - th;
        float nx = Math.max(minX, Math.min(maxX, layoutTextBlock.getTranslationX()));
        float ny = Math.max(minY, Math.min(maxY, layoutTextBlock.getTranslationY()));
        layoutTextBlock.setTranslationX(nx);
        layoutTextBlock.setTranslationY(ny);
    }

    // ==================== 字体切换 ====================
    private void cycleFont() {
        // Unlocked users cycle all four fonts; locked users alternate between 0 and 1, and a
        // locked user left on 2 or 3 returns to 0.
        if (isUnlocked()) {
            currentFont = (currentFont + 1) % FONT_LABELS.length;
        } else {
            if (currentFont >= 2) {
                currentFont = 0;
            } else {
                currentFont = (currentFont + 1) % 2;
            }
        }
        TextView btnFont = findViewById(R.id.btnFont);
        btnFont.setText(FONT_LABELS[currentFont]);
        updatePreview();
    }

    /**
     * Locked users only have centered text: a tap while centered shows the gate and changes
     * nothing, and a tap on any other value resets to centered. Unlocked taps go left, center,
     * right and wrap.
     */
    private void cycleAlign() {
        if (!isUnlocked()) {
            if (currentAlign == 1) {
                ensureVip("左右对齐");
                return;
            }
            currentAlign = 1;
        } else {
            currentAlign = (currentAlign + 1) % ALIGN_LABELS.length;
        }
        TextView btnAlign = findViewById(R.id.btnAlign);
        btnAlign.setText(ALIGN_LABELS[currentAlign]);
        updatePreview();
    }

    /**
     * Same pattern as cycleAlign with classic layout as the only free choice; unlocked taps cycle
     * the four modes.
     */
    private void cycleLayoutMode() {
        if (!isUnlocked()) {
            if (currentLayoutMode == 0) {
                ensureVip("高级布局");
                return;
            }
            currentLayoutMode = 0;
        } else {
            currentLayoutMode = (currentLayoutMode + 1) % LAYOUT_LABELS.length;
        }
        btnLayoutMode.setText(LAYOUT_LABELS[currentLayoutMode]);
        updatePreview();
    }

    /**
     * Same pattern with the shadow effect as the only free choice; unlocked taps cycle shadow,
     * outline and glow.
     */
    private void cycleTextEffect() {
        if (!isUnlocked()) {
            if (currentTextEffect == 0) {
                ensureVip("描边 / 发光");
                return;
            }
            currentTextEffect = 0;
        } else {
            currentTextEffect = (currentTextEffect + 1) % TEXT_EFFECT_LABELS.length;
        }
        btnTextEffect.setText(TEXT_EFFECT_LABELS[currentTextEffect]);
        updatePreview();
    }

    /**
     * The ratio only affects the export height in generateCardBitmap, so there is no preview
     * refresh, only a toast; locked users stay on 3:4, index 1.
     */
    private void cycleRatio() {
        if (!isUnlocked()) {
            if (currentExportRatio == 1) {
                ensureVip("1:1 / 9:16 比例");
                return;
            }
            currentExportRatio = 1;
        } else {
            currentExportRatio = (currentExportRatio + 1) % RATIO_LABELS.length;
        }
        btnRatio.setText(RATIO_LABELS[currentExportRatio]);
        Toast.makeText(this, "导出比例：" + RATIO_LABELS[currentExportRatio],
                Toast.LENGTH_SHORT).show();
    }

    // ==================== 「一言」随机填充 ====================
    private void applyRandomQuote() {
        // Math.random() is below 1, so the index always lies in 0 to length - 1; the previous
        // entry can come up again.
        int idx = (int) (Math.random() * QUOTE_LIBRARY.length);
        applyQuoteEntry(idx);
    }

    // 内置一言语录库 (quote, author)
    private static final String[][] QUOTE_LIBRARY = {
            {"种一棵树最好的时间是十年前，其次是现在。", "谚语"},
            {"你今天的选择，决定了三年后的你。", "李笑来"},
            {"真正的成长，是在重复中保持热爱。", "佚名"},
            {"心里有火，眼里有光。", "王小波"},
            {"凡是过往，皆为序章。", "莎士比亚"},
            {"不要等待机会，而要创造机会。", "萧伯纳"},
            {"你不需要很厉害才开始，但你需要开始才会很厉害。", "Zig Ziglar"},
            {"保持微笑，停止抱怨，成长会比想象更快。", "佚名"},
            {"慢慢来，比较快。", "李宗盛"},
            {"人生没有白走的路，每一步都算数。", "佚名"},
            {"愿你眼里有光，心中有爱。", "佚名"},
            {"把喜欢的事做到极致。", "佚名"},
            {"世界很吵，内心要静。", "佚名"},
            {"今天也要好好爱自己。", "佚名"},
            {"星光不问赶路人，时光不负有心人。", "佚名"},
            {"做自己的太阳，无需凭借谁的光。", "佚名"},
            {"你要悄悄拔尖，然后惊艳所有人。", "佚名"},
            {"生活不止眼前的苟且，还有诗和远方。", "高晓松"},
            {"既然选择了远方，便只顾风雨兼程。", "汪国真"},
            {"山再高，往上攀，总能登顶；路再长，走下去，定能到达。", "习近平"},
    };

    /**
     * The day of the year picks the entry, so the quote changes daily; with 20 entries, day 45
     * gives 45 mod 20 = 5, the sixth entry.
     */
    private void applyDailyQuote() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int idx = Math.floorMod(day, QUOTE_LIBRARY.length);
        applyQuoteEntry(idx);
        Toast.makeText(this, "今日金句已上卡", Toast.LENGTH_SHORT).show();
    }

    /**
     * setText on both fields fires the watcher, so updatePreview first renders the full text; the
     * typewriter starts afterwards so its steps replace that render with the animation.
     */
    private void applyQuoteEntry(int index) {
        String q = QUOTE_LIBRARY[index][0];
        String a = QUOTE_LIBRARY[index][1];
        etQuote.setText(q);
        etAuthor.setText(a);
        playTypewriterPreview(q);
    }

    /**
     * Both custom colors are cleared first because applyStyle does not reset them, then a style
     * and a quote color are set; applyStyle(21) means TEMPLATES[20]. Every mood also turns
     * gradient text on.
     */
    private void applyMood(int mood) {
        if (!ensureVip("心情色盘")) return;
        userQuoteTextColor = null;
        userAuthorTextColor = null;
        switch (mood) {
            case 0:
                applyStyle(21);
                userQuoteTextColor = 0xFFFFFFFF;
                break;
            case 1:
                applyStyle(3);
                userQuoteTextColor = 0xFFFFFFFF;
                break;
            case 2:
                applyStyle(10);
                userQuoteTextColor = 0xFFFFFFFF;
                break;
            default:
                applyStyle(14);
                userQuoteTextColor = 0xFFE3F2FD;
                break;
        }
        gradientText = true;
        refreshPlayChipState();
        updatePreview();
        Toast.makeText(this, "心情色盘已应用", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts one step per prefix length, 16 ms apart: a 10-character quote gives 11 steps from 0 to
     * 160 ms, the first showing an empty string. The display form is computed once, so line breaks
     * added for vertical text are typed too.
     */
    private void playTypewriterPreview(final String full) {
        final int gen = ++typewriterGeneration;
        final String shown = formatDisplayQuote(full);
        tvPreviewText.setText("");
        for (int i = 0; i <= shown.length(); i++) {
            final int idx = i;
            uiHandler.postDelayed(() -> {
                // A newer run increments typewriterGeneration, so steps queued by this run do
                // nothing.
                if (gen != typewriterGeneration) return;
                tvPreviewText.setText(shown.substring(0, idx));
            }, i * 16L);
        }
    }

    // ==================== 样式应用 ====================
    private void applyStyle(int styleIndex) {
        // Locked users picking a paid style only see the gate and keep the current style. The
        // index is stored before the apply methods run because they and updatePreview read
        // currentStyle for colors and blur.
        boolean free = isStyleFree(styleIndex);
        if (!free && !isUnlocked()) {
            showVipGate(styleIndex == 0 ? "相册背景" : "高级模板");
            return;
        }

        currentStyle = styleIndex;

        if (styleIndex == 0) {
            // 选择相册背景
            applyPhotoStyle();
        } else {
            applyTemplate(styleIndex - 1);
        }

        // 刷新选中状态
        if (rvStyles.getAdapter() != null) {
            // Rebinding every tile moves the selection ring and name color to the new style and
            // refreshes lock labels.
            rvStyles.getAdapter().notifyDataSetChanged();
        }
    }

    // ==================== 相册背景 ====================
    private final ActivityResultLauncher<String> photoPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.GetContent(), this::onPhotoPicked);
    // 自定义边框图（会员）：置顶叠加到预览/导出
    private final ActivityResultLauncher<String> framePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.GetContent(), this::onFramePicked);

    private void openPhotoPicker() {
        photoPickerLauncher.launch("image/*");
    }

    /**
     * A null uri means the picker returned nothing. The uri is stored even when decoding later
     * fails.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri == null) {
            return;
        }
        this.selectedPhotoUri = uri;
        try {
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp != null) {
                    // The old blur copy is released and photoBlurGeneration bumped before the old
                    // photo is recycled, so a blur still running for it is discarded when it
                    // returns.
                    releasePhotoPreviewAux();
                    photoBlurGeneration++;
                    if (selectedPhotoBitmap != null && !selectedPhotoBitmap.isRecycled()) {
                        selectedPhotoBitmap.recycle();
                    }
                    this.selectedPhotoBitmap = bmp;
                    // Going through applyStyle means a locked user who picked a photo still meets
                    // the gate; the decoded bitmap is kept either way.
                    applyStyle(0);
                    return;
                }
            }
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** 边框图解码的最长边上限。 */
    private static final int FRAME_IMAGE_MAX_PIXEL = 2048;

    /**
     * The frame is decoded with sampling so its longest side stays near 2048 px; on success the
     * previous frame is recycled and replaced, and the overlay and clear button become visible.
     */
    private void onFramePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        Bitmap decoded = decodeBitmapUpToMaxSide(uri, FRAME_IMAGE_MAX_PIXEL);
        if (decoded == null) {
            Toast.makeText(this, "边框图加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedFrameBitmap != null && !selectedFrameBitmap.isRecycled()) {
            selectedFrameBitmap.recycle();
        }
        selectedFrameBitmap = decoded;
        ivFrameOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivFrameOverlay.setImageBitmap(selectedFrameBitmap);
        ivFrameOverlay.setVisibility(View.VISIBLE);
        btnClearFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Also called from clampFreeLimits, so a locked user loses any frame.
     */
    private void clearFrameImage() {
        // 先解绑 View 引用，再回收自管位图
        ivFrameOverlay.setImageDrawable(null);
        ivFrameOverlay.setVisibility(View.GONE);
        btnClearFrame.setVisibility(View.GONE);
        if (selectedFrameBitmap != null && !selectedFrameBitmap.isRecycled()) {
            selectedFrameBitmap.recycle();
        }
        selectedFrameBitmap = null;
    }

    /** 先只读尺寸，再按最长边计算采样率解码，防止大图 OOM */
    private Bitmap decodeBitmapUpToMaxSide(Uri uri, int maxSide) {
        // The stream is opened twice because the bounds-only pass consumes the first one; unknown
        // bounds fall back to a sample size of 1.
        int rw = 0;
        int rh = 0;
        try (InputStream s0 = getContentResolver().openInputStream(uri)) {
            if (s0 == null) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(s0, null, bounds);
            rw = bounds.outWidth;
            rh = bounds.outHeight;
        } catch (Exception e) {
            return null;
        }
        Bitmap out = null;
        try (InputStream s1 = getContentResolver().openInputStream(uri)) {
            if (s1 == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            if (rw > 0 && rh > 0) {
                int m = Math.max(rw, rh);
                // Example: 4000 by 3000 with maxSide 2048 gives ceil(4000 / 2048) = 2, decoding
                // about 2000 by 1500.
                opts.inSampleSize = (int) Math.max(1, Math.ceil(
                        (float) m / (float) maxSide));
            } else {
                opts.inSampleSize = 1;
            }
            out = BitmapFactory.decodeStream(s1, null, opts);
        } catch (Exception e) {
            return null;
        }
        return out;
    }

    /**
     * With no photo held, the picker is launched and this call falls back to drawing the first
     * template, since launch returns before any result; a picked photo later reaches
     * onPhotoPicked, which calls applyStyle(0) again. currentStyle stays 0 meanwhile.
     */
    private void applyPhotoStyle() {
        if (selectedPhotoBitmap == null) {
            openPhotoPicker();
            if (selectedPhotoBitmap == null) {
                applyTemplate(0);
                return;
            }
        }

        // Releasing the scene also bumps scenePreviewGeneration, which discards any scene still
        // being painted for an earlier template.
        releaseScenePreview();

        // 显示所有装饰元素
        viewDeco1.setVisibility(View.VISIBLE);
        viewDeco2.setVisibility(View.VISIBLE);
        viewGlow1.setVisibility(View.VISIBLE);
        viewGlow2.setVisibility(View.VISIBLE);
        layoutBgBlurRow.setVisibility(View.VISIBLE);

        ivBgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivBgPhoto.setVisibility(View.VISIBLE);

        // 显示底部暗层（透明度随模糊条联动）
        viewBgOverlay.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 and then replaced by applyPhotoDimmingForBlur, which acts only once
        // the overlay is visible.
        viewBgOverlay.setAlpha(1f);
        applyPhotoDimmingForBlur();

        viewNoiseOverlay.setVisibility(View.VISIBLE);

        // 预览根：纯黑占位，背景层单独叠模糊图
        previewRoot.setBackgroundColor(0xFF000000);
        tvPreviewText.setTextColor(0xFFFFFFFF);
        tvPreviewAuthor.setTextColor(0xCCFFFFFF);
        tvQuoteMark.setTextColor(0x55ffffff);
        tvQuoteMark.setAlpha(0.2f);
        tvWatermark.setTextColor(0xAAFFFFFF);

        // 装饰
        GradientDrawable deco1 = new GradientDrawable();
        deco1.setShape(GradientDrawable.OVAL);
        deco1.setColor(0x22FFFFFF);
        viewDeco1.setBackground(deco1);

        GradientDrawable deco2 = new GradientDrawable();
        deco2.setShape(GradientDrawable.OVAL);
        deco2.setColor(0x18FFFFFF);
        viewDeco2.setBackground(deco2);

        // 光效
        applyGlowDecor(0x55ffffff);
        // ivBgPhoto receives its image only from the debounced task, about 110 ms later, even when
        // the blur is zero.
        scheduleRefreshPhotoBackground();
        updatePreview();
    }

    // ==================== 内置模板 ====================
    private void applyTemplate(int templateIndex) {
        // templateIndex: 0-35
        int[] colors = TEMPLATES[templateIndex];

        // Leaving the photo style hides the blur row, photo view and dim overlay and releases the
        // blur copy; the original photo bitmap is kept for a later return to style 0.
        layoutBgBlurRow.setVisibility(View.GONE);
        releasePhotoPreviewAux();
        ivBgPhoto.setImageDrawable(null);
        ivBgPhoto.setVisibility(View.GONE);
        viewBgOverlay.setVisibility(View.GONE);
        viewBgOverlay.setAlpha(1f);

        // Templates with a non-zero TEMPLATE_FX entry, the last twelve, take the scene path and
        // skip the gradient and decor set-up below.
        int fx = TEMPLATE_FX[templateIndex];
        if (fx != 0) {
            applySceneTemplate(templateIndex, colors, fx);
            return;
        }
        // Plain gradient: any scene bitmap is released before previewRoot gets a fresh
        // GradientDrawable.
        releaseScenePreview();
        viewNoiseOverlay.setVisibility(View.VISIBLE);

        viewDeco1.setVisibility(View.VISIBLE);
        viewDeco2.setVisibility(View.VISIBLE);
        viewGlow1.setVisibility(View.VISIBLE);
        viewGlow2.setVisibility(View.VISIBLE);

        // 预览背景 - 对角渐变
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setCornerRadius(dp(0));
        bgDrawable.setColors(new int[]{colors[0], colors[1]});
        bgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // BL_TR matches the export gradient, which runs from (0, height) at the bottom left to
        // (WIDTH, 0) at the top right.
        bgDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        previewRoot.setBackground(bgDrawable);

        // 更新文字颜色
        tvPreviewText.setTextColor(colors[2]);
        // The quote mark gets the decoration color here, but applyUserTextColorOverrides at the
        // end of updatePreview replaces it with a muted quote color.
        tvQuoteMark.setTextColor(colors[4]);
        tvQuoteMark.setAlpha(0.2f);
        tvWatermark.setTextColor(colors[3]);

        // 更新装饰
        GradientDrawable deco1 = new GradientDrawable();
        deco1.setShape(GradientDrawable.OVAL);
        deco1.setColors(new int[]{0x00000000, colors[4]});
        deco1.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        deco1.setGradientRadius(dp(60));
        viewDeco1.setBackground(deco1);

        GradientDrawable deco2 = new GradientDrawable();
        deco2.setShape(GradientDrawable.OVAL);
        deco2.setColor(colors[4]);
        viewDeco2.setBackground(deco2);

        // 更新光效
        applyGlowDecor(colors[4]);

        // 更新作者颜色
        tvPreviewAuthor.setTextColor(colors[3]);

        updatePreview();
    }

    // ==================== 氛围场景模板 ====================
    private void applySceneTemplate(int templateIndex, int[] colors, int fx) {
        // Decor views are hidden because the painted scene fills the whole background;
        // generateCardBitmap likewise skips its circles and lines for scenes.
        viewNoiseOverlay.setVisibility(View.GONE);
        viewDeco1.setVisibility(View.GONE);
        viewDeco2.setVisibility(View.GONE);
        viewGlow1.setVisibility(View.GONE);
        viewGlow2.setVisibility(View.GONE);

        tvPreviewText.setTextColor(colors[2]);
        tvQuoteMark.setTextColor(colors[4]);
        tvQuoteMark.setAlpha(0.18f);
        tvWatermark.setTextColor(colors[3]);
        tvPreviewAuthor.setTextColor(colors[3]);

        // The flat start color shows while the scene bitmap is still being painted off the main
        // thread.
        previewRoot.setBackgroundColor(colors[0]);
        scheduleScenePreview(fx, colors);
        updatePreview();
    }

    /**
     * Waits for layout via post and retries every 40 ms while the root is under 8 px, each retry
     * taking a new generation. The painter runs on a new thread at the root's exact size, and the
     * result is applied only if no newer request or release came in and the activity is not
     * finishing; otherwise it is recycled.
     */
    private void scheduleScenePreview(int fxType, int[] colors) {
        final int generation = ++scenePreviewGeneration;
        Runnable post = () -> {
            if (generation != scenePreviewGeneration) {
                return;
            }
            int w = previewRoot.getWidth();
            int h = previewRoot.getHeight();
            if (w < 8 || h < 8) {
                previewRoot.postDelayed(() -> scheduleScenePreview(fxType, colors), 40);
                return;
            }
            new Thread(() -> {
                final Bitmap bmp = QuoteScenePainter.create(w, h, fxType, colors);
                runOnUiThread(() -> {
                    if (generation != scenePreviewGeneration || isFinishing()) {
                        bmp.recycle();
                        return;
                    }
                    // The previous scene bitmap is recycled before the new one is installed as a
                    // BitmapDrawable background.
                    releaseScenePreview();
                    scenePreviewBitmap = bmp;
                    previewRoot.setBackground(new BitmapDrawable(getResources(), scenePreviewBitmap));
                });
            }).start();
        };
        previewRoot.post(post);
    }

    private void releaseScenePreview() {
        scenePreviewGeneration++;
        if (scenePreviewBitmap != null && !scenePreviewBitmap.isRecycled()) {
            scenePreviewBitmap.recycle();
        }
        scenePreviewBitmap = null;
    }

    /**
     * Keeps the RGB of the given color and forces fixed alphas, 0x22 for the first glow and 0x18
     * for the second; for 0x55FFFFFF both become white at those alphas. The noise overlay gets a
     * fixed faint diagonal sheen that does not depend on the color.
     */
    private void applyGlowDecor(int color) {
        GradientDrawable g1 = new GradientDrawable();
        g1.setShape(GradientDrawable.OVAL);
        g1.setColor(0x22000000 | (color & 0x00FFFFFF));
        viewGlow1.setBackground(g1);

        GradientDrawable g2 = new GradientDrawable();
        g2.setShape(GradientDrawable.OVAL);
        g2.setColor(0x18000000 | (color & 0x00FFFFFF));
        viewGlow2.setBackground(g2);

        GradientDrawable glowTex = new GradientDrawable();
        glowTex.setOrientation(GradientDrawable.Orientation.TL_BR);
        glowTex.setColors(new int[]{0x12FFFFFF, 0x00FFFFFF, 0x10FFFFFF});
        viewNoiseOverlay.setBackground(glowTex);
    }

    // ==================== 相册背景压暗 ====================
    /** 模糊越大暗层越淡，透明度限制在 0.42–0.92 */
    private void applyPhotoDimmingForBlur() {
        // Applies only to the photo style with a visible overlay. Examples: blur 0 gives 0.78,
        // blur 50 gives 0.59, and blur 100 gives 0.40, which is raised to 0.42.
        if (currentStyle != 0 || viewBgOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        float base = 0.78f - (bgBlurProgress / 100f) * 0.38f;
        float a = Math.max(0.42f, Math.min(0.92f, base));
        viewBgOverlay.setAlpha(a);
    }

    /**
     * Full decoded photo; replaced and recycled in onPhotoPicked and onDestroy, and read by the
     * blur worker and by the export.
     */
    private Bitmap selectedPhotoBitmap;

    /** 最近一次选用的相册图 Uri。 */
    private Uri selectedPhotoUri;

    /** 相册模糊预览位图；仅在与 {@link #selectedPhotoBitmap} 不同时才回收。 */
    private Bitmap photoPreviewAux;
    /** 相册模糊预览防抖 / 丢弃过期结果 */
    private int photoBlurGeneration;
    /**
     * The pending debounce task; replaced on each schedule so only the latest blur request runs.
     */
    private Runnable photoBlurDebounceRunnable;

    /**
     * The reference is always cleared, even when nothing is recycled.
     */
    private void releasePhotoPreviewAux() {
        if (photoPreviewAux != null && !photoPreviewAux.isRecycled()
                && photoPreviewAux != selectedPhotoBitmap) {
            photoPreviewAux.recycle();
        }
        photoPreviewAux = null;
    }

    /**
     * Debounce: each call bumps photoBlurGeneration and replaces the pending task, so a drag along
     * the SeekBar yields one blur about 110 ms after the last change.
     */
    private void scheduleRefreshPhotoBackground() {
        if (currentStyle != 0 || selectedPhotoBitmap == null
                || selectedPhotoBitmap.isRecycled()) {
            return;
        }
        final int gen = ++photoBlurGeneration;
        if (photoBlurDebounceRunnable != null) {
            uiHandler.removeCallbacks(photoBlurDebounceRunnable);
        }
        photoBlurDebounceRunnable = () -> executePhotoBackgroundBlur(gen);
        uiHandler.postDelayed(photoBlurDebounceRunnable, 110);
    }

    /**
     * The photo reference is captured on the main thread so the worker and the result check refer
     * to the same bitmap. The worker reads bgBlurProgress when it starts, and zero means no copy
     * is built.
     */
    private void executePhotoBackgroundBlur(int gen) {
        if (gen != photoBlurGeneration || currentStyle != 0
                || selectedPhotoBitmap == null || selectedPhotoBitmap.isRecycled()) {
            return;
        }
        final Bitmap photoSnapshot = selectedPhotoBitmap;
        new Thread(() -> {
            final int blurP = bgBlurProgress;
            Bitmap blurred = null;
            if (blurP > 0) {
                blurred = buildDownscaledBlurBitmap(photoSnapshot, blurP);
            }
            final Bitmap blurCopy = blurred;
            runOnUiThread(() -> {
                // Stale results are recycled: a newer request, or a photo that was replaced or
                // recycled, means this copy is no longer wanted.
                if (gen != photoBlurGeneration) {
                    if (blurCopy != null && !blurCopy.isRecycled()) {
                        blurCopy.recycle();
                    }
                    return;
                }
                if (selectedPhotoBitmap != photoSnapshot || photoSnapshot.isRecycled()) {
                    if (blurCopy != null && !blurCopy.isRecycled()) {
                        blurCopy.recycle();
                    }
                    return;
                }
                releasePhotoPreviewAux();
                // Zero blur shows the original photo; otherwise the copy becomes photoPreviewAux
                // and is recycled by the next releasePhotoPreviewAux.
                if (bgBlurProgress <= 0) {
                    ivBgPhoto.setImageBitmap(photoSnapshot);
                    return;
                }
                photoPreviewAux = blurCopy;
                ivBgPhoto.setImageBitmap(blurCopy);
            });
        }).start();
    }

    // ==================== 相册模糊（降采样）====================

    /**
     * 先把最长边缩到最多 720px，再缩小后放大实现模糊，峰值像素远小于原图，不易 OOM。
     */
    private static Bitmap buildDownscaledBlurBitmap(Bitmap src, int progress0to100) {
        // Example: a 4000 by 3000 photo gets kClamp 0.18 and is scaled to 720 by 540; progress 50
        // gives factor 2 + 7 = 9, so it shrinks to 80 by 60 and is stretched back to 720 by 540
        // with filtering. kClamp is capped at 1, so smaller images are not enlarged.
        final int w = src.getWidth();
        final int h = src.getHeight();
        if (w < 1 || h < 1) {
            return null;
        }
        final int kMax = 720;
        float kClamp = Math.min(1f, (float) kMax / Math.max(w, h));
        int pw = Math.max(1, Math.round(w * kClamp));
        int ph = Math.max(1, Math.round(h * kClamp));
        Bitmap scaled = Bitmap.createScaledBitmap(src, pw, ph, true);
        int factor = 2 + Math.round((progress0to100 * 14) / 100f); // 2..16
        int sw = Math.max(2, pw / factor);
        int sh = Math.max(2, ph / factor);
        Bitmap small = Bitmap.createScaledBitmap(scaled, sw, sh, true);
        // The identity check keeps the caller's photo from being recycled when scaling handed back
        // the same object.
        if (scaled != src && !scaled.isRecycled()) {
            scaled.recycle();
        }
        Bitmap blurred = Bitmap.createScaledBitmap(small, pw, ph, true);
        if (!small.isRecycled()) {
            small.recycle();
        }
        return blurred;
    }

    /**
     * Cover scaling uses the larger ratio so the canvas is filled and the overflow is centered off
     * the edges. Example: a 4000 by 3000 photo on 1080 by 1440 gives cover 0.48, a 1920 by 1440
     * rectangle at left -420.
     */
    private static void drawPhotoCoverOnCanvas(Canvas canvas, Bitmap src, int canvasW, int canvasH, int blurProgress0to100) {
        float cover = Math.max((float) canvasW / src.getWidth(), (float) canvasH / src.getHeight());
        float dw = src.getWidth() * cover;
        float dh = src.getHeight() * cover;
        float left = (canvasW - dw) / 2f;
        float top = (canvasH - dh) / 2f;
        RectF dest = new RectF(left, top, left + dw, top + dh);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (blurProgress0to100 <= 0) {
            canvas.drawBitmap(src, null, dest, p);
            return;
        }
        // 与预览同理：降采样再升回目标矩形
        int intW = Math.max(1, Math.round(dw));
        // The blur is sized from the drawn rectangle, not the source photo.
        int intH = Math.max(1, Math.round(dh));
        // The export factor runs from 2 to 14, the preview's from 2 to 16. At progress 50 with a
        // 1920 by 1440 rectangle it is 8, so the photo is drawn into 240 by 180 and stretched back
        // up.
        int factor = 2 + Math.round(blurProgress0to100 * 12f / 100f);
        int sw = Math.max(2, intW / factor);
        int sh = Math.max(2, intH / factor);
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas c2 = new Canvas(small);
        float cover2 = Math.max((float) sw / src.getWidth(), (float) sh / src.getHeight());
        float dw2 = src.getWidth() * cover2;
        float dh2 = src.getHeight() * cover2;
        float left2 = (sw - dw2) / 2f;
        float top2 = (sh - dh2) / 2f;
        // The small canvas reuses cover scaling, so its crop matches the full-size rectangle.
        c2.drawBitmap(src, null, new RectF(left2, top2, left2 + dw2, top2 + dh2), null);
        Bitmap up = Bitmap.createScaledBitmap(small, intW, intH, true);
        small.recycle();
        canvas.drawBitmap(up, null, dest, p);
        up.recycle();
    }

    /**
     * 自定义边框图以 CENTER_CROP 铺满全画布。
     */
    private static void drawFrameCenterCrop(Canvas canvas, Bitmap src, int canvasW, int canvasH, Paint p) {
        // Zero-sized frames are skipped; otherwise the overflow goes off-canvas as in
        // drawPhotoCoverOnCanvas, without any blur.
        final float sw = src.getWidth();
        final float sh = src.getHeight();
        if (sw < 1f || sh < 1f) {
            return;
        }
        final float cover = Math.max((float) canvasW / sw, (float) canvasH / sh);
        final float dw = sw * cover;
        final float dh = sh * cover;
        final float left = (canvasW - dw) / 2f;
        final float top = (canvasH - dh) / 2f;
        canvas.drawBitmap(src, null, new RectF(left, top, left + dw, top + dh), p);
    }

    // ==================== 更新预览 ====================
    private void updatePreview() {
        // Both fields are trimmed, so whitespace-only input counts as empty and shows the
        // placeholder at 40% alpha.
        String quote = etQuote.getText().toString().trim();
        String author = etAuthor.getText().toString().trim();

        // 金句（竖排为逐字换行展示）
        if (quote.isEmpty()) {
            tvPreviewText.setText("写下你的故事");
            tvPreviewText.setAlpha(0.4f);
        } else {
            tvPreviewText.setText(formatDisplayQuote(quote));
            tvPreviewText.setAlpha(1.0f);
        }

        // 字体
        Typeface tf;
        // Index 3 maps to the system sans-serif face; generateCardBitmap uses the same mapping for
        // export.
        switch (currentFont) {
            case 1:
                tf = Typeface.SERIF;
                break;
            case 2:
                tf = Typeface.DEFAULT_BOLD;
                break;
            case 3:
                tf = Typeface.SANS_SERIF;
                break;
            default:
                tf = Typeface.DEFAULT;
                break;
        }
        tvPreviewText.setTypeface(tf);

        // 字号
        tvPreviewText.setTextSize(currentFontSizeSp);
        // Layout mode runs after the base size so big-text mode can raise it by 6 sp;
        // applyTextEffect then resets and sets the paint style and shadow.
        applyTextLayoutMode();
        applyTextEffect();

        // 对齐
        int gravity;
        switch (currentAlign) {
            case 0:
                gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            default:
                gravity = Gravity.CENTER;
                break;
        }
        tvPreviewText.setGravity(gravity);

        // 作者：无署名时隐藏整行，避免预览与导出只剩「—」
        if (author.isEmpty()) {
            layoutAuthor.setVisibility(View.GONE);
        } else {
            layoutAuthor.setVisibility(View.VISIBLE);
            tvPreviewAuthor.setText(author);
        }

        // 水印
        if (tvWatermark != null) {
            tvWatermark.setVisibility(isUnlocked() ? View.GONE : View.VISIBLE);
        }

        // 文字排版块可能随字号/内容变化，重新夹紧拖动位置
        if (layoutTextBlock != null) {
            // Posted so the clamp sees the block after the new text and size have been laid out.
            layoutTextBlock.post(this::clampTextBlock);
        }

        // These run last so the custom or default text colors and the gradient shader win over
        // colors set by applyTemplate, applyPhotoStyle or applySceneTemplate.
        applyUserTextColorOverrides();
        applyGradientTextEffect();
    }

    /**
     * Vertical mode puts each character on its own line and drops existing line breaks, so
     * "ab\ncd" becomes a, b, c and d on four lines. Locked users always get the text unchanged.
     */
    private String formatDisplayQuote(String quote) {
        if (verticalText && isUnlocked()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < quote.length(); i++) {
                char c = quote.charAt(i);
                if (c == '\n' || c == '\r') continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(c);
            }
            return sb.toString();
        }
        return quote;
    }

    /**
     * A locked or disabled state clears any shader left from before. Otherwise the shader is built
     * after layout via post, spanning the view height or at least three text sizes, from the quote
     * color to its blend with a fixed mix color.
     */
    private void applyGradientTextEffect() {
        if (!gradientText || !isUnlocked()) {
            tvPreviewText.getPaint().setShader(null);
            tvPreviewText.invalidate();
            return;
        }
        final int c1 = getEffectiveQuoteColor();
        final int c2 = shiftColor(c1, 0xFFE8C7C2);
        tvPreviewText.post(() -> {
            float h = Math.max(tvPreviewText.getHeight(), tvPreviewText.getTextSize() * 3f);
            Shader shader = new LinearGradient(0, 0, 0, h, c1, c2, Shader.TileMode.CLAMP);
            tvPreviewText.getPaint().setShader(shader);
            tvPreviewText.invalidate();
        });
    }

    /**
     * Averages each RGB channel with the mix and drops alpha; for example (0, 0, 0) with (200,
     * 100, 50) gives (100, 50, 25).
     */
    private static int shiftColor(int color, int mix) {
        int r = (Color.red(color) + Color.red(mix)) / 2;
        int g = (Color.green(color) + Color.green(mix)) / 2;
        int b = (Color.blue(color) + Color.blue(mix)) / 2;
        return Color.rgb(r, g, b);
    }

    /**
     * 应用用户自定义字色，没自定义时还原模板默认色
     */
    private void applyUserTextColorOverrides() {
        // The author color is set only while the author row is visible. The quote mark always
        // follows the effective quote color with alpha 0x88, e.g. 0xFFE53935 becomes 0x88E53935,
        // with 20% view alpha on top.
        tvPreviewText.setTextColor(getEffectiveQuoteColor());
        if (layoutAuthor.getVisibility() == View.VISIBLE) {
            tvPreviewAuthor.setTextColor(getEffectiveAuthorColor());
        }
        // 引号与金句同色系（半透明）
        int q = getEffectiveQuoteColor();
        int muted = (q & 0x00FFFFFF) | 0x88000000;
        tvQuoteMark.setTextColor(muted);
        tvQuoteMark.setAlpha(0.20f);
    }

    /**
     * Priority is the user's choice, then white for the photo style, then index 2 of the template;
     * style n reads TEMPLATES[n - 1].
     */
    private int getEffectiveQuoteColor() {
        if (userQuoteTextColor != null) return userQuoteTextColor;
        if (currentStyle == 0) {
            return 0xFFFFFFFF;
        }
        return TEMPLATES[currentStyle - 1][2];
    }

    private int getEffectiveAuthorColor() {
        if (userAuthorTextColor != null) return userAuthorTextColor;
        if (currentStyle == 0) {
            return 0xCCFFFFFF;
        }
        return TEMPLATES[currentStyle - 1][3];
    }

    /**
     * VIP 文字色 Dialog - 双预览条 + 调色板选择 quote / author
     */
    private void showTextColorDialog() {
        // Each preset adds one swatch to each row; a click sets the custom color, refreshes the
        // card preview and then the dialog strips through the shared refresh runnable. Reset
        // clears both custom colors back to the defaults.
        android.view.LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_quote_text_color, null, false);

        // FlexboxLayout 引用
        FlexboxLayout flexQuote = dialogView.findViewById(R.id.flex_quote_colors);
        FlexboxLayout flexAuthor = dialogView.findViewById(R.id.flex_author_colors);
        View viewPreviewQuote = dialogView.findViewById(R.id.view_preview_quote);
        View viewPreviewAuthor = dialogView.findViewById(R.id.view_preview_author);
        TextView tvHexQuote = dialogView.findViewById(R.id.tv_preview_quote_hex);
        TextView tvHexAuthor = dialogView.findViewById(R.id.tv_preview_author_hex);

        // 颜色刷新逻辑
        Runnable refresh = () -> {
            applyColorToDialogPreviewStrip(viewPreviewQuote, getEffectiveQuoteColor());
            applyColorToDialogPreviewStrip(viewPreviewAuthor, getEffectiveAuthorColor());
            tvHexQuote.setText(formatColorHex(getEffectiveQuoteColor()));
            tvHexAuthor.setText(formatColorHex(getEffectiveAuthorColor()));
        };

        // 填充颜色调色板
        for (int color : TEXT_COLOR_PRESETS) {
            flexQuote.addView(createDialogColorSwatch(color, true, refresh));
            flexAuthor.addView(createDialogColorSwatch(color, false, refresh));
        }
        refresh.run();

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(dialogView);
        final AlertDialog dlg = b.create();
        dialogView.findViewById(R.id.btn_dialog_reset).setOnClickListener(v -> {
            userQuoteTextColor = null;
            userAuthorTextColor = null;
            updatePreview();
            refresh.run();
        });
        dialogView.findViewById(R.id.btn_dialog_done).setOnClickListener(v -> dlg.dismiss());
        dlg.show();
        // 透明背景，宽度为屏幕 92%
        if (dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            // Width becomes 92% of the screen width, e.g. 1080 px gives 993; these attributes are
            // set after show().
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92f);
            lp.dimAmount = 0.45f;
            dlg.getWindow().setAttributes(lp);
        }
    }

    /**
     * Drops alpha and pads to six hex digits: 0xFF1E88E5 gives #1E88E5.
     */
    private static String formatColorHex(int color) {
        return String.format("#%06X", color & 0x00FFFFFF);
    }

    private void applyColorToDialogPreviewStrip(View view, int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(dp(8));
        gd.setColor(color);
        // 按亮度选择描边深浅
        int bright = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        // Weighted brightness uses 0.299, 0.587 and 0.114 per channel; white scores 255, above the
        // 210 threshold, and gets the darker stroke so the strip stays visible.
        gd.setStroke(dp(1), bright > 210 ? 0x55000000 : 0x33000000);
        view.setBackground(gd);
    }

    /**
     * A 40 dp touch target holding a 30 dp circle; the ripple comes from the theme's borderless
     * selectable background.
     */
    private View createDialogColorSwatch(int color, boolean isQuote, Runnable refreshCallback) {
        FrameLayout item = new FrameLayout(this);
        int size = dp(40);
        FlexboxLayout.LayoutParams lp =
                new FlexboxLayout.LayoutParams(size, size);
        lp.setMargins(dp(4), dp(5), dp(4), dp(5));
        item.setLayoutParams(lp);
        item.setClickable(true);
        TypedValue ripple = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
        item.setForeground(getResources().getDrawable(ripple.resourceId, getTheme()));

        View swatch = new View(this);
        int sz = dp(30);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(sz, sz, Gravity.CENTER);
        swatch.setLayoutParams(slp);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        // 按亮度选择描边颜色
        int bright = (int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114);
        d.setStroke(dp(1), bright > 210 ? 0xFF9E9E9E : 0x38000000);
        swatch.setBackground(d);
        item.addView(swatch);

        // Writes the chosen color to the quote or author slot captured when the swatch was built.
        item.setOnClickListener(v -> {
            if (isQuote) userQuoteTextColor = color;
            else userAuthorTextColor = color;
            updatePreview();
            refreshCallback.run();
        });
        return item;
    }

    /**
     * Each mode sets every property it touches, so switching modes leaves nothing behind. Big-text
     * mode adds 6 sp, e.g. 20 becomes 26, and the export reads this enlarged size from the view.
     */
    private void applyTextLayoutMode() {
        switch (currentLayoutMode) {
            case 1:
                tvQuoteMark.setVisibility(View.GONE);
                tvWatermark.setAlpha(0.10f);
                tvPreviewText.setLetterSpacing(0.02f);
                tvPreviewText.setLineSpacing(dp(2), 1.45f);
                break;
            case 2:
                tvQuoteMark.setVisibility(View.VISIBLE);
                tvWatermark.setAlpha(0.20f);
                tvPreviewText.setLetterSpacing(0.01f);
                tvPreviewText.setLineSpacing(dp(4), 1.55f);
                // 大字模式走提高字号
                tvPreviewText.setTextSize(currentFontSizeSp + 6);
                break;
            case 3:
                tvQuoteMark.setVisibility(View.VISIBLE);
                tvWatermark.setAlpha(0.16f);
                tvPreviewText.setLetterSpacing(0.04f);
                tvPreviewText.setLineSpacing(dp(3), 1.40f);
                break;
            default:
                tvQuoteMark.setVisibility(View.VISIBLE);
                tvWatermark.setAlpha(0.18f);
                tvPreviewText.setLetterSpacing(0f);
                tvPreviewText.setLineSpacing(dp(2), 1.50f);
                break;
        }
    }

    /**
     * Style and shadow are reset first so switching away from outline or glow leaves no trace; the
     * stroke width stays set but has no effect under FILL.
     */
    private void applyTextEffect() {
        tvPreviewText.getPaint().setStyle(Paint.Style.FILL);
        tvPreviewText.setShadowLayer(0f, 0f, 0f, 0);
        switch (currentTextEffect) {
            case 1:
                tvPreviewText.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                tvPreviewText.getPaint().setStrokeWidth(dp(1));
                tvPreviewText.getPaint().setStrokeJoin(Paint.Join.ROUND);
                break;
            case 2:
                tvPreviewText.setShadowLayer(dp(6), 0, 0, 0x88FFFFFF);
                break;
            default:
                tvPreviewText.setShadowLayer(dp(3), 0, dp(1), 0x44000000);
                break;
        }
        tvPreviewText.invalidate();
    }

    // ==================== 用户选择的文字颜色（null = 模板默认）====================
    private Integer userQuoteTextColor;
    /**
     * null means the template or photo default; set by the color dialog and cleared by reset and
     * applyMood.
     */
    private Integer userAuthorTextColor;

    // ==================== 生成卡片位图 ====================
    private Bitmap generateCardBitmap() {
        // Width is fixed at 1080 px and the ratio index picks the height: 1080 for 1:1, 1440 for
        // 3:4, 1920 for 9:16. Save and share call this from a new thread.
        final int WIDTH = 1080;
        int height;
        switch (currentExportRatio) {
            case 0:
                height = 1080;
                break;
            case 2:
                height = 1920;
                break;
            default:
                height = 1440;
                break;
        }

        // The placeholder only appears when the quote is empty, and save and share reject an empty
        // quote before calling this.
        String quote = etQuote.getText().toString().trim();
        if (quote.isEmpty()) quote = "写下你的故事";
        String author = etAuthor.getText().toString().trim();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // ===== 1. 绘制背景 =====
        int[] colors = (currentStyle == 0) ? TEMPLATES[0] : TEMPLATES[currentStyle - 1];

        // The photo style with no photo held draws the first template, matching the fallback in
        // applyPhotoStyle.
        if (currentStyle == 0 && selectedPhotoBitmap != null) {
            // 相册背景：居中裁切 + 模糊
            drawPhotoCoverOnCanvas(canvas, selectedPhotoBitmap, WIDTH, height, bgBlurProgress);
            // 压暗（透明度随模糊程度调整）
            Paint overlay = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Overlay alpha is 150 minus 0.55 times the blur, clamped to 55–165: blur 0 gives 150
            // of 255 and blur 100 gives 95.
            int alpha = Math.max(55, Math.min(165, (int) (150f - bgBlurProgress * 0.55f)));
            overlay.setColor(Color.argb(alpha, 0, 0, 0));
            canvas.drawRect(0, 0, WIDTH, height, overlay);
        } else {
            int tIdx = currentStyle == 0 ? 0 : currentStyle - 1;
            int fx = TEMPLATE_FX[tIdx];
            if (fx != 0) {
                QuoteScenePainter.draw(canvas, WIDTH, height, fx, colors);
            } else {
                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                LinearGradient gradient = new LinearGradient(
                        0, height, WIDTH, 0, colors[0], colors[1], Shader.TileMode.CLAMP);
                bgPaint.setShader(gradient);
                canvas.drawRect(0, 0, WIDTH, height, bgPaint);
            }
        }

        // ===== 2. 绘制装饰圆 =====
        boolean scene = currentStyle > 0 && TEMPLATE_FX[currentStyle - 1] != 0;
        // Scene templates skip the circles and lines, as the preview hides its decor views for
        // them; gradient and photo styles draw them in the decoration color.
        if (!scene) {
            Paint decoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            decoPaint.setColor(colors[4]);
            // Sizes use dp(), so exported decorations scale with device density rather than with
            // the 1080 px canvas; on density 3, dp(100) is 300 px.
            canvas.drawCircle(WIDTH * 0.85f, height * 0.10f, dp(100), decoPaint);

            Paint decoPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            decoPaint2.setColor(colors[4]);
            canvas.drawCircle(WIDTH * 0.12f, height * 0.88f, dp(60), decoPaint2);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(colors[4]);
            linePaint.setStrokeWidth(dp(1));
            canvas.drawLine(dp(60), height * 0.25f, dp(120), height * 0.25f, linePaint);
            canvas.drawLine(WIDTH - dp(120), height * 0.75f, WIDTH - dp(60), height * 0.75f, linePaint);
        }

        // ===== 3. 绘制大引号 =====
        Paint qxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qxPaint.setColor(colors[4]);
        qxPaint.setTextSize(dp(80));
        // 装饰用引号，粗体
        qxPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 大引号：略透
        qxPaint.setAlpha(scene ? 40 : 60);
        // The quote mark is drawn at a fixed spot near the top left, independent of where the text
        // block was dragged.
        canvas.drawText("\u201C", dp(50), height * 0.28f, qxPaint);

        // 水印（非会员）
        if (!isUnlocked()) {
            // Locked users get a centered watermark near the bottom edge, matching the preview's
            // visible watermark.
            Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            markPaint.setColor(colors[3]);
            markPaint.setTextSize(dp(18));
            markPaint.setTextAlign(Paint.Align.CENTER);
            markPaint.setAlpha(60);
            canvas.drawText("一句话卡片", WIDTH / 2f, height - dp(30), markPaint);
        }

        // 自定义边框图（VIP）：画在背景之上、正文之下，居中裁切铺满
        if (selectedFrameBitmap != null && !selectedFrameBitmap.isRecycled()) {
            // Drawn after the quote mark and watermark, so an opaque frame covers them; the text
            // is drawn after it.
            Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            drawFrameCenterCrop(canvas, selectedFrameBitmap, WIDTH, height, framePaint);
        }

        // ===== 4. 绘制金句文字（竖排：逐字单独成行，与预览一致）=====
        String drawQuote = formatDisplayQuote(quote);

        // The paint setup mirrors applyTextEffect so the exported effect matches the preview.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getEffectiveQuoteColor());
        switch (currentTextEffect) {
            case 1:
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(dp(1));
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                break;
            case 2:
                textPaint.setShadowLayer(dp(6), 0, 0, 0x88FFFFFF);
                break;
            default:
                textPaint.setShadowLayer(dp(3), 0, dp(1), 0x44000000);
                break;
        }
        // The export gradient spans 30% to 70% of the canvas height, not the text box.
        if (gradientText && isUnlocked()) {
            textPaint.setShader(new LinearGradient(0, height * 0.3f, 0, height * 0.7f,
                    getEffectiveQuoteColor(),
                    shiftColor(getEffectiveQuoteColor(), 0xFFE8C7C2),
                    Shader.TileMode.CLAMP));
        }

        // 字体
        switch (currentFont) {
            case 1:
                textPaint.setTypeface(Typeface.SERIF);
                break;
            case 2:
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 3:
                textPaint.setTypeface(Typeface.SANS_SERIF);
                break;
            default:
                textPaint.setTypeface(Typeface.DEFAULT);
                break;
        }

        // 对齐
        Paint.Align textAlign;
        switch (currentAlign) {
            case 0:
                textAlign = Paint.Align.LEFT;
                break;
            case 2:
                textAlign = Paint.Align.RIGHT;
                break;
            default:
                textAlign = Paint.Align.CENTER;
                break;
        }

        // 同步绘制：用预览文字块屏幕坐标映射画布坐标，与预览位置、字号一致
        int rootW = previewRoot.getWidth();
        int rootH = previewRoot.getHeight();
        // Positions come from on-screen coordinates relative to previewRoot, scaled to the canvas.
        // Example: a 360 by 480 px root with text at offset (30, 60) and 300 px wide gives scale
        // 3, so drawing starts at x 90, top 180, width 900, and a 60 px preview font becomes 180
        // px.
        if (rootW > 0 && rootH > 0 && tvPreviewText.getWidth() > 0) {
            int[] rootLoc = new int[2];
            int[] textLoc = new int[2];
            previewRoot.getLocationOnScreen(rootLoc);
            tvPreviewText.getLocationOnScreen(textLoc);

            float scaleX = WIDTH / (float) rootW;
            float scaleY = height / (float) rootH;

            float textLeftPx = (textLoc[0] - rootLoc[0]) * scaleX;
            float textTopPx = (textLoc[1] - rootLoc[1]) * scaleY;
            float textWidthPx = tvPreviewText.getWidth() * scaleX;
            // A width under 8 px falls back to 65% of the canvas, 702 px.
            if (textWidthPx < 8) {
                textWidthPx = WIDTH * 0.65f;
            }
            float fontPx = tvPreviewText.getTextSize() * scaleX;

            textPaint.setTextSize(fontPx);
            List<String> lines = wrapText(drawQuote, textPaint, textWidthPx);

            float lineHeight = fontPx * 1.5f;
            float textAreaHeight = tvPreviewText.getHeight() * scaleY;

            float authorBlockHeight = 0;
            float authorTopPadding = 0;
            if (!author.isEmpty() && layoutAuthor.getVisibility() == View.VISIBLE) {
                authorTopPadding = Math.max(layoutAuthor.getHeight() * scaleY, dp(12));
                authorBlockHeight = authorTopPadding;
            }
            float textDrawHeight = lines.size() * lineHeight + authorBlockHeight;
            // Shrinks the font 1 px at a time, rewrapping each step, until lines × 1.5 × font plus
            // the author block fit the scaled preview text height or the font reaches 4 px.
            while (textDrawHeight > textAreaHeight && fontPx > 4) {
                fontPx -= 1;
                textPaint.setTextSize(fontPx);
                lines = wrapText(drawQuote, textPaint, textWidthPx);
                lineHeight = fontPx * 1.5f;
                textDrawHeight = lines.size() * lineHeight + authorBlockHeight;
            }

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Paint alignment anchors x at the left, middle or right of the text box, so x is
            // shifted by 0, half or the whole width; the first baseline sits one ascent below the
            // box top.
            float drawX = textLeftPx;
            if (currentAlign != 0) {
                drawX += (currentAlign == 2) ? textWidthPx : textWidthPx / 2f;
            }
            float y = textTopPx - fm.ascent;
            textPaint.setTextAlign(textAlign);
            for (String line : lines) {
                canvas.drawText(line, drawX, y, textPaint);
                y += lineHeight;
            }

            if (!author.isEmpty() && layoutAuthor.getVisibility() == View.VISIBLE) {
                // The author line is placed at the preview author view's scaled top rather than
                // after the drawn lines, prefixed by a dash and two spaces, with the quote's
                // alignment and x.
                int[] authorLoc = new int[2];
                tvPreviewAuthor.getLocationOnScreen(authorLoc);
                float baseY = (authorLoc[1] - rootLoc[1]) * scaleY;

                Paint authorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                authorPaint.setColor(getEffectiveAuthorColor());
                authorPaint.setTextSize(tvPreviewAuthor.getTextSize() * scaleX);
                authorPaint.setTypeface(Typeface.DEFAULT);
                authorPaint.setTextAlign(textAlign);
                Paint.FontMetrics afm = authorPaint.getFontMetrics();
                canvas.drawText("—  " + author, drawX, baseY - afm.ascent, authorPaint);
            }
        } else {
            // 预览未布局时的兜底排版
            float contentTop = dp(120);
            // Used when the preview has no size yet: a fixed box from dp(120) down to dp(80) above
            // the bottom with dp(90) side margins. The font is size + 4, clamped to 10–64 and
            // converted through dp, e.g. 20 sp becomes dp(24), 72 px on density 3.
            float contentBottom = dp(80);
            float textPaddingH = dp(90);

            float textWidth = WIDTH - textPaddingH * 2;
            float textDrawHeight = height - contentTop - contentBottom;

            int logicalFontSize = currentFontSizeSp + 4;
            float textSize = dp(Math.max(10, Math.min(MAX_FONT_SIZE_SP, logicalFontSize)));

            textPaint.setTextSize(textSize);
            List<String> lines = wrapText(drawQuote, textPaint, textWidth);
            float lineHeight = textSize * 1.5f;

            float authorBlockHeight = 0;
            float authorTopGap = 0;
            if (!author.isEmpty()) {
                authorBlockHeight = dp(60);
                authorTopGap = dp(8);
            }
            float textDrawHeight2 = lines.size() * lineHeight + authorBlockHeight;
            // Shrinks by dp(2) per step, rewrapping each time, until the text fits the box or the
            // font reaches dp(12).
            while (textDrawHeight2 > textDrawHeight && textSize > dp(12)) {
                textSize -= dp(2);
                textPaint.setTextSize(textSize);
                lines = wrapText(drawQuote, textPaint, textWidth);
                lineHeight = textSize * 1.5f;
                textDrawHeight2 = lines.size() * lineHeight + authorBlockHeight;
            }

            float startX;
            switch (currentAlign) {
                case 0:
                    startX = textPaddingH;
                    break;
                case 2:
                    startX = WIDTH - textPaddingH;
                    break;
                default:
                    startX = WIDTH / 2f;
                    break;
            }

            // The text block, author block included, is centered vertically in the box; the author
            // line follows the last line after an 8 dp gap.
            float startY = contentTop + (textDrawHeight - (textDrawHeight2)) / 2f
                    - textPaint.getFontMetrics().ascent;
            textPaint.setTextAlign(textAlign);
            for (String line : lines) {
                canvas.drawText(line, startX, startY, textPaint);
                startY += lineHeight;
            }

            if (!author.isEmpty()) {
                Paint authorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                authorPaint.setColor(getEffectiveAuthorColor());
                authorPaint.setTextSize(dp(28));
                authorPaint.setTypeface(Typeface.DEFAULT);
                authorPaint.setTextAlign(textAlign);
                Paint.FontMetrics afm = authorPaint.getFontMetrics();
                float authorY = startY + authorTopGap - afm.ascent;
                canvas.drawText("—  " + author, startX, authorY, authorPaint);
            }
        }

        // 圆角剪切
        Bitmap clipped = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        // Rounded corners come from copying into a fresh transparent bitmap through a 12 dp clip
        // path, so the corners stay transparent in the PNG; the unclipped bitmap is recycled.
        Canvas clipCanvas = new Canvas(clipped);
        Path clipPath = new Path();
        float r = dp(12);
        clipPath.addRoundRect(new RectF(0, 0, WIDTH, height),
                new float[]{r, r, r, r, r, r, r, r}, Path.Direction.CW);
        clipCanvas.clipPath(clipPath);
        clipCanvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return clipped;
    }

    /**
     * 文本自动换行
     */
    private List<String> wrapText(String text, Paint paint, float maxWidth) {
        // Splitting with limit -1 keeps empty segments, so "a\n\nb" yields a, an empty line and b.
        // Each segment is cut greedily with breakText at the width; a count of 0, as when one
        // character is wider than the box, becomes 1 so the loop always advances.
        List<String> result = new ArrayList<>();
        if (text == null || text.isEmpty()) return result;

        // 支持手动换行
        String[] paragraphs = text.split("\n", -1);
        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            int start = 0;
            while (start < paragraph.length()) {
                int count = paint.breakText(paragraph.substring(start), true, maxWidth, null);
                if (count <= 0) count = 1;
                result.add(paragraph.substring(start, start + count));
                start += count;
            }
        }
        return result;
    }

    // ==================== 保存功能 ====================
    private void saveCard() {
        // Rejects an empty trimmed quote, then renders and writes on a new thread. The media store
        // entry goes under Pictures/QuoteCards with a millisecond-stamped file name.
        String quote = etQuote.getText().toString().trim();
        if (quote.isEmpty()) {
            Toast.makeText(this, "请先输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                Bitmap bitmap = generateCardBitmap();

                ContentValues values = new ContentValues();
                String fileName = "quote_" + System.currentTimeMillis() + ".png";
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/QuoteCards");

                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                if (uri != null) {
                    OutputStream out = getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        // PNG is lossless, so the quality value 100 is ignored.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                }
                bitmap.recycle();

                runOnUiThread(() -> {
                    // The streak is recorded on the main thread after the write because it updates
                    // a view and may show a toast.
                    recordStreakOnSave();
                    if (isUnlocked()) {
                        Toast.makeText(QuoteCardActivity.this,
                                "已保存到相册（无水印）", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QuoteCardActivity.this,
                                "已保存到相册", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() ->
                        Toast.makeText(QuoteCardActivity.this, "保存失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    // ==================== 分享功能 ====================
    private void shareCard() {
        // Each share overwrites the same cache file, share/quote_share.png, exposed through the
        // authority package name plus ".fileprovider" with a read grant for the receiving app.
        String quote = etQuote.getText().toString().trim();
        if (quote.isEmpty()) {
            Toast.makeText(this, "请先输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(() -> {
            try {
                Bitmap bitmap = generateCardBitmap();

                File cacheDir = new File(getCacheDir(), "share");
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
                File file = new File(cacheDir, "quote_share.png");
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bitmap.recycle();

                Uri contentUri = FileProvider.getUriForFile(
                        this, getPackageName() + ".fileprovider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "分享卡片"));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() ->
                        Toast.makeText(QuoteCardActivity.this, "分享失败", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    // ================= VIP / 门控 =================
    private boolean isUnlocked() {
        // Checked live rather than cached, so gated paths open as soon as adUnlocked flips;
        // refreshVipUi then updates labels and tiles.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Returns true when unlocked; otherwise shows the gate and returns false so callers can return
     * early.
     */
    private boolean ensureVip(String featureName) {
        if (isUnlocked()) return true;
        showVipGate(featureName);
        return false;
    }

    /**
     * The second callback sets adUnlocked and refreshes the UI, while the others start the reward
     * and membership activities; when each runs is decided inside DialogUtils.
     */
    private void showVipGate(String featureName) {
        DialogUtils.showRewardVideoDialog(
                this,
                "解锁「" + featureName + "」",
                "开通会员可使用高级模板、相册背景、趣味玩法、无水印导出等\n也可观看广告临时解锁",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // The flag is set before the finishing check, so it holds even if the UI is no
                    // longer refreshed.
                    adUnlocked = true;
                    if (isFinishing()) return;
                    refreshVipUi();
                    Toast.makeText(this, "已临时解锁全部功能", Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    /**
     * Updates the VIP tag, share label, chips and watermark, rebinds the style list so lock labels
     * change, lets clampFreeLimits adjust state, and ends with a full preview refresh.
     */
    private void refreshVipUi() {
        boolean unlocked = isUnlocked();
        if (tvQuoteVipTag != null) {
            tvQuoteVipTag.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        // 分享按钮标注 VIP 标识
        TextView btnShare = findViewById(R.id.btnShare);
        if (btnShare != null) {
            btnShare.setText(unlocked ? "分享" : "分享·VIP");
        }
        TextView btnSave = findViewById(R.id.btnSave);
        if (btnSave != null) {
            btnSave.setText(unlocked ? "保存" : "保存");
        }
        refreshPlayChipState();
        if (tvWatermark != null) {
            tvWatermark.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
        if (rvStyles.getAdapter() != null) {
            rvStyles.getAdapter().notifyDataSetChanged();
        }
        clampFreeLimits();
        updatePreview();
    }

    /**
     * Does nothing when unlocked. Otherwise each paid value returns to its free default, a paid
     * style becomes style 1, both play flags clear, the drag offset resets and any frame is
     * removed; setProgress here runs the SeekBar listener again with the clamped value.
     */
    private void clampFreeLimits() {
        if (isUnlocked()) return;
        if (currentFont > 1) {
            currentFont = 0;
            TextView btn = findViewById(R.id.btnFont);
            if (btn != null) btn.setText(FONT_LABELS[currentFont]);
        }
        if (currentAlign != 1) {
            currentAlign = 1;
            TextView btn = findViewById(R.id.btnAlign);
            if (btn != null) btn.setText(ALIGN_LABELS[currentAlign]);
        }
        if (currentLayoutMode != 0) {
            currentLayoutMode = 0;
            btnLayoutMode.setText(LAYOUT_LABELS[currentLayoutMode]);
        }
        if (currentTextEffect != 0) {
            currentTextEffect = 0;
            btnTextEffect.setText(TEXT_EFFECT_LABELS[currentTextEffect]);
        }
        if (currentExportRatio != 1) {
            currentExportRatio = 1;
            btnRatio.setText(RATIO_LABELS[currentExportRatio]);
        }
        if (currentFontSizeSp > FREE_MAX_FONT_SP) {
            currentFontSizeSp = FREE_MAX_FONT_SP;
            seekbarFontSize.setProgress(FREE_MAX_FONT_SP - MIN_FONT_SIZE_SP);
        }
        if (currentFontSizeSp < FREE_MIN_FONT_SP) {
            currentFontSizeSp = FREE_MIN_FONT_SP;
            seekbarFontSize.setProgress(FREE_MIN_FONT_SP - MIN_FONT_SIZE_SP);
        }
        // isStyleFree(0) is false, so the photo style also falls back to style 1.
        if (!isStyleFree(currentStyle)) {
            applyStyle(1);
        }
        verticalText = false;
        gradientText = false;
        if (layoutTextBlock != null) {
            layoutTextBlock.setTranslationX(0f);
            layoutTextBlock.setTranslationY(0f);
        }
        clearFrameImage();
    }

    /** 趣味玩法 chip 状态回显：激活时切换背景，文案显示「开」*/
    private void refreshPlayChipState() {
        // The highlighted background requires unlock, while the label reflects the raw flag.
        if (btnVerticalText != null) {
            btnVerticalText.setBackgroundResource(
                    verticalText && isUnlocked()
                            ? R.drawable.bg_quote_play_chip_on
                            : R.drawable.bg_quote_play_chip);
            btnVerticalText.setText(verticalText ? "竖排·开" : "竖排");
        }
        if (btnGradientText != null) {
            btnGradientText.setBackgroundResource(
                    gradientText && isUnlocked()
                            ? R.drawable.bg_quote_play_chip_on
                            : R.drawable.bg_quote_play_chip);
            btnGradientText.setText(gradientText ? "渐变·开" : "渐变字");
        }
    }

    // ================= 保存打卡（不走门控）=================
    private TextView tvQuoteStreak;

    /**
     * Thresholds of 7 or more, 3 to 6, and below 3 select the three label forms; a missing
     * preference reads as 0.
     */
    private void refreshStreakLabel() {
        SharedPreferences sp = getSharedPreferences(PREF_QUOTE, MODE_PRIVATE);
        int streak = sp.getInt(KEY_STREAK, 0);
        if (tvQuoteStreak != null) {
            String label;
            if (streak >= 7) label = "连续 " + streak + " 天 · 周冠";
            else if (streak >= 3) label = "连续 " + streak + " 天 · 坚持";
            else label = "打卡 " + streak + " 天";
            tvQuoteStreak.setText(label);
        }
    }

    /**
     * 每天首次保存卡片记一次打卡；与上次打卡日不连续时从 1 重新计数
     */
    private void recordStreakOnSave() {
        // Compares yyyyMMdd strings: a save on the same day leaves the count unchanged, a last day
        // equal to yesterday adds one, and anything else, including no record, restarts at 1.
        // Example: streak 2 with last day yesterday becomes 3 and shows the milestone toast;
        // milestones are 3, 7 and 21.
        SharedPreferences sp = getSharedPreferences(PREF_QUOTE, MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd",
                Locale.getDefault()).format(new Date());
        String lastDay = sp.getString(KEY_LAST_DAY, "");
        int streak = sp.getInt(KEY_STREAK, 0);
        if (today.equals(lastDay)) {
            refreshStreakLabel();
            return;
        }
        // 判断上次打卡是否为昨天
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the first of a month
        // yesterday is the last day of the previous month.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = new SimpleDateFormat("yyyyMMdd",
                Locale.getDefault()).format(cal.getTime());
        streak = yesterday.equals(lastDay) ? streak + 1 : 1;
        sp.edit().putString(KEY_LAST_DAY, today).putInt(KEY_STREAK, streak).apply();
        refreshStreakLabel();
        if (streak == 3 || streak == 7 || streak == 21) {
            Toast.makeText(this, "打卡成就：连续 " + streak + " 天！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The product is truncated toward zero; dp(88) at density 2.75 gives 242.
     */
    private int dp(int value) {
        float d = getResources().getDisplayMetrics().density;
        return (int) (value * d);
    }

    /**
     * Bumping photoBlurGeneration and removing the debounce task make an in-flight blur discard
     * its result, and releaseScenePreview does the same for a scene being painted; every owned
     * bitmap is then recycled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoBlurGeneration++;
        if (photoBlurDebounceRunnable != null) {
            uiHandler.removeCallbacks(photoBlurDebounceRunnable);
        }
        releasePhotoPreviewAux();
        releaseScenePreview();
        releaseSceneThumbs();
        if (selectedPhotoBitmap != null && !selectedPhotoBitmap.isRecycled()) {
            selectedPhotoBitmap.recycle();
            selectedPhotoBitmap = null;
        }
        if (selectedFrameBitmap != null && !selectedFrameBitmap.isRecycled()) {
            selectedFrameBitmap.recycle();
            selectedFrameBitmap = null;
        }
    }

    /**
     * Free styles are 1 through 8; style 0, the photo, and styles 9 to 36 need unlock.
     */
    private boolean isStyleFree(int styleIndex) {
        return styleIndex >= 1 && styleIndex <= FREE_TEMPLATE_COUNT;
    }

    // ==================== RecyclerView Adapter ====================
    private class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.VH> {

        /**
         * Each tile is built in code: a 56 dp wide vertical column with a 44 dp image and a 9 sp
         * name label below it.
         */
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(QuoteCardActivity.this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            int size = dp(44);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dp(56), LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMarginStart(dp(4));
            lp.setMarginEnd(dp(4));
            item.setLayoutParams(lp);

            ImageView iv = new ImageView(QuoteCardActivity.this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(iv);

            TextView tvName = new TextView(QuoteCardActivity.this);
            tvName.setTextSize(9);
            tvName.setTextColor(0xFF999999);
            tvName.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            tvLp.topMargin = dp(2);
            tvName.setLayoutParams(tvLp);
            item.addView(tvName);

            return new VH(item, iv, tvName);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Adapter position equals style index, so lock state and selection compare directly
            // with isStyleFree and currentStyle.
            final boolean locked = !isUnlocked() && !isStyleFree(position);

            // The photo tile has a fixed dark gradient icon; its foreground and padding are
            // cleared because the holder may have shown a selected template before.
            if (position == 0) {
                GradientDrawable icon = new GradientDrawable();
                icon.setCornerRadius(dp(10));
                icon.setColors(new int[]{0xFF212121, 0xFF424242});
                icon.setOrientation(GradientDrawable.Orientation.TL_BR);
                holder.iv.setBackground(icon);
                holder.iv.setForeground(null);
                holder.iv.setPadding(0, 0, 0, 0);
                holder.iv.setAlpha(locked ? 0.45f : 1.0f);
                holder.tvName.setText(locked ? PHOTO_STYLE_NAME + "·VIP" : PHOTO_STYLE_NAME);
                holder.tvName.setTextColor(
                        position == currentStyle ? 0xFF5C6BC0 : 0xFF999999);
                holder.iv.setOnClickListener(v -> {
                    int p = holder.getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION) applyStyle(p);
                });
                return;
            }

            int[] t = TEMPLATES[position - 1];
            int ti = position - 1;
            int fx = TEMPLATE_FX[ti];
            // Scene tiles show the cached painted thumbnail; selection adds a 2 dp ring in color
            // index 5 through the background and padding.
            if (fx != 0) {
                holder.iv.setImageBitmap(getSceneThumb(ti));
                holder.iv.setForeground(null);
                holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (position == currentStyle) {
                    GradientDrawable sel = new GradientDrawable();
                    sel.setCornerRadius(dp(12));
                    sel.setStroke(dp(2), t[5]);
                    sel.setColor(0x00000000);
                    holder.iv.setBackground(sel);
                    holder.iv.setPadding(dp(2), dp(2), dp(2), dp(2));
                } else {
                    GradientDrawable base = new GradientDrawable();
                    base.setCornerRadius(dp(10));
                    base.setColor(0x00000000);
                    holder.iv.setBackground(base);
                    holder.iv.setPadding(0, 0, 0, 0);
                }
            } else {
                holder.iv.setImageDrawable(null);
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dp(10));
                bg.setColors(new int[]{t[0], t[1]});
                bg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                bg.setOrientation(GradientDrawable.Orientation.BL_TR);

                // A selected gradient tile puts the ring on the background with 2 dp padding and
                // moves the gradient to the foreground with a smaller 8 dp radius.
                if (position == currentStyle) {
                    GradientDrawable selBg = new GradientDrawable();
                    selBg.setCornerRadius(dp(12));
                    selBg.setStroke(dp(2), t[5]);
                    selBg.setColor(0x00000000);
                    holder.iv.setBackground(selBg);
                    int pad = dp(2);
                    holder.iv.setPadding(pad, pad, pad, pad);

                    GradientDrawable innerBg = new GradientDrawable();
                    innerBg.setCornerRadius(dp(8));
                    innerBg.setColors(new int[]{t[0], t[1]});
                    innerBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    innerBg.setOrientation(GradientDrawable.Orientation.BL_TR);
                    holder.iv.setForeground(innerBg);
                } else {
                    holder.iv.setBackground(bg);
                    holder.iv.setForeground(null);
                    holder.iv.setPadding(0, 0, 0, 0);
                }
            }

            holder.iv.setAlpha(locked ? 0.4f : 1.0f);

            String tName = TEMPLATE_NAMES[ti];
            holder.tvName.setText(locked ? tName + "·VIP" : tName);
            if (position == currentStyle) {
                holder.tvName.setTextColor(t[5]);
            } else {
                holder.tvName.setTextColor(0xFF999999);
            }

            // The position is read at click time so a reused holder applies the style it currently
            // shows; clicks with NO_POSITION are ignored.
            holder.iv.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) applyStyle(p);
            });
        }

        @Override
        public int getItemCount() {
            // One more than TEMPLATES.length, because position 0 is the photo tile: 37 tiles in
            // all.
            return TEMPLATES.length + 1; // 模板 + 相册卡片
        }

        /**
         * Holds the image and name views created in onCreateViewHolder so binding avoids lookups.
         */
        class VH extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tvName;

            VH(View v, ImageView iv, TextView tvName) {
                super(v);
                this.iv = iv;
                this.tvName = tvName;
            }
        }
    }
}

/*
 * Lets the user choose an emoji from six tabbed grids, or a gallery photo once premium features
 * are open, and caption it as a square sticker. The chosen image becomes a 200 px source bitmap.
 * Every editor control writes a field, passes the same value to canvasView and calls
 * updatePreview. updatePreview re-renders a 240 px sticker through createStickerBitmap,
 * drawStickerContent and drawExportBubble into ivPreview. The same render is saved to shared
 * storage (recorded in private preferences) or shared through a cache file and FileProvider.
 * Premium controls check isVipOrUnlocked, snap back and open a reward dialog when locked, and
 * refreshLockState dims and relabels them.
 */
package com.zenviria.workshop.newui.laboratory.meme;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Two sibling layouts, layoutSelect and layoutEditor, share this activity and only one is visible
 * at a time. Going back to selection clears no field, so picking another emoji reopens the editor
 * with the previous captions and styles.
 */
public class MemeGeneratorActivity extends BaseToolBarActivity {

    /**
     * Request codes are checked in onActivityResult and onRequestPermissionsResult; they are
     * distinct so each callback reacts only to its own request.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_STORAGE_PERMISSION = 2001;
    /**
     * Side length in pixels of every previewed, saved and shared sticker. drawStickerContent also
     * divides the canvas size by it to scale the font, which at this size gives a factor of
     * exactly 1.
     */
    private static final int STICKER_SIZE = 240;
    /**
     * Name of the private preferences file where addStickerToCollection stores each saved file
     * name, with its save time in milliseconds as the value.
     */
    private static final String STICKER_PREFS = "meme_sticker_collection";

    /**
     * Rows are indexed in step with CATEGORY_NAMES, so tab i shows row i. A few strings appear
     * more than once within or across rows; each is still its own grid cell and renders the same
     * way when tapped.
     */
    private static final String[][] EMOJI_CATEGORIES = {
        {"😀","😂","🤣","😃","😄","😁","😆","😅","🤗","😊","😎","🤩",
         "🥰","😍","😘","😗","😋","😛","😜","🤪","😝","🤑",
         "🤗","🤭","🤫","🤔","😐","😑","😶","😏","😒","🙄",
         "😬","😤","😠","😡","🤬","😈","👿","💀","☠️","😱",
         "😨","😰","😥","😢","😭","😖","😣","😞","😓","😩",
         "😫","🥱","👋","🤚","🖐","✋","🖖","👌","🤌","🤏",
         "✌️","🤞","🤟","🤘","🤙","👈","👉","👆","👇","👍",
         "👎","✊","👊","🤛","🤜","👏","🙌","🫶","👐","🤲",
         "🙏","💪"},
        {"❤️","🧡","💛","💚","💙","💜","🖤","🤍","🤎","💔",
         "❤️‍🔥","💕","💞","💓","💗","💖","💘","💝","💟","♥️",
         "👍","👎","👌","✌️","🤞","🤟","🤘","🤙","👋","🤚",
         "✋","🖖","👏","🙌","🫶","👐","🙏","💪","🤝"},
        {"🐶","🐱","🐭","🐹","🐰","🦊","🐻","🐼","🐨","🐯",
         "🦁","🐮","🐷","🐸","🐵","🐔","🐧","🐦","🐤","🦆",
         "🦅","🦉","🦇","🐺","🐗","🐴","🦄","🐝","🪱","🐛",
         "🦋","🐌","🐞","🐜","🪰","🦟","🦗","🕷","🐢","🐍",
         "🦎","🦖","🦕","🐙","🦑","🦐","🦞","🦀","🐡","🐠",
         "🐟","🐬","🐳","🐋","🦈","🐊","🐅","🐆","🦓","🦍",
         "🦧","🐘","🦛","🦏","🐪","🐫"},
        {"🍎","🍐","🍊","🍋","🍌","🍉","🍇","🍓","🫐","🍈",
         "🍒","🍑","🥭","🍍","🥥","🥝","🍅","🍆","🥑","🫛",
         "🥦","🥬","🌶","🫑","🌽","🥕","🫒","🧄","🧅","🥔",
         "🍠","🫘","🥐","🥯","🍞","🥖","🥨","🧀","🥚","🍳",
         "🧈","🥞","🧇","🥓","🥩","🍗","🍖","🌭","🍔","🍟",
         "🍕","🫓","🥪","🥙","🧆","🌮","🌯","🫔","🥗","🥘",
         "🍝","🍜","🍲","🍛"},
        {"⚽","🏀","🏈","⚾","🥎","🎾","🏐","🏉","🥏","🎱",
         "🪀","🏓","🏸","🏒","🏑","🥍","🏏","🪃","🥅","⛳",
         "🪁","🏹","🎣","🤿","🥊","🥋","🎽","🛹","🛼","🛷",
         "⛸","🥌","🎿","⛷","🏂","🪂","🏋️","🤸","🤺","⛹️",
         "🤾","🏌️","🏇","🧘","🏄","🏊","🤽","🚣","🧗","🚵",
         "🚴","🏆","🥇","🥈","🥉","🏅","🎖","🏵","🎗","🎫",
         "🎟","🎪"},
        {"🎉","🎊","🎈","🎁","🎀","🎄","🎅","🎃","🎆","🎇",
         "🧨","✨","🌟","💫","⭐","🔥","💥","💯","✅","❌",
         "❓","❗","⚠️","♻️","🔴","🟠","🟡","🟢","🔵","🟣",
         "⚫","⚪","🟤","🔺","🔻","💝","💖","💗","💘","💙",
         "💚","💛","🧡","💜","🤍","🏁","🚩","🎌","🏴","🏳️",
         "🏳️‍🌈","🏳️‍⚧️","🏴‍☠️"},
    };

    /**
     * One label per tab. The length must equal the number of EMOJI_CATEGORIES rows, because
     * selectCategory uses the tab index to pick the row.
     */
    private static final String[] CATEGORY_NAMES = {
        "😊 笑脸",
        "❤️ 爱心",
        "🐶 动物",
        "🍔 美食",
        "⚽ 运动",
        "🎉 符号",
    };

    /**
     * ARGB palettes: entry i becomes the i-th circle added to the matching container. The selected
     * index decides both which circle gets the ring and which color is stored.
     */
    private static final int[] TEXT_COLORS = {
        0xFFFFFFFF, 0xFF1A1A1A, 0xFFF44336, 0xFFFF9800,
        0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0,
        0xFFE91E63, 0xFF00BCD4, 0xFF8BC34A, 0xFFFF5722,
        0xFF607D8B, 0xFF795548, 0xFFFF6F00, 0xFF00E676,
    };

    private static final int[] STROKE_COLORS = {
        0xFF000000, 0xFFFFFFFF, 0xFF424242, 0xFFB71C1C,
        0xFFE65100, 0xFFF57F17, 0xFF1B5E20, 0xFF0D47A1,
    };

    /**
     * Entry 0 is fully transparent. createStickerBitmap then skips the fill so the exported PNG
     * keeps its alpha, and setupBgColorCircles paints that swatch as a white outlined circle.
     */
    private static final int[] BG_COLORS = {
        0x00000000, 0xFFFFFFFF, 0xFFF5F5F5, 0xFFE0E0E0,
        0xFF424242, 0xFF000000, 0xFFFFEBEE, 0xFFFFF8E1,
        0xFFE8F5E9, 0xFFE3F2FD, 0xFFFCE4EC, 0xFFFFF3E0,
        0xFFF3E5F5, 0xFFE0F7FA, 0xFFFFD54F, 0xFF42A5F5,
    };

    /**
     * Parallel to BUBBLE_STYLES: clicking cell i in either bubble row applies BUBBLE_STYLES[i], so
     * both arrays must keep the same length and order.
     */
    private static final String[] BUBBLE_NAMES = {
        "无", "圆角", "对话", "方框", "爆炸", "思考", "波浪", "标签", "霓虹", "笔记",
    };
    private static final MemeCanvasView.BubbleStyle[] BUBBLE_STYLES = {
        MemeCanvasView.BubbleStyle.NONE,
        MemeCanvasView.BubbleStyle.ROUNDED,
        MemeCanvasView.BubbleStyle.CLOUD,
        MemeCanvasView.BubbleStyle.RECT,
        MemeCanvasView.BubbleStyle.SHOUT,
        MemeCanvasView.BubbleStyle.THINK,
        MemeCanvasView.BubbleStyle.WAVE,
        MemeCanvasView.BubbleStyle.LABEL,
        MemeCanvasView.BubbleStyle.NEON,
        MemeCanvasView.BubbleStyle.NOTE,
    };
    /**
     * Cells per bubble row; with ten styles setupBubbleRow builds ceil(10 / 5) = 2 full rows.
     */
    private static final int BUBBLE_COLUMNS = 5;

    /**
     * View references are filled once by initViews. Every setup method and refreshLockState reads
     * them, so initViews has to run first.
     */
    private LinearLayout layoutSelect;
    private HorizontalScrollView categoryTabScroll;
    private LinearLayout categoryTabContainer;
    private RecyclerView rvEmojis;
    private View btnPickFromGallery;

    private ScrollView layoutEditor;
    private MemeCanvasView canvasView;
    private ImageView ivPreview;
    private EditText etTopText;
    private EditText etBottomText;
    private SeekBar seekbarFontSize;
    private TextView tvFontSizeValue;
    private LinearLayout llTextColors;
    private LinearLayout llStrokeColors;
    private SwitchCompat switchStroke;
    private SwitchCompat switchBold;
    private LinearLayout bgColorContainer;
    private View btnSave;
    private View btnShare;
    private View btnBackSelect;

    private SeekBar seekbarStrokeWidth;
    private SeekBar seekbarRotation;
    private TextView tvRotationValue;
    private SeekBar seekbarOpacity;
    private SwitchCompat switchShadow;
    private TextView tvStrokeWidthLabel;
    private TextView tvRotationLabel;
    private TextView tvShadowLabel;

    private SeekBar seekbarEmojiScale;
    private TextView tvEmojiScaleValue;
    private SeekBar seekbarEmojiRotation;
    private TextView tvEmojiRotationValue;
    private View btnFlipH;
    private View btnFlipV;
    private TextView tvEmojiScaleLabel;
    private TextView tvEmojiRotationLabel;
    private TextView tvEmojiFlipLabel;

    private ViewGroup llBubbleTop;
    private ViewGroup llBubbleBottom;
    private TextView tvBubbleTitle;
    private TextView tvBubbleLabel;
    private TextView tvBubbleBottomLabel;

    /**
     * Editor state lives in these fields. Handlers write here and forward to canvasView, and
     * drawStickerContent reads the fields for everything except the caption positions, which it
     * takes from canvasView.
     */
    private int selectedCategoryIndex = 0;
    private int selectedTextColorIndex = 0;
    private int selectedStrokeColorIndex = 0;
    private int selectedBgColorIndex = 0;
    /**
     * Mirrors BG_COLORS[selectedBgColorIndex]; 0 means no fill is drawn.
     */
    private int bgColor = 0x00000000;
    /**
     * Size in sticker pixels. The font seekbar maps progress p to p + 16, so progress 20 gives
     * this default of 36.
     */
    private float fontSize = 36f;
    private boolean isBold = true;
    private boolean hasStroke = true;
    private int textColor = 0xFFFFFFFF;
    private int strokeColor = 0xFF000000;
    private String currentTopText = "";
    private String currentBottomText = "";
    /**
     * The source image drawn under the captions, always a 200 by 200 bitmap from
     * renderEmojiToBitmap or loadCustomImage. The activity recycles the previous bitmap whenever
     * it replaces it, and again in onDestroy.
     */
    private Bitmap emojiBitmap;
    private boolean isCustomImage = false;

    /**
     * strokeMultiplier scales the outline width (seekbar progress / 10, floored at 0.2).
     * textRotation is in degrees about each caption's anchor, and textAlpha (0 to 255) applies to
     * both the outline and fill passes.
     */
    private float strokeMultiplier = 1.0f;
    private float textRotation = 0f;
    private int textAlpha = 255;
    private boolean hasShadow = false;

    /**
     * emojiScale is the image side as a fraction of the sticker side, so 0.65 on 240 px draws a
     * 156 px square. Rotation is in degrees about the sticker centre.
     */
    private float emojiScale = 0.65f;
    private float emojiRotation = 0f;
    private boolean emojiFlipH = false;
    private boolean emojiFlipV = false;

    /**
     * NONE means no shape is drawn behind that caption.
     */
    private MemeCanvasView.BubbleStyle topBubble = MemeCanvasView.BubbleStyle.NONE;
    private MemeCanvasView.BubbleStyle bottomBubble = MemeCanvasView.BubbleStyle.NONE;

    /**
     * Temporary unlock set by a reward-dialog callback. It lives only in this field, so it is lost
     * when the activity is recreated; VIP status itself is read from UserManager each time. The
     * selected bubble indices are kept so that a locked click can re-highlight the previous cell.
     */
    private boolean adUnlocked = false;
    private int selectedTopBubbleIndex = 0;
    private int selectedBottomBubbleIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_generator);
        // The toolbar title comes from the launching intent's extra, with a fixed fallback when
        // that extra is absent.
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : "表情包加字");
        initViews();
        // This first selectCategory(0) runs before any adapter exists, so it only styles the tab.
        // setupEmojiGrid then seeds the grid with row 0 itself.
        setupCategoryTabs();
        setupEmojiGrid();
        setupTextColorCircles();
        setupStrokeColorCircles();
        setupBgColorCircles();
        setupEmojiTransformListeners();
        setupBubbleSelectors();
        setupListeners();
        // Sets the dimmed or normal look of premium controls before the selection screen is first
        // shown.
        refreshLockState();
        showSelectState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the lock state every time the activity returns to the foreground, for example
        // after the reward or membership screens opened from showVipDialog.
        refreshLockState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled guard keeps a bitmap already recycled elsewhere from being recycled
        // twice.
        if (emojiBitmap != null && !emojiBitmap.isRecycled()) {
            emojiBitmap.recycle();
            emojiBitmap = null;
        }
    }

    private void initViews() {
        layoutSelect = findViewById(R.id.layout_select);
        categoryTabScroll = findViewById(R.id.category_tab_scroll);
        categoryTabContainer = findViewById(R.id.category_tab_container);
        rvEmojis = findViewById(R.id.rv_emojis);
        btnPickFromGallery = findViewById(R.id.btn_pick_from_gallery);
        layoutEditor = findViewById(R.id.layout_editor);
        canvasView = findViewById(R.id.meme_canvas_view);
        ivPreview = findViewById(R.id.iv_preview);
        etTopText = findViewById(R.id.et_top_text);
        etBottomText = findViewById(R.id.et_bottom_text);
        seekbarFontSize = findViewById(R.id.seekbar_font_size);
        tvFontSizeValue = findViewById(R.id.tv_font_size_value);
        switchStroke = findViewById(R.id.switch_stroke);
        switchBold = findViewById(R.id.switch_bold);
        bgColorContainer = findViewById(R.id.bg_color_container);
        btnSave = findViewById(R.id.btn_save);
        btnShare = findViewById(R.id.btn_share);
        btnBackSelect = findViewById(R.id.btn_back_select);
        seekbarStrokeWidth = findViewById(R.id.seekbar_stroke_width);
        seekbarRotation = findViewById(R.id.seekbar_rotation);
        tvRotationValue = findViewById(R.id.tv_rotation_value);
        seekbarOpacity = findViewById(R.id.seekbar_opacity);
        switchShadow = findViewById(R.id.switch_shadow);
        llTextColors = findViewById(R.id.ll_text_colors);
        llStrokeColors = findViewById(R.id.ll_stroke_colors);
        tvStrokeWidthLabel = findViewById(R.id.tv_stroke_width_label);
        tvRotationLabel = findViewById(R.id.tv_rotation_label);
        tvShadowLabel = findViewById(R.id.tv_shadow_label);
        seekbarEmojiScale = findViewById(R.id.seekbar_emoji_scale);
        tvEmojiScaleValue = findViewById(R.id.tv_emoji_scale_value);
        seekbarEmojiRotation = findViewById(R.id.seekbar_emoji_rotation);
        tvEmojiRotationValue = findViewById(R.id.tv_emoji_rotation_value);
        btnFlipH = findViewById(R.id.btn_flip_h);
        btnFlipV = findViewById(R.id.btn_flip_v);
        tvEmojiScaleLabel = findViewById(R.id.tv_emoji_scale_label);
        tvEmojiRotationLabel = findViewById(R.id.tv_emoji_rotation_label);
        tvEmojiFlipLabel = findViewById(R.id.tv_emoji_flip_label);
        llBubbleTop = findViewById(R.id.ll_bubble_top);
        llBubbleBottom = findViewById(R.id.ll_bubble_bottom);
        tvBubbleTitle = findViewById(R.id.tv_bubble_title);
        tvBubbleLabel = findViewById(R.id.tv_bubble_label);
        tvBubbleBottomLabel = findViewById(R.id.tv_bubble_bottom_label);
    }

    private void showSelectState() {
        // Hides the editor without resetting any field or canvas setting.
        layoutSelect.setVisibility(View.VISIBLE);
        layoutEditor.setVisibility(View.GONE);
    }

    private void showEditState() {
        layoutSelect.setVisibility(View.GONE);
        layoutEditor.setVisibility(View.VISIBLE);
    }

    private void setupCategoryTabs() {
        // Clearing first means rerunning the method rebuilds the tabs instead of appending
        // duplicates.
        categoryTabContainer.removeAllViews();
        int padH = dpToPx(14);
        int padV = dpToPx(8);

        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(CATEGORY_NAMES[i]);
            tab.setTextSize(14);
            tab.setPadding(padH, padV, padH, padV);
            tab.setGravity(Gravity.CENTER);

            final int index = i;
            // The index is copied into a final local so each lambda keeps its own tab position.
            tab.setOnClickListener(v -> selectCategory(index));
            categoryTabContainer.addView(tab);
        }

        selectCategory(0);
    }

    /**
     * Styles the chosen tab, swaps the grid contents and scrolls the tab into view. The index must
     * be valid both for the tab container and for EMOJI_CATEGORIES.
     */
    private void selectCategory(int index) {
        selectedCategoryIndex = index;

        for (int i = 0; i < categoryTabContainer.getChildCount(); i++) {
            TextView tab = (TextView) categoryTabContainer.getChildAt(i);
            if (i == index) {
                tab.setTextColor(0xFFFFFFFF);
                tab.setBackgroundColor(0xFF1A237E);
            } else {
                tab.setTextColor(0xFF333333);
                tab.setBackgroundColor(0x00000000);
            }
        }

        // The adapter is null during the first call from setupCategoryTabs, since setupEmojiGrid
        // has not run yet.
        if (rvEmojis.getAdapter() != null) {
            ((EmojiAdapter) rvEmojis.getAdapter()).setData(EMOJI_CATEGORIES[index]);
        }

        View selectedTab = categoryTabContainer.getChildAt(index);
        if (selectedTab != null) {
            // Posted to the scroll view's queue so the tab has been laid out and has a real width
            // and height when the rectangle is built.
            categoryTabScroll.post(() -> {
                Rect rect = new Rect(0, 0, selectedTab.getWidth(), selectedTab.getHeight());
                selectedTab.requestRectangleOnScreen(rect, true);
            });
        }
    }

    private void setupEmojiGrid() {
        // Eight columns of fixed 44 dp cells created by EmojiAdapter.
        rvEmojis.setLayoutManager(new GridLayoutManager(this, 8));
        EmojiAdapter adapter = new EmojiAdapter(EMOJI_CATEGORIES[0], this::onEmojiSelected);
        rvEmojis.setAdapter(adapter);
    }

    /**
     * Replaces the source with a 200 px rendering of the tapped emoji, recycling the old bitmap
     * first, then opens the editor with the current settings.
     */
    private void onEmojiSelected(String emoji) {
        if (emojiBitmap != null && !emojiBitmap.isRecycled()) {
            emojiBitmap.recycle();
        }
        isCustomImage = false;
        emojiBitmap = renderEmojiToBitmap(emoji, 200);
        enterEditMode();
    }

    /**
     * Pushes the stored settings into canvasView, sets the two caption anchors, then switches
     * layouts and renders a preview. This is the shared entry point for both emoji and gallery
     * images.
     */
    private void enterEditMode() {
        canvasView.setBitmap(emojiBitmap);
        canvasView.setHasStroke(true);
        canvasView.setBold(true);
        canvasView.setTextColor(textColor);
        canvasView.setStrokeColor(strokeColor);
        canvasView.setFontSize(fontSize);
        canvasView.setTopText(currentTopText);
        canvasView.setBottomText(currentBottomText);
        // Anchors are fractions of the canvas. On a 240 px sticker the top caption's baseline
        // falls at (120, 28.8) and the bottom one at (120, 220.8).
        canvasView.setTopTextPosition(0.5f, 0.12f);
        canvasView.setBottomTextPosition(0.5f, 0.92f);
        canvasView.setEditable(true);
        canvasView.setStrokeWidthMultiplier(strokeMultiplier);
        canvasView.setTextRotation(textRotation);
        canvasView.setTextAlpha(textAlpha);
        canvasView.setHasShadow(hasShadow);
        canvasView.setEmojiScale(emojiScale);
        canvasView.setEmojiRotation(emojiRotation);
        canvasView.setEmojiFlipH(emojiFlipH);
        canvasView.setEmojiFlipV(emojiFlipV);
        canvasView.setTopBubble(topBubble);
        canvasView.setBottomBubble(bottomBubble);

        showEditState();
        updatePreview();
    }

    /**
     * Draws the emoji as text, centred in a transparent square. The text size is 70 % of the side,
     * so size 200 gives 140 px.
     */
    private Bitmap renderEmojiToBitmap(String emoji, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);

        // Vertically center the glyph around the bitmap midpoint
        float x = size / 2f;
        // Ascent is negative, so this shifts the baseline down by half the glyph's height above
        // baseline minus its part below. For example, with ascent -130 and descent 35: y = 100 -
        // (-95 / 2) = 147.5.
        float y = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(emoji, x, y, paint);
        return bitmap;
    }

    /**
     * Builds one 28 dp oval per palette entry with 3 dp margins. White gets a thin grey ring so it
     * stays visible on a light background, and index 0 is selected at the end.
     */
    private void setupTextColorCircles() {
        int size = dpToPx(28);
        int margin = dpToPx(3);
        for (int i = 0; i < TEXT_COLORS.length; i++) {
            View circle = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            circle.setLayoutParams(lp);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(TEXT_COLORS[i]);
            if (TEXT_COLORS[i] == 0xFFFFFFFF) {
                bg.setStroke(2, 0xFFBDBDBD);
            }
            circle.setBackground(bg);
            final int idx = i;
            circle.setOnClickListener(v -> selectTextColor(idx));
            llTextColors.addView(circle);
        }
        selectTextColor(0);
    }

    /**
     * Returns the previously selected circle to its resting ring, then marks the new one with a 3
     * dp ring. On the first call both indexes are 0, so the same circle is reset and then ringed.
     */
    private void selectTextColor(int index) {
        View prevCircle = llTextColors.getChildAt(selectedTextColorIndex);
        if (prevCircle != null) {
            // The cast relies on setupTextColorCircles having given every circle a
            // GradientDrawable background.
            GradientDrawable bg = (GradientDrawable) prevCircle.getBackground();
            if (TEXT_COLORS[selectedTextColorIndex] == 0xFFFFFFFF) {
                bg.setStroke(2, 0xFFBDBDBD);
            } else {
                bg.setStroke(0, 0x00000000);
            }
        }
        selectedTextColorIndex = index;
        textColor = TEXT_COLORS[index];
        View curCircle = llTextColors.getChildAt(index);
        if (curCircle != null) {
            GradientDrawable bg = (GradientDrawable) curCircle.getBackground();
            bg.setStroke(dpToPx(3), 0xFF1A237E);
        }
        // By the time setup calls this, initViews has bound canvasView. The preview also renders
        // while the selection screen is still showing.
        if (canvasView != null) {
            canvasView.setTextColor(textColor);
            updatePreview();
        }
    }

    private void setupStrokeColorCircles() {
        int size = dpToPx(28);
        int margin = dpToPx(3);
        for (int i = 0; i < STROKE_COLORS.length; i++) {
            View circle = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            circle.setLayoutParams(lp);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(STROKE_COLORS[i]);
            if (STROKE_COLORS[i] == 0xFFFFFFFF) {
                bg.setStroke(2, 0xFFBDBDBD);
            }
            circle.setBackground(bg);
            final int idx = i;
            circle.setOnClickListener(v -> selectStrokeColor(idx));
            llStrokeColors.addView(circle);
        }
        selectStrokeColor(0);
    }

    /**
     * Same ring swap as selectTextColor but on the stroke palette. The chosen color is used only
     * for the outline pass of each caption.
     */
    private void selectStrokeColor(int index) {
        View prevCircle = llStrokeColors.getChildAt(selectedStrokeColorIndex);
        if (prevCircle != null) {
            GradientDrawable bg = (GradientDrawable) prevCircle.getBackground();
            if (STROKE_COLORS[selectedStrokeColorIndex] == 0xFFFFFFFF) {
                bg.setStroke(2, 0xFFBDBDBD);
            } else {
                bg.setStroke(0, 0x00000000);
            }
        }
        selectedStrokeColorIndex = index;
        strokeColor = STROKE_COLORS[index];
        View curCircle = llStrokeColors.getChildAt(index);
        if (curCircle != null) {
            GradientDrawable bg = (GradientDrawable) curCircle.getBackground();
            bg.setStroke(dpToPx(3), 0xFF1A237E);
        }
        if (canvasView != null) {
            canvasView.setStrokeColor(strokeColor);
            updatePreview();
        }
    }

    /**
     * Same layout as the text palette, except the transparent entry is painted white with a grey
     * outline, since a fully transparent oval would not be visible.
     */
    private void setupBgColorCircles() {
        int size = dpToPx(28);
        int margin = dpToPx(3);
        for (int i = 0; i < BG_COLORS.length; i++) {
            View circle = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            circle.setLayoutParams(lp);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            // Transparent background is shown as a white circle with an outline
            if (BG_COLORS[i] == 0x00000000) {
                bg.setColor(0xFFFFFFFF);
                bg.setStroke(2, 0xFFBDBDBD);
            } else {
                bg.setColor(BG_COLORS[i]);
                if (BG_COLORS[i] == 0xFFFFFFFF) {
                    bg.setStroke(2, 0xFFBDBDBD);
                }
            }
            circle.setBackground(bg);
            final int idx = i;
            circle.setOnClickListener(v -> selectBgColor(idx));
            bgColorContainer.addView(circle);
        }
        selectBgColor(0);
    }

    private void selectBgColor(int index) {
        View prevCircle = bgColorContainer.getChildAt(selectedBgColorIndex);
        if (prevCircle != null) {
            GradientDrawable bg = (GradientDrawable) prevCircle.getBackground();
            // Both the transparent and the white swatch keep their grey outline when deselected,
            // matching how setupBgColorCircles drew them.
            if (BG_COLORS[selectedBgColorIndex] == 0x00000000
                    || BG_COLORS[selectedBgColorIndex] == 0xFFFFFFFF) {
                bg.setStroke(2, 0xFFBDBDBD);
            } else {
                bg.setStroke(0, 0x00000000);
            }
        }
        selectedBgColorIndex = index;
        bgColor = BG_COLORS[index];
        View curCircle = bgColorContainer.getChildAt(index);
        if (curCircle != null) {
            GradientDrawable bg = (GradientDrawable) curCircle.getBackground();
            bg.setStroke(dpToPx(3), 0xFF1A237E);
        }
        if (canvasView != null) {
            canvasView.setBgColor(bgColor);
        }
        // This refresh sits outside the null check; updatePreview itself returns early if
        // ivPreview is null.
        updatePreview();
    }

    /**
     * Binds the editor controls. Free controls just update a field, the canvas and the preview.
     * Gated ones check isVipOrUnlocked first and snap back to a default when it returns false.
     */
    private void setupListeners() {
        btnPickFromGallery.setOnClickListener(v -> {
            if (isVipOrUnlocked()) {
                pickImage();
            } else {
                showVipDialog("从相册添加表情");
            }
        });

        btnBackSelect.setOnClickListener(v -> showSelectState());

        // One watcher serves both text fields and re-reads both texts on any change, so it never
        // needs to know which field fired.
        TextWatcher textWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                currentTopText = etTopText.getText().toString();
                currentBottomText = etBottomText.getText().toString();
                canvasView.setTopText(currentTopText);
                canvasView.setBottomText(currentBottomText);
                updatePreview();
            }
        };
        etTopText.addTextChangedListener(textWatcher);
        etBottomText.addTextChangedListener(textWatcher);

        seekbarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int p, boolean u) {
                // Progress p maps to p + 16, so progress 0 gives the smallest size, 16, and
                // progress 20 gives 36.
                fontSize = p + 16;
                tvFontSizeValue.setText(String.valueOf((int) fontSize));
                canvasView.setFontSize(fontSize);
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        seekbarStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                // A locked user drag resets progress to 10. That setProgress call comes back
                // through this method with fromUser false, passes the check and applies 10 / 10 =
                // 1.0, returning the outline to its default width.
                if (u && !isVipOrUnlocked()) {
                    s.setProgress(10);
                    showVipDialog("描边粗细调节");
                    return;
                }
                // Floored at 0.2: progress 0 or 1 gives 0.2, and progress 25 gives 2.5.
                strokeMultiplier = Math.max(0.2f, p / 10f);
                canvasView.setStrokeWidthMultiplier(strokeMultiplier);
                updatePreview();
            }
            // Also checked when a touch starts, so the dialog appears before the thumb moves at
            // all.
            @Override public void onStartTrackingTouch(SeekBar s) {
                if (!isVipOrUnlocked()) {
                    s.setProgress(10);
                    showVipDialog("描边粗细调节");
                }
            }
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        seekbarRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                // Same lock pattern as stroke width. The reset to 0 re-enters with fromUser false,
                // which sets the rotation to 0 and the label to 0°.
                if (u && !isVipOrUnlocked()) {
                    s.setProgress(0);
                    showVipDialog("文字旋转");
                    return;
                }
                textRotation = p;
                tvRotationValue.setText(p + "°");
                canvasView.setTextRotation(textRotation);
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar s) {
                if (!isVipOrUnlocked()) {
                    s.setProgress(0);
                    showVipDialog("文字旋转");
                }
            }
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                // Progress is passed straight through as the paint alpha, so the seekbar's range
                // is the alpha range.
                textAlpha = p;
                canvasView.setTextAlpha(textAlpha);
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        // Stroke and bold are free features; these listeners only mirror the switch state into the
        // fields and the canvas.
        switchStroke.setOnCheckedChangeListener((btn, isChecked) -> {
            hasStroke = isChecked;
            canvasView.setHasStroke(isChecked);
            updatePreview();
        });

        switchBold.setOnCheckedChangeListener((btn, isChecked) -> {
            isBold = isChecked;
            canvasView.setBold(isChecked);
            updatePreview();
        });

        switchShadow.setOnCheckedChangeListener((btn, isChecked) -> {
            // When locked, switching on calls setChecked(false), which re-enters this listener
            // with false. That nested call opens the dialog first, and the guard flag in
            // showVipDialog stops the outer call from opening a second one.
            if (!isVipOrUnlocked()) {
                switchShadow.setChecked(false);
                showVipDialog("文字阴影");
                return;
            }
            hasShadow = isChecked;
            canvasView.setHasShadow(isChecked);
            updatePreview();
        });

        // On Android 10 and above checkStoragePermission returns true at once. Below that it may
        // start a permission request instead, and saving then resumes from
        // onRequestPermissionsResult.
        btnSave.setOnClickListener(v -> {
            if (checkStoragePermission()) {
                saveSticker();
            }
        });

        // Sharing writes only to the app cache, so it needs no storage permission check.
        btnShare.setOnClickListener(v -> shareSticker());
    }

    /**
     * Applies the same lock pattern as the text controls to the source image's scale, rotation and
     * flips.
     */
    private void setupEmojiTransformListeners() {
        seekbarEmojiScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                if (u && !isVipOrUnlocked()) {
                    // The locked reset goes to progress 60. It re-enters with fromUser false and
                    // applies a scale of 60 / 100 = 0.6.
                    s.setProgress(60);
                    showVipDialog("表情缩放");
                    return;
                }
                // Progress is a percentage: 65 gives 0.65, which is a 156 px image on a 240 px
                // sticker.
                emojiScale = p / 100f;
                tvEmojiScaleValue.setText(p + "%");
                if (canvasView != null) {
                    canvasView.setEmojiScale(emojiScale);
                    updatePreview();
                }
            }
            @Override public void onStartTrackingTouch(SeekBar s) {
                if (!isVipOrUnlocked()) {
                    s.setProgress(60);
                    showVipDialog("表情缩放");
                }
            }
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        seekbarEmojiRotation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                if (u && !isVipOrUnlocked()) {
                    s.setProgress(0);
                    showVipDialog("表情旋转");
                    return;
                }
                emojiRotation = p;
                tvEmojiRotationValue.setText(p + "°");
                if (canvasView != null) {
                    canvasView.setEmojiRotation(emojiRotation);
                    updatePreview();
                }
            }
            @Override public void onStartTrackingTouch(SeekBar s) {
                if (!isVipOrUnlocked()) {
                    s.setProgress(0);
                    showVipDialog("表情旋转");
                }
            }
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        btnFlipH.setOnClickListener(v -> {
            // Each unlocked tap toggles the flag. A locked tap changes nothing and only opens the
            // dialog.
            if (!isVipOrUnlocked()) { showVipDialog("表情翻转"); return; }
            emojiFlipH = !emojiFlipH;
            canvasView.setEmojiFlipH(emojiFlipH);
            updateFlipButtonText();
            updatePreview();
        });

        btnFlipV.setOnClickListener(v -> {
            if (!isVipOrUnlocked()) { showVipDialog("表情翻转"); return; }
            emojiFlipV = !emojiFlipV;
            canvasView.setEmojiFlipV(emojiFlipV);
            updateFlipButtonText();
            updatePreview();
        });
    }

    /**
     * Labels change only when the flip buttons are TextViews. The text follows the current flag,
     * so a second tap restores the original label.
     */
    private void updateFlipButtonText() {
        if (btnFlipH instanceof TextView) {
            ((TextView) btnFlipH).setText(emojiFlipH ? "↔ 已水平翻转" : "↔ 水平翻转");
        }
        if (btnFlipV instanceof TextView) {
            ((TextView) btnFlipV).setText(emojiFlipV ? "↕ 已垂直翻转" : "↕ 垂直翻转");
        }
    }

    /**
     * Both rows share setupBubbleRow. A locked click re-highlights the stored index, so the
     * highlighted cell keeps matching the style actually applied.
     */
    private void setupBubbleSelectors() {
        setupBubbleRow(llBubbleTop, index -> {
            if (!isVipOrUnlocked()) {
                showVipDialog("气泡文字");
                highlightBubbleAt(llBubbleTop, selectedTopBubbleIndex);
                return;
            }
            selectedTopBubbleIndex = index;
            topBubble = BUBBLE_STYLES[index];
            canvasView.setTopBubble(topBubble);
            highlightBubbleAt(llBubbleTop, index);
            updatePreview();
        });

        setupBubbleRow(llBubbleBottom, index -> {
            if (!isVipOrUnlocked()) {
                showVipDialog("气泡文字");
                highlightBubbleAt(llBubbleBottom, selectedBottomBubbleIndex);
                return;
            }
            selectedBottomBubbleIndex = index;
            bottomBubble = BUBBLE_STYLES[index];
            canvasView.setBottomBubble(bottomBubble);
            highlightBubbleAt(llBubbleBottom, index);
            updatePreview();
        });
    }

    /**
     * Receives the flat index of the tapped cell, counted in reading order across all rows.
     */
    interface OnBubbleClickListener {
        void onBubbleClick(int index);
    }

    /**
     * Builds rows of equal-width cells where cell index = row * 5 + col, so the sixth style is
     * first in the second row. A partial last row stops when the names run out. Clearing first
     * lets the row be rebuilt without duplicates.
     */
    private void setupBubbleRow(ViewGroup container, OnBubbleClickListener listener) {
        container.removeAllViews();
        int padH = dpToPx(10);
        int padV = dpToPx(6);

        int rows = (int) Math.ceil(BUBBLE_NAMES.length / (double) BUBBLE_COLUMNS);
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int col = 0; col < BUBBLE_COLUMNS; col++) {
                int idx = row * BUBBLE_COLUMNS + col;
                if (idx >= BUBBLE_NAMES.length) break;

                TextView tv = new TextView(this);
                tv.setText(BUBBLE_NAMES[idx]);
                tv.setTextSize(12);
                tv.setPadding(padH, padV, padH, padV);
                tv.setGravity(Gravity.CENTER);

                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(dpToPx(14));
                bg.setColor(0xFFF0F0F0);
                tv.setBackground(bg);

                final int clickIdx = idx;
                tv.setOnClickListener(v -> listener.onBubbleClick(clickIdx));

                // Zero width with weight 1 makes every cell in a row share the row's width
                // equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                int m = dpToPx(3);
                lp.setMargins(m, m, m, m);
                tv.setLayoutParams(lp);

                rowLayout.addView(tv);
            }

            container.addView(rowLayout);
        }

        // Highlights index 0 (no bubble), matching the NONE defaults of topBubble and
        // bottomBubble.
        highlightBubbleAt(container, 0);
    }

    /**
     * Recolors every cell, filling only the one whose running count equals index. Children that
     * are not rows or cells are skipped and not counted.
     */
    private void highlightBubbleAt(ViewGroup container, int index) {
        // Bubble cells are numbered across all rows in reading order
        int count = 0;
        for (int r = 0; r < container.getChildCount(); r++) {
            View child = container.getChildAt(r);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup row = (ViewGroup) child;
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (!(cell instanceof TextView)) continue;
                TextView tv = (TextView) cell;
                GradientDrawable bg = (GradientDrawable) tv.getBackground();
                if (bg != null) {
                    if (count == index) {
                        bg.setColor(0xFF1A237E);
                        tv.setTextColor(0xFFFFFFFF);
                    } else {
                        bg.setColor(0xFFF0F0F0);
                        tv.setTextColor(0xFF555555);
                    }
                }
                count++;
            }
        }
    }

    /**
     * Posts the render onto ivPreview's message queue so it runs after the current handler
     * returns. Any rendering exception is caught and logged, leaving the previous preview on
     * screen.
     */
    private void updatePreview() {
        if (ivPreview == null) return;
        ivPreview.post(() -> {
            try {
                Bitmap bmp = createStickerBitmap();
                if (bmp != null) {
                    ivPreview.setImageBitmap(bmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so the background is painted only for a
     * non-transparent choice.
     */
    private Bitmap createStickerBitmap() {
        int size = STICKER_SIZE;
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        if (bgColor != 0x00000000) {
            canvas.drawColor(bgColor);
        }

        drawStickerContent(canvas, size);
        return bmp;
    }

    /**
     * Draws the source image under its own rotate and flip transform, then each non-empty caption
     * under a separate rotation about its anchor. cw is used as both width and height.
     */
    private void drawStickerContent(Canvas canvas, int cw) {
        int ch = cw;

        if (emojiBitmap != null && !emojiBitmap.isRecycled()) {
            // With scale 0.65 on 240 px: scaledSize = 156 and offset = (240 - 156) / 2 = 42, so
            // dest spans 42 to 198 on both axes.
            float scaledSize = emojiScale * cw;
            float offset = (cw - scaledSize) / 2f;

            RectF dest = new RectF(offset, offset, offset + scaledSize, offset + scaledSize);
            Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            canvas.save();
            // Rotation and flip both pivot on the sticker centre; save and restore keep them from
            // affecting the captions.
            canvas.rotate(emojiRotation, cw / 2f, ch / 2f);
            float sx = emojiFlipH ? -1f : 1f;
            float sy = emojiFlipV ? -1f : 1f;
            if (emojiFlipH || emojiFlipV) {
                canvas.scale(sx, sy, cw / 2f, ch / 2f);
            }
            canvas.drawBitmap(emojiBitmap, null, dest, imgPaint);
            canvas.restore();
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The font is capped at 20 % of the height. At 240 px, fontSize 36 stays 36 while fontSize
        // 60 becomes 48, and anything below 8 is raised to 8.
        float scaledFontSize = Math.min(fontSize * ((float) cw / STICKER_SIZE), ch * 0.2f);
        if (scaledFontSize < 8) scaledFontSize = 8;
        textPaint.setTextSize(scaledFontSize);

        Typeface tf = isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        textPaint.setTypeface(tf);
        textPaint.setAlpha(textAlpha);

        // Outline width grows with the text: 36 / 8 * 1.0 = 4.5 px, or 9 px with multiplier 2.0.
        float sw = (scaledFontSize / 8f) * strokeMultiplier;

        if (!currentTopText.isEmpty()) {
            float tx = canvasView.getTopTextX() * cw;
            float ty = canvasView.getTopTextY() * ch;
            canvas.save();
            canvas.rotate(textRotation, tx, ty);
            if (topBubble != MemeCanvasView.BubbleStyle.NONE) {
                drawExportBubble(canvas, tx, ty, currentTopText, textPaint, scaledFontSize, topBubble);
            }
            // The outline is drawn first and the fill on top, so the fill covers the inner half of
            // the stroke and the letters keep their shape.
            if (hasStroke) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(sw);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setColor(strokeColor);
                // setColor also replaces the alpha, so textAlpha is reapplied after every color
                // change.
                textPaint.setAlpha(textAlpha);
                // The shadow is cleared for the outline pass and set again only afterwards, so
                // only the fill pass casts it.
                textPaint.clearShadowLayer();
                canvas.drawText(currentTopText, tx, ty, textPaint);
                if (hasShadow) textPaint.setShadowLayer(4f, 2f, 2f, 0x80000000);
            }
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textColor);
            textPaint.setAlpha(textAlpha);
            // Without an outline the shadow is set here instead, so in both cases the fill is the
            // pass drawn with the shadow.
            if (hasShadow && !hasStroke) textPaint.setShadowLayer(4f, 2f, 2f, 0x80000000);
            canvas.drawText(currentTopText, tx, ty, textPaint);
            canvas.restore();
        }

        // Repeats the top caption's steps. Paint state left by the top block, such as a shadow, is
        // cleared or set again before each pass here.
        if (!currentBottomText.isEmpty()) {
            float tx = canvasView.getBottomTextX() * cw;
            float ty = canvasView.getBottomTextY() * ch;
            canvas.save();
            canvas.rotate(textRotation, tx, ty);
            if (bottomBubble != MemeCanvasView.BubbleStyle.NONE) {
                drawExportBubble(canvas, tx, ty, currentBottomText, textPaint, scaledFontSize, bottomBubble);
            }
            if (hasStroke) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(sw);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setColor(strokeColor);
                textPaint.setAlpha(textAlpha);
                textPaint.clearShadowLayer();
                canvas.drawText(currentBottomText, tx, ty, textPaint);
                if (hasShadow) textPaint.setShadowLayer(4f, 2f, 2f, 0x80000000);
            }
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textColor);
            textPaint.setAlpha(textAlpha);
            if (hasShadow && !hasStroke) textPaint.setShadowLayer(4f, 2f, 2f, 0x80000000);
            canvas.drawText(currentBottomText, tx, ty, textPaint);
            canvas.restore();
        }

        textPaint.clearShadowLayer();
        textPaint.setAlpha(255);
    }

    /**
     * Draws one shape behind a caption. The box is the measured text width plus 12 px on each side
     * and the font height plus 16 px, centred on the glyphs rather than the baseline. Styles fill
     * white and outline in dark grey unless they set their own paints.
     */
    private void drawExportBubble(Canvas canvas, float cx, float cy, String text,
            Paint textPaint, float textSize, MemeCanvasView.BubbleStyle style) {
        float tw = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Vertical center of the glyphs (cy is the baseline)
        float ty = cy + (fm.descent + fm.ascent) / 2f;
        float pad = 12f;
        // Continuing the example: lineH = 10 + 38 + 16 = 64, so the box runs from top 54 to bottom
        // 118.
        float lineH = fm.descent - fm.ascent + 16f;

        float left = cx - tw / 2f - pad;
        float top = ty - lineH / 2f;
        float right = cx + tw / 2f + pad;
        float bottom = ty + lineH / 2f;

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xFF333333);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1.5f);

        if (style == MemeCanvasView.BubbleStyle.ROUNDED) {
            // Corner radius is half the smaller half-extent. Text width 100 gives min(62, 32) *
            // 0.5 = 16.
            float r = Math.min(tw / 2f + pad, lineH / 2f) * 0.5f;
            RectF bounds = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(bounds, r, r, fillPaint);
            canvas.drawRoundRect(bounds, r, r, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.CLOUD) {
            float r = Math.min(tw / 2f + pad, lineH / 2f) * 0.45f;
            RectF bounds = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(bounds, r, r, fillPaint);
            canvas.drawRoundRect(bounds, r, r, strokePaint);
            // Adds a triangle 20 px wide and 8 px tall hanging below the box's horizontal centre.
            Path tail = new Path();
            tail.moveTo(cx - 10, bottom);
            tail.lineTo(cx, bottom + 8);
            tail.lineTo(cx + 10, bottom);
            tail.close();
            canvas.drawPath(tail, fillPaint);
            canvas.drawPath(tail, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.RECT) {
            RectF bounds = new RectF(left, top, right, bottom);
            canvas.drawRect(bounds, fillPaint);
            canvas.drawRect(bounds, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.SHOUT) {
            // A 24-point star centred on (cx, cy): even points sit on outerR and odd points on
            // innerR. outerR is 1.15 times the larger half-extent, so a half-width of 62 gives
            // outerR 71.3 and innerR 53.5.
            float outerR = Math.max(tw / 2f + pad, lineH / 2f) * 1.15f;
            float innerR = outerR * 0.75f;
            int spikes = 24;
            Path starPath = new Path();
            for (int i = 0; i < spikes; i++) {
                float r = (i % 2 == 0) ? outerR : innerR;
                // spikes / 2 = 12, so each step is PI / 12 (15 degrees), and subtracting PI / 2
                // starts the first point straight up.
                double angle = (float) (i * Math.PI / (spikes / 2)) - (float) (Math.PI / 2);
                float px = cx + r * (float) Math.cos(angle);
                float py = cy + r * (float) Math.sin(angle);
                if (i == 0) starPath.moveTo(px, py);
                else starPath.lineTo(px, py);
            }
            starPath.close();
            canvas.drawPath(starPath, fillPaint);
            canvas.drawPath(starPath, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.THINK) {
            float r = Math.min(tw / 2f + pad, lineH / 2f) * 0.45f;
            RectF bounds = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(bounds, r, r, fillPaint);
            canvas.drawRoundRect(bounds, r, r, strokePaint);
            // Two small circles of radius 5 and 3 trail below the box, stepping down and to the
            // right.
            float bx = cx - 6, by = bottom + 6;
            canvas.drawCircle(bx, by, 5, fillPaint);
            canvas.drawCircle(bx, by, 5, strokePaint);
            float sx = cx + 3, sy = bottom + 14;
            canvas.drawCircle(sx, sy, 3, fillPaint);
            canvas.drawCircle(sx, sy, 3, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.WAVE) {
            // Uses 33 points because i runs to 32 inclusive, at 11.25-degree steps. Point 32 lands
            // back on point 0, and the 0.85 inner ratio gives a shallower ripple than the star.
            float outerR = Math.max(tw / 2f + pad, lineH / 2f) * 1.1f;
            float innerR = outerR * 0.85f;
            int pts = 32;
            Path wave = new Path();
            for (int i = 0; i <= pts; i++) {
                float r = (i % 2 == 0) ? outerR : innerR;
                double angle = (float) (i * (2 * Math.PI) / pts) - (float) (Math.PI / 2);
                float px = cx + r * (float) Math.cos(angle);
                float py = cy + r * (float) Math.sin(angle);
                if (i == 0) wave.moveTo(px, py);
                else wave.lineTo(px, py);
            }
            wave.close();
            canvas.drawPath(wave, fillPaint);
            canvas.drawPath(wave, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.LABEL) {
            // A pentagon: the box with an extra point 10 px left of its left edge, at the glyphs'
            // vertical centre.
            Path label = new Path();
            label.moveTo(left, top);
            label.lineTo(right, top);
            label.lineTo(right, bottom);
            label.lineTo(left, bottom);
            label.lineTo(left - 10, ty);
            label.close();
            canvas.drawPath(label, fillPaint);
            canvas.drawPath(label, strokePaint);
        } else if (style == MemeCanvasView.BubbleStyle.NEON) {
            // Layers strokes from the widest and faintest (6 px, low-alpha cyan) to a solid 2 px
            // line. A mostly opaque white fill is drawn last, over the inner halves of those
            // strokes.
            RectF bounds = new RectF(left, top, right, bottom);
            float r = Math.min(tw / 2f + pad, lineH / 2f) * 0.4f;
            Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            glowPaint.setStyle(Paint.Style.STROKE);
            glowPaint.setColor(0x4000E5FF);
            glowPaint.setStrokeWidth(6);
            canvas.drawRoundRect(bounds, r, r, glowPaint);
            glowPaint.setColor(0x8000E5FF);
            glowPaint.setStrokeWidth(3);
            canvas.drawRoundRect(bounds, r, r, glowPaint);
            Paint mainStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            mainStroke.setStyle(Paint.Style.STROKE);
            mainStroke.setColor(0xFF00E5FF);
            mainStroke.setStrokeWidth(2);
            canvas.drawRoundRect(bounds, r, r, mainStroke);
            fillPaint.setColor(0xE0FFFFFF);
            canvas.drawRoundRect(bounds, r, r, fillPaint);
        } else if (style == MemeCanvasView.BubbleStyle.NOTE) {
            // Pale yellow fill with two faint rules, at 0.1 and 0.6 text sizes around the glyph
            // centre. A 10 px folded corner goes at the top right, and the outline is drawn last
            // so it sits on top.
            Paint noteFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            noteFill.setStyle(Paint.Style.FILL);
            noteFill.setColor(0xFFFFF9C4);
            RectF bounds = new RectF(left, top, right, bottom);
            canvas.drawRect(bounds, noteFill);
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(0xFFE0E0E0);
            linePaint.setStrokeWidth(0.5f);
            float lineY1 = ty - textSize * 0.1f;
            float lineY2 = ty + textSize * 0.6f;
            canvas.drawLine(left + 3, lineY1, right - 3, lineY1, linePaint);
            canvas.drawLine(left + 3, lineY2, right - 3, lineY2, linePaint);
            Paint cornerFold = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerFold.setStyle(Paint.Style.FILL);
            cornerFold.setColor(0xFFFFE082);
            Path foldPath = new Path();
            foldPath.moveTo(right - 10, top);
            foldPath.lineTo(right, top);
            foldPath.lineTo(right, top + 10);
            foldPath.close();
            canvas.drawPath(foldPath, cornerFold);
            canvas.drawRect(bounds, strokePaint);
        }
    }

    /**
     * The chosen image comes back through onActivityResult under REQUEST_PICK_IMAGE.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is handled; a cancelled picker leaves the current image
        // unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                loadCustomImage(imageUri);
            }
        }
    }

    /**
     * Decodes the picked image in two passes, bounds first and then a downsampled decode. It
     * centre-crops the result into a 200 px square that becomes the new source, then opens the
     * editor. On IOException it shows a toast and the previous image stays in place.
     */
    private void loadCustomImage(Uri uri) {
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode returns no bitmap but fills outWidth and
            // outHeight. The stream is consumed, so a second one is opened for the real decode.
            BitmapFactory.decodeStream(is, null, opts);
            if (is != null) is.close();

            // Downsample large images by powers of two before decoding
            int sampleSize = 1;
            // Example 4000 x 3000: halves are 2000 and 1500. At sample 1 both are at least 800, so
            // it becomes 2; then 1000 and 750 fail the test. The image decodes at 2000 x 1500.
            if (opts.outWidth > 800 || opts.outHeight > 800) {
                int halfW = opts.outWidth / 2;
                int halfH = opts.outHeight / 2;
                while ((halfW / sampleSize) >= 800 && (halfH / sampleSize) >= 800) {
                    sampleSize *= 2;
                }
            }

            opts.inJustDecodeBounds = false;
            // The decoder divides each side by this power of two, so the full-size image never has
            // to be held in memory.
            opts.inSampleSize = sampleSize;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is = getContentResolver().openInputStream(uri);
            Bitmap scaled = BitmapFactory.decodeStream(is, null, opts);
            if (is != null) is.close();

            // The decoder returns null when the stream cannot be read as an image; the current
            // source bitmap is then kept.
            if (scaled == null) {
                Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
                return;
            }

            if (emojiBitmap != null && !emojiBitmap.isRecycled()) {
                emojiBitmap.recycle();
            }

            // Center-crop the image into a square bitmap
            int target = 200;
            Bitmap fitted = Bitmap.createBitmap(target, target, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(fitted);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The larger ratio fills the square and overflows one side. For 2000 x 1500: scale =
            // max(0.1, 0.133) = 0.133, giving 266.7 x 200 drawn at x = -33.3, so the left and
            // right edges are cropped.
            float scale = Math.max((float) target / scaled.getWidth(),
                    (float) target / scaled.getHeight());
            float sw = scaled.getWidth() * scale;
            float sh = scaled.getHeight() * scale;
            float x = (target - sw) / 2f;
            float y = (target - sh) / 2f;
            RectF dst = new RectF(x, y, x + sw, y + sh);
            c.drawBitmap(scaled, null, dst, p);
            // The intermediate decode is recycled once drawn, so only the 200 px square is kept.
            scaled.recycle();

            emojiBitmap = fitted;
            isCustomImage = true;
            enterEditMode();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On Android 10 and above the save goes through MediaStore and needs no write permission.
     * Below that it returns true only if already granted; otherwise it starts a request and
     * returns false.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, is treated the same as a
        // denial.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSticker();
            } else {
                Toast.makeText(this, "需要存储权限才能保存", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders a fresh 240 px sticker, writes it by the path for the running API level, records the
     * name, then recycles the render. Any exception from rendering or writing is shown in a toast
     * with its message.
     */
    private void saveSticker() {
        if (emojiBitmap == null) {
            Toast.makeText(this, "请先选择表情或图片", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Bitmap stickerBmp = createStickerBitmap();
            // The name carries the current time in milliseconds, so separate saves get separate
            // names unless they fall in the same millisecond.
            String fileName = "sticker_" + System.currentTimeMillis() + ".png";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveWithMediaStore(stickerBmp, fileName);
            } else {
                saveLegacy(stickerBmp, fileName);
            }
            addStickerToCollection(fileName);
            stickerBmp.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts a PNG entry in a subfolder of the shared Pictures collection and streams the
     * compressed bitmap into it. If insert returns null, nothing is written and no toast is shown.
     */
    private void saveWithMediaStore(Bitmap bmp, String fileName) throws IOException {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        cv.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/微信表情包");

        Uri imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        if (imgUri != null) {
            // try-with-resources closes the output stream even when compress fails.
            try (OutputStream os = getContentResolver().openOutputStream(imgUri)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            Toast.makeText(this, "已添加到表情包 ✅\n在微信中: 聊天→表情→❤️→+导入", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes straight into a subfolder of the public DCIM directory, creating it if needed. The
     * media-scanner broadcast then makes the new file appear in gallery listings.
     */
    private void saveLegacy(Bitmap bmp, String fileName) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "微信表情包");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
        Toast.makeText(this, "已添加到表情包 ✅\n在微信中: 聊天→表情→❤️→+导入", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the sticker as a PNG in the app cache and sends it through a content URI, first to
     * one fixed app and otherwise through a chooser.
     */
    private void shareSticker() {
        if (emojiBitmap == null) {
            Toast.makeText(this, "请先选择表情或图片", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Bitmap bmp = createStickerBitmap();
            File dir = new File(getCacheDir(), "stickers");
            dir.mkdirs();
            // A fixed file name, so each share overwrites the previous shared file.
            File file = new File(dir, "sticker_share.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            bmp.recycle();

            // The authority must match a FileProvider declared as the package name plus
            // ".fileprovider". getUriForFile throws if the cache folder is outside its configured
            // paths, and the catch below reports that as a share failure.
            Uri uri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider", file);

            // Prefer sharing directly to WeChat, otherwise fall back to a chooser
            Intent intent = new Intent(Intent.ACTION_SEND);
            // setPackage limits the intent to one app; resolveActivity returns null when that app
            // is not installed, which selects the fallback.
            intent.setPackage("com.tencent.mm");
            // Grants the receiving app temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                // The fallback sends the same content with no package set, wrapped in a chooser.
                Intent fallbackIntent = new Intent(Intent.ACTION_SEND);
                fallbackIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fallbackIntent.setType("image/png");
                fallbackIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(fallbackIntent, "分享表情包到..."));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the saved file name as a key with its save time as the value. apply writes in the
     * background, and saving the same name again overwrites its time.
     */
    private void addStickerToCollection(String fileName) {
        SharedPreferences prefs = getSharedPreferences(STICKER_PREFS, MODE_PRIVATE);
        prefs.edit().putLong(fileName, System.currentTimeMillis()).apply();
    }

    /**
     * Grid adapter over a plain string array. A null array becomes an empty one, so getItemCount
     * and binding always have an array to read.
     */
    static class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        interface OnEmojiClickListener {
            void onEmojiClick(String emoji);
        }

        private String[] emojis;
        private final OnEmojiClickListener listener;

        EmojiAdapter(String[] emojis, OnEmojiClickListener listener) {
            this.emojis = emojis != null ? emojis : new String[0];
            this.listener = listener;
        }

        /**
         * Swaps in the new array reference without copying it and redraws every cell.
         */
        void setData(String[] newEmojis) {
            this.emojis = newEmojis != null ? newEmojis : new String[0];
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a plain 28 sp TextView in a fixed 44 dp square, converted with the
            // display density.
            TextView tv = new TextView(parent.getContext());
            tv.setTextSize(28);
            tv.setGravity(Gravity.CENTER);
            int size = (int) (44 * parent.getContext().getResources().getDisplayMetrics().density);
            tv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new EmojiViewHolder(tv);
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // The click listener is rebound on every bind, so a recycled cell reports the emoji it
            // currently shows.
            String emoji = emojis[position];
            TextView tv = (TextView) holder.itemView;
            tv.setText(emoji);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEmojiClick(emoji);
                }
            });
        }

        @Override
        public int getItemCount() {
            return emojis.length;
        }

        static class EmojiViewHolder extends RecyclerView.ViewHolder {
            EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * True when UserManager reports VIP or when a reward unlock has set adUnlocked on this
     * instance.
     */
    private boolean isVipOrUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    /**
     * Guard flag that suppresses repeated unlock dialogs; showVipDialog sets it and a delayed task
     * clears it.
     */
    private boolean isVipDialogShowing = false;

    /**
     * Opens the unlock dialog titled with the locked feature's name and gives it three callbacks.
     * The first opens MediationRewardActivity, the second sets adUnlocked and refreshes the locked
     * look, and the third opens MembershipBenefitsActivity.
     */
    private void showVipDialog(String feature) {
        if (isVipDialogShowing) return;
        isVipDialogShowing = true;
        DialogUtils.showRewardVideoDialog(this,
                "解锁「" + feature + "」",
                "开通会员即可使用全部高级编辑功能\n解锁表情操作、气泡文字、描边粗细等",
                v -> {
                    Intent intent = new Intent(this, MediationRewardActivity.class);
                    startActivity(intent);
                },
                () -> {
                    adUnlocked = true;
                    refreshLockState();
                    Toast.makeText(this, "已临时解锁全部功能", Toast.LENGTH_SHORT).show();
                },
                () -> {
                    Intent intent = new Intent(this, MembershipBenefitsActivity.class);
                    startActivity(intent);
                });
        // Debounce: allow the dialog to be shown again after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> isVipDialogShowing = false, 1500);
    }

    /**
     * Changes only appearance: locked controls are dimmed to 40 % alpha and their labels get a
     * lock mark, but they stay enabled. The listeners themselves enforce the lock.
     */
    private void refreshLockState() {
        boolean vipOrUnlocked = isVipOrUnlocked();

        // The label is set only when the gallery button is a TextView; otherwise only its
        // behaviour reflects the lock.
        if (btnPickFromGallery instanceof TextView) {
            ((TextView) btnPickFromGallery).setText(vipOrUnlocked
                    ? "📷 从相册添加表情" : "🔒 从相册添加表情（会员）");
        }

        seekbarStrokeWidth.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvStrokeWidthLabel != null) {
            tvStrokeWidthLabel.setText(vipOrUnlocked ? "描边粗细" : "🔒 描边");
        }
        seekbarRotation.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvRotationLabel != null) {
            tvRotationLabel.setText(vipOrUnlocked ? "旋转" : "🔒 旋转");
        }
        switchShadow.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvShadowLabel != null) {
            tvShadowLabel.setText(vipOrUnlocked ? "阴影" : "🔒 阴影");
        }

        seekbarEmojiScale.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvEmojiScaleLabel != null) {
            tvEmojiScaleLabel.setText(vipOrUnlocked ? "表情大小" : "🔒 大小");
        }
        seekbarEmojiRotation.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvEmojiRotationLabel != null) {
            tvEmojiRotationLabel.setText(vipOrUnlocked ? "表情旋转" : "🔒 旋转");
        }
        btnFlipH.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        btnFlipV.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvEmojiFlipLabel != null) {
            tvEmojiFlipLabel.setText(vipOrUnlocked ? "翻转" : "🔒 翻转");
        }

        llBubbleTop.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        llBubbleBottom.setAlpha(vipOrUnlocked ? 1.0f : 0.4f);
        if (tvBubbleTitle != null) {
            tvBubbleTitle.setText(vipOrUnlocked
                    ? "💬 气泡文字" : "🔒 气泡文字（会员）");
        }
        if (tvBubbleLabel != null) {
            tvBubbleLabel.setText(vipOrUnlocked ? "顶部文字气泡" : "🔒 顶部气泡");
        }
        if (tvBubbleBottomLabel != null) {
            tvBubbleBottomLabel.setText(vipOrUnlocked ? "底部文字气泡" : "🔒 底部气泡");
        }
    }

    /**
     * Multiplies by the display density and truncates: 28 dp at density 2.75 gives 77 px, and 3 dp
     * at 1.5 gives 4 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}

/*
 * Renders a text wallpaper into a new ARGB_8888 bitmap. render allocates the bitmap at the
 * requested size and fills it black. It then dispatches on the style to one background painter,
 * which ends by calling one of three text routines: centered text with an optional shadow,
 * left-default typewriter text, or glowing text. The text routines share resolveTypeface for the
 * font override and resolveTextTop for vertical placement, and lay text out with StaticLayout
 * inside horizontal padding taken from the width. Decorated styles seed java.util.Random from
 * Options.seed, so identical options reproduce the same decoration layout.
 */
package com.zenviria.workshop.newui.laboratory.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.Random;

/**
 * 纯 Java 生成文字壁纸位图。
 */
public final class WallpaperRenderer {

    /**
     * Horizontal alignment codes read from Options.align. drawCenteredText and drawGlowText treat
     * unknown values as center, while drawLeftText treats them as left.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Vertical alignment codes read by resolveTextTop, which maps them to 12%, 50% and 88% of the
     * free vertical space; unknown values act as center.
     */
    public static final int V_TOP = 0;
    public static final int V_CENTER = 1;
    public static final int V_BOTTOM = 2;

    /**
     * FONT_AUTO, and any value not listed here, keeps the typeface each style passes as its base;
     * the other codes replace it in resolveTypeface.
     */
    public static final int FONT_AUTO = -1;
    public static final int FONT_LIGHT = 0;
    public static final int FONT_REGULAR = 1;
    public static final int FONT_BOLD = 2;
    public static final int FONT_SERIF = 3;
    public static final int FONT_MONO = 4;

    /**
     * Each constant is dispatched by render to exactly one draw method; adding a constant needs a
     * matching case there, or only the black base fill is drawn.
     */
    public enum Style {
        MINIMAL, GRADIENT, SUNSET,
        PAPER, OCEAN, FOREST,
        BLOOM, DAWN, INK,
        TYPEWRITER, MONO, RAIN,
        SAND, LAVENDER, CLOUD,
        NEON, FROSTED, STARRY,
        LAVA, CYBER, AURORA
    }

    /**
     * Plain mutable holder read by render and every painter; nothing is validated, so width and
     * height must be positive for Bitmap.createBitmap. The default textColor 0xFFFFFFFF is the int
     * -1, which each painter treats as "use the style's own colour". Null or blank text is
     * replaced by a placeholder, and lineSpacing at or below 0.5 falls back to a style-specific
     * default. fontScale multiplies the width-derived font size without limits.
     */
    public static class Options {
        public String text = "";
        public Style style = Style.MINIMAL;
        public int width = 1080;
        public int height = 1920;
        public float fontScale = 1f;
        public int textColor = 0xFFFFFFFF;
        public int align = ALIGN_CENTER;
        public int verticalAlign = V_CENTER;
        public int fontFace = FONT_AUTO;
        public float lineSpacing = 1.3f;
        public float letterSpacing = 0f;
        public long seed = 42;
    }

    private WallpaperRenderer() {
    }

    /**
     * The black fill lies under whatever the style paints. A null style makes the enum switch
     * throw NullPointerException, and the caller owns the returned bitmap.
     */
    public static Bitmap render(Options opts) {
        Bitmap bitmap = Bitmap.createBitmap(opts.width, opts.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        switch (opts.style) {
            case MINIMAL:
                drawMinimal(canvas, opts);
                break;
            case GRADIENT:
                drawGradient(canvas, opts);
                break;
            case SUNSET:
                drawSunset(canvas, opts);
                break;
            case PAPER:
                drawPaper(canvas, opts);
                break;
            case OCEAN:
                drawOcean(canvas, opts);
                break;
            case FOREST:
                drawForest(canvas, opts);
                break;
            case BLOOM:
                drawBloom(canvas, opts);
                break;
            case DAWN:
                drawDawn(canvas, opts);
                break;
            case INK:
                drawInk(canvas, opts);
                break;
            case TYPEWRITER:
                drawTypewriter(canvas, opts);
                break;
            case MONO:
                drawMono(canvas, opts);
                break;
            case RAIN:
                drawRain(canvas, opts);
                break;
            case SAND:
                drawSand(canvas, opts);
                break;
            case LAVENDER:
                drawLavender(canvas, opts);
                break;
            case CLOUD:
                drawCloud(canvas, opts);
                break;
            case NEON:
                drawNeon(canvas, opts);
                break;
            case FROSTED:
                drawFrosted(canvas, opts);
                break;
            case STARRY:
                drawStarry(canvas, opts);
                break;
            case LAVA:
                drawLava(canvas, opts);
                break;
            case CYBER:
                drawCyber(canvas, opts);
                break;
            case AURORA:
                drawAurora(canvas, opts);
                break;
        }
        return bitmap;
    }

    // ---------------------------------------------------------------
    // 极简：深蓝底 + 浅色细体字
    // ---------------------------------------------------------------
    private static void drawMinimal(Canvas canvas, Options opts) {
        // A shadow radius of 0 skips setShadowLayer entirely, so this style's text has no shadow.
        canvas.drawColor(Color.parseColor("#0F172A"));
        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#F8FAFC"),
                Typeface.create("sans-serif-light", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 紫渐变科技风：靛蓝 → 紫 → 品红
    // ---------------------------------------------------------------
    private static void drawGradient(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Diagonal gradient from the top-left to the bottom-right corner; null positions space the
        // three colours evenly, at 0, 0.5 and 1.
        bgPaint.setShader(new LinearGradient(0f, 0f, opts.width, opts.height,
                new int[]{
                        Color.parseColor("#6366F1"),
                        Color.parseColor("#8B5CF6"),
                        Color.parseColor("#EC4899"),
                },
                null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        // Shadow radius is 2.5% of width, e.g. 27 px at 1080; with offset 0 the shadow spreads
        // evenly around each glyph.
        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.WHITE,
                Typeface.create("sans-serif-medium", Typeface.NORMAL),
                opts.width * 0.025f, 0f, 0x66000000);
    }

    // ---------------------------------------------------------------
    // 赛博夜店：纯黑底 + 霓虹光晕
    // ---------------------------------------------------------------
    private static void drawNeon(Canvas canvas, Options opts) {
        canvas.drawColor(Color.parseColor("#0A0A0A"));
        Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Radial halo centred on the canvas with radius 55% of the longer side (1056 px at 1920
        // tall). The start colour evaluates to 0x2200F0FF and fades to fully transparent at the
        // edge.
        glowPaint.setShader(new RadialGradient(opts.width / 2f, opts.height / 2f,
                Math.max(opts.width, opts.height) * 0.55f,
                new int[]{ 0x22 << 24 | 0x00F0FF, 0x00000000 },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, glowPaint);

        int mainColor = opts.textColor != -1 ? opts.textColor : Color.parseColor("#00F0FF");
        // Passing the same colour for fill and glow makes the halo match the letters.
        drawGlowText(canvas, opts, mainColor, mainColor, Typeface.create("sans-serif", Typeface.BOLD));
    }

    // ---------------------------------------------------------------
    // 梦幻毛玻璃：多块软色块模糊 + 中央半透明卡片
    // ---------------------------------------------------------------
    private static void drawFrosted(Canvas canvas, Options opts) {
        // Blobs are painted on a tiny bitmap, 1/24 of each side (45×80 for 1080×1920), with
        // minimums of 8×14 so very small outputs still get a mesh. Scaling it up in one draw
        // produces the soft blur.
        int smallW = Math.max(8, opts.width / 24);
        int smallH = Math.max(14, opts.height / 24);
        Bitmap mesh = Bitmap.createBitmap(smallW, smallH, Bitmap.Config.ARGB_8888);
        Canvas meshCanvas = new Canvas(mesh);
        meshCanvas.drawColor(Color.parseColor("#1E1B4B"));

        Paint blobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blobPaint.setColor(Color.parseColor("#EC4899"));
        // Circle radii scale with the small width only, so blobs stay round on the mesh but
        // stretch vertically when it is scaled to the output's aspect ratio.
        meshCanvas.drawCircle(smallW * 0.2f, smallH * 0.3f, smallW * 0.45f, blobPaint);
        blobPaint.setColor(Color.parseColor("#3B82F6"));
        meshCanvas.drawCircle(smallW * 0.8f, smallH * 0.2f, smallW * 0.4f, blobPaint);
        blobPaint.setColor(Color.parseColor("#10B981"));
        meshCanvas.drawCircle(smallW * 0.5f, smallH * 0.85f, smallW * 0.45f, blobPaint);
        blobPaint.setColor(Color.parseColor("#F59E0B"));
        meshCanvas.drawCircle(smallW * 0.9f, smallH * 0.75f, smallW * 0.35f, blobPaint);
        blobPaint.setColor(Color.parseColor("#8B5CF6"));
        meshCanvas.drawCircle(smallW * 0.1f, smallH * 0.7f, smallW * 0.3f, blobPaint);

        // 小图放大绘制，借助双线性过滤得到模糊效果
        Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mesh, null, new Rect(0, 0, opts.width, opts.height), scalePaint);
        // The mesh has already been drawn into the output, so its pixel memory is released here.
        mesh.recycle();

        Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cardPaint.setColor(Color.parseColor("#CCFFFFFF"));
        // Card spans 10% to 90% of width and 28% to 72% of height, with a corner radius of 6% of
        // width (64.8 px at 1080). The text's 12% padding keeps it horizontally inside the card.
        // Vertical placement comes from resolveTextTop, so tall text or top/bottom alignment can
        // extend past the card.
        float cardLeft = opts.width * 0.1f;
        float cardRight = opts.width - cardLeft;
        float cardTop = opts.height * 0.28f;
        float cardBottom = opts.height * 0.72f;
        canvas.drawRoundRect(new RectF(cardLeft, cardTop, cardRight, cardBottom),
                opts.width * 0.06f, opts.width * 0.06f, cardPaint);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#1E293B"),
                Typeface.create("serif", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 像素打字机：复古米色 + 纸张噪点 + 等宽字体
    // ---------------------------------------------------------------
    private static void drawTypewriter(Canvas canvas, Options opts) {
        canvas.drawColor(Color.parseColor("#F5F0E6"));
        Paint noisePaint = new Paint();
        Random rng = new Random(opts.seed);
        // Noise density is one dot per 600 px², e.g. 1080×1920 gives 3456 dots. Each dot has alpha
        // 0–19 and uses the default zero stroke width, drawing a one-pixel hairline point.
        int noiseCount = opts.width * opts.height / 600;
        for (int i = 0; i < noiseCount; i++) {
            noisePaint.setColor(Color.argb(rng.nextInt(20), 120, 100, 70));
            canvas.drawPoint(rng.nextFloat() * opts.width, rng.nextFloat() * opts.height, noisePaint);
        }
        // The only style using drawLeftText, which differs in padding, size, placeholder and
        // default spacing.
        drawLeftText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#2C2C2C"),
                Typeface.MONOSPACE);
    }

    // ---------------------------------------------------------------
    // 星空深渊：深夜蓝渐变 + 随机星点 + 个别大光斑
    // ---------------------------------------------------------------
    private static void drawStarry(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{
                        Color.parseColor("#0F0C29"),
                        Color.parseColor("#302B63"),
                        Color.parseColor("#24243E"),
                },
                null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        Paint starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Integer division sets the count: 1080×1920/4000 = 518 stars. Radii run from 0.08% to
        // 0.43% of width (about 0.9–4.6 px at 1080), with alpha 75–254. Any change to the order of
        // rng calls moves every star for a given seed.
        int starCount = opts.width * opts.height / 4000;
        for (int i = 0; i < starCount; i++) {
            float x = rng.nextFloat() * opts.width;
            float y = rng.nextFloat() * opts.height;
            float baseR = opts.width * 0.0008f + rng.nextFloat() * opts.width * 0.0035f;
            int alpha = 75 + rng.nextInt(180);
            starPaint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawCircle(x, y, baseR, starPaint);
            // About one star in fifteen gets a faint 3× halo drawn over it, and that check itself
            // consumes a random value.
            if (rng.nextInt(15) == 0) {
                starPaint.setColor(Color.argb(60, 255, 255, 255));
                canvas.drawCircle(x, y, baseR * 3f, starPaint);
            }
        }

        // Unlike neon, the fill colour and the warmer glow colour differ.
        drawGlowText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FFE082"),
                Color.parseColor("#FFD54F"),
                Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    // ---------------------------------------------------------------
    // 日落暖调：暖橙粉紫渐变 + 落日圆盘与光晕
    // ---------------------------------------------------------------
    private static void drawSunset(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Four evenly spaced vertical stops; only the rectangle draw makes the shader visible.
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FF6B6B"), Color.parseColor("#FFA07A"), Color.parseColor("#FF9A8B"), Color.parseColor("#C77DFF") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunPaint.setColor(Color.parseColor("#FFE082"));
        // Sun radius is 22% of width (237.6 px at 1080), centred at 62% of height.
        float sunR = opts.width * 0.22f;
        canvas.drawCircle(opts.width / 2f, opts.height * 0.62f, sunR, sunPaint);

        Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setColor(Color.parseColor("#33FFD180"));
        // The halo is drawn after the sun, so its translucent 1.6× circle also tints the disc.
        canvas.drawCircle(opts.width / 2f, opts.height * 0.62f, sunR * 1.6f, haloPaint);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.WHITE,
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                opts.width * 0.02f, 0f, 0x55000000);
    }

    // ---------------------------------------------------------------
    // 熔岩温床：黑岩底 + 底部炽热光球 + 发光裂缝
    // ---------------------------------------------------------------
    private static void drawLava(Canvas canvas, Options opts) {
        canvas.drawColor(Color.parseColor("#0F0805"));
        Paint lavaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Glow centred low at 85% of height with radius 60% of the longer side; its three stops
        // sit at 0, 0.5 and 1, from opaque orange-red to transparent.
        lavaPaint.setShader(new RadialGradient(opts.width / 2f, opts.height * 0.85f,
                Math.max(opts.width, opts.height) * 0.6f,
                new int[]{ 0xFFFF4500, 0x66FF6B00, 0x00000000 },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, lavaPaint);

        Random rng = new Random(opts.seed);
        Paint crackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crackPaint.setStyle(Paint.Style.STROKE);
        // One crack per 60 px of height (32 at 1920). Each has alpha 80–199, green 80–159 on full
        // red, and stroke width 0.5–2.5. Each crack runs up to ±15% of width sideways and up to 6%
        // of height downward; ends beyond the canvas are clipped.
        int crackCount = opts.height / 60;
        for (int i = 0; i < crackCount; i++) {
            int alpha = 80 + rng.nextInt(120);
            int g = 80 + rng.nextInt(80);
            crackPaint.setColor(Color.argb(alpha, 0xFF, g, 0x00));
            float sw = 0.5f + rng.nextFloat() * 2f;
            crackPaint.setStrokeWidth(sw);
            float sx = rng.nextFloat() * opts.width;
            float sy = rng.nextFloat() * opts.height;
            float ex = sx + (rng.nextFloat() - 0.5f) * opts.width * 0.3f;
            float ey = sy + rng.nextFloat() * opts.height * 0.06f;
            canvas.drawLine(sx, sy, ex, ey, crackPaint);
        }

        drawGlowText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FFE082"),
                Color.parseColor("#FF4500"),
                Typeface.create("sans-serif", Typeface.BOLD));
    }

    // ---------------------------------------------------------------
    // 全息赛车：地平线分割——上紫黑天空 / 下霓虹透视网格
    // ---------------------------------------------------------------
    private static void drawCyber(Canvas canvas, Options opts) {
        Paint skyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        skyPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#0A0A1F"), Color.parseColor("#160B2E") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, skyPaint);

        // Horizon sits at 55% of height: sky above it, perspective grid below it.
        float horizonY = opts.height * 0.55f;

        Paint horizonGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader and the rectangle share the 12%-of-height band above the horizon, fading from
        // transparent to magenta at the horizon line.
        horizonGlow.setShader(new LinearGradient(0f, horizonY - opts.height * 0.12f, 0f, horizonY,
                new int[]{ 0x00000000, 0x66FF00AA },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, horizonY - opts.height * 0.12f, opts.width, horizonY, horizonGlow);

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.parseColor("#CC00E5FF"));
        gridPaint.setStrokeWidth(1.5f);

        int vCount = 16;
        // The inclusive bound draws 17 lines. Each starts on the horizon at bx and ends at the
        // bottom, 3.5× as far from the centre. For example, at 1080 wide, bx = 0 ends at x = 540 −
        // 1890 = −1350, so the outer lines leave the canvas and are clipped.
        for (int i = 0; i <= vCount; i++) {
            float bx = opts.width * (i / (float) vCount);
            float topXOffset = (bx - opts.width * 0.5f) * 3.5f;
            float tx = opts.width * 0.5f + topXOffset;
            canvas.drawLine(bx, horizonY, tx, opts.height, gridPaint);
        }

        int hCount = 8;
        for (int i = 1; i <= hCount; i++) {
            // Squaring-like easing (exponent 2.2) bunches rows near the horizon to mimic depth. i
            // = 1 gives t ≈ 0.010 and i = 8 gives t = 1, placing the last row on the bottom edge.
            float t = (float) Math.pow(i / (float) hCount, 2.2);
            float y = horizonY + (opts.height - horizonY) * t;
            int alpha = (int) (180 * (1f - t * 0.5f));
            // setAlpha replaces the 0xCC alpha of the grid colour rather than scaling it. Rows
            // fade from about 179 near the horizon to 90 at the bottom.
            gridPaint.setAlpha(alpha);
            canvas.drawLine(0, y, opts.width, y, gridPaint);
        }
        gridPaint.setAlpha(255);

        drawGlowText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FF00AA"),
                Color.parseColor("#00E5FF"),
                Typeface.create("sans-serif", Typeface.BOLD));
    }

    // ---------------------------------------------------------------
    // 质感纸张：米白底 + 轻微纤维噪点 + 深灰衬线字
    // ---------------------------------------------------------------
    private static void drawPaper(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FDFBF7"), Color.parseColor("#F5F0E1"), Color.parseColor("#EFE8D8") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint noisePaint = new Paint();
        Random rng = new Random(opts.seed);
        // One fibre speck per 800 px² (2592 at 1080×1920), each with alpha 12–29 on a warm brown.
        int noiseCount = opts.width * opts.height / 800;
        for (int i = 0; i < noiseCount; i++) {
            int alpha = 12 + rng.nextInt(18);
            noisePaint.setColor(Color.argb(alpha, 160, 140, 110));
            canvas.drawPoint(rng.nextFloat() * opts.width, rng.nextFloat() * opts.height, noisePaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#4A4A4A"),
                Typeface.create("serif", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 深海：天青渐变 + 几何波纹 + 浅色字带轻投影
    // ---------------------------------------------------------------
    private static void drawOcean(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#E8F2F6"), Color.parseColor("#B5C9D7"), Color.parseColor("#7FA3B8"), Color.parseColor("#4A7080") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(Math.max(2f, opts.width * 0.004f));
        wavePaint.setColor(0x55FFFFFF);

        // Five wave lines from 55% to 83% of height in 7% steps; each has its phase shifted by 1.2
        // radians so the lines do not overlap.
        for (int wave = 0; wave < 5; wave++) {
            float baseY = opts.height * (0.55f + wave * 0.07f);
            Path path = new Path();
            path.moveTo(0, baseY);
            // Samples every 24 px; when the width is not a multiple of 24, the last point falls
            // short of the right edge. Amplitude is 1.8% of width (about 19 px at 1080).
            for (int x = 0; x <= opts.width; x += 24) {
                float y = baseY + (float) Math.sin(x * 0.012 + wave * 1.2) * (opts.width * 0.018f);
                path.lineTo(x, y);
            }
            canvas.drawPath(path, wavePaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FDFBF7"),
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                opts.width * 0.018f, 0f, 0x33000000);
    }

    // ---------------------------------------------------------------
    // 森雾：灰绿斜向渐变 + 雾气晕染
    // ---------------------------------------------------------------
    private static void drawForest(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, opts.width, opts.height,
                new int[]{ Color.parseColor("#E8F0E4"), Color.parseColor("#B7C9B1"), Color.parseColor("#7A9474"), Color.parseColor("#4F634C") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint mistPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Soft off-white mist centred at 30% width and 35% height, radius 55% of width, fading to
        // transparent.
        mistPaint.setShader(new RadialGradient(opts.width * 0.3f, opts.height * 0.35f,
                opts.width * 0.55f,
                new int[]{ 0x55FDFBF7, 0x00FDFBF7 },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, mistPaint);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FDFBF7"),
                Typeface.create("sans-serif-medium", Typeface.NORMAL),
                opts.width * 0.02f, 0f, 0x44000000);
    }

    // ---------------------------------------------------------------
    // 极光：深蓝底 + 多道竖向彩色弧光条带叠加
    // ---------------------------------------------------------------
    private static void drawAurora(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#0B1220"), Color.parseColor("#152238") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        int bands = 7;
        for (int b = 0; b < bands; b++) {
            // Each band gets its own Paint because each band's shader is anchored to its own x
            // position.
            Paint auroraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float bandCx = opts.width * (0.1f + rng.nextFloat() * 0.8f);
            // Random values are drawn in argument order (alpha 90–159, red 100–139, blue 180–219);
            // reordering them changes the colours produced by a given seed.
            int cA = Color.argb(90 + rng.nextInt(70), 100 + rng.nextInt(40), 220, 180 + rng.nextInt(40));
            int cB = Color.argb(70, 140, 160, 255);
            int[] colors = new int[]{ Color.argb(0, 100, 220, 180), cA, cB, Color.argb(0, 100, 200, 220) };
            // The gradient runs from the top to 75% of height with transparent ends, so each band
            // fades in and out. CLAMP keeps the transparent end colour beyond 75%, so the path's
            // lowest stretch is invisible.
            auroraPaint.setShader(new LinearGradient(bandCx, 0f, bandCx, opts.height * 0.75f,
                    colors, null, Shader.TileMode.CLAMP));
            auroraPaint.setStrokeWidth(opts.width * (0.08f + rng.nextFloat() * 0.1f));
            auroraPaint.setStyle(Paint.Style.STROKE);

            Path path = new Path();
            path.moveTo(bandCx, 0);
            // Steps of 40 px while y stays below 80% of height; e.g. at 1920 tall the last vertex
            // is y = 1520. The sine phase uses the band index so bands sway differently.
            for (int y = 0; y < opts.height * 0.8f; y += 40) {
                float wx = bandCx + (float) Math.sin(y * 0.01 + b) * (opts.width * 0.06f);
                path.lineTo(wx, y);
            }
            canvas.drawPath(path, auroraPaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#E8F6F0"),
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                opts.width * 0.02f, 0f, 0x55000000);
    }

    // ---------------------------------------------------------------
    // 枯笔墨迹：宣纸底 + 淡灰晕染斑 + 右侧硬笔触 + 深色字
    // ---------------------------------------------------------------
    private static void drawInk(Canvas canvas, Options opts) {
        canvas.drawColor(Color.parseColor("#F7F3EA"));

        Random rng = new Random(opts.seed);
        Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int blobs = 6;
        for (int i = 0; i < blobs; i++) {
            float cx = rng.nextFloat() * opts.width;
            float cy = rng.nextFloat() * opts.height;
            // Blob radius is 12%–37% of width with centre alpha 18–52; each radial shader fades to
            // transparent at the drawn circle's edge.
            float radius = opts.width * (0.12f + rng.nextFloat() * 0.25f);
            int alpha = 18 + rng.nextInt(35);
            inkPaint.setShader(new RadialGradient(cx, cy, radius,
                    new int[]{ Color.argb(alpha, 40, 40, 40), Color.argb(0, 40, 40, 40) },
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, inkPaint);
        }

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(opts.width * 0.008f);
        strokePaint.setColor(0x22000000);
        // One faint slanted stroke from (82% w, 18% h) down to (78% w, 72% h), 0.8% of width
        // thick.
        canvas.drawLine(opts.width * 0.82f, opts.height * 0.18f, opts.width * 0.78f, opts.height * 0.72f, strokePaint);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#2C2C2C"),
                Typeface.create("serif", Typeface.BOLD), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 春日絮语：粉白渐变 + 多层软花瓣圆点飘落
    // ---------------------------------------------------------------
    private static void drawBloom(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FFF8F5"), Color.parseColor("#F5E6E2") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        int[] petalColors = new int[]{ 0x55E8C7C2, 0x55F2C4A7, 0x44B7C9B1, 0x44B5C9D7 };
        Paint petalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int petalCount = 18;
        for (int i = 0; i < petalCount; i++) {
            // Six rng calls per petal in a fixed order: colour, centre x, centre y, rx, ry and
            // angle.
            petalPaint.setColor(petalColors[rng.nextInt(petalColors.length)]);
            float cx = rng.nextFloat() * opts.width;
            float cy = rng.nextFloat() * opts.height;
            float rx = opts.width * (0.06f + rng.nextFloat() * 0.12f);
            // The vertical radius is 55%–105% of rx, so petals range from elongated ovals to near
            // circles.
            float ry = rx * (0.55f + rng.nextFloat() * 0.5f);
            // save/restore around the rotation keeps each petal's rotation about its own centre
            // from accumulating onto later draws.
            canvas.save();
            canvas.rotate(rng.nextFloat() * 360f, cx, cy);
            canvas.drawOval(cx - rx, cy - ry, cx + rx, cy + ry, petalPaint);
            canvas.restore();
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#5A4A48"),
                Typeface.create("serif", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 北欧晨曦：暖橙粉渐变 + 右上柔光晕
    // ---------------------------------------------------------------
    private static void drawDawn(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FFF6EE"), Color.parseColor("#F2C4A7"), Color.parseColor("#E8C7C2"), Color.parseColor("#B5C9D7") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint marbleGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Warm glow centred at 70% width and 28% height with radius 35% of width, alpha 0x88
        // fading to 0.
        marbleGlow.setShader(new RadialGradient(opts.width * 0.7f, opts.height * 0.28f,
                opts.width * 0.35f,
                new int[]{ 0x88FFE8C8, 0x00FFE8C8 },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, marbleGlow);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#4A4A4A"),
                Typeface.create("sans-serif-light", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 暗码：米白底 + 左侧竖条与底部横条 + 顶部细线 + 深色粗体字
    // ---------------------------------------------------------------
    private static void drawMono(Canvas canvas, Options opts) {
        canvas.drawColor(Color.parseColor("#F8F7F4"));

        Paint sidebarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidebarPaint.setColor(Color.parseColor("#1A1A1A"));
        // Dark sidebar covers the left 8% of width; the text's 12% padding starts just to its
        // right.
        canvas.drawRect(0, 0, opts.width * 0.08f, opts.height, sidebarPaint);
        // Bottom bar covers the lowest 12% of height with the same paint.
        canvas.drawRect(0, opts.height * 0.88f, opts.width, opts.height,
                sidebarPaint);

        Paint topRule = new Paint(Paint.ANTI_ALIAS_FLAG);
        topRule.setColor(0x331A1A1A);
        // The default FILL style still draws a line, using this 2 px stroke width.
        topRule.setStrokeWidth(2f);
        canvas.drawLine(opts.width * 0.14f, opts.height * 0.18f, opts.width * 0.90f,
                opts.height * 0.18f, topRule);

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#1A1A1A"),
                Typeface.create("sans-serif-black", Typeface.BOLD), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 午夜细雨：灰蓝渐变 + 稀疏短线雨滴 + 浅色字
    // ---------------------------------------------------------------
    private static void drawRain(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#D7E4EC"), Color.parseColor("#A8BECB"), Color.parseColor("#6E8896") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        Paint dropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Width is at least 1.5 px so drops stay visible on small outputs; round caps soften the
        // ends.
        dropPaint.setStrokeWidth(Math.max(1.5f, opts.width * 0.0025f));
        dropPaint.setStrokeCap(Paint.Cap.ROUND);
        // One drop per 3500 px² (592 at 1080×1920). Each is 2%–7% of height long, slanted right by
        // 0.6% of width, and white with alpha 40–109.
        int dropCount = opts.width * opts.height / 3500;
        for (int i = 0; i < dropCount; i++) {
            float sx = rng.nextFloat() * opts.width;
            float sy = rng.nextFloat() * opts.height;
            float len = opts.height * (0.02f + rng.nextFloat() * 0.05f);
            int alpha = 40 + rng.nextInt(70);
            dropPaint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawLine(sx, sy, sx + opts.width * 0.006f, sy + len, dropPaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FDFBF7"),
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                opts.width * 0.02f, 0f, 0x44000000);
    }

    // ---------------------------------------------------------------
    // 沙丘余温：暖沙金渐变 + 起伏沙丘波纹 + 浅色字
    // ---------------------------------------------------------------
    private static void drawSand(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FBF6EC"), Color.parseColor("#E8D5B5"), Color.parseColor("#C9A97A"), Color.parseColor("#A8895E") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Paint dunePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dunePaint.setStyle(Paint.Style.STROKE);
        dunePaint.setStrokeWidth(Math.max(2f, opts.width * 0.0035f));
        dunePaint.setColor(0x33FFFFFF);

        // Four dune lines at 50%, 60%, 70% and 80% of height, sampled every 20 px. Amplitude is 3%
        // of width, with a phase offset of d radians per line.
        for (int d = 0; d < 4; d++) {
            float baseY = opts.height * (0.50f + d * 0.10f);
            Path path = new Path();
            path.moveTo(0, baseY);
            for (int x = 0; x <= opts.width; x += 20) {
                float y = baseY + (float) Math.sin(x * 0.008 + d) * (opts.width * 0.03f);
                path.lineTo(x, y);
            }
            canvas.drawPath(path, dunePaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FDFBF7"),
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                opts.width * 0.018f, 0f, 0x33000000);
    }

    // ---------------------------------------------------------------
    // 薰衣草梦：浅紫灰渐变 + 淡白圆点簇 + 浅色字
    // ---------------------------------------------------------------
    private static void drawLavender(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, opts.width, opts.height,
                new int[]{ Color.parseColor("#F7F4FA"), Color.parseColor("#D9D0E8"), Color.parseColor("#B8A8D0"), Color.parseColor("#8E7BAF") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        Paint petalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int dots = 40;
        // 40 translucent white dots with radius 1%–4% of width and alpha 30–69, placed anywhere on
        // the canvas.
        for (int i = 0; i < dots; i++) {
            petalPaint.setColor(Color.argb(30 + rng.nextInt(40), 255, 255, 255));
            float cx = rng.nextFloat() * opts.width;
            float cy = rng.nextFloat() * opts.height;
            float r = opts.width * (0.01f + rng.nextFloat() * 0.03f);
            canvas.drawCircle(cx, cy, r, petalPaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#FDFBF7"),
                Typeface.create("serif", Typeface.NORMAL),
                opts.width * 0.015f, 0f, 0x33000000);
    }

    // ---------------------------------------------------------------
    // 白日云梦：淡灰白渐变 + 多层蓬松云朵簇 + 深色字
    // ---------------------------------------------------------------
    private static void drawCloud(Canvas canvas, Options opts) {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setShader(new LinearGradient(0f, 0f, 0f, opts.height,
                new int[]{ Color.parseColor("#FBFBFC"), Color.parseColor("#E8EAEE"), Color.parseColor("#C9CED6"), Color.parseColor("#A8B0BC") },
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, opts.width, opts.height, bgPaint);

        Random rng = new Random(opts.seed);
        Paint cloudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int cnt = 8;
        for (int i = 0; i < cnt; i++) {
            float cx = rng.nextFloat() * opts.width;
            // Cloud centres are limited to the top 70% of height. Each cloud is a radial white
            // fade (alpha 0x66 to 0) with radius 15%–35% of width.
            float cy = rng.nextFloat() * opts.height * 0.7f;
            float r = opts.width * (0.15f + rng.nextFloat() * 0.20f);
            cloudPaint.setShader(new RadialGradient(cx, cy, r,
                    new int[]{ 0x66FFFFFF, 0x00FFFFFF },
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, cloudPaint);
        }

        drawCenteredText(canvas, opts,
                opts.textColor != -1 ? opts.textColor : Color.parseColor("#4A4A4A"),
                Typeface.create("sans-serif-light", Typeface.NORMAL), 0f, 0f, 0);
    }

    // ---------------------------------------------------------------
    // 文字排版
    // ---------------------------------------------------------------

    private static Typeface resolveTypeface(Options opts, Typeface base) {
        // Returns the style's base typeface unless fontFace names a specific font; a null base
        // falls back to regular sans-serif.
        switch (opts.fontFace) {
            case FONT_LIGHT:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case FONT_REGULAR:
                return Typeface.create("sans-serif", Typeface.NORMAL);
            case FONT_BOLD:
                return Typeface.create("sans-serif", Typeface.BOLD);
            case FONT_SERIF:
                return Typeface.create("serif", Typeface.NORMAL);
            case FONT_MONO:
                return Typeface.MONOSPACE;
            case FONT_AUTO:
            default:
                return base != null ? base : Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    /**
     * Computes the text block's top edge from the layout height and the vertical alignment. Worked
     * example: height 1920 and text 400 px tall give padding 153.6 and free space 1212.8, so the
     * top is 760 at center, 299.1 at top and 1220.9 at bottom.
     */
    private static float resolveTextTop(Options opts, int totalHeight) {
        float paddingY = opts.height * 0.08f;
        float availableH = opts.height - totalHeight - paddingY * 2f;
        // When the text is taller than the padded area, free space clamps to 0. The text then
        // starts at the top padding and runs past the bottom.
        if (availableH < 0f) availableH = 0f;
        float freeRatio;
        switch (opts.verticalAlign) {
            case V_TOP:
                freeRatio = 0.12f;
                break;
            case V_BOTTOM:
                freeRatio = 0.88f;
                break;
            case V_CENTER:
            default:
                freeRatio = 0.5f;
                break;
        }
        return paddingY + availableH * freeRatio;
    }

    private static void drawCenteredText(Canvas canvas, Options opts, int color,
                                          Typeface base, float shadowRadius, float shadowDy, int shadowColor) {
        // Null or whitespace-only text is replaced by a placeholder, but non-blank text is laid
        // out untrimmed.
        String text = opts.text == null || opts.text.trim().isEmpty()
                ? "此处输入文字" : opts.text;
        // The int cast truncates the padding: 1080 × 0.12 = 129.6 becomes 129, so the wrap width
        // is 822. Font size is 8.5% of width (91.8 px at 1080) times fontScale.
        int paddingX = (int) (opts.width * 0.12f);
        int contentW = opts.width - paddingX * 2;
        float fontSize = opts.width * 0.085f * opts.fontScale;

        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(color);
        tp.setTextSize(fontSize);
        tp.setTypeface(resolveTypeface(opts, base));
        tp.setLetterSpacing(opts.letterSpacing);
        if (shadowRadius > 0f) {
            // The same value is used for both x and y offset. Every caller here passes 0, so
            // shadows are centred.
            tp.setShadowLayer(shadowRadius, shadowDy, shadowDy, shadowColor);
        }

        Layout.Alignment alignment;
        switch (opts.align) {
            case ALIGN_LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case ALIGN_RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case ALIGN_CENTER:
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }

        float spacing = opts.lineSpacing > 0.5f ? opts.lineSpacing : 1.3f;
        // Alignment is applied within contentW, not the full canvas. The constructor takes spacing
        // as a line-height multiplier, with no extra added spacing and no font padding.
        StaticLayout layout = new StaticLayout(text, tp, contentW, alignment, spacing, 0f, false);

        // The layout height, including line spacing, drives vertical placement, so wrapping and
        // fontScale both shift the block.
        float top = resolveTextTop(opts, layout.getHeight());
        // translate moves the layout's origin to the padded top-left corner; restore keeps that
        // translation from affecting later draws.
        canvas.save();
        canvas.translate(paddingX, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Typewriter variant: 14% padding (151 px at 1080, wrap width 778) and a smaller 6.5% font
     * (70.2 px). There is no shadow, and spacing defaults to 1.6.
     */
    private static void drawLeftText(Canvas canvas, Options opts, int color, Typeface base) {
        String text = opts.text == null || opts.text.trim().isEmpty()
                ? "Type something..." : opts.text;
        int paddingX = (int) (opts.width * 0.14f);
        int contentW = opts.width - paddingX * 2;
        float fontSize = opts.width * 0.065f * opts.fontScale;

        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(color);
        tp.setTextSize(fontSize);
        tp.setTypeface(resolveTypeface(opts, base));
        tp.setLetterSpacing(opts.letterSpacing);

        float spacing = opts.lineSpacing > 0.5f ? opts.lineSpacing : 1.6f;
        Layout.Alignment alignment;
        // Unlike the other text routines, unknown alignment values fall back to left here.
        switch (opts.align) {
            case ALIGN_RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case ALIGN_CENTER:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case ALIGN_LEFT:
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        StaticLayout layout = new StaticLayout(text, tp, contentW, alignment, spacing, 0f, false);

        float top = resolveTextTop(opts, layout.getHeight());
        canvas.save();
        canvas.translate(paddingX, top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Glow variant: 10% padding (108 px, wrap width 864 at 1080) and a 9% font (97.2 px). The
     * layout draws with this TextPaint, so the shadow set after building it still applies when
     * drawing.
     */
    private static void drawGlowText(Canvas canvas, Options opts, int color, int glowColor, Typeface base) {
        String text = opts.text == null || opts.text.trim().isEmpty()
                ? "GLOW" : opts.text;
        int paddingX = (int) (opts.width * 0.1f);
        int contentW = opts.width - paddingX * 2;
        float fontSize = opts.width * 0.09f * opts.fontScale;

        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(color);
        tp.setTextSize(fontSize);
        tp.setTypeface(resolveTypeface(opts, base));
        tp.setLetterSpacing(opts.letterSpacing);

        Layout.Alignment alignment;
        switch (opts.align) {
            case ALIGN_LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case ALIGN_RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case ALIGN_CENTER:
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }

        float spacing = opts.lineSpacing > 0.5f ? opts.lineSpacing : 1.3f;
        StaticLayout layout = new StaticLayout(text, tp, contentW, alignment, spacing, 0f, false);

        float top = resolveTextTop(opts, layout.getHeight());
        // Glow radius is 5% of width (54 px at 1080), with no offset so the halo surrounds the
        // glyphs evenly.
        float glowRadius = opts.width * 0.05f;
        tp.setShadowLayer(glowRadius, 0f, 0f, glowColor);

        // 多次叠加绘制以增强光晕
        tp.setColor(color);
        // Each of the four passes composites another shadow, adding up the glow's opacity. The
        // fill is also painted four times, so a translucent textColor comes out more opaque than
        // its own alpha.
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.translate(paddingX, top);
            layout.draw(canvas);
            canvas.restore();
        }

        // The final pass draws without a shadow, putting crisp glyphs on top of the accumulated
        // glow.
        tp.clearShadowLayer();
        canvas.save();
        canvas.translate(paddingX, top);
        layout.draw(canvas);
        canvas.restore();
    }

}

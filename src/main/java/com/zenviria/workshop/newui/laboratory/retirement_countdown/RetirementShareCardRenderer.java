/*
 * Draws a portrait share card into a new ARGB bitmap from one of four gradient palettes and a
 * SharePayload of preformatted strings. render paints the background, two translucent halos and a
 * rounded card. It then lays text and shapes down the card by advancing a running baseline cy,
 * with every size multiplied by width / 1080, so the half-size preview keeps the same layout. The
 * progress bar length comes from parsing the payload's progress text, and the block under the
 * three stat boxes depends on vipAdvanced. Long text goes through a character-by-character wrapper
 * and an ellipsis trimmer, and null strings draw as empty.
 */
package com.zenviria.workshop.newui.laboratory.retirement_countdown;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * 退休倒计时分享图绘制（渐变背景 + 大数字天数 + 退休梦想 VIP 区块）。
 */
public final class RetirementShareCardRenderer {

    public static final int STYLE_DAWN = 0;
    public static final int STYLE_SUNSET = 1;
    public static final int STYLE_BEACH = 2;
    public static final int STYLE_CYBER = 3;

    /**
     * Each row gives the top, middle and bottom gradient colour. The third colour also serves as
     * the accent for headings, the bar and a halo.
     */
    private static final int[][] STYLE_COLORS = {
            {0xFF1A1A3E, 0xFF2D1B69, 0xFFC84B31},
            {0xFF2D112C, 0xFF5B2C56, 0xFFFF6B35},
            {0xFF012E40, 0xFF038C7E, 0xFFF2C94C},
            {0xFF0D0221, 0xFF150734, 0xFF00FFCC}
    };

    private RetirementShareCardRenderer() {
    }

    public static int[] colorsForStyle(int styleIndex) {
        // Out-of-range indexes clamp to the first or last palette, so -1 gives STYLE_DAWN and 9
        // gives STYLE_CYBER. The stored row itself is returned, not a copy.
        return STYLE_COLORS[Math.max(0, Math.min(STYLE_COLORS.length - 1, styleIndex))];
    }

    public static Bitmap render(int styleIndex, SharePayload payload) {
        // At 1080 by 1920 the scale factor in render is exactly 1.
        return render(styleIndex, payload, 1080, 1920);
    }

    /** 预览用，尺寸为完整分享图的一半 */
    public static Bitmap renderPreview(int styleIndex, SharePayload payload) {
        return render(styleIndex, payload, 540, 960);
    }

    /**
     * @param width  位图宽度（px），长宽比建议接近 9:16
     * @param height 位图高度（px）
     */
    public static Bitmap render(int styleIndex, SharePayload payload, int width, int height) {
        int[] colors = colorsForStyle(styleIndex);
        int accent = colors[2];

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 全屏渐变
        LinearGradient gradient = new LinearGradient(
                0, 0, 0, height,
                new int[]{colors[0], colors[1], colors[2]},
                new float[]{0f, 0.55f, 1f},
                Shader.TileMode.CLAMP);
        // The shader is cleared after the background because the same Paint draws every later
        // shape in plain colours.
        paint.setShader(gradient);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);

        // Sizes and vertical steps use this width-based factor. Height only places the halos,
        // card, quote box and footer, so the content column keeps its scaled layout while the card
        // follows the bitmap's height.
        float scale = width / 1080f;
        float centerX = width / 2f;
        float margin = 72f * scale;

        // 装饰光晕
        paint.setColor((0x33 << 24) | (accent & 0x00FFFFFF));
        // The colour set above keeps the accent's RGB and swaps its alpha byte for 0x33, so the
        // halo is faint with any palette.
        canvas.drawCircle(width * 0.82f, height * 0.18f, 220f * scale, paint);
        paint.setColor((0x28 << 24) | (colors[1] & 0x00FFFFFF));
        canvas.drawCircle(width * 0.18f, height * 0.72f, 280f * scale, paint);

        // 主卡片
        RectF card = new RectF(margin, height * 0.12f, width - margin, height * 0.88f);
        // The card is filled and then outlined with the same Paint, so the style is switched back
        // to FILL before any text is drawn.
        paint.setColor(0x33000000);
        canvas.drawRoundRect(card, 48f * scale, 48f * scale, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * scale);
        paint.setColor(0x55FFFFFF);
        canvas.drawRoundRect(card, 48f * scale, 48f * scale, paint);
        paint.setStyle(Paint.Style.FILL);

        // cy is always the baseline of the next row, and each block adds its own spacing before
        // drawing.
        float cy = card.top + margin;

        // 顶部
        paint.setColor(0xE6FFFFFF);
        // Centre alignment persists for every later drawText, so each x passed below is a centre
        // point.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(42f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.drawText("退休倒计时", centerX, cy, paint);

        cy += 40f * scale;
        paint.setColor(0x99FFFFFF);
        paint.setTextSize(26f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        canvas.drawText(safe(payload.birthLabel) + " · " + safe(payload.personTypeLabel), centerX, cy, paint);

        cy += 160f * scale;
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(180f * scale);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(safe(payload.daysText), centerX, cy, paint);

        cy += 56f * scale;
        paint.setColor(accent);
        paint.setTextSize(36f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.drawText("天", centerX, cy, paint);

        cy += 48f * scale;
        paint.setColor(0xB3FFFFFF);
        paint.setTextSize(28f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        canvas.drawText("距离法定退休还有", centerX, cy, paint);

        cy += 36f * scale;
        // Masking the accent to its RGB before OR-ing in a fixed alpha keeps the accent's own
        // alpha out of the result.
        paint.setColor(0x99000000 | (accent & 0x00FFFFFF));
        RectF line = new RectF(centerX - 48f * scale, cy, centerX + 48f * scale, cy + 6f * scale);
        canvas.drawRoundRect(line, 3f * scale, 3f * scale, paint);

        cy += 70f * scale;
        paint.setColor(accent);
        paint.setTextSize(40f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.drawText("你将于 " + safe(payload.retireDateLabel) + " 退休", centerX, cy, paint);

        cy += 48f * scale;
        paint.setColor(0xCCFFFFFF);
        paint.setTextSize(30f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        canvas.drawText(safe(payload.ageLabel) + " · " + safe(payload.daysLeftSub), centerX, cy, paint);

        cy += 70f * scale;
        float trackLeft = margin + 48f * scale;
        float trackRight = width - margin - 48f * scale;
        RectF track = new RectF(trackLeft, cy, trackRight, cy + 16f * scale);
        paint.setColor(0x33FFFFFF);
        canvas.drawRoundRect(track, 8f * scale, 8f * scale, paint);

        // "42.5%" becomes 0.425, so the fill covers that share of the track. Unparsable text gives
        // a zero-width fill.
        float progress = parseProgress(payload.progressText);
        RectF fill = new RectF(trackLeft, cy, trackLeft + (trackRight - trackLeft) * progress, cy + 16f * scale);
        paint.setColor(accent);
        canvas.drawRoundRect(fill, 8f * scale, 8f * scale, paint);

        cy += 52f * scale;
        paint.setColor(0xE6FFFFFF);
        paint.setTextSize(32f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        canvas.drawText("职业生涯完成度  " + safe(payload.progressText), centerX, cy, paint);

        cy += 68f * scale;
        // Three boxes share the track width with two 18-unit gaps between them, hence the 36
        // subtracted before dividing.
        float statWidth = (trackRight - trackLeft - 36f * scale) / 3f;
        float statTop = cy;
        float statHeight = 126f * scale;
        // stats and labels are paired by index, so both arrays must stay in the same order.
        String[] stats = {payload.workDaysText, payload.weekendsText, payload.paychecksText};
        String[] labels = {"预计工作日", "剩余周末", "还可领工资"};
        for (int i = 0; i < 3; i++) {
            float left = trackLeft + i * (statWidth + 18f * scale);
            RectF box = new RectF(left, statTop, left + statWidth, statTop + statHeight);
            paint.setColor(0x22000000);
            canvas.drawRoundRect(box, 22f * scale, 22f * scale, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(34f * scale);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            canvas.drawText(safe(stats[i]), box.centerX(), statTop + 52f * scale, paint);
            paint.setColor(0x99FFFFFF);
            paint.setTextSize(23f * scale);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            canvas.drawText(labels[i], box.centerX(), statTop + 94f * scale, paint);
        }

        // The next block starts a fixed gap below the stat boxes.
        cy = statTop + statHeight + 28f * scale;

        // VIP：退休梦想计划
        if (payload.vipAdvanced) {
            RectF dreamCard = new RectF(trackLeft, cy, trackRight, cy + 170f * scale);
            paint.setColor(0x26000000);
            canvas.drawRoundRect(dreamCard, 24f * scale, 24f * scale, paint);
            paint.setColor(accent);
            paint.setTextSize(24f * scale);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            canvas.drawText("✦ 我的退休梦想计划 · VIP", dreamCard.centerX(), cy + 38f * scale, paint);

            paint.setColor(0xE6FFFFFF);
            paint.setTextSize(26f * scale);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            // An empty plan is replaced by a fixed line. The plan gets three lines when there is
            // no declaration but only two when there is one, leaving the row at cy + 148 free for
            // it.
            String dreamText = safe(payload.dreamPlan).isEmpty() ? "未来值得认真期待" : payload.dreamPlan;
            drawCenteredMultiline(canvas, paint, dreamText, dreamCard.centerX(), cy + 82f * scale,
                    dreamCard.width() - 36f * scale, 34f * scale,
                    safe(payload.declaration).isEmpty() ? 3 : 2);

            if (!safe(payload.declaration).isEmpty()) {
                paint.setColor(0x99FFFFFF);
                paint.setTextSize(22f * scale);
                paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
                String decl = "“" + payload.declaration + "”";
                // The width is measured with the italic serif Paint just set, since glyph widths
                // depend on the font.
                float declMaxWidth = dreamCard.width() - 42f * scale;
                // 超宽时才截断并加省略号
                if (paint.measureText(decl) > declMaxWidth) {
                    decl = trimEllipsis(decl, paint, declMaxWidth);
                }
                canvas.drawText(decl, dreamCard.centerX(), cy + 148f * scale, paint);
            }
        } else {
            paint.setColor(0x80FFFFFF);
            paint.setTextSize(25f * scale);
            paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
            canvas.drawText("把期待变成看得见的进度", centerX, statTop + statHeight + 70f * scale, paint);
        }

        // 底部金句
        RectF quoteBox = new RectF(margin + 36f * scale, card.bottom - 280f * scale,
                width - margin - 36f * scale, card.bottom - 90f * scale);
        // The quote box above is placed from the card's bottom edge rather than from cy, so its
        // position does not depend on the content above it.
        paint.setColor(0x22000000);
        canvas.drawRoundRect(quoteBox, 28f * scale, 28f * scale, paint);

        paint.setColor(0xEEFFFFFF);
        paint.setTextSize(30f * scale);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
        String quote = "「" + safe(payload.quote) + "」";
        // Uses the four-line default, so a long quote ends on its fourth line with an ellipsis.
        drawCenteredMultiline(canvas, paint, quote, quoteBox.centerX(), quoteBox.top + 56f * scale,
                quoteBox.width() - 48f * scale, 40f * scale);

        paint.setColor(0x66FFFFFF);
        paint.setTextSize(24f * scale);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // The footer sits near the bitmap's own bottom edge, below the card.
        canvas.drawText(safe(payload.appName), centerX, height - 56f * scale, paint);

        return bitmap;
    }

    /**
     * Accepts "42.5%" or "42.5" and returns a fraction clamped to 0..1, so "150%" gives 1. Null or
     * unparsable text gives 0.
     */
    private static float parseProgress(String progressText) {
        if (progressText == null) {
            return 0f;
        }
        try {
            String v = progressText.replace("%", "").trim();
            return Math.max(0f, Math.min(1f, Float.parseFloat(v) / 100f));
        } catch (Exception ignored) {
            return 0f;
        }
    }

    /**
     * Wraps character by character, which suits Chinese text without spaces. After three wrapped
     * lines it draws the rest on a fourth line, cut with an ellipsis where it does not fit.
     */
    private static void drawCenteredMultiline(Canvas canvas, Paint paint, String text, float centerX, float startY,
                                              float maxWidth, float lineHeight) {
        drawCenteredMultiline(canvas, paint, text, centerX, startY, maxWidth, lineHeight, 4);
    }

    /** Same wrapping, but draws at most maxLines lines; a last line that does not fit ends with an ellipsis. */
    private static void drawCenteredMultiline(Canvas canvas, Paint paint, String text, float centerX, float startY,
                                              float maxWidth, float lineHeight, int maxLines) {
        if (text == null || text.isEmpty()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        float y = startY;
        int lines = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String test = line.toString() + c;
            // Breaks only when the line already holds text, so no empty line is drawn, and a glyph
            // wider than maxWidth gets a line to itself.
            if (paint.measureText(test) > maxWidth && line.length() > 0) {
                canvas.drawText(line.toString(), centerX, y, paint);
                line = new StringBuilder(String.valueOf(c));
                y += lineHeight;
                lines++;
                // lines counts lines already drawn. Once maxLines - 1 are out, everything from the
                // current character on goes onto the last line, trimmed if too wide. With maxLines
                // 2, one wrapped line is followed by the rest.
                if (lines >= maxLines - 1) {
                    String rest = text.substring(i);
                    canvas.drawText(paint.measureText(rest) > maxWidth ? trimEllipsis(rest, paint, maxWidth) : rest,
                            centerX, y, paint);
                    return;
                }
            } else {
                line.append(c);
            }
        }
        // Draws the unfinished final line when the text ran out before the line limit.
        if (line.length() > 0) {
            canvas.drawText(line.toString(), centerX, y, paint);
        }
    }

    private static String trimEllipsis(String text, Paint paint, float maxWidth) {
        String t = text;
        // Drops one trailing character at a time until the text plus "…" fits. It never goes below
        // one character plus the ellipsis.
        while (t.length() > 1 && paint.measureText(t + "…") > maxWidth) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "…";
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public static String formatDays(long days) {
        // Negative day counts are shown as 0.
        return String.format(Locale.CHINA, "%d", Math.max(0, days));
    }

    /**
     * Every display value arrives as a ready-made string. Only progressText is parsed again, for
     * the bar length, so it must hold a number, optionally followed by %.
     */
    public static final class SharePayload {
        public final String daysText;
        public final String retireDateLabel;
        public final String ageLabel;
        public final String personTypeLabel;
        public final String birthLabel;
        public final String progressText;
        public final String daysLeftSub;
        public final String workDaysText;
        public final String weekendsText;
        public final String paychecksText;
        public final String quote;
        public final String dreamPlan;
        public final String declaration;
        public final boolean vipAdvanced;
        public final String appName;

        public SharePayload(String daysText, String retireDateLabel, String ageLabel,
                            String personTypeLabel, String birthLabel, String progressText,
                            String daysLeftSub, String workDaysText, String weekendsText,
                            String paychecksText, String quote, String dreamPlan, String declaration,
                            boolean vipAdvanced, String appName) {
            this.daysText = daysText;
            this.retireDateLabel = retireDateLabel;
            this.ageLabel = ageLabel;
            this.personTypeLabel = personTypeLabel;
            this.birthLabel = birthLabel;
            this.progressText = progressText;
            this.daysLeftSub = daysLeftSub;
            this.workDaysText = workDaysText;
            this.weekendsText = weekendsText;
            this.paychecksText = paychecksText;
            this.quote = quote;
            this.dreamPlan = dreamPlan;
            this.declaration = declaration;
            this.vipAdvanced = vipAdvanced;
            this.appName = appName;
        }
    }
}

/*
 * Renders a fixed 1080×1440 share card straight onto a Bitmap canvas and saves it as a PNG in the
 * app cache's images folder. renderSharePng runs the steps in a fixed top-to-bottom order:
 * background, header arc, a 2×2 grid of stat cards, a quote card, then the footer. Each later step
 * paints over the earlier ones. Every section reads its numbers and text from a QuitSmokingStats
 * snapshot, and the quote may come from the profile. The helpers at the bottom make a new Paint on
 * every call, so no paint state is shared between sections.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenviria.workshop.dao.QuitSmokingProfileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Canvas renderer for the share card — no View hierarchy, no WebView.
 * All text, gradient, and shapes drawn directly on a Bitmap canvas.
 */
@SuppressWarnings("unused")
public final class QuitSmokingShareHelper {

    private QuitSmokingShareHelper() {
    }

    private static final int W = 1080;
    private static final int H = 1440;

    private static final int INDIGO = 0xFF5C6BC0;
    private static final int INDIGO_DARK = 0xFF3949AB;
    private static final int INDIGO_SOFT = 0xFF7986CB;
    private static final int GREEN = 0xFF43A047;
    private static final int TEAL = 0xFF26A69A;
    private static final int TEXT_DARK = 0xFF1A1A2E;
    private static final int TEXT_MUTED = 0xFF9E9E9E;
    private static final int TEXT_BODY = 0xFF757575;
    private static final int BG = 0xFFF5F7FA;
    private static final int WHITE = 0xFFFFFFFF;

    public static File renderSharePng(
            Context context,
            QuitSmokingStats stats,
            QuitSmokingProfileBean profile,
            int shareSeed
    ) throws IOException {
        // ARGB_8888 keeps the semi-transparent overlays and the anti-aliased edges at full colour
        // depth.
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        // The background goes on first because every later section draws over it and none of them
        // clears the canvas.
        fill(c, BG, 0, 0, W, H);
        drawHeader(c, stats);
        drawStatCards(c, stats);
        drawQuote(c, stats, profile);
        drawFooter(c);

        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) dir.mkdirs();
        // The millisecond timestamp in the name gives each render its own file instead of
        // overwriting the previous share image.
        File out = new File(dir, "quit_share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // The bitmap is only needed for compression, so it is freed as soon as the PNG has been
        // written.
        bmp.recycle();
        return out;
    }

    // ── Header ─────────────────────────────────────────────────────────────

    private static void drawHeader(Canvas c, QuitSmokingStats s) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from 0 to 580 px, which covers the lowest point of the curved edge
        // drawn below.
        p.setShader(new LinearGradient(0, 0, 0, 580,
                INDIGO, INDIGO_DARK, Shader.TileMode.CLAMP));
        Path arc = new Path();
        arc.moveTo(0, 0);
        arc.lineTo(W, 0);
        arc.lineTo(W, 540);
        // The curve's middle sits at 0.25·540 + 0.5·608 + 0.25·540 = 574 px, so the header bulges
        // downward and still ends well above the cards at y=650.
        arc.quadTo(W / 2f, 608, 0, 540);
        arc.close();
        c.drawPath(arc, p);

        Paint deco = new Paint(Paint.ANTI_ALIAS_FLAG);
        deco.setColor(0x14FFFFFF);
        // These faint white circles are partly off-canvas (x=1120 with r=80, for example) and are
        // clipped to the header as decoration.
        c.drawCircle(1030, 80, 170, deco);
        c.drawCircle(70, 510, 110, deco);
        c.drawCircle(1120, 430, 80, deco);
        deco.setColor(0x0AFFFFFF);
        c.drawCircle(200, 60, 60, deco);

        drawCentered(c, makeTP(88, WHITE), "\uD83D\uDEAD", 138);
        drawCentered(c, makeTP(38, 0xBBFFFFFF), "\u6211\u5DF2\u7ECF\u6212\u70DF", 218);

        String days = String.valueOf(s.streakCalendarDays);
        TextPaint dp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dp.setColor(WHITE);
        dp.setTextSize(164);
        dp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        float dw = dp.measureText(days);
        // The day count is shifted 32 px left so that the number and the unit drawn after it look
        // centred together. For example, dw=200 puts the number at x=408 and the unit at x=624.
        c.drawText(days, (W - dw) / 2f - 32, 390, dp);
        c.drawText("\u5929", (W - dw) / 2f - 32 + dw + 16, 390, makeTP(54, 0xBBFFFFFF));

        // When the calculator left no stage title, a fixed default label keeps the badge from
        // being empty.
        String badge = s.stageTitle != null ? s.stageTitle : "\u6212\u70DF\u4E2D";
        TextPaint bp = makeTP(26, WHITE, true);
        float bw = bp.measureText(badge);
        // The pill is 30 px wider than the text on each side and 45 px tall. A 22 px corner radius
        // makes its ends almost semicircular.
        rr(c, new RectF((W - bw) / 2f - 30, 415, (W + bw) / 2f + 30, 460), 22, 0x30FFFFFF);
        c.drawText(badge, (W - bw) / 2f, 447, bp);

        String hours = String.format(Locale.CHINA, "%d \u5C0F\u65F6 %d \u5206\u949F",
                s.totalHours, s.totalMinutesInHour);
        drawCentered(c, makeTP(25, 0x88FFFFFF), hours, 494);

        if (s.dailyEncourageLine != null && !s.dailyEncourageLine.isEmpty()) {
            // Text longer than 22 characters is cut to 22 and given an ellipsis, so a 30-character
            // line is drawn as 23 characters.
            String line = s.dailyEncourageLine.length() > 22
                    ? s.dailyEncourageLine.substring(0, 22) + "\u2026"
                    : s.dailyEncourageLine;
            drawCentered(c, makeTP(22, 0x66FFFFFF), line, 536);
        }
    }

    // ── Stat Cards ─────────────────────────────────────────────────────────

    private static void drawStatCards(Canvas c, QuitSmokingStats s) {
        // The cards form a 2×2 grid with a 20 px gap: x 48 and 550, y 650 and 850. The right
        // column ends at 1032, which gives the same 48 px margin on both sides.
        card(c, 48, 650, 482, 180, "\uD83D\uDEAC", "\u5C11\u62BD\u7EA6",
                String.valueOf(s.cigarettesAvoided), "\u652F", INDIGO);
        card(c, 550, 650, 482, 180, "\uD83D\uDCB0", "\u7701\u4E0B\u7EA6",
                String.format(Locale.CHINA, "%.0f", s.moneySavedYuan), "\u5143", GREEN);
        card(c, 48, 850, 482, 180, "\uD83E\uDEC1", "\u7126\u6CB9\u51CF\u5C11\u7EA6",
                String.format(Locale.CHINA, "%.0f", s.tarAvoidedMg), "mg", INDIGO_SOFT);
        card(c, 550, 850, 482, 180, "\uD83D\uDC89", "\u5C3C\u53E4\u4E01\u51CF\u5C11\u7EA6",
                String.format(Locale.CHINA, "%.0f", s.nicotineAvoidedMg), "mg", TEAL);
    }

    private static void card(Canvas c, float x, float y, float w, float h,
                              String emoji, String label, String val, String unit, int color) {
        // The shadow is drawn first, offset 3 px right and 6 px down in faint black, so the white
        // card drawn next leaves only a thin bottom-right edge visible.
        rr(c, new RectF(x + 3, y + 6, x + w + 3, y + h + 6), 20, 0x0E000000);
        rr(c, new RectF(x, y, x + w, y + h), 20, WHITE);

        float pad = 22;
        c.drawText(emoji, x + pad, y + 46, makeTP(34, WHITE));
        // The label starts 44 px after the padding so it clears the emoji drawn at the same
        // height.
        c.drawText(label, x + pad + 44, y + 44, makeTP(21, TEXT_MUTED));

        TextPaint vp = makeTP(46, color, true);
        c.drawText(val, x + pad, y + 118, vp);
        // The unit is placed after the measured width of the value plus 4 px, so it follows values
        // of any length.
        c.drawText(unit, x + pad + 4 + vp.measureText(val), y + 118, makeTP(23, TEXT_MUTED));

        // A 5 px accent bar in the card's colour sits 5–10 px above the card's bottom edge.
        rr(c, new RectF(x + pad, y + h - 10, x + w - pad, y + h - 5), 3, color);
    }

    // ── Quote ───────────────────────────────────────────────────────────────

    private static void drawQuote(Canvas c, QuitSmokingStats s, QuitSmokingProfileBean profile) {
        // The fallback quote is used when the profile is null or its share quote is null or empty.
        String quote = (profile != null && profile.getShareQuote() != null && !profile.getShareQuote().isEmpty())
                ? profile.getShareQuote()
                : "\u5C11\u62BD\u7684\u6BCF\u4E00\u652F\uFF0C\u90FD\u662F\u5BF9\u81EA\u5DF1\u7684\u6E29\u67D4\u3002";

        rr(c, new RectF(48, 1080, W - 48, 1280), 22, WHITE);
        rr(c, new RectF(48, 1098, 58, 1262), 5, INDIGO);

        TextPaint qp0 = makeTP(58, INDIGO, true);
        c.drawText("\u300C", 84, 1156, qp0);

        TextPaint qp = makeTP(30, TEXT_BODY);
        // The text wraps at 870 px, so with the x=100 offset the lines end at x=970, inside the
        // card's right edge at 1032. The extra 10 px line spacing is added on top of each line's
        // height.
        StaticLayout sl = StaticLayout.Builder.obtain(quote, 0, quote.length(), qp, 870)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(10, 1f)
                .build();
        // save/restore undoes the translation, so the footer is drawn in absolute coordinates.
        c.save();
        c.translate(100, 1170);
        sl.draw(c);
        c.restore();
    }

    // ── Footer ──────────────────────────────────────────────────────────────

    private static void drawFooter(Canvas c) {
        Paint fp = new Paint(Paint.ANTI_ALIAS_FLAG);
        fp.setColor(0xFFE0E0E0);
        c.drawRect(100, 1340, W - 100, 1341, fp);

        drawCentered(c, makeTP(24, TEXT_MUTED, true), "\u4E00\u4E2A\u5DE5\u574A \u00B7 \u6212\u70DF\u52A9\u624B", 1385);
        // %tF formats the current time at render as a year-month-day date.
        drawCentered(c, makeTP(20, 0xFFBDBDBD), String.format(Locale.CHINA, "%tF", System.currentTimeMillis()), 1418);
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static void fill(Canvas c, int color, float l, float t, float r, float b) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        c.drawRect(l, t, r, b, p);
    }

    private static void rr(Canvas c, RectF rr, float rd, int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        c.drawRoundRect(rr, rd, rd, p);
    }

    /**
     * The text is centred across the full canvas width, and y is the baseline, not the top. The
     * returned x is ignored by every caller shown here.
     */
    private static float drawCentered(Canvas c, TextPaint p, String text, float y) {
        float tw = p.measureText(text);
        float x = (W - tw) / 2f;
        c.drawText(text, x, y, p);
        return x;
    }

    private static TextPaint makeTP(float sz, int color) {
        return makeTP(sz, color, false);
    }

    private static TextPaint makeTP(float sz, int color, boolean bold) {
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(sz);
        if (bold) p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        return p;
    }
}

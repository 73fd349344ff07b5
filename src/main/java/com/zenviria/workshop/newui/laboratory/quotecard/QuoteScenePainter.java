/*
 * Paints decorative background bitmaps for quote cards, one procedural scene per FX_ style code.
 * create allocates an ARGB_8888 bitmap and hands its canvas to draw, which switches on the code to
 * one private scene routine; unknown codes fall back to a two-colour diagonal gradient. Scene
 * routines share two helpers: drawMountainLayer for jagged filled ridges and sprinklePaperGrain
 * for speckle. All randomness uses fixed seeds (constants, the fill colour, or the size), so the
 * same code and size always yield the same image. Positions are mostly fractions of w and h, so
 * scenes scale with the card, though some dot and petal sizes are absolute pixels.
 */
package com.zenviria.workshop.newui.laboratory.quotecard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Random;

/**
 * 金句卡「场景底图」风格绘制：二维插画（水墨、山势与分层水面）+ 纸纹颗粒。
 */
final class QuoteScenePainter {

    /**
     * Style codes accepted by draw; any value outside these falls through to the gradient branch.
     */
    static final int FX_GRADIENT = 0;
    static final int FX_SHANSHUI = 1;
    static final int FX_XUANZHI = 2;
    static final int FX_SHUIMO = 3;
    static final int FX_XINGHE = 4;
    static final int FX_JIGUANG = 5;
    static final int FX_JINBO = 6;
    static final int FX_YINGHUA = 7;
    static final int FX_ZHUYING = 8;
    static final int FX_HAIBIAN = 9;
    static final int FX_YUNHAI = 10;
    static final int FX_MOGU = 11;
    static final int FX_JIANGNAN = 12;

    private QuoteScenePainter() {}

    /**
     * Returns a new bitmap filled by draw; the caller owns it.
     */
    static Bitmap create(int width, int height, int fx, int[] fallbackColors) {
        // Clamped to at least 1x1 because createBitmap rejects non-positive sizes; draw below
        // still receives the unclamped width and height.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        draw(c, width, height, fx, fallbackColors);
        return bmp;
    }

    /**
     * Paints a full scene onto any canvas at the given size, so it can also render into an
     * existing view canvas without allocating a bitmap.
     */
    static void draw(Canvas canvas, int w, int h, int fx, int[] fallbackColors) {
        switch (fx) {
            case FX_SHANSHUI:
                drawShanshui(canvas, w, h);
                break;
            case FX_XUANZHI:
                drawXuanzhi(canvas, w, h);
                break;
            case FX_SHUIMO:
                drawShuimo(canvas, w, h);
                break;
            case FX_XINGHE:
                drawXinghe(canvas, w, h);
                break;
            case FX_JIGUANG:
                drawJiguang(canvas, w, h);
                break;
            case FX_JINBO:
                drawJinbo(canvas, w, h);
                break;
            case FX_YINGHUA:
                drawYinghua(canvas, w, h);
                break;
            case FX_ZHUYING:
                drawZhuying(canvas, w, h);
                break;
            case FX_HAIBIAN:
                drawHaibian(canvas, w, h);
                break;
            case FX_YUNHAI:
                drawYunhai(canvas, w, h);
                break;
            case FX_MOGU:
                drawMogu(canvas, w, h);
                break;
            case FX_JIANGNAN:
                drawJiangnan(canvas, w, h);
                break;
            // Also reached by unknown codes; only this branch reads fallbackColors, which then
            // needs at least two entries.
            case FX_GRADIENT:
            default: {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Gradient runs from bottom-left (0,h) to top-right (w,0), so colour 0 sits at the
                // lower-left corner.
                p.setShader(new LinearGradient(0, h, w, 0, fallbackColors[0], fallbackColors[1], Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, w, h, p);
                break;
            }
        }
    }

    /** 山水：远岭 + 河谷 + 扁舟（扁平股画风） */
    private static void drawShanshui(Canvas c, int w, int h) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new LinearGradient(0, 0, 0, h,
                0xFFF7F2E8, 0xFFEDE4D4, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, p);

        // Grain goes on before the mist and mountains, so it shows only where later layers are
        // translucent.
        sprinklePaperGrain(c, w, h, 0x14000000, 90);

        Paint mist = new Paint(Paint.ANTI_ALIAS_FLAG);
        mist.setShader(new LinearGradient(0, 0, 0, h * 0.45f,
                0x66A8C4B8, 0x00F7F2E8, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h * 0.45f, mist);

        // Layers are drawn back to front: each nearer ridge is lower, darker and noisier and
        // covers the lower part of the one behind it.
        drawMountainLayer(c, w, h, 0.42f, 0.62f, 0xFF9AAB9C, 0.018f);
        drawMountainLayer(c, w, h, 0.52f, 0.78f, 0xFF6E8274, 0.028f);
        drawMountainLayer(c, w, h, 0.62f, 0.95f, 0xFF3F5248, 0.040f);

        Paint river = new Paint(Paint.ANTI_ALIAS_FLAG);
        river.setShader(new LinearGradient(0, h * 0.72f, 0, h,
                0x55A0B8AE, 0x22C8D4C8, Shader.TileMode.CLAMP));
        c.drawRect(0, h * 0.72f, w, h, river);

        Paint water = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient spans 0.55h–0.72h but the rect spans 0.52h–0.76h; CLAMP extends the end
        // colours, so the top rows stay fully transparent and the bottom rows stay at 0xAA alpha.
        water.setShader(new LinearGradient(0, h * 0.55f, 0, h * 0.72f,
                0x00F7F2E8, 0xAAF7F2E8, Shader.TileMode.CLAMP));
        c.drawRect(0, h * 0.52f, w, h * 0.76f, water);

        Paint boat = new Paint(Paint.ANTI_ALIAS_FLAG);
        boat.setColor(0x332A3830);
        // A faint disc near the lower left, then a thin triangle on the right drawn with a
        // slightly higher alpha.
        c.drawCircle(w * 0.12f, h * 0.78f, w * 0.06f, boat);
        boat.setColor(0x442A3830);
        Path boatBody = new Path();
        boatBody.moveTo(w * 0.78f, h * 0.88f);
        boatBody.lineTo(w * 0.82f, h * 0.62f);
        boatBody.lineTo(w * 0.86f, h * 0.88f);
        boatBody.close();
        c.drawPath(boatBody, boat);
    }

    /**
     * Fills a ridge from the bottom edge up to a wavy skyline and outlines it. topFrac and
     * baseFrac bound the peak height as fractions of h, and noiseAmp scales the jitter by h.
     */
    private static void drawMountainLayer(Canvas c, int w, int h, float topFrac, float baseFrac, int fillColor,
            float noiseAmp) {
        Path path = new Path();
        path.moveTo(0, h);
        path.lineTo(0, h * baseFrac);

        // 以填充色作种子，保证同一层山形每次绘制一致
        Random r = new Random(fillColor);
        int segments = 28;
        // Runs segments+1 times (29 points) so the skyline reaches x = w exactly.
        for (int i = 0; i <= segments; i++) {
            float x = w * i / (float) segments;
            float wave = (float) Math.sin(i * 0.55) * noiseAmp * h
                    + (r.nextFloat() - 0.5f) * noiseAmp * h * 0.6f;
            // The sine factor keeps each peak between 35% and 100% of the way from topFrac to
            // baseFrac; with h=1000, top 0.42, base 0.62 that is y 490 to 620.
            float yPeak = h * (topFrac + (baseFrac - topFrac) * (0.35f + 0.65f * Math.abs((float) Math.sin(i * 0.4))));
            // Jitter adds a sine term of ±noiseAmp*h plus random ±0.3*noiseAmp*h; for noiseAmp
            // 0.018 and h=1000, up to about ±18 and ±5.4 px.
            float y = yPeak + wave;
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();

        Paint layer = new Paint(Paint.ANTI_ALIAS_FLAG);
        layer.setColor(fillColor);
        c.drawPath(path, layer);

        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Keeps the fill's RGB and replaces its alpha with 0x33 for a soft outline.
        edge.setColor((fillColor & 0x00FFFFFF) | 0x33000000);
        edge.setStrokeWidth(Math.max(2f, w * 0.004f));
        edge.setStyle(Paint.Style.STROKE);
        c.drawPath(path, edge);
    }

    private static void drawXuanzhi(Canvas c, int w, int h) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Light centre sits above the middle (0.4h), and the radius of 0.75 of the longer side
        // reaches the corners of most card shapes.
        p.setShader(new RadialGradient(w * 0.5f, h * 0.4f, Math.max(w, h) * 0.75f,
                0xFFFFFBF3, 0xFFE8DCC8, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, p);
        sprinklePaperGrain(c, w, h, 0x18000000, 160);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Vignette: transparent at the centre, reaching its edge colour at 0.7 of the longer side,
        // and CLAMP holds that colour beyond.
        edge.setShader(new RadialGradient(w / 2f, h / 2f, Math.max(w, h) * 0.7f,
                0x00000000, 0x1A5C4A32, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, edge);
    }

    private static void drawShuimo(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(0xFFF4F0E8);
        c.drawRect(0, 0, w, h, bg);
        // Fixed seed, so the ink blobs are placed identically on every render at a given size.
        Random r = new Random(42);
        int blobs = 7;
        for (int i = 0; i < blobs; i++) {
            float cx = r.nextFloat() * w;
            float cy = r.nextFloat() * h;
            // Radius is 18%–53% of the longer side, so blobs often spill past the edges.
            float rad = (r.nextFloat() * 0.35f + 0.18f) * Math.max(w, h);
            // nextInt(40) gives 0–39, so alpha ranges 28–67.
            int alpha = (r.nextInt(40) + 28);
            Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Each blob fades radially from its alpha to fully transparent at its rim.
            ink.setShader(new RadialGradient(cx, cy, rad, Color.argb(alpha, 30, 30, 28), Color.argb(0, 30, 30, 28),
                    Shader.TileMode.CLAMP));
            c.drawCircle(cx, cy, rad, ink);
        }
        sprinklePaperGrain(c, w, h, 0x10000000, 80);
    }

    private static void drawXinghe(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, w, h, 0xFF050518, 0xFF1A1040, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);

        // The closed band follows two curves along the top edge and two back along the bottom
        // edge, forming a wavy ribbon across the card.
        Path band = new Path();
        band.moveTo(0, h * 0.35f);
        band.quadTo(w * 0.35f, h * 0.2f, w * 0.55f, h * 0.45f);
        band.quadTo(w * 0.75f, h * 0.7f, w, h * 0.55f);
        band.lineTo(w, h * 0.7f);
        band.quadTo(w * 0.7f, h * 0.85f, w * 0.45f, h * 0.6f);
        band.quadTo(w * 0.25f, h * 0.4f, 0, h * 0.55f);
        band.close();
        Paint milky = new Paint(Paint.ANTI_ALIAS_FLAG);
        milky.setShader(new LinearGradient(0, h * 0.3f, w, h * 0.7f, 0x554B6CB7, 0x33E8A0BF, Shader.TileMode.CLAMP));
        c.drawPath(band, milky);

        Random r = new Random(7);
        Paint star = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 120; i++) {
            float x = r.nextFloat() * w;
            float y = r.nextFloat() * h;
            // Star radius 0.6–2.8 px and alpha 140–239, fixed in pixels rather than scaled to the
            // card.
            float rad = 0.6f + r.nextFloat() * 2.2f;
            star.setColor(Color.argb(140 + r.nextInt(100), 255, 255, 255));
            c.drawCircle(x, y, rad, star);
        }
    }

    private static void drawJiguang(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, 0, h, 0xFF06101E, 0xFF0B1A12, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);
        int[] beams = {0x6600E5A8, 0x5540C4FF, 0x4488FFCC, 0x55B388FF};
        for (int i = 0; i < 4; i++) {
            Path b = new Path();
            // Start x steps 0.18w per beam: -0.1w, 0.08w, 0.26w, 0.44w, so the first starts partly
            // off the left edge.
            float x0 = w * (-0.1f + i * 0.18f);
            b.moveTo(x0, h);
            int steps = 20;
            // The outward pass traces one edge from the bottom (t=0) up to 0.08h (t=1), drifting
            // 0.22w right with a sine wobble whose phase depends on the beam index.
            for (int s = 0; s <= steps; s++) {
                float t = s / (float) steps;
                float yy = h * (1f - t * 0.92f);
                float wobble = (float) Math.sin(t * Math.PI * 2 + i) * w * 0.06f;
                b.lineTo(x0 + w * 0.22f * t + wobble, yy);
            }
            // The return pass walks t back down along a second edge shifted 0.12w right with a
            // different phase and amplitude, so close() yields a ribbon of varying width.
            for (int s = steps; s >= 0; s--) {
                float t = s / (float) steps;
                float yy = h * (1f - t * 0.92f);
                float wobble = (float) Math.sin(t * Math.PI * 2 + i + 0.5) * w * 0.05f;
                b.lineTo(x0 + w * 0.12f + w * 0.22f * t + wobble, yy);
            }
            b.close();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(beams[i]);
            c.drawPath(b, fill);
        }
        Random r = new Random(3);
        Paint spark = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 40; i++) {
            spark.setColor(0xAAFFFFFF);
            // Forty sparks, confined to the top half by scaling y with 0.5h.
            c.drawCircle(r.nextFloat() * w, r.nextFloat() * h * 0.5f, 1f + r.nextFloat(), spark);
        }
    }

    private static void drawJinbo(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, w, h, 0xFF1A1208, 0xFF3E2723, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);
        Random r = new Random(99);
        Paint glit = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 90; i++) {
            float x = r.nextFloat() * w;
            float y = r.nextFloat() * h;
            // Flake side is 2–10 px and its height 55% of that, independent of card size.
            float s = 2 + r.nextFloat() * 8;
            // Alpha 90–209, green 200–239, blue 80–139, with red fixed at 255.
            int c0 = Color.argb(90 + r.nextInt(120), 255, 200 + r.nextInt(40), 80 + r.nextInt(60));
            glit.setColor(c0);
            // save/restore confines each rotation to one flake; without it the rotations would add
            // up and every later flake would drift.
            c.save();
            // Rotates 0–60 degrees about the flake's top-left corner, which is the rect origin.
            c.rotate(r.nextFloat() * 60, x, y);
            c.drawRoundRect(new RectF(x, y, x + s, y + s * 0.55f), 1f, 1f, glit);
            c.restore();
        }
    }

    private static void drawYinghua(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, 0, h, 0xFFFFF0F5, 0xFFFFC1D6, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);
        Random r = new Random(21);
        Paint petal = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 48; i++) {
            float cx = r.nextFloat() * w;
            float cy = r.nextFloat() * h;
            // Petal radius 6–20 px; the rotation below is about the petal's own centre.
            float pr = 6 + r.nextFloat() * 14;
            petal.setColor(Color.argb(100 + r.nextInt(80), 255, 140 + r.nextInt(60), 170));
            c.save();
            c.rotate(r.nextFloat() * 180, cx, cy);
            Path pt = new Path();
            pt.moveTo(cx, cy - pr);
            // Two mirrored cubics run from the top tip (cy - pr) down to a point at cy + 0.2pr and
            // back, giving a teardrop.
            pt.cubicTo(cx + pr, cy - pr * 0.3f, cx + pr * 0.6f, cy + pr * 0.5f, cx, cy + pr * 0.2f);
            pt.cubicTo(cx - pr * 0.6f, cy + pr * 0.5f, cx - pr, cy - pr * 0.3f, cx, cy - pr);
            c.drawPath(pt, petal);
            c.restore();
        }
    }

    private static void drawZhuying(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, 0, h, 0xFFE8F5E9, 0xFFC8E6C9, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);
        Paint stem = new Paint(Paint.ANTI_ALIAS_FLAG);
        stem.setStyle(Paint.Style.STROKE);
        stem.setStrokeCap(Paint.Cap.ROUND);
        float[] netX = {0.18f, 0.42f, 0.68f, 0.88f};
        // The stem paint is shared, so width and colour are reset at the top of each stalk;
        // otherwise the leaf settings from the previous stalk would carry over.
        for (int i = 0; i < netX.length; i++) {
            float x = w * netX[i];
            stem.setStrokeWidth(w * 0.018f);
            stem.setColor(0x554E7A4E);
            // The main stem leans slightly, ending 0.02w to the right at 0.95h.
            c.drawLine(x, h * 0.15f, x + w * 0.02f, h * 0.95f, stem);
            stem.setStrokeWidth(w * 0.022f);
            // Five nodes at 0.25h, 0.39h, 0.53h, 0.67h and 0.81h, drawn wider than the stem and
            // offset to its right.
            for (int k = 0; k < 5; k++) {
                float yy = h * (0.25f + k * 0.14f);
                c.drawLine(x - w * 0.015f, yy, x + w * 0.035f, yy, stem);
            }
            stem.setStrokeWidth(w * 0.01f);
            stem.setColor(0x664E7A4E);
            // Six leaf pairs from 0.28h to 0.78h in 0.1h steps: one curve to the right, one to the
            // left and slightly lower.
            for (int k = 0; k < 6; k++) {
                float yy = h * (0.28f + k * 0.1f);
                Path leaf = new Path();
                leaf.moveTo(x, yy);
                leaf.quadTo(x + w * 0.08f, yy - h * 0.03f, x + w * 0.12f, yy + h * 0.01f);
                c.drawPath(leaf, stem);
                leaf = new Path();
                leaf.moveTo(x, yy + h * 0.02f);
                leaf.quadTo(x - w * 0.07f, yy - h * 0.02f, x - w * 0.11f, yy + h * 0.02f);
                c.drawPath(leaf, stem);
            }
        }
    }

    private static void drawHaibian(Canvas c, int w, int h) {
        Paint sky = new Paint(Paint.ANTI_ALIAS_FLAG);
        sky.setShader(new LinearGradient(0, 0, 0, h * 0.55f, 0xFF87CEEB, 0xFFFFE4C4, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h * 0.55f, sky);
        Paint sun = new Paint(Paint.ANTI_ALIAS_FLAG);
        sun.setShader(new RadialGradient(w * 0.72f, h * 0.38f, w * 0.12f,
                0xFFFFF3E0, 0x00FFCC80, Shader.TileMode.CLAMP));
        c.drawCircle(w * 0.72f, h * 0.38f, w * 0.12f, sun);
        Paint sea = new Paint(Paint.ANTI_ALIAS_FLAG);
        sea.setShader(new LinearGradient(0, h * 0.52f, 0, h,
                0xFF4FC3F7, 0xFF1565C0, Shader.TileMode.CLAMP));
        // The sea starts at 0.52h, above the sky's 0.55h bottom, so the overlap leaves no gap;
        // drawn after the sun, it covers any glow that reaches below that line.
        c.drawRect(0, h * 0.52f, w, h, sea);
        Paint wave = new Paint(Paint.ANTI_ALIAS_FLAG);
        wave.setColor(0x55FFFFFF);
        wave.setStyle(Paint.Style.STROKE);
        wave.setStrokeWidth(Math.max(2f, h * 0.006f));
        // Five wave lines from 0.58h to 0.86h; the k phase shift keeps their crests from lining
        // up.
        for (int k = 0; k < 5; k++) {
            Path wp = new Path();
            float base = h * (0.58f + k * 0.07f);
            wp.moveTo(0, base);
            for (int i = 0; i <= 16; i++) {
                float x = w * i / 16f;
                // Seventeen points per line with amplitude 0.012h, i.e. 12 px on a 1000 px tall
                // card.
                float yy = base + h * 0.012f * (float) Math.sin(i * 0.9 + k);
                wp.lineTo(x, yy);
            }
            c.drawPath(wp, wave);
        }
    }

    private static void drawYunhai(Canvas c, int w, int h) {
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setShader(new LinearGradient(0, 0, 0, h, 0xFF90CAF9, 0xFFE3F2FD, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, bg);
        Random r = new Random(11);
        for (int i = 0; i < 18; i++) {
            float cx = r.nextFloat() * w;
            // Cloud centres stay between 0.25h and 0.9h, leaving the top quarter as open sky.
            float cy = h * (0.25f + r.nextFloat() * 0.65f);
            float rx = w * (0.18f + r.nextFloat() * 0.28f);
            float ry = h * (0.05f + r.nextFloat() * 0.08f);
            Paint cloud = new Paint(Paint.ANTI_ALIAS_FLAG);
            cloud.setColor(Color.argb(70 + r.nextInt(80), 255, 255, 255));
            c.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), cloud);
            // A second, smaller oval raised above and left of centre gives each cloud a bump; both
            // use the same translucent paint, so their overlap is denser.
            c.drawOval(new RectF(cx - rx * 0.6f, cy - ry * 1.4f, cx + rx * 0.5f, cy + ry * 0.4f), cloud);
        }
    }

    private static void drawMogu(Canvas c, int w, int h) {
        Paint sky = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Four colour stops at 0, 0.35, 0.7 and 1 band the sky top to bottom.
        sky.setShader(new LinearGradient(0, 0, 0, h, new int[]{0xFF2C1654, 0xFF7B3F6E, 0xFFE07A5F, 0xFFF4A261},
                new float[]{0f, 0.35f, 0.7f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, sky);
        Path ridge = new Path();
        ridge.moveTo(0, h);
        ridge.lineTo(0, h * 0.78f);
        for (int i = 0; i <= 20; i++) {
            float x = w * i / 20f;
            // Ridge height oscillates within 0.72h–0.80h; the closed path fills everything below
            // it with a solid colour.
            float y = h * (0.76f + 0.04f * (float) Math.sin(i * 0.7));
            ridge.lineTo(x, y);
        }
        ridge.lineTo(w, h);
        ridge.close();
        Paint ridgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ridgePaint.setColor(0xFF1A1028);
        c.drawPath(ridge, ridgePaint);
    }

    private static void drawJiangnan(Canvas c, int w, int h) {
        Paint sky = new Paint(Paint.ANTI_ALIAS_FLAG);
        sky.setShader(new LinearGradient(0, 0, 0, h, 0xFFD5E8E0, 0xFF8FB0A0, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, sky);
        // This layer colour has alpha 0x55, so the sky shows through the hill; the colour also
        // seeds its own jitter, separate from the drawShanshui layers.
        drawMountainLayer(c, w, h, 0.48f, 0.7f, 0x556B8F7E, 0.02f);
        Paint boat = new Paint(Paint.ANTI_ALIAS_FLAG);
        boat.setColor(0x663D5248);
        Path hull = new Path();
        // Hull is a triangle with its peak at (0.55w, 0.68h) and a flat base at 0.76h, and a rect
        // hangs beneath it.
        hull.moveTo(w * 0.55f, h * 0.68f);
        hull.lineTo(w * 0.73f, h * 0.76f);
        hull.lineTo(w * 0.53f, h * 0.76f);
        hull.close();
        c.drawPath(hull, boat);
        c.drawRect(w * 0.57f, h * 0.76f, w * 0.69f, h * 0.86f, boat);
        Paint rain = new Paint(Paint.ANTI_ALIAS_FLAG);
        rain.setColor(0x55FFFFFF);
        rain.setStrokeWidth(Math.max(1.2f, w * 0.002f));
        Random r = new Random(5);
        for (int i = 0; i < 70; i++) {
            float x = r.nextFloat() * w;
            float y = r.nextFloat() * h;
            // Each streak slants 0.01w to the right and is 0.03h–0.08h long; drawLine uses the
            // stroke width even though the paint keeps the default fill style.
            c.drawLine(x, y, x + w * 0.01f, y + h * (0.03f + r.nextFloat() * 0.05f), rain);
        }
    }

    /**
     * Scatters count dots of radius 0.8–2.4 px in the given colour, which callers pass with low
     * alpha so the dots read as texture.
     */
    private static void sprinklePaperGrain(Canvas c, int w, int h, int color, int count) {
        // 以尺寸作种子，同尺寸下颗粒分布固定
        Random r = new Random(w * 31L + h);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        for (int i = 0; i < count; i++) {
            float x = r.nextFloat() * w;
            float y = r.nextFloat() * h;
            float rad = 0.8f + r.nextFloat() * 1.6f;
            c.drawCircle(x, y, rad, p);
        }
    }
}

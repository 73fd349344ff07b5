/*
 * Draws a signal-strength dial for a value between -120 and -50 dBm: a 240° grey track, a coloured
 * arc filled up to the value, tick marks with labels, a needle and two fixed text lines near the
 * centre. setSignal clamps the value, stores it and requests a redraw; onDraw then recomputes the
 * centre, radius and arc bounds from the current view size, so the dial scales with the view. The
 * Paint objects are set up once in init and reused, except textPaint, whose size and colour
 * drawTicks and then onDraw reset before each use. Every frame is drawn whole.
 */
package com.zenviria.workshop.newui.laboratory.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 信号强度仪表盘 — Material Design 风格。
 *
 * 使用软件图层绘制，每次更新时整体重绘。
 */
public class CellSignalGaugeView extends View {

    /**
     * Both values are set together by setSignal, and drawing reads only animDbm; starting at
     * MIN_DBM means a fresh view shows no coloured arc and the needle at the start of the arc
     * (lower left).
     */
    private float currentDbm = MIN_DBM;
    private float animDbm = MIN_DBM;

    private final Paint arcPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgArcPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needleShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerDotPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint      = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minorTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A value maps to the fraction pct = (dbm - MIN_DBM) / (MAX_DBM - MIN_DBM), so -85 dBm gives
     * 35 / 70 = 0.5.
     */
    private static final float MIN_DBM = -120f;
    private static final float MAX_DBM = -50f;
    /** 与 {@link android.graphics.Canvas#drawArc} 一致：从 3 点钟方向起算的度数。 */
    private static final float START_ANGLE = 150f;
    /**
     * With screen y growing downward the arc runs clockwise from 150° to 390°, i.e. 30°, leaving a
     * 120° gap centred at the bottom; pct 0.5 gives 270°, pointing straight up.
     */
    private static final float SWEEP_ANGLE = 240f;

    /**
     * Filled by onDraw each frame and read by drawGradientArc.
     */
    private final RectF arcRect = new RectF();

    public CellSignalGaugeView(Context context) { super(context); init(); }
    public CellSignalGaugeView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public CellSignalGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init();
    }

    private void init() {
        // Stroke widths are given in dp and multiplied by the display density, e.g. 18dp becomes
        // 54px at density 3.
        float density = getResources().getDisplayMetrics().density;

        // 浅灰背景弧
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeWidth(18f * density);
        bgArcPaint.setColor(Color.parseColor("#F0F0F0"));
        bgArcPaint.setStrokeCap(Paint.Cap.ROUND);

        // 渐变信号弧
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(18f * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // 指针本体（深灰色极细）
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(Color.parseColor("#37474F"));
        needlePaint.setStrokeWidth(2.5f * density);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);

        // 指针阴影（向右下偏移 2dp，极淡灰黑）
        needleShadowPaint.setStyle(Paint.Style.STROKE);
        needleShadowPaint.setColor(Color.parseColor("#1A000000"));
        needleShadowPaint.setStrokeWidth(4f * density);
        needleShadowPaint.setStrokeCap(Paint.Cap.ROUND);

        // 中心圆环（彩色外环 + 白色内点）
        centerRingPaint.setStyle(Paint.Style.FILL);
        centerRingPaint.setColor(Color.parseColor("#5C6BC0"));
        centerRingPaint.setAntiAlias(true);

        centerDotPaint.setStyle(Paint.Style.FILL);
        centerDotPaint.setColor(Color.parseColor("#FFFFFF"));
        centerDotPaint.setAntiAlias(true);

        // 刻度线
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.parseColor("#E0E0E0"));
        tickPaint.setStrokeWidth(1.2f * density);

        minorTickPaint.setStyle(Paint.Style.STROKE);
        minorTickPaint.setColor(Color.parseColor("#F0F0F0"));
        minorTickPaint.setStrokeWidth(0.8f * density);

        // 文字 — 中心区域
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setSignal(int dbm) {
        // Clamps to [-120, -50] before storing, so -130 is drawn as -120 and -40 as -50; both
        // fields get the same value, so the dial jumps straight to it.
        animDbm = currentDbm = Math.max(MIN_DBM, Math.min(MAX_DBM, dbm));
        // Only schedules onDraw; nothing is drawn here.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight();
        // The centre sits slightly below the middle and the radius follows the shorter side, e.g.
        // a 300 x 400 view gives cx 150, cy 208 and radius 114.
        float cx = w / 2f, cy = h * 0.52f;
        float radius = Math.min(w, h) * 0.38f;

        // Must happen before the arcs are drawn, because drawGradientArc uses this shared rect
        // instead of a parameter.
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // ─── 1. 背景弧 ───
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, bgArcPaint);

        // ─── 2. 渐变信号弧 ───
        drawGradientArc(canvas, cx, cy, radius);

        // ─── 3. 刻度 ───
        drawTicks(canvas, cx, cy, radius, density);

        // ─── 4. 指针 + 中心 ───
        float pct = (animDbm - MIN_DBM) / (MAX_DBM - MIN_DBM);
        // Uses the same pct formula as the coloured arc, so the needle points at the arc's end.
        drawNeedle(canvas, cx, cy, radius, pct, density);

        // ─── 5. 中心圆环 ───
        canvas.drawCircle(cx, cy, 8f * density, centerRingPaint);
        // Drawn after the 8dp ring so the white dot sits on top, leaving a 3.5dp coloured band.
        canvas.drawCircle(cx, cy, 4.5f * density, centerDotPaint);

        // ─── 6. 中心文字 ───
        // 单位 dBm
        float dbmSize = radius * 0.20f;
        textPaint.setTextSize(dbmSize);
        textPaint.setColor(Color.parseColor("#1A237E"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("dBm", cx, cy - dbmSize * 1.5f, textPaint);

        textPaint.setTextSize(dbmSize * 0.65f);
        textPaint.setColor(Color.parseColor("#9E9E9E"));
        canvas.drawText("RSSI", cx, cy - dbmSize * 0.4f, textPaint);
    }

    private void drawGradientArc(Canvas canvas, float cx, float cy, float radius) {
        // Built every frame because its centre depends on the view size. Stops are fractions of a
        // full turn: the colours spread over 240/360 ≈ 0.667 of it (0, 0.167, 0.333, 0.5, 0.667),
        // then jump back to the first colour at 0.668 and hold it to 1.0, so the colour where the
        // turn wraps around matches the arc's start.
        SweepGradient gradient = new SweepGradient(cx, cy,
            new int[]{
                Color.parseColor("#1565C0"),  // 蓝
                Color.parseColor("#00ACC1"),  // 青
                Color.parseColor("#43A047"),  // 绿
                Color.parseColor("#F9A825"),  // 橙
                Color.parseColor("#E53935"),  // 红
                Color.parseColor("#E53935"),  // 红
                Color.parseColor("#1565C0"),  // 蓝
            },
            new float[]{ 0f, SWEEP_ANGLE / 360f * 0.25f, SWEEP_ANGLE / 360f * 0.5f,
                SWEEP_ANGLE / 360f * 0.75f, SWEEP_ANGLE / 360f, SWEEP_ANGLE / 360f + 0.001f, 1.0f }
        );

        Matrix matrix = new Matrix();
        // A SweepGradient starts at 3 o'clock; rotating it by START_ANGLE about the centre moves
        // stop 0 to the arc's start, so each colour lands at the same fraction of the arc as its
        // stop.
        matrix.setRotate(START_ANGLE, cx, cy);
        gradient.setLocalMatrix(matrix);
        arcPaint.setShader(gradient);

        float pct = (animDbm - MIN_DBM) / (MAX_DBM - MIN_DBM);
        // The coloured arc always starts at the left end and covers pct of the sweep; -99 dBm
        // gives pct 0.3 and a 72° arc.
        float sweep = SWEEP_ANGLE * pct;
        // Sweeps of 0.5° or less are skipped, so at -120 dBm only the grey track shows.
        if (sweep > 0.5f) {
            canvas.drawArc(arcRect, START_ANGLE, sweep, false, arcPaint);
        }
    }

    private void drawTicks(Canvas canvas, float cx, float cy, float radius, float density) {
        // Ticks sit between 0.78 and 0.88 of the radius, inside the arc's centre line, with labels
        // further in at 0.65.
        float tickOuterR = radius * 0.88f;
        float tickInnerR = radius * 0.78f;
        float tickInnerMinor = radius * 0.83f;
        float labelR = radius * 0.65f;

        // These settings stay on the shared textPaint until onDraw overwrites them for the centre
        // text.
        textPaint.setTextSize(7.5f * density);
        textPaint.setColor(Color.parseColor("#BDBDBD"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 主刻度（每 10 dBm），标签每 20 dBm
        for (int dbm = -120; dbm <= -50; dbm += 10) {
            // Eight major ticks at -120, -110, ..., -50, each 240 * 10 / 70 ≈ 34.3° apart.
            float pct = (dbm - MIN_DBM) / (MAX_DBM - MIN_DBM);
            float angle = START_ANGLE + pct * SWEEP_ANGLE;
            double rad = (float) Math.toRadians(angle);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            canvas.drawLine(
                cx + tickInnerR * cos, cy + tickInnerR * sin,
                cx + tickOuterR * cos, cy + tickOuterR * sin, tickPaint);
            // Only -120, -100, -80 and -60 pass, since -50 % 20 is -10 in Java; the label moves
            // down a third of its size to sit roughly centred on its point.
            if (dbm % 20 == 0) {
                canvas.drawText(String.valueOf(dbm),
                    cx + labelR * cos, cy + labelR * sin + textPaint.getTextSize() / 3f,
                    textPaint);
            }
        }

        // 次刻度（每 10 dBm，跳过主刻度位置）
        for (int dbm = -115; dbm <= -55; dbm += 10) {
            // Seven minor ticks halfway between major ones, -115 to -55, shorter (from 0.83 of the
            // radius) and lighter.
            float pct = (dbm - MIN_DBM) / (MAX_DBM - MIN_DBM);
            float angle = START_ANGLE + pct * SWEEP_ANGLE;
            double rad = (float) Math.toRadians(angle);
            float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
            canvas.drawLine(
                cx + tickInnerMinor * cos, cy + tickInnerMinor * sin,
                cx + tickOuterR * cos, cy + tickOuterR * sin, minorTickPaint);
        }
    }

    private void drawNeedle(Canvas canvas, float cx, float cy, float radius,
                            float pct, float density) {
        // Same mapping as the ticks, so at -100 dBm the needle points at the -100 label.
        float angle = START_ANGLE + pct * SWEEP_ANGLE;
        double rad = (float) Math.toRadians(angle);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);

        float needleLen = radius * 0.70f;
        float tailLen   = radius * 0.12f;
        // The tip lies 0.70 of the radius out along the angle and the tail 0.12 of the radius on
        // the opposite side, so the needle crosses the centre.
        float nx = cx + needleLen * cos, ny = cy + needleLen * sin;
        float tx = cx - tailLen * cos, ty = cy - tailLen * sin;

        // 阴影
        float shadowOff = 2f * density;
        // Offset 2dp right and down, and drawn first so the needle covers it.
        canvas.drawLine(tx + shadowOff, ty + shadowOff, nx + shadowOff, ny + shadowOff,
            needleShadowPaint);

        // 实际指针
        canvas.drawLine(tx, ty, nx, ny, needlePaint);

        // 针头尖点
        Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A new Paint is made on every draw for the 2.5dp dot at the needle tip.
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setColor(Color.parseColor("#37474F"));
        canvas.drawCircle(nx, ny, 2.5f * density, tipPaint);
    }
}

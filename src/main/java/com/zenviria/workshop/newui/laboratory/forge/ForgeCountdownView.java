/*
 * Draws a circular countdown dial and owns no timer. setDuration sets the total and resets the
 * remaining time, and each setRemaining call stores the remaining time, advances the spark
 * particles by one tick and requests a redraw. onDraw draws, from back to front: 60 ticks, a full
 * dim track, a gradient progress arc with a glow dot at its end, the sparks and the mm:ss text.
 * All of these scale from one radius computed from the smaller view side. Sparks move only when
 * setRemaining is called, so their speed follows how often the caller updates.
 */
package com.zenviria.workshop.newui.laboratory.forge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Random;

/**
 * 锻造倒计时环形进度圈。
 *
 * <p>仅负责绘制，不启动计时。通过 {@link #setDuration(long)} 设置总时长，
 * 通过 {@link #setRemaining(long)} 更新剩余时间。</p>
 *
 * <p><b>视觉元素：</b></p>
 * <ul>
 *   <li>外侧 60 条刻度线（每 5 条一个大刻度）</li>
 *   <li>暗色背景圆弧轨道（整圈）</li>
 *   <li>渐变进度弧（从顶部顺时针）</li>
 *   <li>热渣进度球</li>
 *   <li>飞溅渣点粒子</li>
 *   <li>中央等宽字体 mm:ss</li>
 * </ul>
 */
public class ForgeCountdownView extends View {

    private static final int COLOR_TICK = 0xFF333333;
    private static final int COLOR_TICK_MAJOR = 0xFF555555;
    private static final int COLOR_TEXT = 0xFFFF6B35;
    private static final int COLOR_TEXT_DIM = 0xFF664422;
    private static final int COLOR_DARK_BG = 0xFF1A1A1A;
    private static final int COLOR_ORANGE = 0xFFFF6B35;
    private static final int COLOR_ORANGE_DIM = 0xFF4A3520;

    private final Paint arcBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickMajorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sparkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A total of 0 or less disables the progress arc and spark spawning, and makes the text ratio
     * 0.
     */
    private long totalDurationMs = 0;
    private long remainingMs = 0;

    // Spark particles
    private static final int MAX_SPARKS = 18;
    /**
     * Parallel arrays for the sparks. Only the first sparkCount entries are live, kept packed by
     * updateSparks.
     */
    private final float[] sparkX = new float[MAX_SPARKS];
    private final float[] sparkY = new float[MAX_SPARKS];
    private final float[] sparkVx = new float[MAX_SPARKS];
    private final float[] sparkVy = new float[MAX_SPARKS];
    private final float[] sparkLife = new float[MAX_SPARKS];
    private final float[] sparkSize = new float[MAX_SPARKS];
    private final int[] sparkColor = new int[MAX_SPARKS];
    private final Random random = new Random();
    private int sparkCount = 0;

    public ForgeCountdownView(Context context) {
        this(context, null);
    }

    public ForgeCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForgeCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        arcBgPaint.setStyle(Paint.Style.STROKE);
        arcBgPaint.setColor(COLOR_ORANGE_DIM);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(COLOR_TICK);

        tickMajorPaint.setStyle(Paint.Style.STROKE);
        tickMajorPaint.setColor(COLOR_TICK_MAJOR);

        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textShadowPaint.setColor(COLOR_TEXT_DIM);
        textShadowPaint.setTextAlign(Paint.Align.CENTER);

        sparkPaint.setStyle(Paint.Style.FILL);

        glowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Also resets the remaining time to the full duration. Sparks already alive are left
     * untouched.
     */
    public void setDuration(long millis) {
        totalDurationMs = millis;
        remainingMs = millis;
        invalidate();
    }

    /**
     * One call is one animation tick: sparks spawn and move here, not in onDraw.
     */
    public void setRemaining(long millis) {
        remainingMs = millis;
        updateSparks();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w == 0 || h == 0) return;

        float cx = w / 2f;
        float cy = h / 2f;
        // Example: a 400x300 view gives baseSize = 150 * 0.75 = 112.5 and strokeWidth = max(6,
        // 10.125) = 10.125.
        float baseSize = Math.min(w, h) / 2f * 0.75f;
        float strokeWidth = Math.max(6f, baseSize * 0.09f);

        // ── Tick lines ──
        drawTicks(canvas, cx, cy, baseSize, strokeWidth);

        // ── Arc background ──
        drawArcBackground(canvas, cx, cy, baseSize, strokeWidth);

        // ── Arc progress ──
        drawArcProgress(canvas, cx, cy, baseSize, strokeWidth);

        // ── Spark particles ──
        drawSparkParticles(canvas, cx, cy, baseSize);

        // ── Center text ──
        drawCenterText(canvas, cx, cy, baseSize);
    }

    private void drawTicks(Canvas canvas, float cx, float cy, float size, float sw) {
        // The ring starts 1.6 stroke widths outside the arc radius, clear of the arc's
        // half-stroke; with the numbers above, r = 128.7.
        float r = size + sw * 1.6f;
        float tickLen = sw * 0.5f;
        float majorLen = sw * 1.2f;
        tickPaint.setStrokeWidth(Math.max(1f, sw * 0.12f));
        tickMajorPaint.setStrokeWidth(Math.max(1.5f, sw * 0.22f));
        for (int i = 0; i < 60; i++) {
            // 6 degrees apart, shifted by -90 so index 0 sits at the top; every fifth tick, 12 in
            // all, is major.
            float angle = i * 6f - 90f; // start from top
            double rad = Math.toRadians(angle);
            boolean isMajor = (i % 5 == 0);
            float len = isMajor ? majorLen : tickLen;
            float x1 = cx + (float) (Math.cos(rad) * r);
            float y1 = cy + (float) (Math.sin(rad) * r);
            float x2 = cx + (float) (Math.cos(rad) * (r + len));
            float y2 = cy + (float) (Math.sin(rad) * (r + len));
            canvas.drawLine(x1, y1, x2, y2, isMajor ? tickMajorPaint : tickPaint);
        }
    }

    private void drawArcBackground(Canvas canvas, float cx, float cy, float size, float sw) {
        arcBgPaint.setStrokeWidth(sw);
        RectF oval = new RectF(cx - size, cy - size, cx + size, cy + size);
        canvas.drawArc(oval, -90f, 360f, false, arcBgPaint);
    }

    private void drawArcProgress(Canvas canvas, float cx, float cy, float size, float sw) {
        if (totalDurationMs <= 0) return;
        // The ratio is clamped to [0, 1], so values outside that range still draw a valid arc.
        float ratio = Math.max(0f, Math.min(1f, (float) remainingMs / totalDurationMs));
        float sweep = ratio * 360f;
        // Skips sweeps below half a degree, where the round caps would show only a dot.
        if (sweep < 0.5f) return;

        arcPaint.setStrokeWidth(sw);
        RectF oval = new RectF(cx - size, cy - size, cx + size, cy + size);
        // Gradient end color darkens as time runs low
        int startColor = COLOR_TEXT;
        // The gradient's end colour switches at 30% remaining.
        int endColor = ratio > 0.3f ? 0xFFE85D26 : 0xFFCC3300;
        SweepGradient shader = new SweepGradient(cx, cy, startColor, endColor);
        arcPaint.setShader(shader);
        canvas.drawArc(oval, -90f, sweep, false, arcPaint);

        // Progress glow dot at arc end
        if (ratio > 0f) {
            // Places the dot at the arc's end angle, with the same top-based offset used for the
            // arc.
            double rad = (float) Math.toRadians(-90f + sweep);
            float dotX = cx + (float) Math.cos(rad) * size;
            float dotY = cy + (float) Math.sin(rad) * size;
            glowPaint.setColor(0x60FFAA44);
            canvas.drawCircle(dotX, dotY, sw * 1.8f, glowPaint);
            glowPaint.setColor(0xA0FF8800);
            canvas.drawCircle(dotX, dotY, sw * 0.8f, glowPaint);
        }
    }

    private void drawCenterText(Canvas canvas, float cx, float cy, float size) {
        // Unlike the arc, this ratio is not clamped.
        float ratio = totalDurationMs > 0 ? (float) remainingMs / totalDurationMs : 0;
        // Truncates to whole seconds; for example, 125500 ms gives 125 s and shows "02:05".
        int sec = (int) (remainingMs / 1000);
        int min = sec / 60;
        int s = sec % 60;
        String text = String.format(Locale.US, "%02d:%02d", min, s);

        // Color shifts, then flashes, as time runs low
        float textSize = size * 0.55f;
        if (ratio > 0.5f) {
            textPaint.setColor(COLOR_TEXT);
        } else if (ratio > 0.2f) {
            textPaint.setColor(0xFFE85D26);
        } else {
            // Toggles every 500 ms of wall-clock time. The view does not invalidate itself, so the
            // flash changes only when redraws happen.
            boolean flash = (System.currentTimeMillis() / 500) % 2 == 0;
            textPaint.setColor(flash ? 0xFFCC3300 : 0xFF993300);
        }

        // Size, colour and typeface are set again on every draw, because the label below changes
        // all three on the same paint.
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create("monospace", Typeface.BOLD));

        // Shadow
        textShadowPaint.setTextSize(textSize);
        textShadowPaint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
        // setColor resets alpha, so the alpha is set after the colour.
        textShadowPaint.setAlpha(80);

        // Offsets the baseline by 0.35 text size to roughly centre the digits vertically. The
        // shadow is drawn 2 px down and right first, so it sits underneath.
        float textY = cy + textSize * 0.35f;
        canvas.drawText(text, cx + 2, textY + 2, textShadowPaint);
        canvas.drawText(text, cx, textY, textPaint);

        // Label above
        textPaint.setTextSize(textSize * 0.2f);
        textPaint.setColor(0xFF666666);
        textPaint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("剩余时间", cx, cy - textSize * 0.35f, textPaint);
    }

    // ── Spark particle system ──────────────────────────────────────────────────

    private void updateSparks() {
        if (totalDurationMs <= 0) return;
        float ratio = (float) remainingMs / totalDurationMs;

        // Spawn sparks at arc end
        if (ratio > 0f && sparkCount < MAX_SPARKS && random.nextFloat() < 0.6f) {
            // Spawns at the arc end, the same angle drawArcProgress uses, with about a 60% chance
            // per tick while fewer than 18 sparks are alive.
            float angle = -90f + ratio * 360f;
            float rad = (float) Math.toRadians(angle);
            // Uses the current view size. Before layout both sizes are 0, so sparks spawn at the
            // origin.
            float w = getWidth();
            float h = getHeight();
            float baseSize = Math.min(w, h) / 2f * 0.75f;
            float cx = w / 2f;
            float cy = h / 2f;
            float spawnX = cx + (float) Math.cos(rad) * baseSize;
            float spawnY = cy + (float) Math.sin(rad) * baseSize;

            int i = sparkCount;
            sparkX[i] = spawnX;
            sparkY[i] = spawnY;
            float speed = 1.5f + random.nextFloat() * 3f;
            // Spreads the direction by up to ±0.6 rad around the radial angle, with an extra
            // upward kick in vy.
            float direction = rad + (random.nextFloat() - 0.5f) * 1.2f;
            sparkVx[i] = (float) Math.cos(direction) * speed;
            sparkVy[i] = (float) Math.sin(direction) * speed - random.nextFloat() * 1.5f;
            sparkLife[i] = 1f;
            sparkSize[i] = 1.5f + random.nextFloat() * 3f;
            sparkColor[i] = random.nextBoolean() ? 0xFFFFAA00 : 0xFFFF6B35;
            sparkCount++;
        }

        // Update existing sparks
        for (int i = 0; i < sparkCount; i++) {
            sparkX[i] += sparkVx[i];
            sparkY[i] += sparkVy[i];
            // Each tick adds 0.12 to vy and removes 0.04 life, so a spark lasts about 25 ticks.
            sparkVy[i] += 0.12f; // gravity
            sparkLife[i] -= 0.04f;
        }

        // Remove dead sparks
        int write = 0;
        // Compacts live sparks to the front in their original order, keeping the parallel arrays
        // aligned.
        for (int read = 0; read < sparkCount; read++) {
            if (sparkLife[read] > 0) {
                if (write != read) {
                    sparkX[write] = sparkX[read];
                    sparkY[write] = sparkY[read];
                    sparkVx[write] = sparkVx[read];
                    sparkVy[write] = sparkVy[read];
                    sparkLife[write] = sparkLife[read];
                    sparkSize[write] = sparkSize[read];
                    sparkColor[write] = sparkColor[read];
                }
                write++;
            }
        }
        sparkCount = write;
    }

    /**
     * Spark coordinates are already in view pixels, so the centre and size parameters go unused.
     */
    private void drawSparkParticles(Canvas canvas, float cx, float cy, float baseSize) {
        for (int i = 0; i < sparkCount; i++) {
            float life = Math.max(0f, sparkLife[i]);
            sparkPaint.setColor(sparkColor[i]);
            // Alpha and radius both shrink linearly with the remaining life.
            sparkPaint.setAlpha((int) (life * 255));
            float s = sparkSize[i] * life;
            canvas.drawCircle(sparkX[i], sparkY[i], s, sparkPaint);
        }
    }
}

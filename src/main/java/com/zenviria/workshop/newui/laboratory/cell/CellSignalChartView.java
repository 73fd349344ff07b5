/*
 * Draws a scrolling line chart of signal readings in dBm inside a plot area inset from the view
 * edges. Callers push readings through addPoint, which keeps at most MAX_POINTS in a deque and
 * invalidates. onDraw then paints, in order, five translucent zone bands, dashed grid lines with
 * left labels, bottom time labels, right zone names, the top-right live marker, and finally the
 * smoothed curve, its gradient fill and a pulsing dot on the newest reading. All vertical
 * placement goes through dbmToY and all zone coloring through getSignalColor. A repeating animator
 * started from init advances pulsePhase and invalidates on each update, so the whole view redraws
 * continuously until it is detached.
 */
package com.zenviria.workshop.newui.laboratory.cell;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Cell signal strength monitoring chart View.
 * Features: translucent zone band backgrounds, cubic Bezier curve rendering,
 * dashed grid lines, left-side Y-axis labels, pulsing live dot with expanding ring.
 */
public class CellSignalChartView extends View {

    /**
     * Number of horizontal slots across the plot; the x step is always derived from this, not from
     * how many readings are stored, so a partly filled buffer occupies only the right-hand part of
     * the chart.
     */
    private static final int MAX_POINTS = 75;
    /**
     * Top and bottom of the vertical axis in dBm; dbmToY clamps every value into this 69 dBm
     * range, so readings above -51 pin to the top edge and readings below -120 pin to the bottom
     * edge.
     */
    private static final float Y_MAX = -51f;
    private static final float Y_MIN = -120f;

    // Signal strength zone boundaries
    private static final float ZONE_EXCELLENT_TOP = -51f;
    /**
     * Each zone spans from the previous boundary down to this one; getSignalColor uses the same
     * cut points with strict greater-than tests, so a reading of exactly -80 is colored as good,
     * not excellent.
     */
    private static final float ZONE_EXCELLENT_BOT = -80f;
    private static final float ZONE_GOOD_BOT = -90f;
    private static final float ZONE_FAIR_BOT = -100f;
    private static final float ZONE_POOR_BOT = -110f;

    // Signal strength colors
    private static final int COLOR_EXCELLENT = Color.parseColor("#43A047");
    private static final int COLOR_GOOD = Color.parseColor("#7CB342");
    private static final int COLOR_FAIR = Color.parseColor("#FFC107");
    private static final int COLOR_POOR = Color.parseColor("#FF9800");
    private static final int COLOR_NO_SIGNAL = Color.parseColor("#F44336");

    /**
     * Readings in arrival order, oldest at the head; addPoint appends at the tail and trims from
     * the head.
     */
    private final Deque<Integer> data = new ArrayDeque<>();

    // Paints
    private final Paint bandExcellentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandGoodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandFairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPoorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandNoSignalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint yLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint xLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoneLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoneIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint liveTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint liveDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float density;

    /**
     * Plot insets in pixels: the left one holds the dBm labels, the right one the zone names, the
     * top one the live marker and the bottom one the time labels.
     */
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    private ValueAnimator pulseAnimator;
    /**
     * Current pulse fraction in 0..1, written by the animator and read by drawLatestPoint and
     * drawLiveIndicator.
     */
    private float pulsePhase = 0f;

    public CellSignalChartView(Context context) {
        super(context);
        init();
    }

    public CellSignalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CellSignalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Paints are configured once here; colors for the line, fill, dots and labels are set again at
     * draw time because they follow the latest reading or the zone being drawn.
     */
    private void init() {
        density = getResources().getDisplayMetrics().density;

        paddingLeft = 44 * density;
        paddingTop = 16 * density;
        paddingRight = 52 * density;
        paddingBottom = 24 * density;

        // Excellent band
        bandExcellentPaint.setColor(COLOR_EXCELLENT);
        // An alpha of 12 out of 255, about 5 percent, keeps the zone bands faint behind the curve;
        // setAlpha comes after setColor because setColor replaces the alpha.
        bandExcellentPaint.setAlpha(12);
        bandExcellentPaint.setStyle(Paint.Style.FILL);

        // Good band
        bandGoodPaint.setColor(COLOR_GOOD);
        bandGoodPaint.setAlpha(12);
        bandGoodPaint.setStyle(Paint.Style.FILL);

        // Fair band
        bandFairPaint.setColor(COLOR_FAIR);
        bandFairPaint.setAlpha(12);
        bandFairPaint.setStyle(Paint.Style.FILL);

        // Poor band
        bandPoorPaint.setColor(COLOR_POOR);
        bandPoorPaint.setAlpha(12);
        bandPoorPaint.setStyle(Paint.Style.FILL);

        // No Signal band
        bandNoSignalPaint.setColor(COLOR_NO_SIGNAL);
        bandNoSignalPaint.setAlpha(12);
        bandNoSignalPaint.setStyle(Paint.Style.FILL);

        // Dashed grid lines
        gridPaint.setColor(Color.parseColor("#15000000"));
        gridPaint.setStrokeWidth(0.6f * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setPathEffect(new DashPathEffect(
                new float[]{3f * density, 4f * density}, 0));

        // Line shadow
        lineShadowPaint.setColor(Color.parseColor("#20000000"));
        lineShadowPaint.setStrokeWidth(3.5f * density);
        lineShadowPaint.setStyle(Paint.Style.STROKE);
        lineShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        lineShadowPaint.setStrokeCap(Paint.Cap.ROUND);

        // Main line
        linePaint.setStrokeWidth(2.5f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(COLOR_EXCELLENT);

        // Fill
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // Latest dot — solid color
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        // Glow effect paint
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);

        // Dot ring stroke — white ring around colored dot
        dotRingPaint.setColor(Color.WHITE);
        dotRingPaint.setStyle(Paint.Style.STROKE);
        dotRingPaint.setStrokeWidth(1.5f * density);
        dotRingPaint.setAntiAlias(true);

        // Y-axis labels
        yLabelPaint.setTextSize(8.5f * density);
        yLabelPaint.setTextAlign(Paint.Align.RIGHT);
        yLabelPaint.setAntiAlias(true);

        // X-axis labels
        xLabelPaint.setColor(Color.parseColor("#9E9E9E"));
        xLabelPaint.setTextSize(7.5f * density);
        xLabelPaint.setTextAlign(Paint.Align.CENTER);
        xLabelPaint.setAntiAlias(true);

        // Zone labels on the right side
        zoneLabelPaint.setTextSize(7.5f * density);
        zoneLabelPaint.setTextAlign(Paint.Align.LEFT);
        zoneLabelPaint.setAntiAlias(true);

        // Zone indicator dot
        zoneIndicatorPaint.setStyle(Paint.Style.FILL);
        zoneIndicatorPaint.setAntiAlias(true);

        // "Live" text paint
        liveTextPaint.setColor(COLOR_EXCELLENT);
        liveTextPaint.setTextSize(8f * density);
        liveTextPaint.setTextAlign(Paint.Align.LEFT);
        liveTextPaint.setAntiAlias(true);
        liveTextPaint.setFakeBoldText(true);

        // Live dot (green pulsating dot)
        liveDotPaint.setColor(COLOR_EXCELLENT);
        liveDotPaint.setStyle(Paint.Style.FILL);
        liveDotPaint.setAntiAlias(true);

        // Start pulse animation
        startPulseAnimation();
    }

    private void startPulseAnimation() {
        // Cancelling any previous animator first keeps a second call from leaving two animators
        // both invalidating the view.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        // Each 1500 ms cycle runs from 0 to 1 eased at both ends and then jumps back to 0; every
        // update stores the value and invalidates, which redraws the whole chart, not only the
        // pulsing dots.
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.addUpdateListener(animation -> {
            pulsePhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        pulseAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the update callbacks from invalidating a view that is no longer in a
        // window, and the null lets startPulseAnimation skip its cancel.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    /**
     * Add one data point; the oldest points are dropped beyond MAX_POINTS.
     */
    public void addPoint(int dbm) {
        // Example: with 75 readings stored, a new one makes the size 76 and the loop removes the
        // single oldest, so the window slides by one.
        data.addLast(dbm);
        while (data.size() > MAX_POINTS) {
            data.pollFirst();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();

        float left = paddingLeft;
        float top = paddingTop;
        float right = w - paddingRight;
        float bottom = h - paddingBottom;

        float chartW = right - left;
        float chartH = bottom - top;

        // When the view is no wider than the 96dp of left and right insets, or no taller than the
        // 40dp of top and bottom insets, nothing is drawn at all, not even the bands.
        if (chartW <= 0 || chartH <= 0) return;

        // 1. Draw background color bands
        drawBand(canvas, left, top, right, bottom, ZONE_EXCELLENT_TOP, ZONE_EXCELLENT_BOT, bandExcellentPaint);
        drawBand(canvas, left, top, right, bottom, ZONE_EXCELLENT_BOT, ZONE_GOOD_BOT, bandGoodPaint);
        drawBand(canvas, left, top, right, bottom, ZONE_GOOD_BOT, ZONE_FAIR_BOT, bandFairPaint);
        drawBand(canvas, left, top, right, bottom, ZONE_FAIR_BOT, ZONE_POOR_BOT, bandPoorPaint);
        drawBand(canvas, left, top, right, bottom, ZONE_POOR_BOT, Y_MIN, bandNoSignalPaint);

        // 2. Draw Y-axis grid lines and left-side labels
        drawYGridAndLabels(canvas, left, top, right, bottom);

        // 3. Draw X-axis time labels
        drawXLabels(canvas, left, top, right, bottom, chartW);

        // 4. Draw right-side zone indicators
        drawZoneLabels(canvas, right, top, bottom);

        // 5. Draw "live" indicator at the right edge
        drawLiveIndicator(canvas, right, top);

        // 6. Draw data line & fill if data available
        if (!data.isEmpty()) {
            // Copying to a list gives the indexed access the spline needs, which the deque lacks.
            List<Integer> list = new ArrayList<>(data);
            int size = list.size();
            int count = MAX_POINTS;
            // Example: a chartW of 740 px gives xStep 740 / 74 = 10 px, whatever the number of
            // stored readings.
            float xStep = chartW / Math.max(count - 1, 1);

            int lastDbm = list.get(size - 1);
            // Newest point sits at the right edge; older points extend to the left
            float startX = right - (size - 1) * xStep;
            // This sum reduces to right. Example: 10 readings with xStep 10 put startX at right -
            // 90 and the newest point exactly on the right edge.
            float lastX = (size - 1) * xStep + startX;

            // The latest reading alone decides the color of the whole line, its fill and the dot.
            int baseColor = getSignalColor(lastDbm);

            // Build smooth cubic Bezier path
            Path curvePath = buildCubicBezierPath(list, startX, xStep, top, bottom);

            // Build fill path
            Path fillPath = new Path();
            // The fill continues from the curve's last point straight down to the bottom edge,
            // back along the bottom to the first x, and close joins it to the curve's start; with
            // one reading startX equals lastX and the shape has no area.
            fillPath.addPath(curvePath);
            fillPath.lineTo(lastX, bottom);
            fillPath.lineTo(startX, bottom);
            fillPath.close();

            // Fill gradient
            int fillTopColor = Color.argb(60,
                    Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
            int fillBottomColor = Color.argb(0,
                    Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

            // The gradient spans the plot's full height, not the curve's, fading from alpha 60 at
            // the top to transparent at the bottom, so a curve near the bottom only gets the faint
            // lower part.
            LinearGradient fillGradient = new LinearGradient(
                    0, top, 0, bottom,
                    fillTopColor, fillBottomColor,
                    Shader.TileMode.CLAMP);
            fillPaint.setShader(fillGradient);

            canvas.drawPath(fillPath, fillPaint);

            // Draw line shadow
            lineShadowPaint.setColor(Color.argb(30, 0, 0, 0));
            // The shadow is the same curve shifted 1.5dp down; save and restore undo the
            // translation before the main line is drawn at its true position.
            canvas.save();
            canvas.translate(0, density * 1.5f);
            canvas.drawPath(curvePath, lineShadowPaint);
            canvas.restore();

            // Draw main line
            linePaint.setColor(baseColor);
            canvas.drawPath(curvePath, linePaint);

            // 7. Draw pulsing glow dot at the latest data point
            float latestY = dbmToY(lastDbm, top, bottom);
            drawLatestPoint(canvas, lastX, latestY, baseColor);
        }
    }

    /**
     * Build a smooth cubic Bezier path from data points.
     */
    private Path buildCubicBezierPath(List<Integer> list, float left, float xStep,
                                       float top, float bottom) {
        // The left parameter is the x of the first reading, not the plot's left edge; onDraw
        // passes startX.
        Path path = new Path();
        int size = list.size();

        // A single reading yields only a moveTo, so no line is stroked and the dot drawn by onDraw
        // is the only mark.
        if (size == 1) {
            float x = left;
            float y = dbmToY(list.get(0), top, bottom);
            path.moveTo(x, y);
            return path;
        }

        // Compute all points
        float[] xs = new float[size];
        float[] ys = new float[size];
        for (int i = 0; i < size; i++) {
            xs[i] = left + i * xStep;
            ys[i] = dbmToY(list.get(i), top, bottom);
        }

        path.moveTo(xs[0], ys[0]);

        // Catmull-Rom spline to cubic Bezier conversion for smooth curves
        for (int i = 0; i < size - 1; i++) {
            float x0, y0, x1, y1, x2, y2, x3, y3;

            x1 = xs[i];
            y1 = ys[i];
            x2 = xs[i + 1];
            y2 = ys[i + 1];

            // The first segment has no earlier point, so one is reflected through P1: x0 = 2*x1 -
            // x2 makes x2 - x0 equal 2*(x2 - x1), putting the first control point a third of the
            // way along the segment.
            if (i == 0) {
                // Use P1 as P0 virtual (mirror)
                x0 = 2 * x1 - x2;
                y0 = 2 * y1 - y2;
            } else {
                x0 = xs[i - 1];
                y0 = ys[i - 1];
            }

            // The same reflection mirrors P1 through P2 on the last segment; with exactly two
            // readings both branches apply to the single segment.
            if (i == size - 2) {
                // Use P2 as P3 virtual (mirror)
                x3 = 2 * x2 - x1;
                y3 = 2 * y2 - y1;
            } else {
                x3 = xs[i + 2];
                y3 = ys[i + 2];
            }

            // Catmull-Rom to Bezier control points
            float cp1x = x1 + (x2 - x0) / 6f;
            float cp1y = y1 + (y2 - y0) / 6f;
            float cp2x = x2 - (x3 - x1) / 6f;
            float cp2y = y2 - (y3 - y1) / 6f;

            path.cubicTo(cp1x, cp1y, cp2x, cp2y, x2, y2);
        }

        return path;
    }

    /**
     * Draw the pulsing glow dot with expanding ring at the latest data point.
     * Solid color dot + white ring.
     */
    private void drawLatestPoint(Canvas canvas, float cx, float cy, int baseColor) {
        float radius = 3f * density;

        // Outer expanding ring (radar pulse effect)
        float ringRadius = (4f + pulsePhase * 6f) * density;
        // At pulsePhase 0 the outer ring has radius 4dp and alpha 30; at 1 it reaches 10dp and
        // alpha 90, then snaps back when the animator restarts.
        int ringAlpha = (int) (30 + pulsePhase * 60);
        glowPaint.setColor(Color.argb(ringAlpha,
                Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)));
        canvas.drawCircle(cx, cy, ringRadius, glowPaint);

        // Middle glow ring
        float midRingRadius = (3f + pulsePhase * 3f) * density;
        // The middle ring fades as it grows, from 3dp at alpha 90 to 6dp at alpha 50, opposite to
        // the outer ring.
        int midRingAlpha = (int) (50 + (1f - pulsePhase) * 40);
        glowPaint.setColor(Color.argb(midRingAlpha,
                Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)));
        canvas.drawCircle(cx, cy, midRingRadius, glowPaint);

        // Solid colored dot
        dotPaint.setColor(baseColor);
        // Fill and stroke share one radius, so the 1.5dp white stroke straddles the colored dot's
        // edge.
        canvas.drawCircle(cx, cy, radius, dotPaint);

        // White ring around the dot
        dotRingPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, dotRingPaint);
    }

    /**
     * Draw "● Live" indicator at the top-right corner.
     */
    private void drawLiveIndicator(Canvas canvas, float rightX, float top) {
        String liveText = "实时";
        float textWidth = liveTextPaint.measureText(liveText);
        float dotRadius = 2.5f * density;
        float dotTextGap = 3f * density;
        // Subtracting dot radius, gap and text width from rightX makes the text end at the plot's
        // right edge; the dot is centered on startX, so its left half reaches past it.
        float totalWidth = dotRadius + dotTextGap + textWidth;

        float startX = rightX - totalWidth;
        // centerY is a text baseline 4dp above the plot top, inside the top inset; the dot is
        // raised by a third of the text size so it sits beside the glyphs rather than on the
        // baseline.
        float centerY = top - 4f * density;

        // Pulsing green dot
        int dotAlpha = (int) (140 + pulsePhase * 115);
        // Dot opacity follows the pulse from 140 to 255 while the text keeps a fixed alpha of 180.
        liveDotPaint.setColor(Color.argb(dotAlpha,
                Color.red(COLOR_EXCELLENT), Color.green(COLOR_EXCELLENT), Color.blue(COLOR_EXCELLENT)));
        canvas.drawCircle(startX, centerY - liveTextPaint.getTextSize() / 3f, dotRadius, liveDotPaint);

        // "Live" text
        liveTextPaint.setColor(Color.argb(180,
                Color.red(COLOR_EXCELLENT), Color.green(COLOR_EXCELLENT), Color.blue(COLOR_EXCELLENT)));
        canvas.drawText(liveText, startX + dotRadius + dotTextGap, centerY, liveTextPaint);
    }

    /**
     * Draw horizontal grid lines and labels on the left side of the chart.
     */
    private void drawYGridAndLabels(Canvas canvas, float left, float top, float right, float bottom) {
        // Offsets from -51 give the top edge and then the round tens -60 through -120, which
        // equals Y_MIN, so lines mark both ends of the axis.
        float[] gridValues = {
                ZONE_EXCELLENT_TOP,     // -51
                ZONE_EXCELLENT_TOP - 9f,  // -60
                ZONE_EXCELLENT_TOP - 19f, // -70
                ZONE_EXCELLENT_TOP - 29f, // -80
                ZONE_EXCELLENT_TOP - 39f, // -90
                ZONE_EXCELLENT_TOP - 49f, // -100
                ZONE_EXCELLENT_TOP - 59f, // -110
                ZONE_EXCELLENT_TOP - 69f  // -120
        };

        for (float dbm : gridValues) {
            float y = dbmToY(dbm, top, bottom);
            // Dashed grid line
            canvas.drawLine(left, y, right, y, gridPaint);

            // Label on the left side of the chart
            int dbmInt = (int) dbm;
            // Labels take the color of their zone; because getSignalColor compares strictly, the
            // -80 line is colored good and the -120 line no signal.
            int zoneColor = getSignalColor(dbmInt);
            zoneIndicatorPaint.setColor(zoneColor);

            // Small zone-colored indicator dot
            float indicatorDotRadius = 2f * density;
            // Labels end 6dp left of the plot, and the zone dot sits a further measured text width
            // plus 4dp to their left, inside the 44dp left inset.
            float labelRight = left - 6f * density;  // right-aligned label end
            float dotX = labelRight - liveTextPaint.measureText(String.valueOf(dbmInt)) - 4f * density;
            yLabelPaint.setColor(zoneColor);
            // This must follow setColor, which resets alpha to that of the zone color.
            yLabelPaint.setAlpha(180);

            // Adding a third of the text size lowers the baseline so the digits look centered on
            // the grid line.
            canvas.drawText(String.valueOf(dbmInt), labelRight, y + yLabelPaint.getTextSize() / 3, yLabelPaint);
            canvas.drawCircle(dotX, y, indicatorDotRadius, zoneIndicatorPaint);
        }
    }

    /**
     * Draw X-axis time labels at the bottom.
     */
    private void drawXLabels(Canvas canvas, float left, float top, float right, float bottom, float chartW) {
        int count = MAX_POINTS;
        // Same slot spacing as onDraw, so an offset of 30 lines up with the reading 30 slots
        // before the newest.
        float xStep = chartW / Math.max(count - 1, 1);

        // Key time intervals
        int[] intervals = {0, 30, 60, 90};
        String[] labels = {"现在", "-30s", "-60s", "-90s"};

        for (int i = 0; i < intervals.length; i++) {
            int sec = intervals[i];
            float x;
            if (sec == 0) {
                x = right; // Right edge = current time
            } else {
                // Example: the -60 label lands 60/74 of chartW left of the right edge, while -90
                // falls 16/74 of chartW beyond the left edge and is dropped by the check below
                // unless the plot is narrower than about 23dp.
                x = right - sec * xStep;
            }

            // A 5dp tolerance on each side still shows labels just outside the plot.
            if (x < left - 5f * density || x > right + 5f * density) continue;

            // The baseline is one text height plus 5dp below the plot bottom, inside the 24dp
            // bottom inset.
            float labelY = bottom + xLabelPaint.getTextSize() + 5f * density;
            // Highlight "现在" label
            if (i == 0) {
                xLabelPaint.setColor(Color.parseColor("#757575"));
                xLabelPaint.setFakeBoldText(true);
            } else {
                xLabelPaint.setColor(Color.parseColor("#9E9E9E"));
                xLabelPaint.setFakeBoldText(false);
            }
            canvas.drawText(labels[i], x, labelY, xLabelPaint);
        }

        // Reset
        xLabelPaint.setFakeBoldText(false);
    }

    /**
     * Draw zone labels (优秀/良好/一般/较差/无信号) to the right of the chart area.
     */
    private void drawZoneLabels(Canvas canvas, float left, float top, float bottom) {
        // The parameter named left receives the plot's right edge from onDraw, so labels start 6dp
        // into the right inset; names, colors and boundaries are parallel arrays ordered strongest
        // to weakest.
        String[] zoneNames = {"优秀", "良好", "一般", "较差", "无信号"};
        int[] zoneColors = {COLOR_EXCELLENT, COLOR_GOOD, COLOR_FAIR, COLOR_POOR, COLOR_NO_SIGNAL};
        // Each entry is the pixel midpoint of one zone. Example: the excellent zone spans -51 to
        // -80, so its label centers on the y of -65.5 dBm, 14.5 / 69 of the plot height below the
        // top.
        float[] zoneBoundaries = {
                (dbmToY(ZONE_EXCELLENT_TOP, top, bottom) + dbmToY(ZONE_EXCELLENT_BOT, top, bottom)) / 2,
                (dbmToY(ZONE_EXCELLENT_BOT, top, bottom) + dbmToY(ZONE_GOOD_BOT, top, bottom)) / 2,
                (dbmToY(ZONE_GOOD_BOT, top, bottom) + dbmToY(ZONE_FAIR_BOT, top, bottom)) / 2,
                (dbmToY(ZONE_FAIR_BOT, top, bottom) + dbmToY(ZONE_POOR_BOT, top, bottom)) / 2,
                (dbmToY(ZONE_POOR_BOT, top, bottom) + dbmToY(Y_MIN, top, bottom)) / 2
        };

        float dotRadius = 2.5f * density;
        float dotTextGap = 4f * density;
        float labelLeft = left + 6f * density;

        for (int i = 0; i < zoneNames.length; i++) {
            float cy = zoneBoundaries[i];

            // Small colored dot
            zoneIndicatorPaint.setColor(zoneColors[i]);
            zoneIndicatorPaint.setAlpha(200);
            // The dot is raised and the text baseline lowered by a third of the text size so both
            // center on the zone midpoint.
            canvas.drawCircle(labelLeft + dotRadius, cy - zoneLabelPaint.getTextSize() / 3f, dotRadius, zoneIndicatorPaint);

            // Zone name
            zoneLabelPaint.setColor(zoneColors[i]);
            zoneLabelPaint.setAlpha(200);
            canvas.drawText(zoneNames[i], labelLeft + dotRadius * 2 + dotTextGap, cy + zoneLabelPaint.getTextSize() / 3f, zoneLabelPaint);
        }
    }

    /**
     * Draw horizontal color band between two dBm values.
     */
    private void drawBand(Canvas canvas, float left, float top, float right, float bottom,
                           float fromDbm, float toDbm, Paint paint) {
        // fromDbm is the upper, less negative bound; a band lying wholly at or below the axis
        // minimum, or at or above the maximum, is skipped.
        if (fromDbm <= Y_MIN || toDbm >= Y_MAX) return;

        float yTop = dbmToY(Math.min(fromDbm, Y_MAX), top, bottom);
        float yBottom = dbmToY(Math.max(toDbm, Y_MIN), top, bottom);

        // After clamping both bounds to the axis, a band whose from value is not above its to
        // value has no height and draws nothing.
        if (yBottom > yTop) {
            canvas.drawRect(left, yTop, right, yBottom, paint);
        }
    }

    /**
     * Convert a dBm value to Y pixel coordinate.
     */
    private float dbmToY(float dbm, float top, float bottom) {
        // Example: -80 dBm with top 16 and bottom 216 gives ratio 29 / 69 ≈ 0.42 and y ≈ 100; -51
        // maps to top and -120 to bottom, so stronger signals sit higher.
        float clamped = Math.max(Y_MIN, Math.min(Y_MAX, dbm));
        float ratio = (Y_MAX - clamped) / (Y_MAX - Y_MIN);
        return top + ratio * (bottom - top);
    }

    /**
     * Get the color for a signal strength based on dBm value.
     */
    private int getSignalColor(int dbm) {
        // Thresholds are checked strongest first with strict comparisons, so each boundary value
        // falls into the weaker zone: -90 is fair and -110 is no signal.
        if (dbm > -80) return COLOR_EXCELLENT;
        if (dbm > -90) return COLOR_GOOD;
        if (dbm > -100) return COLOR_FAIR;
        if (dbm > -110) return COLOR_POOR;
        return COLOR_NO_SIGNAL;
    }
}

/*
 * Draws a scrolling RSSI line chart. addPoint adds a reading to a deque capped at 80 entries,
 * drops the oldest, and asks for a redraw. onDraw draws dashed dBm grid lines, then the readings
 * as a smoothed curve with a gradient fill, aligned to the right edge. The time labels on the x
 * axis assume one reading every two seconds. dbmToY is the single mapping from dBm to y position,
 * shared by the grid and the curve.
 */
package com.zenviria.workshop.newui.laboratory.wifi;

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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class WifiSignalChartView extends View {

    /**
     * Also sets the x spacing: the width is always split into 79 gaps, so a partly filled buffer
     * takes up only the right-hand part.
     */
    private static final int MAX_POINTS = 80;               // Show up to 80 data points on screen
    private static final int[] Y_GRID_VALUES = {0, -25, -50, -75, -100}; // dBm grid lines

    /**
     * The oldest reading is at the head and the newest at the tail.
     */
    private final Deque<Integer> dataPoints = new ArrayDeque<>();

    // Paint objects
    private final Paint gridPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint     = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    // Chart padding
    private float paddingLeft   = 0;
    /**
     * These starting values are replaced in every constructor by the dp-scaled values set in
     * init().
     */
    private float paddingTop    = 16;
    private float paddingRight  = 8;
    private float paddingBottom = 28;

    public WifiSignalChartView(Context context) {
        super(context);
        init();
    }

    public WifiSignalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WifiSignalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The wide left padding leaves room for the right-aligned y labels; at density 3 it is 138
        // px.
        paddingLeft   = 46 * density;
        paddingTop    = 12 * density;
        paddingRight  = 8 * density;
        paddingBottom = 24 * density;

        gridPaint.setColor(0x3378909C);
        gridPaint.setStrokeWidth(Math.max(1f, 0.5f * density));
        gridPaint.setStyle(Paint.Style.STROKE);
        // The dash and gap lengths are 6 px each and are not scaled by density.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{6f, 6f}, 0));

        linePaint.setColor(Color.parseColor("#26A69A"));
        linePaint.setStrokeWidth(2.4f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setShadowLayer(3f * density, 0, 0, 0x3326A69A);

        fillPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.parseColor("#78909C"));
        textPaint.setTextSize(9f * density);
        // Right-aligned so each y label ends 4 px to the left of the plot area.
        textPaint.setTextAlign(Paint.Align.RIGHT);

        labelPaint.setColor(Color.parseColor("#90A4AE"));
        labelPaint.setTextSize(8.5f * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Append a new RSSI data point. Oldest points beyond MAX_POINTS are removed.
     */
    public void addPoint(int rssi) {
        dataPoints.addLast(rssi);
        // A loop rather than a single removal, so the buffer is back within the cap even if it was
        // over by more than one.
        while (dataPoints.size() > MAX_POINTS) {
            dataPoints.pollFirst();
        }
        // Only asks for a redraw; as with any View invalidate, it must be called on the UI thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float chartLeft   = paddingLeft;
        float chartTop    = paddingTop;
        float chartRight  = w - paddingRight;
        float chartBottom = h - paddingBottom;
        float chartW      = chartRight - chartLeft;

        // ── Draw horizontal grid lines + Y labels ─────────────────────
        for (int dBm : Y_GRID_VALUES) {
            float y = dbmToY(dBm, chartTop, chartBottom);
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
            // drawText takes the baseline, so adding a third of the text size roughly centres the
            // label on its grid line.
            canvas.drawText(dBm + "", chartLeft - 4, y + textPaint.getTextSize() / 3f, textPaint);
        }

        // With no data, the grid and y labels are still drawn, but the curve and x labels are not.
        if (dataPoints.isEmpty()) return;

        // ── Build path ────────────────────────────────────────────────
        List<Integer> pts = new ArrayList<>(dataPoints);
        int n = pts.size();
        // Right-aligned: newest point at chartRight
        int maxPts = Math.max(MAX_POINTS - 1, 1);
        float xStep = chartW / maxPts;
        // For example, with chartW = 790 the step is 10; with n = 10, startX is chartRight - 90,
        // so the newest point lands exactly on chartRight.
        float startX = chartRight - (n - 1) * xStep;

        linePath.reset();
        fillPath.reset();

        for (int i = 0; i < n; i++) {
            float x = startX + i * xStep;
            float y = dbmToY(pts.get(i), chartTop, chartBottom);

            if (i == 0) {
                linePath.moveTo(x, y);
                fillPath.moveTo(x, chartBottom);
                // The fill starts on the baseline so the closed shape covers the area under the
                // curve.
                fillPath.lineTo(x, y);
            } else {
                // Use cubic Bézier for smooth curve
                float prevX = startX + (i - 1) * xStep;
                float prevY = dbmToY(pts.get(i - 1), chartTop, chartBottom);
                // Both control points share the midpoint x and take the y of each end, so the
                // tangents are flat and the curve stays between the two readings.
                float cpX = (prevX + x) / 2f;
                linePath.cubicTo(cpX, prevY, cpX, y, x, y);
                fillPath.cubicTo(cpX, prevY, cpX, y, x, y);
            }
        }

        // Close fill path
        float lastX = startX + (n - 1) * xStep;
        // Drops to the baseline at the newest point; close() then runs along the baseline back to
        // the start.
        fillPath.lineTo(lastX, chartBottom);
        fillPath.close();

        // Gradient fill
        LinearGradient gradient = new LinearGradient(
                0, chartTop, 0, chartBottom,
                Color.parseColor("#3326A69A"),
                Color.parseColor("#0026A69A"),
                Shader.TileMode.CLAMP
        );
        fillPaint.setShader(gradient);
        canvas.drawPath(fillPath, fillPaint);

        // Draw line
        canvas.drawPath(linePath, linePaint);

        // ── Time labels on X axis ─────────────────────────────────────
        drawXLabels(canvas, n, startX, xStep, chartBottom, chartLeft, chartRight);
    }

    private void drawXLabels(Canvas canvas, int nPoints, float startX,
                              float xStep, float chartBottom, float chartLeft, float chartRight) {
        float labelY = chartBottom + labelPaint.getTextSize() + 4f;
        // Show a label every 13 points
        int step = Math.max(1, MAX_POINTS / 6);
        // Walks slot indices 0, 13, 26 and so on, not the readings; slots to the right of the
        // newest point fail the bounds check. With n = 10, only slot 0 is drawn, labelled 18.
        for (int i = 0; i < MAX_POINTS; i += step) {
            float x = startX + i * xStep;
            if (x < chartLeft || x > chartRight) continue;
            // Assumes addPoint is called every 2 seconds. With a full buffer, slot 78 reads 2 and slot 0 reads 158.
            int secsAgo = (nPoints - 1 - i) * 2;
            String label = secsAgo + "";
            canvas.drawText(label, x, labelY, labelPaint);
        }
    }

    /** Maps dBm value (−100..0) to y coordinate */
    private float dbmToY(int dBm, float chartTop, float chartBottom) {
        // For example, with top 36 and bottom 276 the range is 240, so -75 maps to 36 + 0.75 × 240
        // = 216. Values outside 0 to -100 are not clamped and fall outside that band.
        float range = chartBottom - chartTop;
        // dBm = 0 → top, dBm = -100 → bottom
        return chartTop + (-dBm / 100f) * range;
    }
}

/*
 * Draws a line chart of millisecond values supplied through setData, one point per record at
 * evenly spaced x positions with a shaded area beneath. setData copies the list, recalculates the
 * y-axis ceiling maxTime and requests a redraw. onDraw then draws the axes and five labeled
 * gridlines. When records exist, it builds the line and fill paths with preparePath before
 * drawPointsAndXLabels marks each point. The records list, maxTime and the two Path objects are
 * shared between these calls, so maxTime must be recalculated whenever records change.
 */
package com.zenviria.workshop.newui.laboratory.other.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ReactionTrendView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Values in milliseconds, plotted in list order; maxTime is the value shown at the top of the
     * y-axis.
     */
    private final List<Long> records = new ArrayList<>();
    private long maxTime = 1000;

    private final Path path = new Path();
    private final Path fillPath = new Path();

    private int themeColor = 0xFF2196F3;

    public ReactionTrendView(Context context) {
        this(context, null);
    }

    public ReactionTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static final int MAX_POINTS_DISPLAY = 10;

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(new CornerPathEffect(20));
        linePaint.setColor(themeColor);

        fillPaint.setStyle(Paint.Style.FILL);

        gridPaint.setColor(0x1A000000);
        gridPaint.setStrokeWidth(2f);

        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(24f);
    }
    
    /**
     * Copies the given values, so later changes to the caller's list do not show; null is treated
     * as an empty list.
     */
    public void setData(List<Long> newRecords) {
        records.clear();
        if (newRecords != null) {
            records.addAll(newRecords);
        }
        calculateMax(); 
        invalidate();
    }

    /**
     * Rounds the largest record up to the next multiple of 100, with a floor of 500: 437 gives
     * 500, 730 gives 800, and an exact 800 gives 900, so the top point never touches the chart's
     * upper edge. An empty list also yields 500.
     */
    private void calculateMax() {
        if (records.isEmpty()) {
            maxTime = 500;
            return;
        }
        
        long max = 0;
        for (long r : records) {
            if (r > max) max = r;
        }

        maxTime = (max / 100 + 1) * 100;
        if (maxTime < 500) maxTime = 500;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // Skips drawing before the view has been laid out.
        if (w == 0 || h == 0) return;

        // Fixed pixel margins leave room for the y labels on the left and for the point numbers
        // and caption at the bottom.
        float paddingLeft = 100f;
        float paddingBottom = 60f;
        float paddingTop = 40f;
        float paddingRight = 40f;

        float chartW = w - paddingLeft - paddingRight;
        float chartH = h - paddingBottom - paddingTop;

        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, h - paddingBottom, gridPaint);
        canvas.drawLine(paddingLeft, h - paddingBottom, w - paddingRight, h - paddingBottom, gridPaint);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        int gridCount = 5;
        // Six labels at 0, 20, ... 100 percent of maxTime; with maxTime 800 they read 0ms, 160ms
        // ... 800ms. The i = 0 gridline is skipped because the x-axis already lies there.
        for (int i = 0; i <= gridCount; i++) {
            float ratio = (float) i / gridCount;
            float y = paddingTop + chartH * (1 - ratio);
            long val = (long) (maxTime * ratio);

            if (i > 0) {
                canvas.drawLine(paddingLeft, y, w - paddingRight, y, gridPaint);
            }
            // The +10 offset moves right-aligned text down so it sits roughly centered on its
            // gridline.
            canvas.drawText(val + "ms", paddingLeft - 10, y + 10, textPaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Axis caption meaning count, centered under the chart.
        canvas.drawText("次数", paddingLeft + chartW / 2, h - 15, textPaint);

        if (records.isEmpty()) {
            canvas.drawText("暂无数据", paddingLeft + chartW / 2, paddingTop + chartH / 2, textPaint);
            return;
        }

        // The fill must be drawn before the line so the stroke stays on top of the shaded area.
        preparePath(chartW, chartH, paddingLeft, h - paddingBottom);

        // 填充渐变
        LinearGradient shader = new LinearGradient(0, paddingTop, 0, h - paddingBottom,
                (themeColor & 0xFFFFFF) | 0x66000000, themeColor & 0xFFFFFF, Shader.TileMode.CLAMP);
        // The gradient keeps the theme color's RGB and replaces only its alpha byte: 0x66 at the
        // chart top, fading to fully transparent at the baseline.
        fillPaint.setShader(shader);
        canvas.drawPath(fillPath, fillPaint);

        canvas.drawPath(path, linePaint);

        drawPointsAndXLabels(canvas, chartW, chartH, paddingLeft, h - paddingBottom);
    }

    /**
     * Maps each record to y = bottomY - value / maxTime * chartH, so a value equal to maxTime
     * would reach the top of the plot area. The fill path starts on the baseline, follows the same
     * points and drops back to the baseline at the last x before closing. With one record, stepX
     * uses a divisor of 1 and the only point sits at startX.
     */
    private void preparePath(float chartW, float chartH, float startX, float bottomY) {
        path.reset();
        fillPath.reset();

        int n = records.size();
        if (n == 0) return;
        float stepX = chartW / (n > 1 ? n - 1 : 1);

        float y0 = bottomY - (records.get(0) / (float) maxTime) * chartH;
        path.moveTo(startX, y0);

        fillPath.moveTo(startX, bottomY);
        fillPath.lineTo(startX, y0);

        for (int i = 1; i < n; i++) {
            float x = startX + i * stepX;
            float y = bottomY - (records.get(i) / (float) maxTime) * chartH;
            path.lineTo(x, y);
            fillPath.lineTo(x, y);
        }

        fillPath.lineTo(startX + (n - 1) * stepX, bottomY);
        fillPath.close();
    }

    /**
     * Repeats preparePath's coordinate mapping so the markers land exactly on the line's vertices;
     * x labels are numbered from 1.
     */
    private void drawPointsAndXLabels(Canvas canvas, float chartW, float chartH, float startX, float bottomY) {
        int n = records.size();
        float stepX = chartW / (n > 1 ? n - 1 : 1);
        
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        Paint pointFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointFill.setColor(themeColor);
        pointFill.setStyle(Paint.Style.FILL);
        
        Paint pointStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointStroke.setColor(Color.WHITE);
        pointStroke.setStyle(Paint.Style.FILL);

        for (int i = 0; i < n; i++) {
            float x = startX + i * stepX;
            float y = bottomY - (records.get(i) / (float) maxTime) * chartH;

            canvas.drawText(String.valueOf(i + 1), x, bottomY + 30, textPaint);
            
            // An 8 px theme-colored circle under a 4 px white one gives each point a ring marker.
            canvas.drawCircle(x, y, 8f, pointFill);
            canvas.drawCircle(x, y, 4f, pointStroke);
        }
    }
}
